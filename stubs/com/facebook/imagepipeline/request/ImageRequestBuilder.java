/*
 * Stand-in for the image pipeline's request builder: newBuilderWithSource(uri) starts a request
 * for a URI, build() builds it.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
    private final Uri mUri;

    private ImageRequestBuilder(Uri uri) {
        mUri = uri;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    public ImageRequest build() {
        return new ImageRequest(mUri);
    }
}
