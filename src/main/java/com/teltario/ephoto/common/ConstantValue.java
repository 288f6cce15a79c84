/*
 * Gathers app-wide constants: tutorial ids with the preference keys that record them, display and
 * pinning limits, sort modes, animation phases and kinds, exit causes and page-transition codes.
 */
package com.teltario.ephoto.common;

public class ConstantValue {
    // Define tutorial value
    public static final int TUTORIAL_PHOTO = 0;
    public static final int TUTORIAL_ALBUM = 1;
    public static final int TUTORIAL_TAG = 2;
    public static final int TUTORIAL_WALL = 3;
    public static final int TUTORIAL_BURST = 4;
    public static final int TUTORIAL_ALREADY_IN_TAGED = 5;
    public static final int TUTORIAL_FAVORITE = 6;
    public static final int TUTORIAL_GRID_LAYOUT = 7;
    public static final int TUTORIAL_FACEDETECT_TAP_FACE = 8;
    public static final int TUTORIAL_FACEDETECT_TAP_NAME = 9;
    public static final int TUTORIAL_COLLAGE = 10;
    public static final int TUTORIAL_RECENT = 11;
    // Preference key for tutorial
    public static final String PREF = "com.teltario.Ephoto_preferences";
    /**
     * Each PREF_TUTORIAL_* key pairs by name with a TUTORIAL_* id above, twelve pairs in all, with
     * ids 0 to 11.
     */
    public static final String PREF_TUTORIAL_PHOTO = "PREF_TUTORIAL_PHOTO";
    public static final String PREF_TUTORIAL_ALBUM = "PREF_TUTORIAL_ALBUM";
    public static final String PREF_TUTORIAL_TAG = "PREF_TUTORIAL_TAG";
    public static final String PREF_TUTORIAL_WALL = "PREF_TUTORIAL_WALL";
    public static final String PREF_TUTORIAL_BURST = "PREF_TUTORIAL_BURST";
    /**
     * The stored string ends in TAG, not the constant's TAGED, so code must use this constant
     * rather than a key built from its name.
     */
    public static final String PREF_TUTORIAL_ALREADY_IN_TAGED = "PREF_TUTORIAL_ALREADY_IN_TAG";
    public static final String PREF_TUTORIAL_FAVORITE = "PREF_TUTORIAL_FAVORITE";
    public static final String PREF_TUTORIAL_GRID_LAYOUT = "PREF_TUTORIAL_GRID_LAYOUT";
    public static final String PREF_TUTORIAL_FACEDETECT_TAP_FACE = "PREF_TUTORIAL_FACEDETECT_TAP_FACE";
    public static final String PREF_TUTORIAL_FACEDETECT_TAP_NAME = "PREF_TUTORIAL_FACEDETECT_TAP_NAME";
    public static final String PREF_TUTORIAL_COLLAGE = "PREF_TUTORIAL_COLLAGE";
    public static final String PREF_TUTORIAL_RECENT = "PREF_TUTORIAL_RECENT";

    public static final long AUTO_SCROLL_DELAYED_TIME = 300;
    public static final int RECENT_MOST_PICTURE_NUMBER = 15;
    /**
     * Pinned folders and pinned friends are each capped at four.
     */
    public static final int PIN_FOLDER_LIMIT = 4;
    public static final int PIN_FRIEND_LIMIT = 4;

    public static final String USB_DEVICE_ATTACHED = "usb_device_attached";
    public static final String SHOW_STATUS_BAR = "status_bar_visibility";
    /**
     * Sort codes use 20 to 22, a range no other int constant in this class shares.
     */
    public static final int SORT_BY_NAME = 20;
    public static final int SORT_BY_TIME = 21;
    public static final int SORT_BY_TIME_ASC = 22;
    public static final String INTENT_ACTION_DELETE_PIN_FOLDER = "ephoto.intent.action.DELETE_PIN_FOLDER";
    /**
     * Animation phases use 0 to 2 and kinds use 10 and 11, so a phase value never equals a kind
     * value.
     */
    public static final int ANIMATION_START = 0;
    public static final int ANIMATION_PROCESSING = 1;
    public static final int ANIMATION_END = 2;
    public static final int ANIMATION_KIND_OPEN = 10;
    public static final int ANIMATION_KIND_CLOSE = 11;

    /* Exit flags */
    public static final int EXIT_BY_TAPBUTTON = 0;
    public static final int EXIT_BY_BACKKEY = 1;
    public static final int EXIT_BY_SAVEINSTANCESTATE = 2;
    public static final int EXIT_BY_FRAGMENTREMOVE = 3;
    
    /**
     * NO_ANIMATION is -1, outside both the phase range and the kind range.
     */
    public static final int NO_ANIMATION = -1;
    
    public static final int BACK_TO_ALBUMSETPAGE_WITHOUT_ANIM = 100;
    public static final int MAIN_TO_SETTING = 69;
    public static final int MAIN_TO_CAMERA = 70;

}
