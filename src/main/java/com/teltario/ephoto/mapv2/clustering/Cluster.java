/* A group of map items drawn as one marker. */
package com.teltario.ephoto.mapv2.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    /** The items in the order they were added to the manager. */
    Collection<T> getItems();

    int getSize();
}
