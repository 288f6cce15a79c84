// A file-backed cache of byte blobs keyed by long. Records are appended to one of two files: when
// the active file reaches half the entry or byte limit the older file is emptied and becomes the
// active one, so the cache stays within its limits and keeps what was used recently (a hit in the
// older file is copied into the active one). Each file starts with a header (magic, version,
// generation); the file with the higher generation is the active one after a reopen.
package com.teltario.ephoto.common;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.zip.Adler32;

public class BlobCache implements Closeable {
    private static final String TAG = "BlobCache";

    private static final int MAGIC_FILE = 0xB10BCAC1;
    private static final int MAGIC_RECORD = 0xB10B0EC0;
    private static final int HEADER_SIZE = 12;   // magic, version, generation
    private static final int RECORD_HEADER_SIZE = 20; // magic, key, checksum, length

    private final int mMaxEntries;
    private final long mMaxBytes;
    private final int mVersion;
    private final Adler32 mAdler32 = new Adler32();

    private Region mActive;
    private Region mOld;

    private static class Region {
        final RandomAccessFile file;
        final HashMap<Long, long[]> index = new HashMap<Long, long[]>(); // key -> {offset, length}
        int generation;
        long end;

        Region(String path) throws IOException {
            file = new RandomAccessFile(path, "rw");
        }
    }

    // path: base path of the two files (path + ".0", path + ".1"). reset empties them.
    public BlobCache(String path, int maxEntries, int maxBytes, boolean reset, int version)
            throws IOException {
        mMaxEntries = Math.max(2, maxEntries);
        mMaxBytes = Math.max(2, maxBytes);
        mVersion = version;
        File parent = new File(path).getParentFile();
        if (parent != null) parent.mkdirs();
        Region a = new Region(path + ".0");
        Region b = new Region(path + ".1");
        if (reset || !load(a) || !load(b)) {
            clear(a, 1);
            clear(b, 0);
        }
        if (a.generation >= b.generation) {
            mActive = a;
            mOld = b;
        } else {
            mActive = b;
            mOld = a;
        }
    }

    // Reads the header and indexes the records; stops (and cuts the file) at a broken record.
    private boolean load(Region r) throws IOException {
        RandomAccessFile f = r.file;
        if (f.length() < HEADER_SIZE) return false;
        f.seek(0);
        if (f.readInt() != MAGIC_FILE || f.readInt() != mVersion) return false;
        r.generation = f.readInt();
        long pos = HEADER_SIZE;
        long length = f.length();
        while (pos + RECORD_HEADER_SIZE <= length) {
            f.seek(pos);
            if (f.readInt() != MAGIC_RECORD) break;
            long key = f.readLong();
            f.readInt(); // checksum, verified on lookup
            int size = f.readInt();
            if (size < 0 || pos + RECORD_HEADER_SIZE + size > length) break;
            r.index.put(key, new long[] {pos, size});
            pos += RECORD_HEADER_SIZE + size;
        }
        r.end = pos;
        if (pos < length) f.setLength(pos);
        return true;
    }

    private void clear(Region r, int generation) throws IOException {
        r.index.clear();
        r.generation = generation;
        r.file.setLength(0);
        r.file.seek(0);
        r.file.writeInt(MAGIC_FILE);
        r.file.writeInt(mVersion);
        r.file.writeInt(generation);
        r.end = HEADER_SIZE;
    }

    private boolean isFull(Region r, int moreBytes) {
        return r.index.size() >= mMaxEntries / 2
                || r.end + RECORD_HEADER_SIZE + moreBytes > mMaxBytes / 2 + HEADER_SIZE;
    }

    private void flip() throws IOException {
        Region old = mOld;
        clear(old, mActive.generation + 1);
        mOld = mActive;
        mActive = old;
    }

    private int checksum(byte[] data, int offset, int length) {
        mAdler32.reset();
        mAdler32.update(data, offset, length);
        return (int) mAdler32.getValue();
    }

    public synchronized void insert(long key, byte[] data) throws IOException {
        if (RECORD_HEADER_SIZE + data.length > mMaxBytes / 2) {
            throw new IllegalArgumentException("blob too large: " + data.length);
        }
        if (isFull(mActive, data.length)) flip();
        RandomAccessFile f = mActive.file;
        long pos = mActive.end;
        f.seek(pos);
        f.writeInt(MAGIC_RECORD);
        f.writeLong(key);
        f.writeInt(checksum(data, 0, data.length));
        f.writeInt(data.length);
        f.write(data);
        mActive.end = pos + RECORD_HEADER_SIZE + data.length;
        mActive.index.put(key, new long[] {pos, data.length});
    }

    private byte[] read(Region r, long key) throws IOException {
        long[] entry = r.index.get(key);
        if (entry == null) return null;
        RandomAccessFile f = r.file;
        f.seek(entry[0]);
        if (f.readInt() != MAGIC_RECORD || f.readLong() != key) return null;
        int sum = f.readInt();
        int size = f.readInt();
        if (size != entry[1]) return null;
        byte[] data = new byte[size];
        f.readFully(data);
        if (checksum(data, 0, size) != sum) {
            Log.w(TAG, "checksum mismatch for key " + key);
            r.index.remove(key);
            return null;
        }
        return data;
    }

    // The blob last inserted under key, or null.
    public synchronized byte[] lookup(long key) throws IOException {
        byte[] data = read(mActive, key);
        if (data != null) return data;
        data = read(mOld, key);
        if (data != null) {
            mOld.index.remove(key);
            insert(key, data);
        }
        return data;
    }

    public synchronized void syncAll() {
        try {
            mActive.file.getFD().sync();
            mOld.file.getFD().sync();
        } catch (IOException ex) {
            Log.w(TAG, "sync failed", ex);
        }
    }

    @Override
    public synchronized void close() {
        Utils.closeSilently(mActive.file);
        Utils.closeSilently(mOld.file);
    }
}
