/* Stand-in for the Baidu map SDK's com.baidu.platform.comapi.basestruct.GeoPoint (vendor SDK, not available here): a position in microdegrees. */
package com.baidu.platform.comapi.basestruct;

/** The Google Maps v1 stand-in's GeoPoint holds the position and its equality. */
public class GeoPoint extends com.google.android.maps.GeoPoint {
    public GeoPoint(int latitudeE6, int longitudeE6) {
        super(latitudeE6, longitudeE6);
    }

    @Override
    public String toString() {
        return "GeoPoint: Latitude: " + mLatitudeE6 + ", Longitude: " + mLongitudeE6;
    }
}
