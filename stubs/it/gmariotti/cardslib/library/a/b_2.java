/*
 * Stand-in for the card library's card (obfuscated name b_2): a card with an optional header.
 * Written from this app's calls only; CardViewNative draws it.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    private final Context mContext;
    protected i header;

    public b_2(Context context) {
        mContext = context;
    }

    /** The card's context. */
    public Context m() {
        return mContext;
    }

    public i getHeader() {
        return header;
    }
}
