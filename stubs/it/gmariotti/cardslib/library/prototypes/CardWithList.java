/*
 * Stand-in for the card library's card with a list: init() builds the header (initCardHeader()),
 * sets the card up (initCard()) and takes the rows (initChildren()); CardViewNative inflates
 * getChildLayoutId() for each row and binds it with setupChildView(row, view). Rows are
 * clickable through their listener (DefaultListObject.setOnItemClickListener).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    private List<ListObject> mItems;

    public CardWithList(Context context) {
        super(context);
    }

    /** Builds the card: header, setup, rows. */
    public void init() {
        header = initCardHeader();
        initCard();
        mItems = initChildren();
    }

    public List<ListObject> getItems() {
        return mItems;
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    /** Binds a row to its inflated view. */
    public abstract View setupChildView(ListObject item, View view);

    /** The row layout. */
    public abstract int getChildLayoutId();

    /** Whether an empty list shows an empty view; this stand-in shows none either way. */
    public void setUseEmptyView(boolean useEmptyView) {
    }

    /** A row. */
    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    /** Row click listener. */
    public interface OnItemClickListener {
        void onItemClick(ListObject item);
    }

    /** A row of a card, clickable when it has a listener. */
    public static class DefaultListObject implements ListObject {
        private OnItemClickListener mListener;

        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mListener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return mListener;
        }
    }
}
