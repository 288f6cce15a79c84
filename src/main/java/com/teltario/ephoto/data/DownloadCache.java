package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.util.ThreadPool.JobContext;

import java.io.File;
import java.net.URL;
import java.util.LinkedHashMap;

/**
 * Files downloaded from URLs, kept in a folder up to a total size; the least recently used files
 * go first. download() gives the entry of a URL, fetching it when it is not cached.
 */
public class DownloadCache {
    private static final String TAG = "DownloadCache";

    private final File mRoot;
    private final long mCapacity;
    private long mTotalBytes;
    private final LinkedHashMap<String, Entry> mEntries =
            new LinkedHashMap<String, Entry>(16, 0.75f, true);

    public DownloadCache(EPhotoApp application, File root, long capacity) {
        mRoot = Utils.checkNotNull(root);
        mCapacity = capacity;
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                mEntries.put(file.getName(), new Entry(file));
                mTotalBytes += file.length();
            }
        }
    }

    /** The cached file of url, downloaded first when needed; null if the download failed. */
    public Entry download(JobContext jc, URL url) {
        String key = Long.toHexString(Utils.crc64Long(url.toString()));
        synchronized (mEntries) {
            Entry entry = mEntries.get(key);
            if (entry != null && entry.cacheFile.isFile()) return entry;
        }
        File file = new File(mRoot, key);
        if (!file.isFile()) {
            if (!DownloadUtils.requestDownload(jc, url, file)) {
                file.delete();
                return null;
            }
        }
        synchronized (mEntries) {
            Entry entry = new Entry(file);
            Entry old = mEntries.put(key, entry);
            if (old != null) mTotalBytes -= old.mLength;
            mTotalBytes += file.length();
            freeSomeSpaceIfNeed();
            return entry;
        }
    }

    /**
     * A file the cloud-storage service downloads into a temporary folder (path): the copy at
     * cachePath when one exists, else the file at path; null while neither is there.
     */
    public Entry downloadForTemp(JobContext jc, String path, String fileId, String cachePath) {
        if (cachePath != null && new File(cachePath).isFile()) return new Entry(new File(cachePath));
        File file = new File(path);
        return file.isFile() && !jc.isCancelled() ? new Entry(file) : null;
    }

    private void freeSomeSpaceIfNeed() {
        java.util.Iterator<Entry> it = mEntries.values().iterator();
        while (mTotalBytes > mCapacity && mEntries.size() > 1 && it.hasNext()) {
            Entry eldest = it.next();
            if (eldest.mAssociated != null) continue;
            long length = eldest.cacheFile.length();
            if (!eldest.cacheFile.delete()) {
                Log.w(TAG, "cannot delete " + eldest.cacheFile);
            }
            mTotalBytes -= length;
            it.remove();
        }
    }

    /** A cached file; an object associated with it (e.g. a decoder) keeps it from eviction. */
    public class Entry {
        public File cacheFile;
        private Object mAssociated;
        private final long mLength;

        Entry(File file) {
            cacheFile = file;
            mLength = file.length();
        }

        public void associateWith(Object object) {
            mAssociated = object;
        }
    }
}
