/*
 * Stand-in for the image library's controller builder (obfuscated name d): a(request) sets the
 * image, a(oldController) the controller it replaces, c() builds the controller.
 */
package com.facebook.drawee.a.a;

import com.facebook.drawee.view.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public final class d extends com.facebook.drawee.c.b_2 {
    private ImageRequest mRequest;

    public d a(ImageRequest request) {
        mRequest = request;
        return this;
    }

    public d a(DraweeController oldController) {
        return this;
    }

    public DraweeController c() {
        return new DraweeController(mRequest);
    }
}
