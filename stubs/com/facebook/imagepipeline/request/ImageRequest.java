/*
 * Stand-in for the image pipeline's request: the URI of the image to show.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequest {
    public final Uri uri;

    ImageRequest(Uri uri) {
        this.uri = uri;
    }
}
