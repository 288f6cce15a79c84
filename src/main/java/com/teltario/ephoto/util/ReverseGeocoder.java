// Looks up the address of a latitude/longitude with android.location.Geocoder; null when none is found.
package com.teltario.ephoto.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Answers are kept in a static cache shared by all instances, keyed by the rounded coordinates.
 */
public class ReverseGeocoder {
    private static final String TAG = "ReverseGeocoder";
    private static final int MAX_CACHED = 200;
    private static final HashMap<String, Address> sCache = new HashMap<String, Address>();

    private final Context mContext;
    private final Geocoder mGeocoder;

    public ReverseGeocoder(Context context) {
        mContext = context;
        mGeocoder = new Geocoder(mContext, Locale.getDefault());
    }

    // useCache: reuse an earlier answer for the same point (rounded to ~100 m).
    public Address lookupAddress(double latitude, double longitude, boolean useCache) {
        // Locale.ENGLISH keeps '.' as the decimal separator so keys match in any locale; 25.03371,
        // 121.56452 gives "25.034,121.565".
        String key = String.format(Locale.ENGLISH, "%.3f,%.3f", latitude, longitude);
        if (useCache) {
            synchronized (sCache) {
                Address cached = sCache.get(key);
                if (cached != null) return cached;
            }
        }
        // Without a geocoder backend there is no lookup, and nothing is cached.
        if (!Geocoder.isPresent()) return null;
        try {
            List<Address> addresses = mGeocoder.getFromLocation(latitude, longitude, 1);
            // Only the first address is used; an empty answer or a thrown failure is not cached,
            // so the same point is asked again next time.
            if (addresses == null || addresses.isEmpty()) return null;
            Address address = addresses.get(0);
            synchronized (sCache) {
                // Once 200 entries are held the whole cache is emptied rather than trimmed. New
                // answers are stored even when useCache is false.
                if (sCache.size() >= MAX_CACHED) sCache.clear();
                sCache.put(key, address);
            }
            return address;
        } catch (Exception e) {
            Log.w(TAG, "lookup failed", e);
            return null;
        }
    }
}
