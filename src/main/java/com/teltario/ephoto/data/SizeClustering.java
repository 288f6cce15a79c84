/*
 * Sorts every item of a set into four bands by file size, then publishes the non-empty bands in
 * ascending order, each with a label built from its limits. run() first fills one path list per
 * band through the set's item enumeration, then rebuilds mClusters and mNames side by side, so
 * index i of one matches index i of the other.
 */
package com.teltario.ephoto.data;

import android.content.Context;

import com.teltario.ephoto.R;

import java.util.ArrayList;

/** Groups items by file size: below 100 KB, up to 1 MB, up to 10 MB, above 10 MB. */
public class SizeClustering extends ListClustering {
    private static final long[] SIZE_LEVELS = {100 * 1024, 1024 * 1024, 10 * 1024 * 1024};

    private final Context mContext;

    public SizeClustering(Context context) {
        mContext = context;
    }

    @Override
    public void run(MediaSet baseSet) {
        @SuppressWarnings("unchecked")
        final ArrayList<Path>[] groups = new ArrayList[SIZE_LEVELS.length + 1];
        for (int i = 0; i < groups.length; i++) groups[i] = new ArrayList<Path>();
        baseSet.enumerateTotalMediaItems(new MediaSet.ItemConsumer() {
            @Override
            public void consume(int index, MediaItem item) {
                // Null items from the enumeration are skipped.
                if (item == null) return;
                long size = item.getSize();
                // Each limit the size reaches moves it up one band: e.g. 500 KB passes 100 KB but
                // not 1 MB, giving band 1, and exactly 1 MB lands in band 2.
                int level = 0;
                while (level < SIZE_LEVELS.length && size >= SIZE_LEVELS[level]) level++;
                groups[level].add(item.getPath());
            }
        });
        mClusters.clear();
        mNames.clear();
        for (int i = 0; i < groups.length; i++) {
            if (groups[i].isEmpty()) continue;
            mClusters.add(groups[i]);
            mNames.add(getName(i));
        }
    }

    private String getName(int level) {
        if (level == 0) {
            return mContext.getString(R.string.size_below) + " " + toText(SIZE_LEVELS[0]);
        } else if (level == SIZE_LEVELS.length) {
            return mContext.getString(R.string.size_above) + " "
                    + toText(SIZE_LEVELS[SIZE_LEVELS.length - 1]);
        }
        return mContext.getString(R.string.size_between) + " " + toText(SIZE_LEVELS[level - 1])
                + " - " + toText(SIZE_LEVELS[level]);
    }

    private static String toText(long bytes) {
        return bytes >= 1024 * 1024 ? (bytes / (1024 * 1024)) + " MB" : (bytes / 1024) + " KB";
    }
}
