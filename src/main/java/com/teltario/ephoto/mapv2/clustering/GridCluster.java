/* A cluster of the grid rule: the items of one grid cell, placed at their mean position. */
package com.teltario.ephoto.mapv2.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GridCluster<T extends ClusterItem> implements Cluster<T> {
    private final List<T> mItems = new ArrayList<T>();
    private double mLatitudeSum;
    private double mLongitudeSum;

    void add(T item) {
        mItems.add(item);
        mLatitudeSum += item.getPosition().latitude;
        mLongitudeSum += item.getPosition().longitude;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(mLatitudeSum / mItems.size(), mLongitudeSum / mItems.size());
    }

    @Override
    public Collection<T> getItems() {
        return mItems;
    }

    @Override
    public int getSize() {
        return mItems.size();
    }
}
