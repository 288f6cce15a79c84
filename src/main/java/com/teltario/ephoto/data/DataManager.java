package com.teltario.ephoto.data;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.data.MediaSet.ItemConsumer;
import com.teltario.ephoto.data.MediaSource.PathId;
import com.teltario.ephoto.util.MediaSetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.WeakHashMap;
import com.teltario.ephoto.util.Log;

/**
 * Turns paths into media objects through the source registered for the path's prefix, e.g.
 * "/local/all" through LocalSource, and routes operations on a path (delete, rotate, content
 * URI) to its object. Objects are kept on their Path, so one path gives one object. Content
 * changes of the watched URIs reach the registered ChangeNotifiers.
 */
public class DataManager {
    /** Guards creating and caching media objects, so a path never gets two. */
    public static final Object LOCK = new Object();

    private static final String TAG = "DataManager";

    // typeBits: 1 images, 2 videos, 4 local only; 8..13 the cloud sets.
    private static final String TOP_SET_PATH = "/combo/{/mtp,/local/all}";
    private static final String TOP_IMAGE_SET_PATH = "/combo/{/mtp,/local/image}";
    private static final String TOP_VIDEO_SET_PATH = "/combo/{/mtp,/local/video}";
    private static final String TOP_FACEBOOK_SET_PATH = "/facebook/all";
    private static final String TOP_PICASA_SET_PATH = "/picasa/all";
    private static final String TOP_DROPBOX_SET_PATH = "/dropbox/all";
    private static final String TOP_ASUS_SET_PATH = "/asus/all";
    private static final String TOP_SKYDRIVE_SET_PATH = "/skydrive/all";

    private final Handler mDefaultMainHandler;

    private EPhotoApp mApplication;
    private int mActiveCount = 0;

    private HashMap<Uri, NotifyBroker> mNotifierMap = new HashMap<Uri, NotifyBroker>();

    private HashMap<String, MediaSource> mSourceMap = new LinkedHashMap<String, MediaSource>();

    public DataManager(EPhotoApp application) {
        mApplication = application;
        mDefaultMainHandler = new Handler(application.getMainLooper());
    }

    public synchronized void initializeSourceMap() {
        if (!mSourceMap.isEmpty()) return;

        addSource(new LocalSource(mApplication));
        addSource(new ComboSource(mApplication));
        addSource(new ClusterSource(mApplication));
        addSource(new FilterSource(mApplication));
        addSource(new HomeSource(mApplication));
        addSource(new StampSource(mApplication));
        addSource(new TimeSource(mApplication));
        addSource(new PeopleSource(mApplication));
        // "/multi-view/{...}" is built by AlbumPage for FaceSelectPage: FaceSelectSource serves it.
        addSource(new FaceSelectSource(mApplication));
        addSource(new RecentBDBZSource(mApplication));
        addSource(new FriendsSource(mApplication));
        addSource(new PlayFromSource(mApplication));
        addSource(new PlaceSource(mApplication));
        addSource(new MtpSource(mApplication));
        // This version's clouds, read from the companion's providers (not the CFS/SNS sources).
        addSource(new com.teltario.ephoto.cloud.facebook.FacebookSource(mApplication));
        addSource(new com.teltario.ephoto.cloud.picasasource.PicasaSource(mApplication));
        addSource(new com.teltario.ephoto.cloud.dropbox.DropBoxSource(mApplication));
        addSource(new com.teltario.ephoto.cloud.asus.source.AsusSource(mApplication));
        addSource(new com.teltario.ephoto.cloud.skydrive.SkyDriveSource(mApplication));

        if (mActiveCount > 0) {
            for (MediaSource source : mSourceMap.values()) {
                source.resume();
            }
        }
    }

    /** The path of the top set for the given type bits, e.g. 7 gives "/local/all". */
    public String getTopSetPath(int typeBits) {
        switch (typeBits) {
            case 1:
            case 5:
                return TOP_IMAGE_SET_PATH;
            case 2:
            case 6:
                return TOP_VIDEO_SET_PATH;
            case 3:
            case 4:
            case 7:
                return TOP_SET_PATH;
            case 8:
                return TOP_FACEBOOK_SET_PATH;
            case 9:
                return TOP_PICASA_SET_PATH;
            case 10:
                return TOP_DROPBOX_SET_PATH;
            case 11:
                return TOP_ASUS_SET_PATH;
            case 13:
                return TOP_SKYDRIVE_SET_PATH;
        }
        throw new IllegalArgumentException("bad type bits: " + typeBits);
    }

    // open for debug
    void addSource(MediaSource source) {
        if (source == null) return;
        mSourceMap.put(source.getPrefix(), source);
    }

    /** The object already built for the path, or null; nothing is created. */
    public MediaObject peekMediaObject(Path path) {
        return path.getObject();
    }

    public MediaObject getMediaObject(Path path) {
        synchronized (LOCK) {
            MediaObject obj = path.getObject();
            if (obj != null) return obj;

            MediaSource source = mSourceMap.get(path.getPrefix());
            if (source == null) {
                Log.w(TAG, "cannot find media source for path: " + path);
                return null;
            }

            try {
                MediaObject object = source.createMediaObject(path);
                if (object == null) {
                    Log.w(TAG, "cannot create media object: " + path);
                }
                return object;
            } catch (Throwable t) {
                Log.w(TAG, "exception in creating media object: " + path, t);
                return null;
            }
        }
    }

    public MediaObject getMediaObject(String s) {
        return getMediaObject(Path.fromString(s));
    }

    public MediaSet getMediaSet(Path path) {
        return (MediaSet) getMediaObject(path);
    }

    public MediaSet getMediaSet(String s) {
        return (MediaSet) getMediaObject(s);
    }

    /** The sets of a sequence "{/a,/b}"; a single path gives one set. */
    public MediaSet[] getMediaSetsFromString(String segment) {
        String[] seq = segment.startsWith("{")
                ? Path.splitSequence(segment) : new String[] {segment};
        int n = seq.length;
        MediaSet[] sets = new MediaSet[n];
        for (int i = 0; i < n; i++) {
            sets[i] = getMediaSet(seq[i]);
        }
        return sets;
    }

    /**
     * Maps the paths to items and hands each to the consumer with its index (startIndex plus its
     * place in the list). Each source resolves its own paths, in batches where it can.
     */
    public void mapMediaItems(ArrayList<Path> list, ItemConsumer consumer,
            int startIndex) {
        HashMap<String, ArrayList<PathId>> map =
                new HashMap<String, ArrayList<PathId>>();

        // Group the path by the prefix.
        int n = list.size();
        for (int i = 0; i < n; i++) {
            Path path = list.get(i);
            String prefix = path.getPrefix();
            ArrayList<PathId> group = map.get(prefix);
            if (group == null) {
                group = new ArrayList<PathId>();
                map.put(prefix, group);
            }
            group.add(new PathId(path, i + startIndex));
        }

        // For each group, ask the corresponding media source to map it.
        for (Entry<String, ArrayList<PathId>> entry : map.entrySet()) {
            String prefix = entry.getKey();
            MediaSource source = mSourceMap.get(prefix);
            if (source != null) source.mapMediaItems(entry.getValue(), consumer);
        }
    }

    public int getSupportedOperations(Path path) {
        MediaObject object = getMediaObject(path);
        return object == null ? 0 : object.getSupportedOperations();
    }

    public void delete(Path path) {
        getMediaObject(path).delete();
    }

    public void rotate(Path path, int degrees) {
        getMediaObject(path).rotate(degrees);
    }

    public Uri getContentUri(Path path) {
        return getMediaObject(path).getContentUri();
    }

    public int getMediaType(Path path) {
        return getMediaObject(path).getMediaType();
    }

    /** The path of the item a content URI points to, asking each source; null if none knows. */
    public Path findPathByUri(Uri uri) {
        if (uri == null) return null;
        for (MediaSource source : mSourceMap.values()) {
            Path path = source.findPathByUri(uri);
            if (path != null) return path;
        }
        return null;
    }

    /** The album the item belongs to, e.g. "/local/all/<bucket>" for a local item. */
    public Path getDefaultSetOf(Path item) {
        MediaSource source = mSourceMap.get(item.getPrefix());
        return source == null ? null : source.getDefaultSetOf(item);
    }

    /** The camera album ("/local/all/<camera bucket>") of the item's source set. */
    public Path getCameraSetOf(Path item) {
        return getCameraSetOf(item, false);
    }

    /** Like getCameraSetOf(item); sdCard picks the camera folder on the removable card. */
    public Path getCameraSetOf(Path item, boolean sdCard) {
        Path defaultSet = getDefaultSetOf(item);
        if (defaultSet == null) return null;
        int bucketId = sdCard ? MediaSetUtils.SD_CAMERA_BUCKET_ID : MediaSetUtils.CAMERA_BUCKET_ID;
        return defaultSet.getParent().getChild(bucketId);
    }

    /**
     * The path that stands for a burst shot's item: the first frame (by name) of the burst
     * folder holding it. Other items are returned unchanged.
     */
    public Path getNewBurstPath(Path item) {
        MediaObject object = getMediaObject(item);
        if (!(object instanceof LocalImage)) return item;
        Path first = ((LocalImage) object).getBurstFirstPath();
        return first == null ? item : first;
    }

    public long getTotalUsedCacheSize() {
        long sum = 0;
        for (MediaSource source : mSourceMap.values()) {
            sum += source.getTotalUsedCacheSize();
        }
        return sum;
    }

    public long getTotalTargetCacheSize() {
        long sum = 0;
        for (MediaSource source : mSourceMap.values()) {
            sum += source.getTotalTargetCacheSize();
        }
        return sum;
    }

    public void registerChangeNotifier(Uri uri, ChangeNotifier notifier) {
        NotifyBroker broker = null;
        synchronized (mNotifierMap) {
            broker = mNotifierMap.get(uri);
            if (broker == null) {
                broker = new NotifyBroker(mDefaultMainHandler);
                mApplication.getContentResolver()
                        .registerContentObserver(uri, true, broker);
                mNotifierMap.put(uri, broker);
            }
        }
        broker.registerNotifier(notifier);
    }

    public void resume() {
        if (++mActiveCount == 1) {
            for (MediaSource source : mSourceMap.values()) {
                source.resume();
            }
        }
    }

    public void pause() {
        if (--mActiveCount == 0) {
            for (MediaSource source : mSourceMap.values()) {
                source.pause();
            }
        }
    }

    /** One observer per URI, passing each change on to all notifiers of that URI. */
    private static class NotifyBroker extends ContentObserver {
        private WeakHashMap<ChangeNotifier, Object> mNotifiers =
                new WeakHashMap<ChangeNotifier, Object>();

        public NotifyBroker(Handler handler) {
            super(handler);
        }

        public synchronized void registerNotifier(ChangeNotifier notifier) {
            mNotifiers.put(notifier, null);
        }

        @Override
        public synchronized void onChange(boolean selfChange) {
            for (ChangeNotifier notifier : new ArrayList<ChangeNotifier>(mNotifiers.keySet())) {
                notifier.onChange(selfChange);
            }
        }
    }
}
