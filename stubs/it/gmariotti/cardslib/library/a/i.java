/*
 * Stand-in for the card library's card header (obfuscated name i): a title and a layout that
 * CardViewNative inflates, then hands to a(View) to fill.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    private final int mInnerLayout;
    /** The title. */
    public String A;

    public i(Context context, int innerLayout) {
        mInnerLayout = innerLayout;
    }

    public int getInnerLayout() {
        return mInnerLayout;
    }

    /** Sets the title. */
    public void a(String title) {
        A = title;
    }

    /** Fills the inflated header layout. */
    public void a(View view) {
    }
}
