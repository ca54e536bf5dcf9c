/*
 * Stand-in for the image library's controller builder: setImageRequest(request) sets the image,
 * setOldController(controller) the controller it replaces, build() builds the controller.
 */
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public final class PipelineDraweeControllerBuilder extends AbstractDraweeControllerBuilder {
    private ImageRequest mRequest;

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest request) {
        mRequest = request;
        return this;
    }

    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        return this;
    }

    public DraweeController build() {
        return new DraweeController(mRequest);
    }
}
