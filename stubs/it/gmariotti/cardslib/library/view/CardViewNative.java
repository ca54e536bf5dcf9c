/*
 * Stand-in for the card library's card view: shows the card's header, then one row per item of
 * a card with a list; a tap on a row reaches the row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private b_2 mCard;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return mCard;
    }

    public void setCard(b_2 card) {
        mCard = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        i header = card.getHeader();
        if (header != null) {
            View view = inflater.inflate(header.getInnerLayout(), this, false);
            header.a(view);
            addView(view);
        }
        if (card instanceof a_2) {
            final a_2 list = (a_2) card;
            for (final a_2.c item : list.getItems()) {
                View view = list.a(item, inflater.inflate(list.d(), this, false));
                if (item.getOnItemClickListener() != null) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.getOnItemClickListener().a(item);
                        }
                    });
                }
                addView(view);
            }
        }
    }

    /** Replaces the card shown. */
    public void a(b_2 card) {
        setCard(card);
    }
}
