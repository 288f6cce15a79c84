package com.teltario.ephoto.photoeditor.painter.style;

/**
 * Compile-time constants, consecutive from RED to BLACK. Callers inline them, so changing a value
 * needs callers rebuilt.
 */
public final class ColorSet {

    public static final int RED = 2131624276;
    public static final int ORANGE = 2131624277;
    public static final int YELLOW = 2131624278;
    public static final int GREEN = 2131624279;
    public static final int INDIGO = 2131624280;
    public static final int BLUE = 2131624281;
    public static final int PURPLE = 2131624282;
    public static final int BROWN = 2131624283;
    public static final int WHITE = 2131624284;
    public static final int GRAY = 2131624285;
    public static final int BLACK = 2131624286;

}
