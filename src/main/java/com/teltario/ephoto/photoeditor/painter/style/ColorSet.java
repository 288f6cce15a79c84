/*
 * Named aliases for the color-picker view IDs, so callers can compare a selected view's ID against
 * a color name; INDIGO is bound to the color_sky ID.
 */
package com.teltario.ephoto.photoeditor.painter.style;

import com.teltario.ephoto.R;

public final class ColorSet {

    public static final int RED = R.id.color_red;
    public static final int ORANGE = R.id.color_orange;
    public static final int YELLOW = R.id.color_yellow;
    public static final int GREEN = R.id.color_green;
    public static final int INDIGO = R.id.color_sky;
    public static final int BLUE = R.id.color_blue;
    public static final int PURPLE = R.id.color_purple;
    public static final int BROWN = R.id.color_brown;
    public static final int WHITE = R.id.color_white;
    public static final int GRAY = R.id.color_grey;
    public static final int BLACK = R.id.color_black;

}
