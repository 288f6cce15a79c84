// Base adapter of the friends lists: one cursor of friends sorted by name, an alphabet section per
// first letter ("#" for the rest), and the search query whose prefix is highlighted in the names.
package com.teltario.ephoto.friends.list;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.teltario.ephoto.friends.ui.IndexerListAdapter;
import com.teltario.ephoto.friends.ui.TextWithHighlightingFactory;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Owns one cursor at a time: changeCursor closes the cursor it replaces, so whoever passes a
 * cursor in gives up closing it. Every row is in partition 0.
 */
public abstract class ContactEntryListAdapter extends IndexerListAdapter {
    public static final int DISPLAY_ORDER_PRIMARY = 1;

    private Cursor mCursor;
    private String mQueryString;
    /**
     * Null whenever the query is empty, so rows get no highlight.
     */
    private String mUpperCaseQueryString;
    private boolean mSearchMode;

    public ContactEntryListAdapter(Context context) {
        super(context);
        // Section headers are on for every list built on this adapter.
        setSectionHeaderDisplayEnabled(true);
    }

    /** Sets the uri, projection and selection of the friends query on the loader. */
    public abstract void configureLoader(CursorLoader loader, long directoryId);

    public abstract String getContactDisplayName(int position);

    public abstract void setGroupFilter(long groupId);

    public abstract void setGroupMembers(String[] groupMembers);

    protected abstract View newView(Context context, int partition, Cursor cursor, int position,
            ViewGroup parent);

    protected abstract void bindView(View itemView, int partition, Cursor cursor, int position);

    public String getQueryString() {
        return mQueryString;
    }

    public void setQueryString(String queryString) {
        mQueryString = queryString;
        if (TextUtils.isEmpty(queryString)) {
            mUpperCaseQueryString = null;
        } else {
            // Upper-cased in the default locale, for example "ann" becomes "ANN".
            mUpperCaseQueryString = queryString.toUpperCase(Locale.getDefault());
        }
    }

    public String getUpperCaseQueryString() {
        return mUpperCaseQueryString;
    }

    public boolean isSearchMode() {
        return mSearchMode;
    }

    public void setSearchMode(boolean flag) {
        mSearchMode = flag;
    }

    // Nothing here reads it.
    public void setDisplayPhotos(boolean displayPhotos) {
    }

    public int getContactNameDisplayOrder() {
        return DISPLAY_ORDER_PRIMARY;
    }

    // Nothing here reads it.
    public void setTextWithHighlightingFactory(TextWithHighlightingFactory factory) {
    }

    // The friends lists have no Chinese stroke index.
    public String[] getCnTitles() {
        return null;
    }

    public int[] getCnCounts() {
        return null;
    }

    public int[] getStrokeRangeIndex() {
        return null;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /** Shows the given cursor (closing the old one) and rebuilds the alphabet sections. */
    public void changeCursor(Cursor cursor) {
        // Passing the current cursor again returns early; going on would close the cursor still in
        // use.
        if (cursor == mCursor) {
            return;
        }
        Cursor old = mCursor;
        // Assigned before buildIndexer, which reads rows through getCount and
        // getContactDisplayName, and those use mCursor.
        mCursor = cursor;
        setIndexer(mCursor == null ? null : buildIndexer());
        if (old != null) {
            old.close();
        }
        if (mCursor != null) {
            // A null cursor invalidates the list so it drops its rows rather than refreshing them.
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
    }

    /**
     * One pass over the sorted rows: names Adam, Alice, Bob, 7even give titles A, B, # starting at
     * positions 0, 2 and 3.
     */
    private SectionIndexer buildIndexer() {
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<Integer> starts = new ArrayList<Integer>();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            String title = sectionOf(getContactDisplayName(i));
            if (titles.isEmpty() || !titles.get(titles.size() - 1).equals(title)) {
                titles.add(title);
                starts.add(i);
            }
        }
        int[] positions = new int[starts.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = starts.get(i);
        }
        return new SectionIndex(titles.toArray(new String[titles.size()]), positions, count);
    }

    // "A".."Z" for names starting with a latin letter, "#" otherwise.
    static String sectionOf(String name) {
        if (!TextUtils.isEmpty(name)) {
            // A whitespace-only name becomes ' ' and so "#"; a first letter outside A to Z after
            // upper-casing, such as a digit or an accented letter, also gives "#".
            char c = Character.toUpperCase(name.trim().isEmpty() ? ' ' : name.trim().charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    private static class SectionIndex implements SectionIndexer {
        private final String[] mTitles;
        private final int[] mPositions;
        private final int mCount;

        SectionIndex(String[] titles, int[] positions, int count) {
            mTitles = titles;
            mPositions = positions;
            mCount = count;
        }

        @Override
        public Object[] getSections() {
            return mTitles;
        }

        @Override
        public int getPositionForSection(int section) {
            // Out-of-range sections clamp: a negative one maps to the top, one past the last maps
            // to the end, mCount.
            if (section < 0) return 0;
            if (section >= mPositions.length) return mCount;
            return mPositions[section];
        }

        @Override
        public int getSectionForPosition(int position) {
            // Linear scan over section starts: with starts {0, 2, 3}, position 2 gives section 1
            // and position 3 gives section 2.
            if (position < 0 || position >= mCount) return -1;
            int section = 0;
            while (section + 1 < mPositions.length && mPositions[section + 1] <= position) {
                section++;
            }
            return section;
        }
    }

    @Override
    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the cursor itself moved to that row, the same object for every position, so it
        // stays valid only until the next move.
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            return null;
        }
        return mCursor;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not a database id; AbstractFriendsFragment's onItemClick
        // receives this value.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("Couldn't move cursor to position " + position);
        }
        // A recycled view is only rebound; a new one is made through the subclass when none is
        // given.
        View view = convertView != null ? convertView
                : newView(getContext(), 0, mCursor, position, parent);
        bindView(view, 0, mCursor, position);
        return view;
    }
}
