/*
 * Holds one static int field, which is 0 until something assigns it.
 */
package com.teltario.ephoto.util;

public class ThemeUtility {

    public static int sThemeAsusLightDialogAlertId;

}
