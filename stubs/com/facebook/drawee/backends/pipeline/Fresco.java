/*
 * Stand-in for the image library's entry point: newDraweeControllerBuilder() gives a new
 * controller builder.
 */
package com.facebook.drawee.backends.pipeline;

public final class Fresco {

    private Fresco() {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
