/* Something placed on the map that may be grouped with its neighbours. */
package com.teltario.ephoto.mapv2.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
