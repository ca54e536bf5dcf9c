/*
 * Stand-in for the image library's controller builder base.
 */
package com.facebook.drawee.controller;

public abstract class AbstractDraweeControllerBuilder {

    /** Whether a tap retries a failed load; this stand-in never retries. */
    public AbstractDraweeControllerBuilder setTapToRetryEnabled(boolean enabled) {
        return this;
    }
}
