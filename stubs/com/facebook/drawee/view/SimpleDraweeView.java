/*
 * Stand-in for the image library's image view: shows the image of its controller's request, an
 * app resource ("res:///<id>"), a file, or an http(s) image fetched in the background.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private DraweeController mController;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeController getController() {
        return mController;
    }

    public void setController(DraweeController controller) {
        mController = controller;
        // Unlike Fresco, which accepts a null controller, this stub reads the request straight
        // away and so throws on null.
        final Uri uri = controller.request.uri;
        if ("res".equals(uri.getScheme())) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
        } else if ("file".equals(uri.getScheme())) {
            setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
        } else {
            // Each call starts its own thread with no cancellation, so unlike Fresco an earlier,
            // slower download can still replace the image of a later controller.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = new URL(uri.toString()).openStream()) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception ex) {
                        Log.w("SimpleDraweeView", "Cannot load " + uri, ex);
                    }
                }
            }).start();
        }
    }
}
