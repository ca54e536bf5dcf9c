/*
 * Stand-in for the image library's controller: the request that a SimpleDraweeView shows.
 */
package com.facebook.drawee.interfaces;

import com.facebook.imagepipeline.request.ImageRequest;

public final class DraweeController {
    public final ImageRequest request;

    public DraweeController(ImageRequest request) {
        this.request = request;
    }
}
