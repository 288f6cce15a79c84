/*
 * Builds the list of local albums for one media type, taken from the path. BucketHelper loads the
 * bucket entries, they are sorted, and each bucket id becomes a child path resolved through the
 * DataManager. The list is loaded lazily on first read and rebuilt by reload() when either watched
 * store table changes. The synchronized readers and reload() share the object's lock, so a read
 * does not see a half-built list.
 */
package com.teltario.ephoto.data;

import android.net.Uri;
import android.provider.MediaStore;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.util.MediaSetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The local albums: one per media-store bucket holding photos ("/local/image"), videos
 * ("/local/video") or either ("/local/all"). The camera album comes first, then the others by
 * their newest item.
 */
public class LocalAlbumSet extends MediaSet {
    @SuppressWarnings("unused")
    private static final String TAG = "LocalAlbumSet";

    public static final Path PATH_ALL = Path.fromString("/local/all");
    public static final Path PATH_IMAGE = Path.fromString("/local/image");
    public static final Path PATH_VIDEO = Path.fromString("/local/video");

    /**
     * Both tables are watched, whatever the set's type.
     */
    private static final Uri[] mWatchUris =
            {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};

    private final EPhotoApp mApplication;
    private final int mType;
    private ArrayList<MediaSet> mAlbums = new ArrayList<MediaSet>();
    private final ChangeNotifier mNotifier;
    private final String mName;

    public LocalAlbumSet(Path path, EPhotoApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
        // Reads the second path segment: /local/video splits into local and video and gives
        // MEDIA_TYPE_VIDEO; a shorter or any other path throws.
        mType = getTypeFromPath(path);
        mNotifier = new ChangeNotifier(this, mWatchUris, application);
        mName = application.getResources().getString(R.string.set_label_local_albums);
    }

    private static int getTypeFromPath(Path path) {
        String name[] = path.split();
        if (name.length < 2) {
            throw new IllegalArgumentException(path.toString());
        }
        if ("all".equals(name[1])) return MEDIA_TYPE_ALL;
        if ("image".equals(name[1])) return MEDIA_TYPE_IMAGE;
        if ("video".equals(name[1])) return MEDIA_TYPE_VIDEO;
        throw new IllegalArgumentException(path.toString());
    }

    /**
     * False until the first reload(), which ensureLoaded triggers from the readers.
     */
    private boolean mLoaded;

    @Override
    public synchronized MediaSet getSubMediaSet(int index) {
        ensureLoaded();
        return mAlbums.get(index);
    }

    @Override
    public synchronized int getSubMediaSetCount() {
        ensureLoaded();
        return mAlbums.size();
    }

    /** Callers that read the set before any reload() still see its albums. */
    private void ensureLoaded() {
        if (!mLoaded) reload();
    }

    @Override
    public String getName() {
        return mName;
    }

    private static final Comparator<BucketHelper.BucketEntry> sBucketOrder =
            new Comparator<BucketHelper.BucketEntry>() {
        @Override
        public int compare(BucketHelper.BucketEntry a, BucketHelper.BucketEntry b) {
            boolean aCamera = MediaSetUtils.isCameraSource(a.bucketId);
            boolean bCamera = MediaSetUtils.isCameraSource(b.bucketId);
            // Camera buckets sort before all others. Next, a newer dateTakenMs comes first, so
            // 2000 precedes 1000. Equal dates fall back to the name, ignoring case.
            if (aCamera != bCamera) return aCamera ? -1 : 1;
            if (a.dateTakenMs != b.dateTakenMs) return a.dateTakenMs > b.dateTakenMs ? -1 : 1;
            return a.bucketName.compareToIgnoreCase(b.bucketName);
        }
    };

    private ArrayList<MediaSet> loadSubMediaSets() {
        BucketHelper.BucketEntry[] entries = BucketHelper.loadBucketEntries(
                null, mApplication.getContentResolver(), mType);
        Arrays.sort(entries, sBucketOrder);
        DataManager dataManager = mApplication.getDataManager();
        ArrayList<MediaSet> albums = new ArrayList<MediaSet>();
        for (BucketHelper.BucketEntry entry : entries) {
            // A bucket whose child path resolves to null is skipped.
            MediaSet album = dataManager.getMediaSet(mPath.getChild(entry.bucketId));
            if (album != null) albums.add(album);
        }
        return albums;
    }

    /** Reads the buckets again when the store changed; also reloads each album. */
    @Override
    public synchronized long reload() {
        if (mNotifier.isDirty() || !mLoaded) {
            mLoaded = true;
            mAlbums = loadSubMediaSets();
            mDataVersion = nextVersionNumber();
        }
        // Every album is reloaded on each call, even when the list itself was kept.
        for (MediaSet album : mAlbums) {
            album.reload();
        }
        return mDataVersion;
    }
}
