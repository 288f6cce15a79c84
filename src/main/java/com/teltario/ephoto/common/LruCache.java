// A map that keeps at most a given number of entries, dropping the least recently used one first.
package com.teltario.ephoto.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> {
    private final LinkedHashMap<K, V> mMap;

    public LruCache(final int capacity) {
        mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized boolean containsKey(K key) {
        return mMap.containsKey(key);
    }

    public synchronized V put(K key, V value) {
        return mMap.put(key, value);
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized void clear() {
        mMap.clear();
    }
}
