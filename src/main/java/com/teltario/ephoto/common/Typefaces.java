// Caches typefaces loaded from assets ("fonts/Roboto-Light.ttf"); without the asset it falls back
// to the system family of the same weight.
package com.teltario.ephoto.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class Typefaces {
    private static final String TAG = "Typefaces";
    private static final HashMap<String, Typeface> sCache = new HashMap<String, Typeface>();

    public static Typeface get(Context context, String assetPath) {
        // The lock is held through the load, so two threads asking for the same path load it only
        // once. The map is static, so entries last as long as the process.
        synchronized (sCache) {
            Typeface tf = sCache.get(assetPath);
            if (tf == null) {
                try {
                    tf = Typeface.createFromAsset(context.getAssets(), assetPath);
                } catch (Exception e) {
                    // Any failure to load, such as a missing asset, falls back to a system family.
                    // That fallback is cached under the asset path, so the asset is not tried
                    // again.
                    tf = fallback(assetPath);
                }
                sCache.put(assetPath, tf);
            }
            return tf;
        }
    }

    private static Typeface fallback(String assetPath) {
        // The lower-cased path is matched by substring, in this order: "fonts/Roboto-Light.ttf"
        // contains "light" and gets sans-serif-light. A path holding both "thin" and "bold" gets
        // thin, because thin is tested first.
        String name = assetPath.toLowerCase();
        if (name.contains("thin")) return Typeface.create("sans-serif-thin", Typeface.NORMAL);
        if (name.contains("light")) return Typeface.create("sans-serif-light", Typeface.NORMAL);
        if (name.contains("medium")) return Typeface.create("sans-serif-medium", Typeface.NORMAL);
        if (name.contains("bold")) return Typeface.create("sans-serif", Typeface.BOLD);
        return Typeface.DEFAULT;
    }
}
