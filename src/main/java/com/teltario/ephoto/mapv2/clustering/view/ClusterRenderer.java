/* Puts clusters on the map as markers and tells which cluster or item a marker stands for. */
package com.teltario.ephoto.mapv2.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.teltario.ephoto.mapv2.clustering.Cluster;
import com.teltario.ephoto.mapv2.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    /** The cluster a marker shows, or null when it shows a single item. */
    Cluster<T> getCluster(Marker marker);

    /** The item a marker shows, or null when it shows a cluster. */
    T getClusterItem(Marker marker);
}
