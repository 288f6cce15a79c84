/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapPoi (vendor SDK, not available here): a tapped point of interest. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapPoi {
    public String strText;
    public GeoPoint geoPt;
}
