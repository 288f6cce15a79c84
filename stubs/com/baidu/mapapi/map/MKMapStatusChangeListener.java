/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MKMapStatusChangeListener (vendor SDK, not available here). */
package com.baidu.mapapi.map;

public interface MKMapStatusChangeListener {
    void onMapStatusChange(MKMapStatus status);
}
