/*
 * Splits the items of a set and all its sub sets into clusters by location. Each item's latitude
 * and longitude are floored to a 0.1-degree grid. Items in the same cell share one cluster, named
 * by the cell's lower corner. Items reporting no location go to a final cluster. The results
 * replace mClusters and mNames, which are parallel lists, in the order cells were first seen.
 */
package com.teltario.ephoto.data;

import android.content.Context;

import com.teltario.ephoto.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Groups items by where they were taken: one cluster per cell of about 10 km (0.1 degree) and one
 * for the items without a location. A cluster is named by its cell's coordinates.
 */
public class LocationClustering extends ListClustering {
    private static final double CELL_DEGREES = 0.1;

    private final Context mContext;

    public LocationClustering(Context context) {
        mContext = context;
    }

    @Override
    public void run(MediaSet baseSet) {
        final LinkedHashMap<String, ArrayList<Path>> cells =
                new LinkedHashMap<String, ArrayList<Path>>();
        final ArrayList<Path> noLocation = new ArrayList<Path>();
        // One array is reused for every item; getLatLong overwrites both entries on each call.
        final double[] latLng = new double[2];
        baseSet.enumerateTotalMediaItems(new MediaSet.ItemConsumer() {
            @Override
            public void consume(int index, MediaItem item) {
                if (item == null) return;
                item.getLatLong(latLng);
                // An item counts as having no location only when both coordinates equal
                // INVALID_LATLNG (0), so a point with just one zero coordinate still gets a cell.
                if (latLng[0] == MediaItem.INVALID_LATLNG && latLng[1] == MediaItem.INVALID_LATLNG) {
                    noLocation.add(item.getPath());
                    return;
                }
                // Flooring snaps toward lower values, e.g. 37.78 gives 37.7, and -122.41 gives
                // -122.5 rather than -122.4.
                double lat = Math.floor(latLng[0] / CELL_DEGREES) * CELL_DEGREES;
                double lng = Math.floor(latLng[1] / CELL_DEGREES) * CELL_DEGREES;
                // Locale.US keeps the decimal point a dot, so a cell always yields the same key,
                // and the same name, whatever the device locale.
                String key = String.format(Locale.US, "%.1f, %.1f", lat, lng);
                ArrayList<Path> cell = cells.get(key);
                if (cell == null) {
                    cell = new ArrayList<Path>();
                    cells.put(key, cell);
                }
                cell.add(item.getPath());
            }
        });
        // The previous clusters are dropped only now, after the enumeration has finished.
        mClusters.clear();
        mNames.clear();
        for (Map.Entry<String, ArrayList<Path>> entry : cells.entrySet()) {
            mClusters.add(entry.getValue());
            mNames.add(entry.getKey());
        }
        // The no-location cluster is added only when it is non-empty, and always last.
        if (!noLocation.isEmpty()) {
            mClusters.add(noLocation);
            mNames.add(mContext.getString(R.string.no_location));
        }
    }
}
