package com.teltario.ephoto.data;

import java.util.Comparator;

/**
 * Orders items for a MediaSet sort type: SORT_BY_NAME by name (case ignored), SORT_BY_TIME_ASC
 * oldest first, any other type (SORT_BY_TIME_DESC) newest first. Null items go last; ties keep
 * their order (Collections.sort is stable).
 */
public class MediaItemComparator implements Comparator<MediaItem> {
    private final int mSortType;

    public MediaItemComparator(int sortType) {
        mSortType = sortType;
    }

    @Override
    public int compare(MediaItem a, MediaItem b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : 1) : -1;
        switch (mSortType) {
            case MediaSet.SORT_BY_NAME: {
                String n1 = a.getName() == null ? "" : a.getName();
                String n2 = b.getName() == null ? "" : b.getName();
                return n1.compareToIgnoreCase(n2);
            }
            case MediaSet.SORT_BY_TIME_ASC:
                return Long.compare(a.getDateInMs(), b.getDateInMs());
            default:
                return Long.compare(b.getDateInMs(), a.getDateInMs());
        }
    }
}
