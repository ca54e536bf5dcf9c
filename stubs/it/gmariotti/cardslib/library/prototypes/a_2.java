/*
 * Stand-in for the card library's card with a list (obfuscated name a_2): A() builds the header
 * (a()), sets the card up (b()) and takes the rows (c()); CardViewNative inflates d() for each
 * row and binds it with a(row, view). Rows are clickable through their listener (a_3.a(d)).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    private List<c> mItems;

    public a_2(Context context) {
        super(context);
    }

    /** Builds the card: header, setup, rows. */
    public void A() {
        header = a();
        b();
        mItems = c();
    }

    public List<c> getItems() {
        return mItems;
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c> c();

    /** Binds a row to its inflated view. */
    public abstract View a(c item, View view);

    /** The row layout. */
    public abstract int d();

    /** Whether an empty list shows an empty view; this stand-in shows none either way. */
    public void a(boolean useEmptyView) {
    }

    /** A row. */
    public interface c {
        d getOnItemClickListener();
    }

    /** Row click listener. */
    public interface d {
        void a(c item);
    }

    /** A row of a card, clickable when it has a listener. */
    public static class a_3 implements c {
        private d mListener;

        public a_3(b_2 parentCard) {
        }

        public void a(d listener) {
            mListener = listener;
        }

        @Override
        public d getOnItemClickListener() {
            return mListener;
        }
    }
}
