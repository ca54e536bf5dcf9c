/*
 * Stand-in for the image library's URI helper: getUriForResourceId(resId) gives the
 * "res:///<id>" URI of an app resource, which SimpleDraweeView shows.
 */
package com.facebook.common.util;

import android.net.Uri;

public final class UriUtil {

    private UriUtil() {
    }

    public static Uri getUriForResourceId(int resourceId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
    }
}
