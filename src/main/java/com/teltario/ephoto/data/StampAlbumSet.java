/*
 * Builds the favourite and tag album list of a stamp set, and rebuilds it when the stamp tables
 * change or a start-up sync completes. reload() decides whether to rebuild; loadAlbums() then
 * makes or reuses one StampAlbum per name, renames and reloads each, and keeps only non-empty ones
 * unless empty albums are allowed. The static sync flag and counter are shared by all instances,
 * and each instance tracks which sync it has already acted on.
 */
package com.teltario.ephoto.data;

import android.net.Uri;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.provider.ImageTags;
import com.teltario.ephoto.provider.StampImages;
import com.teltario.ephoto.provider.TagImageMap;

import java.util.ArrayList;

/**
 * The albums of "/cluster/<base>/stamp": the favourite album first, then one album per tag by
 * name. The "stamp_without_empty_album" variant leaves out albums with no items.
 */
public class StampAlbumSet extends MediaSet {
    private static final int TYPE_FAVORITE = 0;
    private static final int TYPE_TAG = 1;

    /** Set when the app has finished its start-up sync; the next reload then reads all anew. */
    private static volatile boolean sSyncDone = false;
    /**
     * Counts completed syncs; each instance compares it with mSyncSeen, so one sync forces just
     * one rebuild per set.
     */
    private static volatile int sSyncCount = 0;

    private final EPhotoApp mApplication;
    private final MediaSet mBaseSet;
    private final boolean mWithEmptyAlbum;
    private final ChangeNotifier mNotifier;
    private ArrayList<StampAlbum> mAlbums = new ArrayList<StampAlbum>();
    private int mSyncSeen = 0;

    public StampAlbumSet(Path path, EPhotoApp application, MediaSet baseSet,
            boolean withEmptyAlbum) {
        super(path, INVALID_DATA_VERSION);
        mApplication = application;
        mBaseSet = baseSet;
        mWithEmptyAlbum = withEmptyAlbum;
        mNotifier = new ChangeNotifier(this, new Uri[] {
                StampImages.FavoriteImage.CONTENT_URI, StampImages.TagImage.CONTENT_URI,
                ImageTags.CONTENT_URI, TagImageMap.CONTENT_URI}, application);
    }

    public static void setSyncDone(boolean done) {
        sSyncDone = done;
        // Passing false leaves the count unchanged, so only a completed sync can trigger a
        // rebuild.
        if (done) sSyncCount++;
    }

    @Override
    public String getName() {
        // The set made by StampSource has no base set, so its name is null.
        return mBaseSet == null ? null : mBaseSet.getName();
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        return (index < mAlbums.size()) ? mAlbums.get(index) : null;
    }

    @Override
    public int getSubMediaSetCount() {
        return mAlbums.size();
    }

    @Override
    public long reload() {
        boolean dirty = mNotifier.isDirty();
        // A sync already handled by this set is skipped: e.g. count 2 with mSyncSeen 2 does
        // nothing, while count 3 forces one rebuild and records 3.
        if (sSyncDone && mSyncSeen != sSyncCount) {
            mSyncSeen = sSyncCount;
            dirty = true;
        }
        if (dirty) {
            mAlbums = loadAlbums();
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }

    private ArrayList<StampAlbum> loadAlbums() {
        ArrayList<StampAlbum> albums = new ArrayList<StampAlbum>();
        String favorite = mApplication.getResources().getString(R.string.favorite);
        // The favourite's segment is URL-encoded, matching the encoded suffix StampAlbum compares
        // against to keep the favourite type.
        addAlbum(albums, mPath.getChild(Uri.encode(favorite)), TYPE_FAVORITE, favorite);
        for (String tag : mApplication.getEPhotoStampManager().getAllTagsName()) {
            addAlbum(albums, mPath.getChild(tag), TYPE_TAG, tag);
        }
        return albums;
    }

    private void addAlbum(ArrayList<StampAlbum> albums, Path path, int type, String name) {
        DataManager dm = mApplication.getDataManager();
        StampAlbum album;
        synchronized (DataManager.LOCK) {
            album = (StampAlbum) dm.peekMediaObject(path);
            if (album == null) {
                album = new StampAlbum(path, dm, mApplication, type);
            }
        }
        album.setName(name);
        album.reload();
        if (mWithEmptyAlbum || album.getMediaItemCount() > 0) {
            albums.add(album);
        }
    }
}
