/*
 * Lists the cloud albums of one cloud type as AuCloudAlbum media sets and starts their sync. Two
 * change notifiers watch the folder and file tables. reload rebuilds the album list only when one
 * of them is dirty or a sort change is flagged, and bumps the data version so observers refresh.
 * requestSync starts a sync of all videos, and mVideoListener passes its completion to the
 * listener stored from the caller.
 */
package com.teltario.ephoto.cloud.CFS.aucloud;

import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.cloud.CFS.CFSAlbumSet;
import com.teltario.ephoto.cloud.CFS.CFSScheme;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.Future;

import java.util.ArrayList;

public class AuCloudAlbumSet extends CFSAlbumSet {
    private static final String TAG = "AuCloudAlbumSet";

    public AuCloudAlbumSet(Path path, EPhotoApp context) {
        super(path, nextVersionNumber());
        mApplication = context;
        mNotifier = new ChangeNotifier(this, CFSScheme.FOLDER_URI, context);
        mCoverNotifier = new ChangeNotifier(this, CFSScheme.FILE_URI, context);
        mType = getTypeFromPath(path);

        mName = context.getResources().getString(R.string.cloud_ausync);

        // Clears AuCloudImage's temporary download directory on a background thread, so
        // construction does not wait on file I/O.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // delete the temporary file from auCloud
                CloudUtils.deleteDownloadFiles(AuCloudImage.TEMP_FILE_PATH);

            }
        }).start();
    }

    private ArrayList<MediaSet> loadSubMediaSets() {
        Utils.assertNotInRenderThread();
        // Sort types other than the three handled below fall back to newest first.
        String sortOrder = "createtime DESC";
        if (mSortType == MediaSet.SORT_BY_NAME) {
            sortOrder = "name ASC";
        } else if (mSortType == MediaSet.SORT_BY_TIME_DESC) {
            sortOrder = "createtime DESC";
        } else if (mSortType == MediaSet.SORT_BY_TIME_ASC) {
            sortOrder = "createtime ASC";
        }

        ArrayList<AlbumEntry> loadBuffer = new ArrayList<AlbumEntry>();
        ContentResolver cr = mApplication.getContentResolver();

        // get the albums
        Cursor cursor = null;
        ArrayList<MediaSet> albumList;
        try {
            // Returns folders of one cloud type; a null cursor means the provider could not be
            // opened, and an empty list is returned.
            cursor = cr.query(CFSScheme.FOLDER_URI, CFSScheme.ALBUM_PROJECTION,
                    "cloud_type=8", null, sortOrder);
            if (cursor == null) {
                Log.w(TAG, "cannot open aucloud database");
                return new ArrayList<MediaSet>();
            }
            setCursorIndex(cursor);
            while (cursor.moveToNext()) {
                AlbumEntry entry = cursorToAlbumObject(cursor);
                // loadFilesCount fills entry.numPhotos, so it must run before the check below.
                CFSScheme.loadFilesCount(mApplication, entry);
                // Empty albums are left out. mAlbumIds only grows here: each id is added once and
                // this method never removes any.
                if (entry.numPhotos > 0) {
                    loadBuffer.add(entry);
                    if (!mAlbumIds.contains(entry.id)) {
                        mAlbumIds.add(entry.id);
                    }
                }
            }

        } catch (Exception e) {
            // A failure partway keeps the entries already buffered, so the list built below may be
            // partial rather than empty.
            Log.e(TAG, "loadSubMediaSets exception: " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        albumList = new ArrayList<MediaSet>();
        DataManager dm = mApplication.getDataManager();
        for (int i = 0, n = loadBuffer.size(); i < n; i++) {
            AlbumEntry entry = loadBuffer.get(i);
            Path itemPath = mPath.getChild(entry.id);
            // Reusing the cached album object keeps existing views attached to it; updateContent
            // swaps in the fresh entry.
            AuCloudAlbum album = (AuCloudAlbum) dm.peekMediaObject(itemPath);
            if (album == null) {
                album = new AuCloudAlbum(itemPath, mApplication, entry, mType);
            } else {
                album.updateContent(entry);
            }
            albumList.add(album);
        }

        // Each child's reload is called here, so loading the set also refreshes every album it
        // contains.
        for (int i = 0, n = albumList.size(); i < n; ++i) {
            albumList.get(i).reload();
        }

        return albumList;
    }

    @Override
    public long reload() {
        // With no dirty notifier and no pending sort change, the cached mAlbums and version are
        // returned unchanged, which avoids a requery on every call.
        if (mNotifier.isDirty() || mCoverNotifier.isDirty() || mSortNotify) {
            mAlbums = loadSubMediaSets();
            mDataVersion = nextVersionNumber();
            mSortNotify = false;
        }
        return mDataVersion;
    }

    // For all video
    @Override
    public Future<Integer> requestSync(MediaSet.SyncListener listener) {
        // The listener is stored first because mVideoListener reports to it, both after the sync
        // and at once when the service is unavailable.
        mSyncListener = listener;
        if (((EPhotoAppImpl) mApplication).isCFSServiceAvailable()) {

            WebServiceStub.startSyncAllVideo(
                    9, mApplication.getAndroidContext(), mVideoListener);
        } else {
            mVideoListener.onSyncDone(SYNC_RESULT_ERROR);
        }

        return FUTURE_STUB;
    }

    /**
     * Image step of a chained sync: marks images done, then starts the all-video sync that ends in
     * mVideoListener. Holding the set's lock keeps the flag update and the start together with
     * respect to the video callback.
     */
    private WebServiceStub.SyncServiceListener mImageListener = new WebServiceStub.SyncServiceListener() {
        @Override
        public void onSyncDone(int result) {
            synchronized (AuCloudAlbumSet.this) {
                Log.e(TAG, "[RYAN] mImageListener::onSyncDone - startSyncVideo !! ");
                mIsImageSyncDone = true;
                WebServiceStub.startSyncAllVideo(9,
                        mApplication.getAndroidContext(), mVideoListener);
            }
        }
    };

    private WebServiceStub.SyncServiceListener mVideoListener = new WebServiceStub.SyncServiceListener() {
        @Override
        public void onSyncDone(int result) {
            // Sets both done flags and the result under the set's lock before calling
            // mSyncListener, which requestSync stores before starting the sync that leads here.
            synchronized (AuCloudAlbumSet.this) {
                Log.e(TAG, "[RYAN] mVideoListener::onSyncDone - syncCoverThumbnaill !! ");
                mIsImageSyncDone = true;
                mIsVideoSyncDone = true;
                mSyncResult = result;
                mSyncListener.onSyncDone(AuCloudAlbumSet.this, mSyncResult);
            }
        }
    };

}
