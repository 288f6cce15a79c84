// Asks the weather app (com.teltario.weathertime, a separate app) for the weather recorded at a
// time, through its content provider. Without that app every query answers false.
package com.teltario.ephoto.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class WeatherQuery {
    private static final String TAG = "WeatherQuery";
    public static final String PACKAGE_NAME = "com.teltario.weathertime";
    /**
     * The history table of the weather app's content provider, which queryWeather reads.
     */
    private static final Uri HISTORY_URI =
            Uri.parse("content://com.teltario.weathertime.provider/history");

    /**
     * The fields from here to mIconName hold the last successful answer. A failed query leaves
     * earlier values in place. mTempUnits reads "C" until an answer sets it.
     */
    private int mWeatherCode;
    private int mTemperature;
    private String mTempUnits = "C";
    private String mWeatherText;
    private String mCityName;
    private String mAdminAreaName;
    private String mCountryName;
    private String mIconName;

    // timeMs: the photo's time in milliseconds, as decimal text. True when the app knew the weather.
    public boolean queryWeather(Context context, String timeMs) {
        if (timeMs == null) return false;
        Cursor c = null;
        try {
            // Selects rows at or before the given time, newest first, so the first row is the
            // latest weather recorded no later than the photo. For example, records at 9:00 and
            // 11:00 with a photo at 10:00 give the 9:00 row. The null projection returns every
            // column.
            c = context.getContentResolver().query(HISTORY_URI, null, "time<=?",
                    new String[] {timeMs}, "time DESC");
            // No cursor (no provider to answer) or no matching row both answer false.
            if (c == null || !c.moveToFirst()) return false;
            // Each getColumnIndexOrThrow throws if its column is absent. The catch then answers
            // false, but fields read before that column already hold the new values.
            mWeatherCode = c.getInt(c.getColumnIndexOrThrow("weather_code"));
            mTemperature = c.getInt(c.getColumnIndexOrThrow("temperature"));
            mTempUnits = c.getString(c.getColumnIndexOrThrow("temp_unit"));
            mWeatherText = c.getString(c.getColumnIndexOrThrow("weather_text"));
            mCityName = c.getString(c.getColumnIndexOrThrow("city"));
            mAdminAreaName = c.getString(c.getColumnIndexOrThrow("admin_area"));
            mCountryName = c.getString(c.getColumnIndexOrThrow("country"));
            mIconName = c.getString(c.getColumnIndexOrThrow("icon"));
            return true;
        } catch (Exception e) {
            Log.w(TAG, "weather query failed", e);
            return false;
        } finally {
            // The finally block closes the cursor on every path, including the early return of
            // false.
            if (c != null) c.close();
        }
    }

    // The weather app's icon for the last answer (style 0 is the normal icon), or null.
    public Drawable getWeatherIcon(Context context, int style) {
        // mIconName is only set by a successful queryWeather, so before one there is no icon.
        if (mIconName == null) return null;
        try {
            // Throws NameNotFoundException when the weather app is not installed, which answers
            // null.
            Resources res = context.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
            // Style 0 uses the name as is; any other style appends "_" and the number, so "sunny"
            // with style 2 looks up "sunny_2". getIdentifier returns 0 when the weather app has no
            // such drawable.
            int id = res.getIdentifier(style == 0 ? mIconName : mIconName + "_" + style,
                    "drawable", PACKAGE_NAME);
            return id == 0 ? null : res.getDrawable(id, null);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public int getWeatherCode() {
        return mWeatherCode;
    }

    public int getTemperature() {
        return mTemperature;
    }

    public String getTempUnits() {
        return mTempUnits;
    }

    public String getWeatherText() {
        return mWeatherText;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getAdminAreaName() {
        return mAdminAreaName;
    }

    public String getCountryName() {
        return mCountryName;
    }
}
