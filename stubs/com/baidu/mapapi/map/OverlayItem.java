/* Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayItem (vendor SDK, not available here): one marker of an ItemizedOverlay. */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** The Google Maps v1 stand-in's OverlayItem holds the point and marker. */
public class OverlayItem extends com.google.android.maps.OverlayItem {
    public OverlayItem(GeoPoint point, String title, String snippet) {
        super(point, title, snippet);
    }

    @Override
    public GeoPoint getPoint() {
        return (GeoPoint) mPoint;
    }

    public Drawable getMarker() {
        return mMarker;
    }
}
