/*
 * Stand-in for the image library's URI helper (obfuscated name e): a(resId) gives the
 * "res:///<id>" URI of an app resource, which SimpleDraweeView shows.
 */
package com.facebook.common.util;

import android.net.Uri;

public final class e {

    private e() {
    }

    public static Uri a(int resourceId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
    }
}
