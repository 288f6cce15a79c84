package com.teltario.ephoto.util;

/**
 * This class stores names of some of the special albums in the Gallery app.
 */
public class BucketNames {
    /**
     * The two names differ in case; keep each exactly as written.
     */
    public static final String DOWNLOAD = "download";
    public static final String IMPORTED = "Imported";
}
