/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapPoi (vendor SDK, not available here): a tapped point of interest. */
package com.baidu.mapapi.map;

public class MapPoi {
}
