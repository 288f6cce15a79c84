/*
 * Groups integer codes for crop shapes, gesture states, embed kinds, photo actions, toolbar
 * states, screenshot modes and pen-size progress steps. Values repeat across groups: FREE_CROP and
 * EXIT are both 0, and REC_CROP and SCALE are both 1. A value only has meaning within its own
 * group, so callers must not compare codes from different groups.
 */
package com.teltario.ephoto.photoeditor.painter.constant;

public final class ConstantValue{
	public static final int FREE_CROP = 0x0000;
	public static final int REC_CROP = 0x0001; 
	public static final int CIRCLE_CROP = 0x0002;
	public static final int EXIT = 0x0000;
	public static final int SCALE = 0x0001;
	public static final int MOVE = 0x0002;
	public static final int TWO_FINGER_SCALE = 0x0003;
	public static final int EMBED_PHOTO = 0x01;
	public static final int EMBED_TEXT = 0x02;
	/**
	 * In decimal these are 11 and 12.
	 */
	public static final int ACTION_REQUEST_PHOTO = 0x000b;
    public static final int ACTION_TAKE_PHOTO = 0x000c;	
    /**
     * The toolbar states start at 2, and no state is defined here for 0 or 1.
     */
    public static final int BAR_STATUS_PEN = 0x02;
    public static final int BAR_STATUS_INSERT = 0x03;
    public static final int BAR_STATUS_ERASER = 0x04;
    public static final int BAR_STATUS_FRAME = 0x05;
    
    /**
     * In decimal these modes run consecutively from 21 to 25.
     */
    public static final int MODE_SCREENSHOT = 0x0015;
    public static final int MODE_CAMERA_SCREENSHOT = 0x0016;
    public static final int MODE_LOCATIONPICKER_SCREENSHOT = 0x0017;
    public static final int MODE_FROM_MYWORK=0x0018;
    public static final int MODE_TO_CLIPBOARD=0x0019;
    
    /**
     * Pen-size progress levels rise in steps of 5, from 5 at level 1 to 30 at level 6.
     */
    public static final int PEN_SCALE_PROGRESS_LEVEL_1=5;
    public static final int PEN_SCALE_PROGRESS_LEVEL_2=10;
    public static final int PEN_SCALE_PROGRESS_LEVEL_3=15;
    public static final int PEN_SCALE_PROGRESS_LEVEL_4=20;
    public static final int PEN_SCALE_PROGRESS_LEVEL_5=25;
    public static final int PEN_SCALE_PROGRESS_LEVEL_6=30;
    

}
