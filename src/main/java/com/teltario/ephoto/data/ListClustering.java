package com.teltario.ephoto.data;

import java.util.ArrayList;
import java.util.Map;

/**
 * A clustering kept as two lists that run fills: each cluster's paths and its name.
 */
public abstract class ListClustering extends Clustering {
    protected final ArrayList<ArrayList<Path>> mClusters = new ArrayList<ArrayList<Path>>();
    protected final ArrayList<String> mNames = new ArrayList<String>();

    @Override
    public int getNumberOfClusters() {
        return mClusters.size();
    }

    @Override
    public ArrayList<Path> getCluster(int index) {
        return mClusters.get(index);
    }

    @Override
    public String getClusterName(int index) {
        return mNames.get(index);
    }

    /** Adds path, once, to the cluster of key in clusters; the cluster is made on first use. */
    protected static <K> void addToCluster(Map<K, ArrayList<Path>> clusters, K key, Path path) {
        ArrayList<Path> cluster = clusters.get(key);
        if (cluster == null) {
            cluster = new ArrayList<Path>();
            clusters.put(key, cluster);
        }
        if (!cluster.contains(path)) cluster.add(path);
    }
}
