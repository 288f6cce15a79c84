// The name highlighting of a friends list: redraws the list while highlighting changes.
package com.teltario.ephoto.friends.ui;

import android.widget.ListView;

public class ContactNameHighlightingAnimation extends TextHighlightingAnimation {
    private final ListView mListView;

    public ContactNameHighlightingAnimation(ListView listView, int duration) {
        super(duration);
        mListView = listView;
    }

    @Override
    protected void invalidate() {
        mListView.invalidateViews();
    }
}
