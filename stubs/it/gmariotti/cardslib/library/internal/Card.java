/*
 * Stand-in for the card library's card: a card with an optional header.
 * Written from this app's calls only; CardViewNative draws it.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    private final Context mContext;
    protected CardHeader header;

    public Card(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public CardHeader getHeader() {
        return header;
    }
}
