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

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
    private Card mCard;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return mCard;
    }

    /**
     * This stub draws only the header and, for a card with a list, its rows; the card library's
     * view also draws the card's own content, thumbnail and expand area.
     */
    public void setCard(Card card) {
        mCard = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        CardHeader header = card.getHeader();
        if (header != null) {
            View view = inflater.inflate(header.getInnerLayout(), this, false);
            header.setupInnerViewElements(view);
            addView(view);
        }
        if (card instanceof CardWithList) {
            final CardWithList list = (CardWithList) card;
            for (final CardWithList.ListObject item : list.getItems()) {
                View view = list.setupChildView(item, inflater.inflate(list.getChildLayoutId(), this, false));
                if (item.getOnItemClickListener() != null) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.getOnItemClickListener().onItemClick(item);
                        }
                    });
                }
                addView(view);
            }
        }
    }

    /** Replaces the card shown. */
    public void replaceCard(Card card) {
        setCard(card);
    }
}
