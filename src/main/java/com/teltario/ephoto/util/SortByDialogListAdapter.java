// Single-choice list for the sort-by / slideshow dialogs: a tap marks a row (getTempPosition);
// setSelectPosition commits it (getPosition).
package com.teltario.ephoto.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;

import java.util.List;

/**
 * Both positions start at 0 until setSelectPosition is called.
 */
public class SortByDialogListAdapter extends ArrayAdapter<String> {
    private final int mTextViewId;
    private int mPosition;
    private int mTempPosition;

    public SortByDialogListAdapter(Context context, int resource, int textViewResourceId,
            List<String> objects) {
        super(context, resource, textViewResourceId, objects);
        mTextViewId = textViewResourceId;
    }

    /**
     * Sets the committed and the marked row together and redraws so the mark shows.
     */
    public void setSelectPosition(int position) {
        mPosition = position;
        mTempPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Not ArrayAdapter.getPosition(item), which takes an item; this returns the committed row
     * index.
     */
    public int getPosition() {
        return mPosition;
    }

    public int getTempPosition() {
        return mTempPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        View text = view.findViewById(mTextViewId);
        // Both the text view and the row are marked when they implement Checkable, so either
        // layout style shows the check.
        boolean checked = position == mTempPosition;
        if (text instanceof Checkable) ((Checkable) text).setChecked(checked);
        if (view instanceof Checkable) ((Checkable) view).setChecked(checked);
        // The row's own click listener takes the tap, so a tap only moves the mark and redraws;
        // nothing is committed until setSelectPosition.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTempPosition = position;
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
