// A list adapter divided into alphabet sections by a SectionIndexer: tells each row's place in its section.
package com.teltario.ephoto.friends.ui;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Answers section questions for a list by passing them to an optional SectionIndexer, and works
 * out from those answers whether a row opens or closes its section. Without an indexer there is
 * one blank section and every position maps to -1, so getItemPlacementInSection reports no
 * placement at all. The placement object is reused on each call, so callers must read it before
 * asking about another row.
 */
public abstract class IndexerListAdapter extends BaseAdapter implements SectionIndexer {
    private final Context mContext;
    private SectionIndexer mIndexer;
    private boolean mSectionHeaderDisplayEnabled;
    /**
     * Shared result of getItemPlacementInSection; each call overwrites its fields, so it describes
     * only the last row asked about.
     */
    private final Placement mPlacementCache = new Placement();

    // Where a row stands in its section; sectionHeader is set for the first row only.
    public static final class Placement {
        public boolean firstInSection;
        public boolean lastInSection;
        public String sectionHeader;
    }

    public IndexerListAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setIndexer(SectionIndexer indexer) {
        mIndexer = indexer;
    }

    public boolean isSectionHeaderDisplayEnabled() {
        return mSectionHeaderDisplayEnabled;
    }

    public void setSectionHeaderDisplayEnabled(boolean flag) {
        mSectionHeaderDisplayEnabled = flag;
    }

    @Override
    public Object[] getSections() {
        return mIndexer == null ? new String[] { " " } : mIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return mIndexer == null ? -1 : mIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
    }

    public Placement getItemPlacementInSection(int position) {
        Placement placement = mPlacementCache;
        // All three fields are reset first because the object is reused, and a header left from an
        // earlier row would otherwise show on this one.
        placement.firstInSection = false;
        placement.lastInSection = false;
        placement.sectionHeader = null;
        int section = getSectionForPosition(position);
        if (section == -1) {
            return placement;
        }
        if (getPositionForSection(section) == position) {
            placement.firstInSection = true;
            placement.sectionHeader = (String) getSections()[section];
        }
        // Example: sections start at 0 and 5, so row 4 is last because getPositionForSection(1) -
        // 1 is 4. In the final section, which has no later start to compare with, the row count
        // decides instead.
        placement.lastInSection = getPositionForSection(section + 1) - 1 == position
                || position == getCount() - 1;
        return placement;
    }
}
