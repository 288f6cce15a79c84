/*
 * Callback the main page uses to refresh one slot, chosen by passing one of the UPDATE_ index
 * constants to updateSlot.
 */
package com.teltario.ephoto.main;

public interface MainPageLoadingLintener {

    public static final int UPDATE_MINE = 0;
    public static final int UPDATE_CAMERA = 1;
    public static final int UPDATE_VIDEO = 2;
    public static final int UPDATE_CLOUD = 3;
    public static final int UPDATE_FRIENDS = 4;
    public static final int UPDATE_TAGS = 5;

    void updateSlot(int index);
}
