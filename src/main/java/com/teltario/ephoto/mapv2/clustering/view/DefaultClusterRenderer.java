/*
 * Draws each cluster as one marker, or its items one marker each when shouldRenderAsCluster says
 * no. Subclasses dress the markers in onBeforeClusterRendered / onBeforeClusterItemRendered.
 */
package com.teltario.ephoto.mapv2.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teltario.ephoto.mapv2.clustering.Cluster;
import com.teltario.ephoto.mapv2.clustering.ClusterItem;
import com.teltario.ephoto.mapv2.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Redraws from scratch on every cluster change. All markers it placed earlier are removed, and
 * then each cluster becomes either one marker at cluster.getPosition() or, when
 * shouldRenderAsCluster says no, one marker per item. Two maps lead from each added Marker back to
 * its cluster or item, so the manager can resolve taps. The methods are synchronized, so a lookup
 * waits until a rebuild is finished.
 */
public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    private final GoogleMap mMap;
    private final Map<Marker, Cluster<T>> mMarkerToCluster = new HashMap<Marker, Cluster<T>>();
    private final Map<Marker, T> mMarkerToItem = new HashMap<Marker, T>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        mMap = map;
    }

    @Override
    public synchronized void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        // Old markers are removed before the maps are cleared; otherwise they would stay on the
        // map with nothing left that refers to them.
        for (Marker marker : mMarkerToCluster.keySet()) {
            marker.remove();
        }
        for (Marker marker : mMarkerToItem.keySet()) {
            marker.remove();
        }
        mMarkerToCluster.clear();
        mMarkerToItem.clear();
        for (Cluster<T> cluster : clusters) {
            // Under the default rule a cell with one item gets a plain item marker, so taps on it
            // go to the item listeners.
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                // The hook runs before addMarker, so an icon or title set on the options appears
                // on the new marker.
                onBeforeClusterRendered(cluster, options);
                mMarkerToCluster.put(mMap.addMarker(options), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    mMarkerToItem.put(mMap.addMarker(options), item);
                }
            }
        }
    }

    @Override
    public synchronized Cluster<T> getCluster(Marker marker) {
        return mMarkerToCluster.get(marker);
    }

    @Override
    public synchronized T getClusterItem(Marker marker) {
        return mMarkerToItem.get(marker);
    }

    /** Groups of two or more are drawn as one marker. */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 1;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }
}
