/*
 * Stand-in for the card library's card header: a title and a layout that CardViewNative
 * inflates, then hands to setupInnerViewElements(View) to fill.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    private final int mInnerLayout;
    protected String mTitle;

    public CardHeader(Context context, int innerLayout) {
        mInnerLayout = innerLayout;
    }

    public int getInnerLayout() {
        return mInnerLayout;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Fills the inflated header layout. */
    public void setupInnerViewElements(View view) {
    }
}
