// One stroke-count group of the Chinese index popup: a title and rows of FastScrollTextItemView
// cells, each scrolling the list to the first friend under its character.
package com.teltario.ephoto.friends.fastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Builds its children in code: a title TextView above a vertical container of rows, which
 * setStrokeValues clears and refills.
 */
public class FastScrollKindItem extends LinearLayout {
    private final TextView mTitle;
    private final LinearLayout mItems;
    /**
     * mListView and mPopup are copied into each cell when setStrokeValues creates it, so both must
     * be set before that call; setting them later does not reach existing cells.
     */
    private ListView mListView;
    private PopupWindow mPopup;
    /**
     * Cells per row; setStrokeValues starts a new row whenever the cell index is a multiple of
     * this.
     */
    private int mMaxRowTextNumber = 6;

    public FastScrollKindItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitle = new TextView(context);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mItems = new LinearLayout(context);
        mItems.setOrientation(VERTICAL);
        addView(mItems, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setPopupHandle(PopupWindow popup) {
        mPopup = popup;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setMaxRowTextNumber(int number) {
        mMaxRowTextNumber = number;
    }

    /**
     * One cell per title; a cell scrolls to offset plus the counts of the titles before it.
     */
    public void setStrokeValues(String[] titles, int[] counts, int offset) {
        // Clears earlier rows so a repeated call replaces the cells instead of appending; null
        // arrays leave the group empty.
        mItems.removeAllViews();
        if (titles == null || counts == null) {
            return;
        }
        LinearLayout row = null;
        // Running list position: with offset 10 and counts {3, 5}, the first cell targets 10, the
        // second 13, and a third would target 18.
        int position = offset;
        for (int i = 0; i < titles.length; i++) {
            // With 6 per row, cells 0 to 5 share the first row and cell 6 opens the second.
            if (i % mMaxRowTextNumber == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                mItems.addView(row);
            }
            FastScrollTextItemView cell = new FastScrollTextItemView(getContext(), null);
            cell.showDisplayText(titles[i]);
            cell.setPopupHandle(mPopup);
            cell.setListViewAndPosition(mListView, position);
            row.addView(cell);
            position += counts[i];
        }
    }
}
