/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MKMapStatus (vendor SDK, not available here): the map's zoom and centre after a change. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKMapStatus {
    public float zoom;
    public GeoPoint targetGeo;

    public MKMapStatus(float zoom, GeoPoint targetGeo) {
        this.zoom = zoom;
        this.targetGeo = targetGeo;
    }
}
