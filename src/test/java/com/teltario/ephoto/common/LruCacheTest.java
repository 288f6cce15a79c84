/*
 * Checks LruCache with capacity 2: reading "a" makes "b" the least recently used entry, so putting
 * "c" evicts "b" and keeps "a".
 */
package com.teltario.ephoto.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LruCacheTest {
    @Test
    public void leastRecentlyUsedEntryIsDroppedFirst() {
        LruCache<String, Integer> cache = new LruCache<String, Integer>(2);
        cache.put("a", 1);
        cache.put("b", 2);
        assertEquals(Integer.valueOf(1), cache.get("a"));
        cache.put("c", 3);
        assertTrue(cache.containsKey("a"));
        assertFalse(cache.containsKey("b"));
        assertTrue(cache.containsKey("c"));
    }
}
