// Stands in for the pen device's settings provider (internal pen library). Without a pen
// device nothing is stored: strings are null, booleans false, ints not found.
package com.teltario.internal.pen.settings;

import android.content.ContentResolver;
import android.provider.Settings;

public class PenSettings {

    public static final class PenField {

        public static String getString(ContentResolver resolver, String name) {
            return null;
        }

        public static int getInt(ContentResolver resolver, String name)
                throws Settings.SettingNotFoundException {
            throw new Settings.SettingNotFoundException(name);
        }

        public static boolean getBoolean(ContentResolver resolver, String name) {
            return false;
        }
    }
}
