// The place map's grouping rule per zoom level: two photos share a group when they are closer than
// the zoom level's latitude/longitude span (res/values/arrays.xml) reaches from the group's point.
package com.teltario.ephoto.place;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.google.android.maps.GeoPoint;
import com.teltario.ephoto.R;
import com.teltario.ephoto.place.fragment.ImageItemZoomLevelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZoomLevelGroupingTest {
    private static final GeoPoint TAIPEI_101 = new GeoPoint(25034000, 121564500);
    private static final GeoPoint TAIPEI_STATION = new GeoPoint(25047800, 121517000);
    private static final GeoPoint TOKYO = new GeoPoint(35681200, 139767100);

    private static boolean grouped(int zoomLevel, GeoPoint group, GeoPoint photo) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // the arrays start at zoom level 1, as ImageItemZoomLevelAdapter reads them
        return ImageItemZoomLevelAdapter.isOverlayedBaseOnDistance(group, photo,
                res.getIntArray(R.array.zoom_level_latitude_span_array)[zoomLevel - 1],
                res.getIntArray(R.array.zoom_level_longitude_span_array)[zoomLevel - 1]);
    }

    @Test
    public void closerZoomSplitsGroups() {
        // 2100 km apart: one group over East Asia, two once the countries fill the screen
        assertTrue(grouped(2, TAIPEI_101, TOKYO));
        assertFalse(grouped(4, TAIPEI_101, TOKYO));
        // 5 km apart: one group at city zoom, two at street zoom
        assertTrue(grouped(10, TAIPEI_101, TAIPEI_STATION));
        assertFalse(grouped(13, TAIPEI_101, TAIPEI_STATION));
        assertTrue(grouped(21, TAIPEI_101, TAIPEI_101));
    }

    @Test
    public void zoomedOutSpanNearThePoleReachesOverIt() {
        GeoPoint svalbard = new GeoPoint(78223200, 15626700);
        // level 1's span from Svalbard runs over the pole, about 2300 km: Tromso yes, Taipei no
        assertTrue(grouped(1, svalbard, new GeoPoint(69649200, 18955300)));
        assertFalse(grouped(1, svalbard, TAIPEI_101));
    }
}
