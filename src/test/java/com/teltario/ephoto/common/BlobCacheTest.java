/*
 * Tests for BlobCache, which keeps byte arrays under long keys in files at a base path. Entries
 * survive close and reopen, and a later insert under the same key wins. A different last
 * constructor argument (the version) opens empty. Once the entry limit is passed, older entries go
 * unless they were read since. A record cut short at the end of the file is dropped on reopen
 * while earlier records stay readable.
 */
package com.teltario.ephoto.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.RandomAccessFile;

public class BlobCacheTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void insertedBlobsAreFoundAfterReopen() throws Exception {
        String path = mTmp.getRoot() + "/imgcache";
        BlobCache cache = new BlobCache(path, 100, 100000, false, 3);
        cache.insert(1L, new byte[] {1, 2, 3});
        cache.insert(2L, new byte[] {4});
        cache.insert(1L, new byte[] {9, 9});
        cache.close();

        cache = new BlobCache(path, 100, 100000, false, 3);
        assertArrayEquals(new byte[] {9, 9}, cache.lookup(1L));
        assertArrayEquals(new byte[] {4}, cache.lookup(2L));
        assertNull(cache.lookup(3L));
        cache.close();

        // Another version or a reset starts empty.
        cache = new BlobCache(path, 100, 100000, false, 4);
        assertNull(cache.lookup(1L));
        cache.close();
    }

    @Test
    public void oldEntriesGoOnceTheLimitIsPassedButUsedOnesStay() throws Exception {
        BlobCache cache = new BlobCache(mTmp.getRoot() + "/c", 4, 100000, false, 1);
        for (long key = 0; key < 4; key++) cache.insert(key, new byte[] {(byte) key});
        // key 0 is read again, so it moves to the active file
        assertArrayEquals(new byte[] {0}, cache.lookup(0L));
        // These three inserts take the count past the limit of 4, so the older entries are
        // dropped. Key 0 survives because the lookup above moved it to the active file. Key 1 was
        // never read and is gone.
        for (long key = 10; key < 13; key++) cache.insert(key, new byte[] {(byte) key});
        assertArrayEquals(new byte[] {0}, cache.lookup(0L));
        assertNull(cache.lookup(1L));
        assertArrayEquals(new byte[] {12}, cache.lookup(12L));
        cache.close();
    }

    @Test
    public void aCutOffRecordIsDroppedOnReopen() throws Exception {
        String path = mTmp.getRoot() + "/cut";
        BlobCache cache = new BlobCache(path, 100, 100000, false, 1);
        cache.insert(5L, new byte[] {5, 5});
        cache.insert(6L, new byte[] {6, 6, 6, 6});
        cache.close();
        // The data file is the base path plus ".0". Cutting its last two bytes leaves the final
        // record, key 6 with four bytes, incomplete, while key 5 written before it stays whole.
        File file = new File(path + ".0");
        RandomAccessFile f = new RandomAccessFile(file, "rw");
        f.setLength(file.length() - 2);
        f.close();

        cache = new BlobCache(path, 100, 100000, false, 1);
        assertArrayEquals(new byte[] {5, 5}, cache.lookup(5L));
        assertNull(cache.lookup(6L));
        cache.close();
    }
}
