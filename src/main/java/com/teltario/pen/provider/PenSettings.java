/*
 * Reads pen-related user settings through a content provider and falls back to fixed defaults when
 * the device lacks pen support. The public getDominantHand and is...Enabled methods first check
 * PenLibrary.hasPenFeature. They then call helpers in Field, which check
 * PenLibrary.supportPenVersion(1) before querying the internal pen settings store through the
 * context's ContentResolver. The air-view sub-options also require the master air-view setting to
 * be on.
 */
package com.teltario.pen.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.teltario.pen.PenLibrary;

public class PenSettings {
    public static final String AUTHORITY = "asus_pen";
    public static final int ERROR = -1;

    /**
     * Groups the setting keys, the provider URI and the dominant-hand values; its lookup helpers
     * are package-private.
     */
    public static final class Field {
        public static final String AUTO_OPEN_INSTANT_PAGE = "auto_open_instant_page";
        public static final String AIRVIEW = "airview";
        public static final String AIRVIEW_NIB_CURSOR = "airview_nib_cursor";
        public static final String AIRVIEW_PREVIEW = "airview_preview";
        public static final String AIRVIEW_ACTIONBAR_HINT = "airview_actionbar_hint";
        public static final String AUTO_SCROLLING = "auto_scrolling";
        public static final String DOMINANT_HAND = "dominant_hand";
        public static final String PEN_SOUND = "pen_sound";
        public static final String PEN_KEEPER = "pen_keeper";
        /**
         * getUriFor appends a setting key to this base URI as its last path segment.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://asus_pen/pen");
        public static final int DOMINANT_HAND_LEFT = 0;
        public static final int DOMINANT_HAND_RIGHT = 1;

        /**
         * Returns null rather than a URI when pen version 1 is not supported.
         */
        static Uri getUriFor(String Field){
            if (PenLibrary.supportPenVersion(1))
                return Uri.withAppendedPath(CONTENT_URI, Field);
            else
                return null;
        }

        static String getString(Context context, String Field) {
            if (PenLibrary.supportPenVersion(1)) {
                ContentResolver resolver = context.getContentResolver();
                return com.teltario.internal.pen.settings.PenSettings.PenField.getString(resolver, Field);
            } else {
                return null;
            }
        }

        /**
         * When pen version 1 is unsupported, the other getters return null or false, but this one
         * throws SettingNotFoundException, which callers must catch.
         */
        static int getInt(Context context, String Field) throws Settings.SettingNotFoundException {
            if (!PenLibrary.supportPenVersion(1)) {
                throw new Settings.SettingNotFoundException(Field);
            } else {
                ContentResolver resolver = context.getContentResolver();
                return com.teltario.internal.pen.settings.PenSettings.PenField.getInt(resolver, Field);
            }
        }

        static boolean getBoolean(Context context, String Field) {
            if (PenLibrary.supportPenVersion(1)) {
                ContentResolver resolver = context.getContentResolver();
                return com.teltario.internal.pen.settings.PenSettings.PenField.getBoolean(resolver, Field);
            } else {
                return false;
            }
        }
    }
    /**
     * Returns DOMINANT_HAND_RIGHT when the device has no pen feature or the setting cannot be
     * read; otherwise it returns the stored value without checking its range.
     */
    public static int getDominantHand(Context context)
    {
        try {
            if (PenLibrary.hasPenFeature(context)) {
                // The literal key matches Field.DOMINANT_HAND.
                int value = Field.getInt(context, "dominant_hand");
                return value;
            }
            else{
                return Field.DOMINANT_HAND_RIGHT;
            }
        } catch (Settings.SettingNotFoundException e) {
            return Field.DOMINANT_HAND_RIGHT;
        }
    }

    public static boolean isPenSoundEnabled(Context context)
    {
        // Because of short-circuit evaluation, the provider is queried only when the pen feature
        // is present; otherwise the method returns false.
        return (PenLibrary.hasPenFeature(context)) && (Field.getBoolean(context, "pen_sound"));
    }

    public static boolean isPenKeeperEnabled(Context context)
    {
        return (PenLibrary.hasPenFeature(context)) && (Field.getBoolean(context, "pen_keeper"));
    }

    public static boolean isAirViewEnabled(Context context)
    {
        return (PenLibrary.hasPenFeature(context)) && (Field.getBoolean(context, "airview"));
    }

    public static boolean isAirViewNibCursorEnabled(Context context)
    {
        // Goes through isAirViewEnabled, so turning off the master air-view setting reports this
        // option as off whatever its own stored value is.
        return isAirViewEnabled(context) && (Field.getBoolean(context, "airview_nib_cursor"));
    }

    public static boolean isAirViewInfoPreviewEnabled(Context context)
    {
        return isAirViewEnabled(context) && (Field.getBoolean(context, "airview_preview"));
    }

    public static boolean isAirViewAcitonBarHintEnabled(Context context)
    {
        return isAirViewEnabled(context) && (Field.getBoolean(context, "airview_actionbar_hint"));
    }

    public static boolean isAutoOpenInstantPageEnabled(Context context)
    {
        return (PenLibrary.hasPenFeature(context)) && (Field.getBoolean(context, "auto_open_instant_page"));
    }

    public static boolean isAutoScrollingEnabled(Context context)
    {
        return (PenLibrary.hasPenFeature(context)) && (Field.getBoolean(context, "auto_scrolling"));
    }

}
