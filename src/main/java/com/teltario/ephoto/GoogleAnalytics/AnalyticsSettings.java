/*
 * Reads a system setting whose key name is looked up by reflection among the fields declared on
 * Settings.System, and reports analytics as enabled only when that setting holds 1. The same
 * reflected key gives the URI that a content observer is registered on. When the constant is
 * absent, get returns "", so registering or unregistering only logs a warning. Exceptions are
 * swallowed throughout.
 */
package com.teltario.ephoto.GoogleAnalytics;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;

public class AnalyticsSettings {

    /**
     * A missing setting defaults to 0, and any exception in the lookup or read gives false.
     */
    public static boolean getEnableAsusAnalytics(Context context) {
        boolean mAsusAnalytics = false;
        try {
            // ASUS_ANALYTICS = 1 means analytics is enabled
            if (Settings.System.getInt(context.getContentResolver(),get("ASUS_ANALYTICS"), 0) == 1) {
                mAsusAnalytics = true;
            } else {
                mAsusAnalytics = false;
            }
        } catch (Exception e) {
            mAsusAnalytics = false;
        }
        return mAsusAnalytics;
    }
    
    public static void registerContentObserver(Context context, ContentObserver mASUS_ANALYTICS_Observer){
    	try {
    	    // An empty result from get means the platform declares no such constant, so there is
    	    // no URI to observe.
    	    if (get("ASUS_ANALYTICS").equals("")) {
                Log.w("Google Analytics", "NoregisterContentObserver");
            } else {
                context.getContentResolver().registerContentObserver(Settings.System.getUriFor(get("ASUS_ANALYTICS")), false, mASUS_ANALYTICS_Observer);
            }
        } catch (Exception e) {
        }
    }
    
    public static void unregisterContentObserver(Context context, ContentObserver mASUS_ANALYTICS_Observer){
    	try {
            if (get("ASUS_ANALYTICS").equals("")) {
                Log.w("Google Analytics", "NOunregisterContentObserver");
            } else {
                // Unregistering needs no URI, but it should be given the same observer instance
                // that was registered.
                context.getContentResolver().unregisterContentObserver(mASUS_ANALYTICS_Observer);
            }
        } catch (Exception e) {
        }
    }
    
    // Reads the Settings.System constant of the given name by reflection; "" if absent
    public static String get(String aKey) {
        String ret = "";
        try {
            Field f = Class.forName("android.provider.Settings$System")
                    .getDeclaredField(aKey);
            // Makes a non-public field readable as well as a public one.
            f.setAccessible(true);
            // The field is static, so it is read with a null receiver. A non-String field throws
            // ClassCastException, which the catch turns into "".
            ret = (String) f.get(null);
            if (ret == null)
                ret = "";
        } catch (Exception e) {
            ret = "";
        }
        return ret;
    }
}
