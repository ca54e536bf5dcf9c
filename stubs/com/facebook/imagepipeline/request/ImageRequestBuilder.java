/*
 * Stand-in for the image pipeline's request builder: a(uri) starts a request for a URI, a()
 * builds it.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
    private final Uri mUri;

    private ImageRequestBuilder(Uri uri) {
        mUri = uri;
    }

    public static ImageRequestBuilder a(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public ImageRequest a() {
        return new ImageRequest(mUri);
    }
}
