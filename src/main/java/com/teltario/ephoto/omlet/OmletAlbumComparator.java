/* Orders Omlet albums for a sort type: SORT_BY_NAME by name (case ignored), SORT_BY_TIME_ASC oldest newest picture first, others (SORT_BY_TIME_DESC) newest first. */
package com.teltario.ephoto.omlet;

import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class OmletAlbumComparator implements Comparator<OmletAlbum> {
    private final int mSortType;
    /** Each album's newest picture time, read once per sort. */
    private final Map<OmletAlbum, Long> mTimes = new HashMap<OmletAlbum, Long>();

    public OmletAlbumComparator(int sortType) {
        mSortType = sortType;
    }

    private long timeOf(OmletAlbum album) {
        Long time = mTimes.get(album);
        if (time == null) {
            ArrayList<MediaItem> first = album.getMediaItem(0, 1);
            time = first != null && !first.isEmpty() && first.get(0) != null ? first.get(0).getDateInMs() : 0L;
            mTimes.put(album, time);
        }
        return time;
    }

    @Override
    public int compare(OmletAlbum a, OmletAlbum b) {
        switch (mSortType) {
            case MediaSet.SORT_BY_NAME:
                return a.getName().compareToIgnoreCase(b.getName());
            case MediaSet.SORT_BY_TIME_ASC:
                return Long.compare(timeOf(a), timeOf(b));
            default:
                return Long.compare(timeOf(b), timeOf(a));
        }
    }
}
