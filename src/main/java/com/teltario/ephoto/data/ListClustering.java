package com.teltario.ephoto.data;

import java.util.ArrayList;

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
}
