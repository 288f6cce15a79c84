/*
 * Serves one cloud album's photos and videos to the gallery by querying the CFS content provider
 * and wrapping each row as an AuCloudImage. Both getMediaItem variants page through the album's
 * image and video rows and turn each row into a PhotoEntry. They reuse any media object the
 * DataManager already caches for that path, so open views see refreshed data. Static helpers look
 * up a single entry or a batch by id, as AuCloudImage.find does. requestSync runs in two steps:
 * the album's images first, then its videos, started from mListener's callback.
 */
package com.teltario.ephoto.cloud.CFS.aucloud;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbum;
import com.teltario.ephoto.cloud.CFS.CFSScheme;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;

import java.util.ArrayList;

public class AuCloudAlbum extends CFSAlbum {
    private static final String TAG = "AuCloudAlbum";

    public AuCloudAlbum(Path path, EPhotoApp application, AlbumEntry entry, int type) {
        super(path, application, entry, type);
    }

    /**
     * Returns null when the folder row is absent, so callers can treat a removed album as not
     * found.
     */
    public static AuCloudAlbum find(Path path, EPhotoApp application, long id, int type) {
        AlbumEntry entry = AuCloudAlbumSet.getAlbumData(application.getContentResolver(), id);
        if (entry == null) {
            return null;
        }
        return new AuCloudAlbum(path, application, entry, type);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        Utils.assertNotInRenderThread();
        // The page goes to the provider as a limit of "start,count"; for example, start 20 with
        // count 10 sends "20,10".
        Uri uri = CFSScheme.FILE_URI.buildUpon().appendQueryParameter("limit",
                start + "," + count).build();
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        Cursor cursor = null;

        try {
            // Only this album's rows whose mimetype is the image or the video constant come back,
            // ordered by lastmodifytime ascending.
            cursor = mResolver.query(uri, CFSScheme.FILE_PROJECTION,
                    "folder_id=? AND mimetype IN (?,?)", new String[] {
                            String.valueOf(mData.id), String.valueOf(CFSScheme.IMAGE),
                            String.valueOf(CFSScheme.VIDEO)
                    },
                    "lastmodifytime");

            DataManager dm = mApplication.getDataManager();
            // Runs once on the cursor before any row is converted by cursorToFileObject.
            setCursorIndex(cursor);
            while (cursor.moveToNext()) {
                PhotoEntry entry = cursorToFileObject(cursor, 9);
                Path itemPath = AuCloudImage.ITEM_PATH.getChild(entry.id);
                MediaItem item = loadOrUpdateItem(itemPath, entry, dm, mApplication);
                list.add(item);
            }
        } catch (Exception e) {
            // Any failure is logged and the rows read so far are returned, so the caller gets no
            // exception but may get a short or empty list. This includes a null cursor from the
            // query.
            Log.e(TAG, "getMediaItem exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, int type) {
        // Maps the sort type to an ORDER BY clause; any other type keeps plain createtime, which
        // SQL sorts ascending.
        String sortOrder = "createtime";
        if (type == MediaSet.SORT_BY_NAME) {
            sortOrder = "name";
        } else if (type == MediaSet.SORT_BY_TIME_DESC) {
            sortOrder = "createtime DESC";
        } else if (type == MediaSet.SORT_BY_TIME_ASC) {
            sortOrder = "createtime ASC";
        }

        Utils.assertNotInRenderThread();
        Uri uri = CFSScheme.FILE_URI.buildUpon().appendQueryParameter("limit",
                start + "," + count).build();
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        Cursor cursor = null;

        try {
            cursor = mResolver.query(uri, CFSScheme.FILE_PROJECTION,
                    "folder_id=? AND mimetype IN (?,?)", new String[] {
                            String.valueOf(mData.id), String.valueOf(CFSScheme.IMAGE),
                            String.valueOf(CFSScheme.VIDEO)
                    },
                    sortOrder);
            DataManager dm = mApplication.getDataManager();
            setCursorIndex(cursor);

            while (cursor.moveToNext()) {
                PhotoEntry entry = cursorToFileObject(cursor, 9);
                Path itemPath = AuCloudImage.ITEM_PATH.getChild(entry.id);
                MediaItem item = loadOrUpdateItem(itemPath, entry, dm, mApplication);
                list.add(item);
            }
        } catch (Exception e) {
            Log.e(TAG, "getMediaItem exception: " + e.toString());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Reuses the object the DataManager already holds for this path and refreshes it with the new
     * entry, so every view holding that object sees the change. A new AuCloudImage is built only
     * when nothing is cached. The cast assumes paths under ITEM_PATH hold AuCloudImage objects.
     */
    private static MediaItem loadOrUpdateItem(Path path, PhotoEntry entry, DataManager dm,
            EPhotoApp application) {
        AuCloudImage item = (AuCloudImage) dm.peekMediaObject(path);
        if (item == null) {
            item = new AuCloudImage(path, application, entry);
        } else {
            item.updateContent(entry);
        }
        return item;
    }

    /**
     * Returns null when no row has the given _id or the query yields no cursor; the cursor is
     * closed either way.
     */
    public static PhotoEntry getPhotoEntry(ContentResolver cr, long id) {
        PhotoEntry entry = null;
        Cursor cursor = null;
        try {
            cursor = cr.query(CFSScheme.FILE_URI, CFSScheme.FILE_PROJECTION, "_id=?", new String[] {
                String.valueOf(id)
            },
                    null);

            setCursorIndex(cursor);

            if (cursor != null && cursor.moveToNext()) {
                entry = cursorToFileObject(cursor, 9);
            }
        } finally {
            Utils.closeSilently(cursor);
        }

        return entry;
    }

    /**
     * Expects ids sorted ascending, because the query fetches every row between the first and last
     * id ordered by _id and the loop merges the two sequences. Slots for ids with no row stay
     * null. Example: with ids [3, 4, 9] and rows 3, 5, 9, row 3 fills result[0]. Row 5 moves i
     * past 4 to 9 and is skipped. Row 9 fills result[2], so result[1] stays null.
     */
    public static MediaItem[] getMediaItemById(EPhotoApp application, ArrayList<Long> ids) {
        MediaItem[] result = new MediaItem[ids.size()];
        if (ids.isEmpty()) {
            return result;
        }
        long startId = ids.get(0);
        long endId = ids.get(ids.size() - 1);

        ContentResolver cr = application.getContentResolver();
        DataManager dataManager = application.getDataManager();
        Cursor cursor = null;

        try {
            cursor = cr.query(CFSScheme.FILE_URI, CFSScheme.FILE_PROJECTION, "_id BETWEEN ? AND ?",
                    new String[] {
                            String.valueOf(startId), String.valueOf(endId)
                    }, "_id");

            if (cursor == null) {
                Log.w(TAG, "query fail" + CFSScheme.FILE_URI);
                return result;
            }
            int n = ids.size();
            int i = 0;
            setCursorIndex(cursor);

            while (i < n && cursor.moveToNext()) {
                long id = cursor.getLong(Column_ID);

                if (ids.get(i) > id) {
                    // skip cursor rows before the next requested id
                    continue;
                }
                // Steps past requested ids smaller than this row, since those have no row; once
                // the list runs out, no later row is needed.
                while (ids.get(i) < id) {
                    if (++i >= n) {
                        return result;
                    }
                }

                if (ids.get(i) > id) {
                    // this row was not requested
                    continue;
                }
                PhotoEntry entry = cursorToFileObject(cursor, 9);
                Path itemPath = AuCloudImage.ITEM_PATH.getChild(id);
                MediaItem item = loadOrUpdateItem(itemPath, entry, dataManager, application);
                // Advancing i only after a match keeps each slot aligned with its requested id.
                result[i++] = item;
            }
        } finally {
            Utils.closeSilently(cursor);
        }

        return result;
    }

    @Override
    public Future<Integer> requestSync(MediaSet.SyncListener listener) {
        // The listener is stored before anything starts. When the CFS service is unavailable no
        // sync starts and the listener hears an error at once; the stub future is returned either
        // way.
        mSyncListener = listener;
        if (((EPhotoAppImpl) mApplication).isCFSServiceAvailable()) {
            // The album image sync reports to mListener, which then starts the album's video sync.
            WebServiceStub.startSyncAlbumImage(9,
                    mApplication.getAndroidContext(), String.valueOf(mData.id), mListener);
        } else {
            mVideoListener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
        }
        return FUTURE_STUB;
    }

    /**
     * Second step of requestSync: once the album's images finish, the video sync starts with
     * mVideoListener. The image result value is not passed on.
     */
    private WebServiceStub.SyncServiceListener mListener = new WebServiceStub.SyncServiceListener() {

        @Override
        public void onSyncDone(int result) {
            Log.e(TAG, "[RYAN] SyncServiceListener - onSyncDone +++++++++");
            syncAlbumVideo(9, mVideoListener);
        }

    };
}
