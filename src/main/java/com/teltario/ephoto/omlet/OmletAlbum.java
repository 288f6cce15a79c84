/*
 * Loads the picture, animated GIF and video rows of one album from a content provider into
 * MediaItems, and keeps a loaded list for each sort key in mRecordItems. getMediaItemCount runs
 * the first query with getCursor(Long.MAX_VALUE) and keeps that cursor in mObjectCursor; when it
 * holds exactly 64 rows it starts a chain of GetMediaItemAsyncTask runs, each querying from the
 * serverTimestamp of the previous batch's last row. getMediaItem copies rows from the cursor into
 * mTempSortByTimeList until its size equals mCachedCount, then publishes that list under
 * SORT_BY_TIME_DESC, wakes waiting tasks, and builds other orders from it. During the first load,
 * tasks append straight to the published list; after a reload they fill mRecordItemsToUpdate,
 * which the last task of the chain swaps in. Every task carries the mReloadVersion value from when
 * it was queued and drops its results once that value has moved on.
 */
package com.teltario.ephoto.omlet;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.util.SparseArray;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.omlet.OmletAlbumSet.OmletAlbumEntry;
import com.teltario.ephoto.common.AsyncTaskUtil;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.CoverItem;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaItemComparator;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.coremedia.iso.Hex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import mobisocial.osm.IOsmService;

/**
 * Base for an Omlet-backed album. Items of sort key SORT_BY_TIME_DESC are paged in from a cursor.
 * Other sort keys are derived from the complete SORT_BY_TIME_DESC list. Further rows are fetched by
 * a chain of GetMediaItemAsyncTask runs.
 */
public abstract class OmletAlbum extends MediaSet {
    /**
     * cursorToObject reads these columns by position (0 Id, 1 FeedId, 2 type, 3 senderId, 4
     * serverTimestamp, 5 thumbnailHash, 6 fullsizeHash, 12 GifHash, 15 EncodedLikes, 16 FileHash),
     * and getMediaItemCount reads column 4 as a timestamp, so inserting or reordering entries
     * shifts every one of those reads.
     */
    protected static final String[] OMLET_PHOTO_PROJECTION = {
        "Id",
        "FeedId",
        "type",
        "senderId",
        "serverTimestamp",
        "thumbnailHash",
        "fullsizeHash",
        "fullsizeWidth",
        "fullsizeHeight",
        "latitude",
        "longitude",
        "LikeCount",
        "GifHash",
        "Height",
        "Width",
        "EncodedLikes",
        "FileHash"
    };

    /**
     * reload() asks every element whether it is dirty, while reloadPhotos and
     * GetMediaItemAsyncTask call mNotifiers[0] directly, so the array needs at least one entry
     * before those run.
     */
    protected ChangeNotifier[] mNotifiers;
    /**
     * -1 means unknown and makes getMediaItemCount query again; any other value is the number of
     * rows the SORT_BY_TIME_DESC list must reach before getMediaItem publishes it.
     */
    protected volatile int mCachedCount = -1;
    /**
     * Counts rows staged in mRecordItemsToUpdate during a reload; the task that ends the chain
     * copies it into mCachedCount and resets it to 0.
     */
    protected volatile int mCachedCachedCount = -1;

    //loaded items by sort type
    protected SparseArray<ArrayList<MediaItem>> mRecordItems = new SparseArray<ArrayList<MediaItem>>(3);
    /**
     * Filled only by tasks that run after mFirstInitComplete is set, so the old lists stay visible
     * until the chain ends and this map replaces mRecordItems as a whole.
     */
    protected SparseArray<ArrayList<MediaItem>> mRecordItemsToUpdate = new SparseArray<ArrayList<MediaItem>>(3);

    //for load more use
    protected ArrayList<MediaItem> mTempSortByTimeList;

    /**
     * Set by content updates and read once by isContactsDirty, which clears it in the same atomic
     * step.
     */
    protected AtomicBoolean mIsContactsDirty = new AtomicBoolean(false);
    /**
     * Each GetMediaItemAsyncTask receives this value as params[1] and returns without writing
     * anything once the two differ, so a reload cuts off every task queued before it.
     */
    protected volatile long mReloadVersion = 0;
    /**
     * Cursor position right after the last row read into mTempSortByTimeList; the next
     * getMediaItem call resumes reading there.
     */
    protected volatile int mTempNextStart = 0;
    /**
     * Stays false until the first task chain ends, or until the first cursor holds other than 64
     * rows or is null; it decides whether task results are appended to mRecordItems or staged in
     * mRecordItemsToUpdate.
     */
    protected volatile boolean mFirstInitComplete = false;

    protected final ContentResolver mResolver;
    protected EPhotoApp mApplication;
    protected OmletAlbumEntry mData;
    /**
     * Opened by getMediaItemCount or getMediaItemDefaultCursor and read by getMediaItem; closed
     * and set to null once every row is loaded, and on reloadPhotos.
     */
    protected Cursor mObjectCursor;
    /**
     * Raised before each GetMediaItemAsyncTask is queued and lowered in its finally block; while
     * it is above zero, getMediaItemCount reports mData.numPhotos and reloadPhotos may defer its
     * work.
     */
    protected final AtomicInteger mTaskCount = new AtomicInteger(0);
    /**
     * Answers getMediaItem(0, 1) before the full list is loaded; set by countAvailableBlobs or by
     * the firstPictureId query, and reset on every reload.
     */
    protected MediaItem mFirstPictureItem;

    /**
     * Starting with the entry's photo count means getMediaItemCount returns it without querying
     * until something resets mCachedCount to -1.
     */
    public OmletAlbum(Path path, EPhotoApp application, OmletAlbumEntry entry) {
        super(path, nextVersionNumber());
        mApplication = application;
        mResolver = application.getContentResolver();
        mData = entry;
        mCachedCount = entry.numPhotos;
    }

    protected static MediaItem loadOrUpdateItem(Path path, OmletPhotoEntry entry,
            DataManager dataManager, EPhotoApp application) {
        // Holding DataManager.LOCK across the peek and the create makes the lookup-or-create pair
        // atomic for all code that takes the same lock; the object found for the path must be an
        // OmletItem for the cast to succeed.
        synchronized (DataManager.LOCK) {
            OmletItem item = (OmletItem) dataManager.peekMediaObject(path);
            if (item == null) {
                item = new OmletItem(path, application, entry);
            } else {
                item.updateContent(entry);
            }
            return item;
        }
    }

    /**
     * Drops every loaded list and raises mReloadVersion so running tasks discard their results;
     * mCachedCount is kept, so the next count request does not query unless it is reset elsewhere.
     */
    protected synchronized void haveUpdatedContent() {
        mDataVersion = nextVersionNumber();

        mRecordItems.clear();
        mCachedCachedCount = 0;

        mIsContactsDirty.set(true);
        mFirstPictureItem = null;
        mFirstInitComplete = false;
        ++mReloadVersion;
    }

    /**
     * Same reset as haveUpdatedContent, but it replaces the entry and takes mCachedCount from its
     * numPhotos.
     */
    protected synchronized void forcedUpdateContent(OmletAlbumEntry entry) {
        mData = entry;
        mDataVersion = nextVersionNumber();

        mRecordItems.clear();
        mCachedCount = mData.numPhotos;

        mIsContactsDirty.set(true);
        mFirstPictureItem = null;
        mFirstInitComplete = false;
        ++mReloadVersion;
    }

    /**
     * These setters write straight into the shared entry; firstPictureId feeds the single-row
     * query in getMediaItem, where a negative value skips that query.
     */
    protected void updateFirstPictureId(int newId) {
        mData.firstPictureId = newId;
    }

    protected void updateLinkingTokenId(int newLinkingTokenId) {
        mData.linkingTokenId = newLinkingTokenId;
    }

    protected void updateTitle(String newTitle) {
        mData.title = newTitle;
    }

    protected void updateCoverUrl(String newCoverUrl) {
        mData.coverUrl = newCoverUrl;
    }

    protected void updateIsReadOnly(boolean newIsReadOnly) {
        mData.isReadOnly = newIsReadOnly;
    }

    protected void updateUnread(int newUnread) {
        mData.unread = newUnread;
    }

    protected void updateFeedIdToUnread(SparseArray<int[]> newFeedIdToUnread) {
        mData.feedIdToUnread = newFeedIdToUnread;
    }

    @Override
    public String getName() {
        // A missing title is reported as an empty string, never null.
        return mData.title == null ? "" : mData.title;
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORT_SHARE | SUPPORT_INFO;
    }

    /**
     * cacheFlag values 1 and 2 pass through unchanged and every other value maps to 0.
     */
    @Override
    public int getCacheFlag() {
        return mData.cacheFlag == 2
                ? 2
                : (mData.cacheFlag == 1
                        ? 1
                        : 0);
    }

    protected void reloadPhotos() {
        // While the SORT_BY_TIME_DESC list is loaded and background tasks are still running, no
        // reload starts. A fakeChange is posted from a background thread instead, so the notifier
        // can flag the album again.
        if (mRecordItems.get(SORT_BY_TIME_DESC) != null && mTaskCount.intValue() > 0) {
            new AsyncTask<Object, Void, Void>() {
                @Override
                protected Void doInBackground(Object... params) {
                    mNotifiers[0].fakeChange();
                    return null;
                }
            }.execute();
            return;
        }

        // Raising the version first makes any task still holding the old value return without
        // writing.
        mReloadVersion++;
        mFirstPictureItem = null;

        // Lists staged by an unfinished reload are thrown away before a new chain can start
        // filling the map.
        for (int i = 0; i < mRecordItemsToUpdate.size(); i++) {
            ArrayList<MediaItem> items = mRecordItemsToUpdate.get(mRecordItemsToUpdate.keyAt(i));
            if (items != null) items.clear();
        }
        mRecordItemsToUpdate.clear();

        // With the cursor gone, the next getMediaItem that reaches the cursor path calls
        // getMediaItemCount to open a fresh one.
        if (mObjectCursor != null) {
            mObjectCursor.close();
            mObjectCursor = null;
        }
        if (mTempSortByTimeList != null) {
            mTempSortByTimeList.clear();
            mTempSortByTimeList = null;
        }

        // Before the first chain has finished, everything is reset to unknown, so the next count
        // request starts over with a new query and a new task chain.
        if (!mFirstInitComplete) {
            mCachedCount = -1;
            mCachedCachedCount = -1;

            for (int i = 0; i < mRecordItems.size(); i++) {
                ArrayList<MediaItem> items = mRecordItems.get(mRecordItems.keyAt(i));
                if (items != null) items.clear();
            }
            mRecordItems.clear();
            mDataVersion = nextVersionNumber();
        } else {
            // After the first load, the old lists stay in place while a new chain queried from
            // Long.MAX_VALUE fills mRecordItemsToUpdate; the staged count restarts from 0.
            mCachedCachedCount = 0;

            mTaskCount.incrementAndGet();
            AsyncTaskUtil.executeInParallel (
                new GetMediaItemAsyncTask(),
                new Long[] {Long.MAX_VALUE, mReloadVersion});
        }
        // A negative id makes getMediaItem(0, 1) skip the single-row query until a new id is set.
        mData.firstPictureId = -1;
    }

    /**
     * The loop does not stop at the first dirty notifier, so isDirty is called on every notifier;
     * the returned mDataVersion changes whenever lists are reset or tasks publish new items.
     */
    @Override
    public synchronized long reload() {
        boolean reload = false;

        for (ChangeNotifier notifier : mNotifiers) {
            if (notifier.isDirty()) {
                reload = true;
            }
        }

        if (reload) {
            reloadPhotos();
        }
        return mDataVersion;
    }

    /**
     * Ascending ids of feeds with MemberCount = 0, shared by every album and refreshed when
     * sChangeNotifier reports a change to FEED_URI.
     */
    private static volatile long[] sReadOnlyFeedIDs;
    private static volatile MyChangeNotifier sChangeNotifier;

    /**
     * The query sorts by Id ascending because isReadOnlyFeed binary-searches the result.
     */
    public static long[] getReadOnlyFeedIDs(EPhotoApp application, ContentResolver resolver) {
        long[] returnValue = null;

        // On the first call sChangeNotifier is null and the check stops before isDirty; afterwards
        // isDirty clears the flag as it reads it, so each feed change triggers one re-query.
        if (sReadOnlyFeedIDs == null || sChangeNotifier == null || sChangeNotifier.isDirty()) {
            returnValue = null;
            Cursor cursor = resolver.query(OmletAPI.FEED_URI, new String[] {
                "Id"
            }, "MemberCount = 0", null, "Id ASC");
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // The array is sized from getCount and filled in cursor order, so it stays
                        // ascending.
                        returnValue = new long[cursor.getCount()];
                        int i = 0;
                        do {
                            returnValue[i++] = cursor.getLong(0);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
            // An empty result is cached as an empty array but returned as null from this call;
            // calls served from the cache return the empty array.
            sReadOnlyFeedIDs = returnValue == null ? new long[0] : returnValue;
            // A new notifier starts dirty, so it is cleared at once to keep the list just read
            // from being queried again on the next call.
            if (sChangeNotifier == null) {
                sChangeNotifier = new MyChangeNotifier(OmletAPI.FEED_URI, application);
                sChangeNotifier.clearDirty();
            }
        } else {
            returnValue = sReadOnlyFeedIDs;
        }

        return returnValue;
    }

    /**
     * readOnlyFeedIDs must be ascending; an id outside the first and last values returns false
     * without searching.
     */
    private static boolean isReadOnlyFeed(long ID,long[] readOnlyFeedIDs) {
        if (readOnlyFeedIDs == null || readOnlyFeedIDs.length == 0 || ID < readOnlyFeedIDs[0]
                || ID > readOnlyFeedIDs[readOnlyFeedIDs.length - 1]) {
            return false;

        }

        // Example with {3, 7, 9}: for 9, mid 1 holds 7, so low becomes 2 and mid (2+1+1)/2 = 2,
        // which matches; for 8, the next step sets high to 1, the loop condition fails, and the
        // result is false.
        int low = 0;
        int high = readOnlyFeedIDs.length - 1;
        int mid = readOnlyFeedIDs.length / 2;
        do {
            if (ID == readOnlyFeedIDs[mid]) {
                return true;
            } else if (ID > readOnlyFeedIDs[mid]) {
                low = mid + 1;
                mid = (high + mid + 1) / 2;
            } else {
                high = mid - 1;
                mid = (low + mid) / 2;
            }
        } while (mid >= low && mid <= high && low <= high);

        return false;
    }

    /**
     * Returns null when no row has the id; the cursor is closed even if the conversion throws.
     */
    public static OmletPhotoEntry getPhotoEntry(EPhotoApp application,
            ContentResolver resolver, long id) {
        OmletPhotoEntry ret = null;
        Cursor cursor = resolver.query(OmletAPI.OBJECT_URI,
                OMLET_PHOTO_PROJECTION, "Id=" + id, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    ret = cursorToObject(cursor, resolver,
                            getReadOnlyFeedIDs(application, resolver));
                }
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return ret;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        // The single-order form always uses SORT_BY_TIME_DESC.
        return getMediaItem(start, count, SORT_BY_TIME_DESC);
    }

    @Override
    public synchronized ArrayList<MediaItem> getMediaItem(int start, int count, int sortBy) {
        ArrayList<MediaItem> items = null;

        // A cached list is served only while its size equals mCachedCount; after a task has grown
        // the count, a shorter list is dropped and rebuilt.
        items = mRecordItems.get(sortBy);
        if (items != null) {
            if (items.size() == mCachedCount) {
                return subMediaItem(start, count, mRecordItems.get(sortBy));
            } else {
                items.clear();
                items = null;
                mRecordItems.remove(sortBy);
            }
        }

        // With the full SORT_BY_TIME_DESC list in memory, other orders are derived from it without
        // touching the cursor.
        if (mRecordItems.get(SORT_BY_TIME_DESC) != null) {
            items = getMediaItemFromSortByTime(start, count, sortBy);
            return items;
        }

        // Cover lookups ask for one item in SORT_BY_TIME_DESC order, which can be answered without
        // reading the whole cursor.
        if (start == 0 && count == 1 && sortBy == SORT_BY_TIME_DESC) {
            if (mFirstPictureItem != null) {
                items = new ArrayList<MediaItem>(1);
                items.add(mFirstPictureItem);
                return items;
            }
            // Takes read-only state from the album entry instead of the feed list; when no row has
            // this id, the method falls through to the cursor path.
            if (mData.firstPictureId >= 0) {
                Cursor cursor = mResolver.query(OmletAPI.OBJECT_URI,
                        OMLET_PHOTO_PROJECTION, "Id = " + mData.firstPictureId,
                        null, null);
                DataManager dataManager =  mApplication.getDataManager();

                try  {
                    if (cursor != null && cursor.moveToFirst()) {
                        OmletPhotoEntry entry = cursorToObject(cursor, mResolver, mData.isReadOnly);
                        Path itemPath = OmletItem.ITEM_PATH.getChild(entry.id);
                        MediaItem item = loadOrUpdateItem(itemPath, entry, dataManager, mApplication);
                        items = new ArrayList<MediaItem>(1);
                        items.add(item);
                        mFirstPictureItem = item;

                        return items;
                    }
                } finally  {
                    if (cursor != null)
                        cursor.close();
                }
            } else if (mCachedCount == 0) {
                // A known empty album returns at once without opening a cursor.
                return new ArrayList<MediaItem>(0);
            }
        }


        // Everything below runs blocking cursor reads, which the assertion keeps off the render
        // thread.
        Utils.assertNotInRenderThread();
        Cursor cursor = mObjectCursor;
        // Resetting the count makes getMediaItemCount query again, store the new cursor in
        // mObjectCursor and possibly start a task chain.
        if (cursor == null || cursor.isClosed()) {
            mCachedCount = -1;
            getMediaItemCount();
            cursor = mObjectCursor;
        }
        // getMediaItemCount leaves mObjectCursor null when getCursor returns null, so the default
        // cursor is tried next.
        if (cursor == null) {
            cursor = getMediaItemDefaultCursor();
            mObjectCursor = cursor;
        }

        // start and count are reused below as cursor position and row count
        int originalStart = start;
        // Example for sortBy SORT_BY_TIME_DESC with 10 items already held, mTempNextStart 10,
        // start 20 and count 10. Reading resumes at position 10 for 20 - 10 + 10 = 20 rows, so the
        // list reaches index 29.
        int originalCount = count;
        if (cursor != null) {
            int tempListSize = count;
            // Other orders need every row: the read covers the full count minus rows already held,
            // for example 100 - 30 = 70 rows from position 30.
            if (sortBy != SORT_BY_TIME_DESC) {
                tempListSize = mCachedCount >= 0 ? mCachedCount : cursor.getCount();
                if (mTempSortByTimeList == null) {
                    mTempSortByTimeList = new ArrayList<MediaItem>(tempListSize);
                    start = 0;
                    items = mTempSortByTimeList;
                } else {
                    start = mTempSortByTimeList.size();
                    items = mTempSortByTimeList;
                    tempListSize -= start;
                }
            } else {
                // The first SORT_BY_TIME_DESC read starts at position 0 and covers start + count
                // rows, for example 30 rows when start is 20 and count is 10.
                if (mTempSortByTimeList == null) {
                    tempListSize = start + count;
                    start = 0;
                    mTempSortByTimeList = new ArrayList<MediaItem>(mCachedCount >= 0 ? mCachedCount : tempListSize);
                    items = mTempSortByTimeList;
                } else if (mTempSortByTimeList.size() == start) {
                    // When the list ends exactly at the requested start, reading resumes at the
                    // saved position for count rows.
                    start = mTempNextStart;
                    items = mTempSortByTimeList;
                } else {
                    // When start is past the list end, the gap is read too, as in the example
                    // above.
                    tempListSize = start - mTempNextStart;
                    start = mTempNextStart;
                    tempListSize += count;
                    items = mTempSortByTimeList;
                }
            }

            try {
                // moveToPosition fails when start is past the last row, and then nothing is read.
                if (cursor.moveToPosition(start)) {
                    cursorToObjects(cursor, items, start, tempListSize);
                    if (items == mTempSortByTimeList) {
                        // Only the position after the read is saved; the next call continues from
                        // here, not from the requested start.
                        mTempNextStart = cursor.getPosition();
                    }
                }
            } catch (Exception e) {
            } finally {
                // Once every row is loaded the list is published as key SORT_BY_TIME_DESC, and
                // notifyAll wakes a background task waiting for it. For other sort keys, the
                // recursive call then takes the derived-list path.
                if (items.size() == mCachedCount) {
                    mRecordItems.put(SORT_BY_TIME_DESC, items);
                    notifyAll();
                    cursor.close();
                    mObjectCursor = null;
                    mTempSortByTimeList = null;

                    return sortBy == SORT_BY_TIME_DESC
                            ? subMediaItem(originalStart, originalCount, items)
                            : getMediaItem(originalStart, originalCount, sortBy);
                }
            }
        }

        // Only reached as null when no cursor could be opened; callers then get an empty list.
        if (items == null) {
            items = new ArrayList<MediaItem>(0);
        }
        // A partly loaded list answers with whatever part of the window it already holds, which
        // may be shorter than count or empty.
        if (items == mTempSortByTimeList) {
            return subMediaItem(originalStart, originalCount, items);
        }

        return items;
    }

    /**
     * Builds sort key SORT_BY_TIME_ASC as the reverse of SORT_BY_TIME_DESC, and 25 as a copy of
     * SORT_BY_TIME_DESC sorted by MediaItemComparator(25). Copying keeps the SORT_BY_TIME_DESC list
     * in its order. Other keys, or a missing SORT_BY_TIME_DESC list, give an empty list.
     */
    protected synchronized ArrayList<MediaItem> getMediaItemFromSortByTime(int start, int count,
            int sortBy) {
        ArrayList<MediaItem> items;

        if (sortBy == SORT_BY_TIME_ASC) {
            items = mRecordItems.get(SORT_BY_TIME_DESC);
            if (items != null) {
                int listCount = items.size();
                ArrayList<MediaItem> reverseItems = new ArrayList<MediaItem>(listCount);
                for (int i = listCount - 1; i >= 0; i--) {
                    reverseItems.add(items.get(i));
                }

                // Stored under SORT_BY_TIME_ASC, so the next request for that order is served by
                // the size check at the top of getMediaItem.
                mRecordItems.put(SORT_BY_TIME_ASC, reverseItems);
                return subMediaItem(start, count, reverseItems);
            }
        } else if (sortBy == 25) {
            items = mRecordItems.get(SORT_BY_TIME_DESC);
            if (items != null) {
                int listCount = items.size();
                ArrayList<MediaItem> sortItems = new ArrayList<MediaItem>(listCount);
                MediaItemComparator comparator = new MediaItemComparator(25);
                for (int i = 0; i < listCount; i++) {
                    sortItems.add(items.get(i));
                }
                if (sortItems.size() > 0) {
                    Collections.sort(sortItems, comparator);
                }

                // Cached the same way; a task that appends rows removes this list so it is sorted
                // again on the next request.
                mRecordItems.put(25, sortItems);
                return subMediaItem(start, count, sortItems);
            }
        }

        return new ArrayList<MediaItem>(0);
    }

    /**
     * Returns items from start up to start + count - 1, cut at the list end; for a list of 5,
     * start 3 and count 10 give items 3 and 4.
     */
    public static ArrayList<MediaItem> subMediaItem(int start, int count, ArrayList<MediaItem> items) {
        // A negative or out-of-range start, a count of zero or less, or a null list gives a new
        // empty list.
        if (start < 0 || items == null || start >= items.size() || count <= 0) {
            return new ArrayList<MediaItem>(0);
        }

        ArrayList<MediaItem> tempItems = new ArrayList<MediaItem>(count);
        // If start + count overflows int, end is negative and the result is empty.
        int end = start + count;
        for (int i = start; i < items.size() && i < end; i++) {
            tempItems.add(items.get(i));
        }
        return tempItems;
    }

    /**
     * Expects ids in ascending order: the first and last values bound the query, and a merge walk
     * then fills the slot of each id found among picture, GIF and video rows, leaving null where
     * none matched.
     */
    public static MediaItem[] getMediaItemById(EPhotoApp application, ArrayList<Long> ids) {
        MediaItem[] items = new MediaItem[ids.size()];
        if (ids.isEmpty()) {
            return items;
        }
        // Example: ids {5, 8, 12} with rows 5, 7 and 12 give [item 5, null, item 12].
        long low = ids.get(0);
        long high = ids.get(ids.size()-1);

        // now get rows between low and high inclusive.
        ContentResolver resolver = application.getContentResolver();
        DataManager dataManager= application.getDataManager();

        final Uri blobUri = OmletAPI.OBJECT_URI;
        Cursor cursor = resolver.query(blobUri,
                OMLET_PHOTO_PROJECTION, "( Id BETWEEN " + low + " AND " + high
                + " ) AND ( type = 'picture' OR type = 'animated_gif' OR type = 'video' )",
                null, "Id ASC");
        // A failed query returns the array with every slot null.
        if (cursor == null) {
            Log.w("OmletAlbum", "query fail" + blobUri);
        } else {
            try {
                int start = 0;
                int limit = ids.size();
                long[] feedIDsReadOnly = getReadOnlyFeedIDs(application, resolver);
                // The walk stops once every id is placed or the rows run out; ids still waiting
                // keep null.
                while (start < limit && cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    // Ids below the current row id are passed over and left null; a repeated id
                    // fills only its first slot, because each row is matched once.
                    for (;start < limit && ids.get(start) <= id; ++start) {
                        // check if this blob is wanted
                        if (ids.get(start) >= id) {
                            // Read-only state is looked up per row from the feed id in column 1.
                            OmletPhotoEntry entry = cursorToObject(cursor, resolver, feedIDsReadOnly);
                            Path itemPath = OmletItem.ITEM_PATH.getChild(id);
                            MediaItem item= loadOrUpdateItem(itemPath, entry, dataManager,
                                    application);
                            items[start++] = item;
                            break;
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return items;
    }

    /**
     * Called by getMediaItem after moveToPosition(start) with the row count to read; the caller
     * then saves cursor.getPosition() as the resume point and expects items to grow toward
     * mCachedCount.
     */
    protected abstract void cursorToObjects(Cursor cursor, ArrayList<MediaItem> items, int start, int count);
    /**
     * Sender id is taken from column 3 of the row.
     */
    protected static OmletPhotoEntry cursorToObject(Cursor cursor, ContentResolver resolver,
            boolean isFeedReadOnly) {
        return cursorToObject(cursor, resolver, isFeedReadOnly, cursor.getLong(3));
    }

    /**
     * Read-only state comes from a binary search of the feed id in column 1.
     */
    protected static OmletPhotoEntry cursorToObject(Cursor cursor, ContentResolver resolver,
            long[] readOnlyFeedIDs) {
        return  cursorToObject(cursor, resolver, isReadOnlyFeed(cursor.getLong(1),
                readOnlyFeedIDs), cursor.getLong(3));
    }

    /**
     * Same as above, but the sender id is supplied by the caller.
     */
    protected static OmletPhotoEntry cursorToObject(Cursor cursor, ContentResolver resolver,
            long[] readOnlyFeedIDs, long senderId) {
        return  cursorToObject(cursor, resolver, isReadOnlyFeed(cursor.getLong(1),
                readOnlyFeedIDs), senderId);
    }

    protected static OmletPhotoEntry cursorToObject(Cursor cursor, ContentResolver resolver,
            boolean isFeedReadOnly, long senderId) {
        OmletPhotoEntry entry = new OmletPhotoEntry();
        entry.id = cursor.getLong(0);
        entry.albumId = cursor.getLong(1);
        entry.senderID = senderId;
        String contentTypeUriString;
        // The type column picks the hash column for the content URL: GifHash for animated_gif,
        // FileHash for video, fullsizeHash otherwise.
        String msgType = cursor.getString(2);
        byte[] hash;
        if ("animated_gif".equals(msgType)) {
            // mimetype: image/gif
            hash = cursor.getBlob(12);
            if (hash != null) {
                // The hash is hex-encoded into a blob URI; the localOnly variant becomes
                // contentUrl and is used for the type lookup, while the plain URI is kept as
                // originalContentUrl.
                contentTypeUriString = "content://mobisocial.osm/blobs/"
                        + Hex.encodeHex(hash);

                entry.originalContentUrl = contentTypeUriString;
                entry.contentUrl = entry.originalContentUrl + "?localOnly=true";
                entry.contentType = resolver.getType(Uri.parse(entry.contentUrl));
            }
            entry.width = cursor.getInt(14);
            entry.height = cursor.getInt(13);
            // Without a hash, or with a non-image type, the type becomes image/gif; the extension
            // is the subtype, for example ".gif" from "image/gif".
            if (entry.contentType == null || !entry.contentType.startsWith("image")) {
                entry.contentType = "image/gif";
            }
            // For image/png, the last part after "/" gives ".png".
            String[] typeParts = entry.contentType.split("/");
            if (typeParts.length > 0) {
                entry.extension = "." + typeParts[typeParts.length - 1];
            } else {
                entry.extension = "";
            }
        } else if ("video".equals(msgType)) {
            // mimetype: video/*
            byte[] hash2;
            // Videos take no width or height from the row, so those fields keep their defaults.
            hash2 = cursor.getBlob(16);
            if (hash2 != null) {
                contentTypeUriString = "content://mobisocial.osm/blobs/"
                        + Hex.encodeHex(hash2);

                entry.originalContentUrl = contentTypeUriString;
                entry.contentUrl = entry.originalContentUrl + "?localOnly=true";
                entry.contentType = resolver.getType(Uri.parse(entry.contentUrl));
            }

            if (entry.contentType == null || !entry.contentType.startsWith("video")) {
                entry.contentType = "video/*";//use generic type for error case
                entry.extension = ".mp4";
            } else {
                String[] typeParts = entry.contentType.split("/");
                if (typeParts.length > 0) {
                    entry.extension = "." + typeParts[typeParts.length - 1];
                } else {
                    entry.extension = "";
                }
            }
        } else {
            // Pictures take width and height from the full-size columns 7 and 8.
            hash = cursor.getBlob(6);
            if (hash != null) {
                contentTypeUriString = "content://mobisocial.osm/blobs/"
                        + Hex.encodeHex(hash);

                entry.originalContentUrl = contentTypeUriString;
                entry.contentUrl = entry.originalContentUrl + "?localOnly=true";
                entry.contentType = resolver.getType(Uri.parse(entry.contentUrl));
            }
            entry.width = cursor.getInt(7);
            entry.height = cursor.getInt(8);

            if (entry.contentType == null || !entry.contentType.startsWith("image")) {
                entry.contentType = "image/*";//use generic type for error case
                entry.extension = ".jpg";
            } else {
                String[] typeParts = entry.contentType.split("/");
                if (typeParts.length > 0) {
                    entry.extension = "." + typeParts[typeParts.length - 1];
                } else {
                    entry.extension = "";
                }
            }
        }

        // Without a thumbnail hash, the thumbnail and cache path reuse the content URLs, which are
        // themselves null when the content hash was missing.
        hash = cursor.getBlob(5);
        if (hash != null) {
            contentTypeUriString = "content://mobisocial.osm/blobs/"
                    + Hex.encodeHex(hash);
            entry.originalThumbnailUrl = contentTypeUriString;
            entry.thumbnailUrl = entry.originalThumbnailUrl + "?localOnly=true";
            entry.cachePathname = entry.thumbnailUrl;
        } else {
            entry.originalThumbnailUrl = entry.originalContentUrl;
            entry.thumbnailUrl = entry.contentUrl;
            entry.cachePathname = entry.thumbnailUrl;
        }

        // The screennail uses the same localOnly content URL.
        entry.screennailUrl = entry.contentUrl;

        // Published, updated and taken dates all come from the serverTimestamp column.
        entry.datePublished = cursor.getLong(4);
        entry.dateUpdated = entry.datePublished;
        entry.dateTaken = entry.datePublished;
        // The title is the last path segment of the original URI, that is the hex-encoded hash.
        if (entry.originalContentUrl != null) {
            String[] urlPieces = entry.originalContentUrl.split("/");
            entry.title = urlPieces.length > 0 ? urlPieces[urlPieces.length - 1] : null;
        }

        entry.syncAccount = ""; // no syncs
        entry.latitude = cursor.getDouble(9);
        entry.longitude = cursor.getDouble(10);

        entry.totalLikes = cursor.getInt(11);
        // EncodedLikes is hex-encoded twice, once to read the entry count and once to decode; the
        // result holds ids in row 0 and matching counts in row 1.
        long encodedLikesArr[][] = OmletAPI.decodeEncodedLikes(Hex.encodeHex(cursor.getBlob(15)),
                OmletAPI.decodeEncodedLikesCount(Hex.encodeHex(cursor.getBlob(15))));

        entry.likeIDs = encodedLikesArr[0];
        entry.likeCounts = encodedLikesArr[1];
        OmletIdentitiesThumbnailHolder omletIdentitiesThumbnailHolder =
                OmletIdentitiesThumbnailHolder.getInstance();
        // With the identity holder present, counts are summed over every id it reports as an
        // owner; without it, only the count stored for id 1 is taken, and the loop stops there.
        for (int i = 0; i < entry.likeIDs.length; ++i) {
            if (omletIdentitiesThumbnailHolder != null) {
                if (omletIdentitiesThumbnailHolder.isOwner((int) entry.likeIDs[i])) {
                    entry.myLikes += (int) entry.likeCounts[i];
                }
            } else {
                if (entry.likeIDs[i] == 1) {
                    entry.myLikes = (int) entry.likeCounts[i];
                    break;
                }
            }
        }

        entry.isFeedReadOnly = isFeedReadOnly;
        return entry;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    public int getUnread() {
        return mData.unread;
    }

    /**
     * Writes into the shared album entry, so getUnread sees it at once.
     */
    public void setUnread(int unread) {
        mData.unread = unread;
    }


    /**
     * A null or empty notifier array is skipped, as are null elements.
     */
    public void fakeChange() {
        if (mNotifiers == null || mNotifiers.length == 0) {
            return;
        }

        for (ChangeNotifier notifier : mNotifiers) {
            if (notifier != null) {
                notifier.fakeChange();
            }
        }
    }

    public void updateVersion() {
        mDataVersion = nextVersionNumber();
    }

    /**
     * Returns true at most once for each time the flag is set, because it is cleared as it is
     * read.
     */
    public boolean isContactsDirty() {
        return mIsContactsDirty.compareAndSet(true, false);
    }

    public SparseArray<int[]> getUnReadOfFeeds() {
        return mData.feedIdToUnread;
    }

    public long getAlbumID() {
        return mData.id;
    }

    public String getCoverUrl() {
        return mData.coverUrl;
    }

    /**
     * Goes through getMediaItem(0, 1), so before the full list is loaded the cover comes from
     * mFirstPictureItem or the firstPictureId query; an empty album gives null.
     */
    @Override
    public CoverItem getCoverMediaItem() {
        ArrayList<MediaItem> mediaItemList = getMediaItem(0, 1);
        if (mediaItemList.size() > 0) {
            MediaItem coverItem = mediaItemList.get(0);
            if (coverItem != null) {
                return new CoverItem(coverItem);
            }
        }

        return null;
    }

    @Override
    public synchronized int getMediaItemCount() {
        // Only an unknown count triggers a query; any other cached value is reused as it is.
        if (mCachedCount == -1) {
            Cursor cursor = getCursor(Long.MAX_VALUE);

            if (cursor != null) {
                int count = cursor.getCount();
                // Exactly 64 rows starts the task chain from the last row's serverTimestamp; any
                // other count marks the first load complete straight away.
                if (count == 64 && cursor.moveToLast()) {
                    // start next request
                    mTaskCount.incrementAndGet();
                    AsyncTaskUtil.executeInParallel(
                        new GetMediaItemAsyncTask(),
                        new Long[] {cursor.getLong(4), mReloadVersion} );
                } else {
                    mFirstInitComplete = true;
                }

                // countAvailableBlobs moves the cursor, which is harmless here because
                // getMediaItem repositions it before reading.
                mFirstPictureItem = countAvailableBlobs(cursor);
                mCachedCount = count;

                // A still-open earlier cursor is closed before being replaced.
                if (mObjectCursor != null && !mObjectCursor.isClosed()) {
                    mObjectCursor.close();
                }
                mObjectCursor = cursor;
            } else {
                mFirstInitComplete = true;
                mCachedCount = 0;
            }
        }
        // While tasks run, the entry's photo count is reported instead of rows loaded so far; with
        // numPhotos 200 and a first cursor of 64 rows, callers see 200.
        return mTaskCount.intValue() > 0 ? mData.numPhotos : mCachedCount;
    }

    /**
     * Called first with Long.MAX_VALUE and then with the last row's serverTimestamp; its rows go
     * through cursorToObject and column 4 is read as a timestamp, so it must return the
     * OMLET_PHOTO_PROJECTION column order.
     */
    protected abstract Cursor getCursor(long timestamp);
    /**
     * Used by getMediaItem only when getMediaItemCount left no cursor.
     */
    protected abstract Cursor getMediaItemDefaultCursor();

    /**
     * For each row it builds a blob URI from thumbnailHash, else GifHash, else FileHash, asks the
     * service in one batch which blobs are present, makes an item from the first present row in
     * cursor order, and queues one background request for all missing ones; any exception ends the
     * scan and returns what was found.
     */
    protected MediaItem countAvailableBlobs(Cursor cursor) {
        MediaItem firstPictureItem = null;

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Without a bound service no check is made and null is returned.
                    final IOsmService osmService = OmletServiceBinder.getInstance(mApplication.getAndroidContext());
                    if (osmService == null) {
                        return firstPictureItem;
                    }

                    final int thumbnailhashColumnIndex = cursor.getColumnIndex("thumbnailHash");
                    final int gifhashColumnIndex = cursor.getColumnIndex("GifHash");
                    final int idColumnIndex = cursor.getColumnIndex("Id");
                    final int feedIDColumnIndex = cursor.getColumnIndex("FeedId");
                    final int senderIDColumnIndex = cursor.getColumnIndex("senderId");
                    final int filehashColumnIndex = cursor.getColumnIndex("FileHash");

                    byte[] hash;
                    int cursorCount = cursor.getCount();
                    Uri[] allUris = new Uri[cursorCount];
                    int index = 0;
                    do {
                        hash = cursor.getBlob(thumbnailhashColumnIndex);
                        if (hash == null) {
                            hash = cursor.getBlob(gifhashColumnIndex);
                        }
                        if (hash == null) {
                            hash = cursor.getBlob(filehashColumnIndex);
                        }
                        allUris[index++] = Uri.parse("content://mobisocial.osm/blobs/"
                                + Hex.encodeHex(hash));
                    } while (cursor.moveToNext());

                    // checkBlobs is indexed like allUris, which follows cursor order, so i is
                    // also the cursor position.
                    boolean[] checkBlobs = osmService.isBlobAvailableMulti(allUris);
                    // The missing count sizes the request arrays exactly.
                    int unavailableCount = 0;
                    for (int i = 0; i < checkBlobs.length; i++) {
                        if (!checkBlobs[i]) {
                            unavailableCount++;
                        }
                    }

                    final Uri[] unavailableUris = new Uri[unavailableCount];
                    final Bundle[] datas = new Bundle[unavailableCount];
                    int unavailableIndex = 0;
                    for (int i = 0; i < checkBlobs.length; i++) {
                        if (checkBlobs[i]) {
                            if (firstPictureItem == null) {
                                DataManager dataManager = mApplication.getDataManager();
                                cursor.moveToPosition(i);
                                OmletPhotoEntry entry = cursorToObject(cursor, mResolver, mData.isReadOnly);
                                Path itemPath = OmletItem.ITEM_PATH.getChild(entry.id);
                                MediaItem item = loadOrUpdateItem(itemPath, entry,
                                        dataManager, mApplication);
                                firstPictureItem = item;
                                // When every blob is present, nothing needs requesting, so the
                                // scan stops at the first item.
                                if (unavailableCount == 0) {
                                    break;
                                }
                            }
                            continue;
                        }

                        // Request data comes from this row's id, feed id and sender id, at the
                        // same index as its URI.
                        cursor.moveToPosition(i);
                        unavailableUris[unavailableIndex] = allUris[i];
                        datas[unavailableIndex++] = OmletItem.getBlobRequestData(cursor.getInt(idColumnIndex),
                                cursor.getInt(feedIDColumnIndex), cursor.getInt(senderIDColumnIndex),
                                false);
                    }

                    if (unavailableCount > 0) {
                        final Messenger messenger = OmletServiceBinder.getMessenger(
                                mApplication.getAndroidContext(), mApplication.getDataManager());
                        // Without a messenger the missing blobs are not requested.
                        if (messenger != null) {
                            AsyncTaskUtil.executeInParallel(
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try {
                                            osmService.requestBlobs(unavailableUris,
                                                    messenger, datas);
                                        } catch (Exception e) {}
                                        return null;
                                    }
                                }, new Void[0]);
                        }
                    }
                }
            } catch (Exception e) {}
        }

        return firstPictureItem;
    }

    /**
     * params[0] is the timestamp passed to getCursor and params[1] the reload version when the
     * task was queued; each task handles one batch and may queue the next.
     */
    protected class GetMediaItemAsyncTask extends AsyncTask<Long, Void, Void> {
        @Override
        protected Void doInBackground(Long... params) {
            try {
                Cursor cursor = getCursor(params[0]);
                if (cursor != null) {
                    try {
                        // Missing blobs of this batch are requested too; the returned item is not
                        // used here.
                        countAvailableBlobs(cursor);

                        int objCount = cursor.getCount();
                        if (objCount > 0) {
                            ArrayList<MediaItem> items = new ArrayList<MediaItem>(objCount);
                            if (cursor.moveToFirst()) {
                                long[] feedIDsReadOnly = getReadOnlyFeedIDs(mApplication, mResolver);
                                DataManager dataManager = mApplication.getDataManager();
                                OmletPhotoEntry entry = null;
                                do {
                                    entry = cursorToObject(cursor, mResolver, feedIDsReadOnly);
                                    Path itemPath = OmletItem.ITEM_PATH.getChild(entry.id);
                                    MediaItem item = loadOrUpdateItem(itemPath, entry, dataManager,
                                            mApplication);
                                    items.add(item);
                                } while (cursor.moveToNext());

                                // The last row's timestamp becomes the starting point for the next
                                // task.
                                params[0] = entry.datePublished;
                            }

                            synchronized (OmletAlbum.this) {
                                // Stale results from before a reload are dropped.
                                if (mReloadVersion != params[1]) {
                                    return null;
                                }

                                if (!mFirstInitComplete) {
                                    // wait() releases the lock so getMediaItem can publish the
                                    // SORT_BY_TIME_DESC list; its notifyAll wakes this loop.
                                    // Interrupts are ignored.
                                    while (mRecordItems.get(SORT_BY_TIME_DESC) == null
                                            && mReloadVersion == params[1]) {
                                        try {
                                            OmletAlbum.this.wait((long)50);
                                        } catch (InterruptedException e) {}
                                    }

                                    if (mReloadVersion != params[1]) {
                                        return null;
                                    }

                                    // The published list grows in place, so readers of
                                    // SORT_BY_TIME_DESC see the new rows.
                                    mRecordItems.get(SORT_BY_TIME_DESC).addAll(items);
                                    int sortBy = 0;

                                    // Derived orders are dropped so they are rebuilt from the
                                    // longer SORT_BY_TIME_DESC list.
                                    for (int i = 0; i < mRecordItems.size(); i++) {
                                        sortBy = mRecordItems.keyAt(i);
                                        if (sortBy == SORT_BY_TIME_DESC) {
                                            continue;
                                        }

                                        items = mRecordItems.get(sortBy);
                                        if (items != null) items.clear();
                                        mRecordItems.remove(sortBy);
                                    }
                                    // The count grows with the list, so the size check in
                                    // getMediaItem keeps matching it.
                                    mCachedCount += objCount;

                                    mDataVersion = nextVersionNumber();

                                    // fakeChange signals the new items; when isDirty had reported
                                    // the notifier clean, clearDirty runs afterwards so it ends up
                                    // clean as before.
                                    boolean needClearDirty = false;
                                    if (!mNotifiers[0].isDirty()) {
                                        needClearDirty = true;
                                    }

                                    mNotifiers[0].fakeChange();

                                    if (needClearDirty) {
                                        mNotifiers[0].clearDirty();
                                    }
                                } else {
                                    // During a reload, batches pile up in the staging map and stay
                                    // hidden until the chain ends.
                                    ArrayList<MediaItem> listItems = mRecordItemsToUpdate.get(SORT_BY_TIME_DESC);
                                    if (listItems != null) {
                                        listItems.addAll(items);
                                    } else {
                                        mRecordItemsToUpdate.put(SORT_BY_TIME_DESC, items);
                                    }

                                    mCachedCachedCount += objCount;
                                }
                            }

                            // A batch of exactly 64 rows queues another task with the same
                            // version; the lock is released before queuing.
                            if (objCount == 64) {
                                // start next more request
                                mTaskCount.incrementAndGet();
                                AsyncTaskUtil.executeInParallel (
                                    new GetMediaItemAsyncTask(),
                                    new Long[] {params[0], params[1]} );
                            }
                        }

                        if (objCount == 64) {
                            // the next task finishes the update
                            return null;
                        }

                        // The last task of the chain ends the load: with a first chain of 64, 64
                        // and 10 rows, mCachedCount has grown from 64 to 138 and the first load is
                        // marked complete here.
                        synchronized (OmletAlbum.this) {
                            if (mReloadVersion != params[1]) {
                                return null;
                            }

                            // Ending a reload swaps the staged lists in whole, takes the staged
                            // count as the new total and stores it in the entry.
                            if (mFirstInitComplete) {
                                mCachedCount = mCachedCachedCount;
                                mData.numPhotos = mCachedCount;
                                mCachedCachedCount = 0;

                                ArrayList<MediaItem> items = null;
                                for (int i = 0; i < mRecordItems.size(); i++) {
                                    items = mRecordItems.get(mRecordItems.keyAt(i));
                                    if (items != null) items.clear();
                                }
                                mRecordItems.clear();
                                mRecordItems = null;
                                mRecordItems = mRecordItemsToUpdate;
                                mRecordItemsToUpdate = new SparseArray<ArrayList<MediaItem>>(3);

                                mDataVersion = nextVersionNumber();

                                boolean needClearDirty = false;
                                if (!mNotifiers[0].isDirty()) {
                                    needClearDirty = true;
                                }

                                mNotifiers[0].fakeChange();

                                if (needClearDirty) {
                                    mNotifiers[0].clearDirty();
                                }
                            } else {
                                // Marks the first load complete, so later chains started by
                                // reloadPhotos stage their results.
                                mFirstInitComplete = true;
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                } else {
                    // No result => finish the update with what has been loaded
                    synchronized (OmletAlbum.this) {
                        // An empty query ends the chain the same way, with no new rows.
                        if (mReloadVersion != params[1]) {
                            return null;
                        }

                        if (mFirstInitComplete) {
                            mCachedCount = mCachedCachedCount;
                            mData.numPhotos = mCachedCount;
                            mCachedCachedCount = 0;

                            ArrayList<MediaItem> items = null;
                            for (int i = 0; i < mRecordItems.size(); i++) {
                                items = mRecordItems.get(mRecordItems.keyAt(i));
                                if (items != null) items.clear();
                            }
                            mRecordItems.clear();
                            mRecordItems = null;
                            mRecordItems = mRecordItemsToUpdate;
                            mRecordItemsToUpdate = new SparseArray<ArrayList<MediaItem>>(3);

                            mDataVersion = nextVersionNumber();

                            boolean needClearDirty = false;
                            if (!mNotifiers[0].isDirty()) {
                                needClearDirty = true;
                            }

                            mNotifiers[0].fakeChange();

                            if (needClearDirty) {
                                mNotifiers[0].clearDirty();
                            }
                        } else {
                            mFirstInitComplete = true;
                        }
                    }
                }
            } finally {
                // Runs on every exit, including early returns and exceptions, so mTaskCount never
                // stays raised.
                mTaskCount.decrementAndGet();
            }

            return null;
        }
    }

    /**
     * Watches a URI and reports a change once: isDirty clears the flag as it reads it, and
     * onChange sets it again.
     */
    private static final class MyChangeNotifier
        extends ChangeNotifier {
        /**
         * Starts dirty; getReadOnlyFeedIDs clears it right after creating the notifier.
         */
        private AtomicBoolean mContentDirty = new AtomicBoolean(true);
        public MyChangeNotifier(Uri blobUri, EPhotoApp application) {
            super(null, blobUri, application);
        }
        /**
         * Only one caller sees true for each change, because the flag is reset in the same atomic
         * step.
         */
        @Override
        public boolean isDirty() {
            return mContentDirty.compareAndSet(true, false);
        }
        @Override
        public void clearDirty() {
            mContentDirty.set(false);
        }
        /**
         * Any change to the watched URI marks it dirty, including changes the app made itself.
         */
        @Override
        protected void onChange(boolean selfChange) {
            mContentDirty.compareAndSet(false, true);
        }
    }
}
