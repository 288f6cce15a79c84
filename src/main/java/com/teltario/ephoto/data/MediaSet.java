package com.teltario.ephoto.data;

import com.teltario.ephoto.util.Future;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * A set of media items and sub sets, e.g. an album or a list of albums. Items are read in pages
 * with getMediaItem(start, count[, sortType]); sort types are 20 (by name), 21 (newest first, the
 * default) and 22 (oldest first).
 */
public abstract class MediaSet extends MediaObject {
    @SuppressWarnings("unused")
    private static final String TAG = "MediaSet";

    public static final int MEDIAITEM_BATCH_FETCH_COUNT = 500;
    public static final int INDEX_NOT_FOUND = -1;

    public static final int SYNC_RESULT_SUCCESS = 0;
    public static final int SYNC_RESULT_ERROR = 2;

    public static final int SORT_BY_NAME = 20;
    public static final int SORT_BY_TIME_DESC = 21;
    public static final int SORT_BY_TIME_ASC = 22;

    /** Notified when a sync started with requestSync ends. */
    public interface SyncListener {
        void onSyncDone(MediaSet mediaSet, int resultCode);
    }

    /** Notified when the set's name may have changed. */
    public interface NameChangedListener {
        void onNameChanged();
    }

    /** Receives the items of enumerateMediaItems / mapMediaItems with their indexes. */
    public interface ItemConsumer {
        void consume(int index, MediaItem item);
    }

    private WeakHashMap<ContentListener, Object> mListeners =
            new WeakHashMap<ContentListener, Object>();
    private WeakHashMap<NameChangedListener, Object> mNameListeners =
            new WeakHashMap<NameChangedListener, Object>();

    public MediaSet(Path path, long version) {
        super(path, version);
    }

    public int getMediaItemCount() {
        return 0;
    }

    /**
     * Returns at most count items from index start; fewer when the set has fewer. Items may be
     * null when they were removed meanwhile.
     */
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return new ArrayList<MediaItem>();
    }

    /** Like getMediaItem(start, count) in the given sort type; sets without orders ignore it. */
    public ArrayList<MediaItem> getMediaItem(int start, int count, int sortType) {
        return getMediaItem(start, count);
    }

    public MediaItem getCoverMediaItem() {
        ArrayList<MediaItem> items = getMediaItem(0, 1);
        if (items.size() > 0 && items.get(0) != null) return items.get(0);
        for (int i = 0, n = getSubMediaSetCount(); i < n; i++) {
            MediaSet subset = getSubMediaSet(i);
            if (subset == null) continue;
            MediaItem cover = subset.getCoverMediaItem();
            if (cover != null) return cover;
        }
        return null;
    }

    public int getSubMediaSetCount() {
        return 0;
    }

    public MediaSet getSubMediaSet(int index) {
        throw new IndexOutOfBoundsException();
    }

    public boolean isLeafAlbum() {
        return false;
    }

    /** True when the set holds items and all of them are videos. */
    public boolean isAllVideo() {
        int n = getMediaItemCount();
        if (n == 0) return false;
        for (int start = 0; start < n; start += MEDIAITEM_BATCH_FETCH_COUNT) {
            ArrayList<MediaItem> items = getMediaItem(start, MEDIAITEM_BATCH_FETCH_COUNT);
            for (MediaItem item : items) {
                if (item != null && item.getMediaType() != MEDIA_TYPE_VIDEO) return false;
            }
            if (items.size() < MEDIAITEM_BATCH_FETCH_COUNT) break;
        }
        return true;
    }

    /** The id of the contact a people album belongs to; 0 for other sets. */
    public long getContactId() {
        return 0;
    }

    public void setSortType(int sortType) {
    }

    /** Event sets answer these; other sets are no events. */
    public boolean isVirtualEvent() {
        return false;
    }

    public String getPhotoEventUri() {
        return null;
    }

    /** The names of the calendar events overlapping the event, offered when renaming it. */
    public String[] getOverlapCalName() {
        return null;
    }

    /** The account a cloud set is read for; other sets have none. */
    public String getCurrentAccount() {
        return null;
    }

    public int getTotalMediaItemCount() {
        int total = getMediaItemCount();
        for (int i = 0, n = getSubMediaSetCount(); i < n; i++) {
            total += getSubMediaSet(i).getTotalMediaItemCount();
        }
        return total;
    }

    /**
     * The index of the item with the given path, searching from around hint first; -1 when the
     * set does not hold it.
     */
    public int getIndexOfItem(Path path, int hint) {
        int start = Math.max(0, hint - MEDIAITEM_BATCH_FETCH_COUNT / 2);
        ArrayList<MediaItem> list = getMediaItem(start, MEDIAITEM_BATCH_FETCH_COUNT);
        int index = getIndexOf(path, list);
        if (index != INDEX_NOT_FOUND) return start + index;

        start = start == 0 ? MEDIAITEM_BATCH_FETCH_COUNT : 0;
        list = getMediaItem(start, MEDIAITEM_BATCH_FETCH_COUNT);
        while (true) {
            index = getIndexOf(path, list);
            if (index != INDEX_NOT_FOUND) return start + index;
            if (list.size() < MEDIAITEM_BATCH_FETCH_COUNT) return INDEX_NOT_FOUND;
            start += MEDIAITEM_BATCH_FETCH_COUNT;
            list = getMediaItem(start, MEDIAITEM_BATCH_FETCH_COUNT);
        }
    }

    protected int getIndexOf(Path path, ArrayList<MediaItem> list) {
        for (int i = 0, n = list.size(); i < n; ++i) {
            MediaObject item = list.get(i);
            if (item != null && item.mPath == path) return i;
        }
        return INDEX_NOT_FOUND;
    }

    public abstract String getName();

    public void addContentListener(ContentListener listener) {
        synchronized (mListeners) {
            mListeners.put(listener, null);
        }
    }

    public void removeContentListener(ContentListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public boolean isListenerAlreadAdded(ContentListener listener) {
        synchronized (mListeners) {
            return mListeners.containsKey(listener);
        }
    }

    /** Called by ChangeNotifier (or a sub set) when the content may have changed. */
    public void notifyContentChanged() {
        ArrayList<ContentListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<ContentListener>(mListeners.keySet());
        }
        for (ContentListener listener : listeners) {
            listener.onContentDirty();
        }
    }

    public void addNameChangedListener(NameChangedListener listener) {
        synchronized (mNameListeners) {
            mNameListeners.put(listener, null);
        }
    }

    public void removeNameChangedListener(NameChangedListener listener) {
        synchronized (mNameListeners) {
            mNameListeners.remove(listener);
        }
    }

    public void notifyNameChanged() {
        ArrayList<NameChangedListener> listeners;
        synchronized (mNameListeners) {
            listeners = new ArrayList<NameChangedListener>(mNameListeners.keySet());
        }
        for (NameChangedListener listener : listeners) {
            listener.onNameChanged();
        }
    }

    /** Reloads the content if it changed and returns the data version. */
    public abstract long reload();

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        details.addDetail(MediaDetails.INDEX_TITLE, getName());
        return details;
    }

    /** Hands every item to the consumer with its index. */
    public void enumerateMediaItems(ItemConsumer consumer) {
        enumerateMediaItems(consumer, 0);
    }

    public void enumerateTotalMediaItems(ItemConsumer consumer) {
        enumerateTotalMediaItems(consumer, 0);
    }

    protected int enumerateMediaItems(ItemConsumer consumer, int startIndex) {
        int total = getMediaItemCount();
        int start = 0;
        while (start < total) {
            int count = Math.min(MEDIAITEM_BATCH_FETCH_COUNT, total - start);
            ArrayList<MediaItem> items = getMediaItem(start, count);
            for (int i = 0, n = items.size(); i < n; i++) {
                consumer.consume(startIndex + start + i, items.get(i));
            }
            if (items.size() < count) break;
            start += count;
        }
        return total;
    }

    protected int enumerateTotalMediaItems(ItemConsumer consumer, int startIndex) {
        int start = 0;
        start += enumerateMediaItems(consumer, startIndex);
        int m = getSubMediaSetCount();
        for (int i = 0; i < m; i++) {
            start += getSubMediaSet(i).enumerateTotalMediaItems(consumer, startIndex + start);
        }
        return start;
    }

    /**
     * Starts a sync of the set with its source (a cloud or the media store). The default has
     * nothing to sync and reports success at once.
     */
    public Future<Integer> requestSync(SyncListener listener) {
        listener.onSyncDone(this, SYNC_RESULT_SUCCESS);
        return FUTURE_STUB;
    }

    private static final Future<Integer> FUTURE_STUB = new Future<Integer>() {
        @Override
        public void cancel() {
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public Integer get() {
            return SYNC_RESULT_SUCCESS;
        }

        @Override
        public void waitDone() {
        }
    };
}
