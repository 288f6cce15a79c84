/*
 * The grouping rule: at a whole zoom level the world is cut into square cells of a fixed size in
 * screen pixels (Mercator world of 256 * 2^zoom pixels); the items falling in one cell form one
 * cluster. Zooming in by one level halves a cell's size in degrees, so groups split apart.
 */
package com.teltario.ephoto.mapv2.clustering;

import com.google.android.gms.maps.Projection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GridClusterer<T extends ClusterItem> {
    private final int mGridSize;
    private final List<T> mItems = new ArrayList<T>();
    /** Clusters already worked out per zoom level; dropped when the items change. */
    private final Map<Integer, Set<GridCluster<T>>> mCache = new HashMap<Integer, Set<GridCluster<T>>>();

    /** gridSize: a cell's side in screen pixels. */
    public GridClusterer(int gridSize) {
        mGridSize = Math.max(1, gridSize);
    }

    public synchronized void addItem(T item) {
        mItems.add(item);
        mCache.clear();
    }

    public synchronized void addItems(Collection<T> items) {
        mItems.addAll(items);
        mCache.clear();
    }

    public synchronized boolean removeItem(T item) {
        mCache.clear();
        return mItems.remove(item);
    }

    public synchronized void clearItems() {
        mItems.clear();
        mCache.clear();
    }

    public synchronized Collection<T> getItems() {
        return new ArrayList<T>(mItems);
    }

    /** The clusters at a zoom (taken down to its whole level), in the order of their first items. */
    public synchronized Set<? extends Cluster<T>> getClusters(double zoom) {
        int level = (int) Math.max(0, Math.floor(zoom));
        Set<GridCluster<T>> clusters = mCache.get(level);
        if (clusters != null) {
            return clusters;
        }
        Map<Long, GridCluster<T>> cells = new LinkedHashMap<Long, GridCluster<T>>();
        for (T item : mItems) {
            long column = (long) Math.floor(Projection.worldX(item.getPosition().longitude, level) / mGridSize);
            long row = (long) Math.floor(Projection.worldY(item.getPosition().latitude, level) / mGridSize);
            Long key = (row << 32) ^ column;
            GridCluster<T> cluster = cells.get(key);
            if (cluster == null) {
                cluster = new GridCluster<T>();
                cells.put(key, cluster);
            }
            cluster.add(item);
        }
        clusters = new LinkedHashSet<GridCluster<T>>(cells.values());
        mCache.put(level, clusters);
        return clusters;
    }
}
