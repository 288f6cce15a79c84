/*
 * Presents several source sets as one leaf album; LocalSource passes an image album and a video
 * album of the same bucket. The item count is the sum of the sources' counts. A page is built by
 * taking a prefix of each source in the requested order and merging these with a two-way merge.
 * reload bumps the album's own data version when any source reports a newer one. The constructor
 * registers the album on each source, so source change notices are relayed to the album's own
 * listeners.
 */
package com.teltario.ephoto.data;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * One bucket's photos and videos as one album ("/local/all/<bucket id>"): the image and video
 * albums merged in the requested sort type.
 */
public class LocalMergeAlbum extends MediaSet implements ContentListener {
    @SuppressWarnings("unused")
    private static final String TAG = "LocalMergeAlbum";

    private final MediaSet[] mSources;
    private final int mBucketId;
    /**
     * The order used by getMediaItem(start, count); setSortType only stores a new value and does
     * not reload anything.
     */
    private int mSortType = SORT_BY_TIME_DESC;

    public LocalMergeAlbum(Path path, MediaSet[] sources, int bucketId) {
        // Starting at INVALID_DATA_VERSION (-1) means the reload() below takes a fresh version as
        // soon as any source reports a version above -1.
        super(path, INVALID_DATA_VERSION);
        mSources = sources;
        mBucketId = bucketId;
        for (MediaSet set : mSources) {
            // Lets onContentDirty relay each source's change notice; MediaSet holds listeners in a
            // WeakHashMap, so the sources hold this album only weakly.
            set.addContentListener(this);
        }
        reload();
    }

    public int getBucketId() {
        return mBucketId;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public String getName() {
        // The first source with a non-empty name wins, so with image then video the image album's
        // name is used; the result is "" when no source has one.
        for (MediaSet set : mSources) {
            String name = set.getName();
            if (name != null && name.length() > 0) return name;
        }
        return "";
    }

    @Override
    public void setSortType(int sortType) {
        mSortType = sortType;
    }

    @Override
    public int getMediaItemCount() {
        int count = 0;
        for (MediaSet set : mSources) {
            count += set.getMediaItemCount();
        }
        return count;
    }

    @Override
    public int getTotalMediaItemCount() {
        // There are no sub sets, so the total equals the direct item count.
        return getMediaItemCount();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return getMediaItem(start, count, mSortType);
    }

    /**
     * Takes the first start + count items of each source in the sort type, merges them in that
     * order and returns the slice [start, start + count).
     */
    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, int sortType) {
        ArrayList<MediaItem> merged = new ArrayList<MediaItem>();
        // A count of zero or less returns an empty list without touching the sources.
        if (count < 1) return merged;
        Comparator<MediaItem> comparator = getComparator(sortType);
        for (MediaSet set : mSources) {
            // Any of the first start + count merged items may come from a single source, so each
            // source is asked for that many from index 0; e.g. start 10, count 5 asks each source
            // for 15 items.
            ArrayList<MediaItem> items = set.getMediaItem(0, start + count, sortType);
            // The pairwise merge stays sorted only if every source returns its items in the same
            // order the comparator defines.
            merged = merge(merged, items, comparator);
        }
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        // Stops at the end of the merged list, so the last page can be short, or empty when start
        // is past every item.
        for (int i = start; i < merged.size() && i < start + count; i++) {
            result.add(merged.get(i));
        }
        return result;
    }

    private static ArrayList<MediaItem> merge(ArrayList<MediaItem> a, ArrayList<MediaItem> b,
            Comparator<MediaItem> comparator) {
        ArrayList<MediaItem> out = new ArrayList<MediaItem>(a.size() + b.size());
        int i = 0;
        int j = 0;
        while (i < a.size() && j < b.size()) {
            // Ties take from a, so among equal keys, items of earlier sources come first.
            if (comparator.compare(a.get(i), b.get(j)) <= 0) {
                out.add(a.get(i++));
            } else {
                out.add(b.get(j++));
            }
        }
        while (i < a.size()) out.add(a.get(i++));
        while (j < b.size()) out.add(b.get(j++));
        return out;
    }

    /** The order of sort type 20 (name), 21 (newest first) or 22 (oldest first). */
    static Comparator<MediaItem> getComparator(int sortType) {
        // Any type other than name or oldest first, including unknown values, falls back to newest
        // first.
        switch (sortType) {
            case SORT_BY_NAME:
                return sNameComparator;
            case SORT_BY_TIME_ASC:
                return sDateAscComparator;
            default:
                return sDateDescComparator;
        }
    }

    private static final Comparator<MediaItem> sDateDescComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem lhs, MediaItem rhs) {
            // Swapping the arguments reverses the ascending date order.
            return compareDate(rhs, lhs);
        }
    };

    private static final Comparator<MediaItem> sDateAscComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem lhs, MediaItem rhs) {
            return compareDate(lhs, rhs);
        }
    };

    private static final Comparator<MediaItem> sNameComparator = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem lhs, MediaItem rhs) {
            // Null items and null names compare as "", so they sort before any named item; this
            // comparison is case-sensitive, unlike MediaItemComparator.
            String l = lhs == null || lhs.getName() == null ? "" : lhs.getName();
            String r = rhs == null || rhs.getName() == null ? "" : rhs.getName();
            return l.compareTo(r);
        }
    };

    private static int compareDate(MediaItem a, MediaItem b) {
        // A null item counts as date 0, the earliest possible.
        long da = a == null ? 0 : a.getDateInMs();
        long db = b == null ? 0 : b.getDateInMs();
        // Compares explicitly because subtracting two longs and casting the difference to int
        // could overflow and flip the sign.
        return da < db ? -1 : (da > db ? 1 : 0);
    }

    @Override
    public long reload() {
        boolean changed = false;
        for (int i = 0, n = mSources.length; i < n; ++i) {
            // Every source is reloaded even after one has changed; the album changes version only
            // when some source's version exceeds the album's current one.
            if (mSources[i].reload() > mDataVersion) changed = true;
        }
        if (changed) {
            // Takes a new number from the shared counter, which is greater than any number that
            // counter handed out before.
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    @Override
    public void onContentDirty() {
        // Only relays the notice to this album's listeners; the actual reload happens later, in
        // reload().
        notifyContentChanged();
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORT_DELETE | SUPPORT_SHARE | SUPPORT_INFO;
    }

    /** Deletes the album's photos and videos. */
    @Override
    public void delete() {
        for (MediaSet set : mSources) {
            // Deletes the sources in order; an exception from one source leaves the later sources
            // undeleted.
            set.delete();
        }
    }
}
