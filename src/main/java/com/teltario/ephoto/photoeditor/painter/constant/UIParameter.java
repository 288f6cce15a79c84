/*
 * Holds layout sizes in pixels. The canvas width and height are static but not final, so any code
 * can change them for the whole process.
 */
package com.teltario.ephoto.photoeditor.painter.constant;

public class UIParameter {
	public static int CANVAS_WIDTH = 1280;
	public static int CANVAS_HEIGHT = 800;
	
	/**
	 * Unlike the other fields, this is an instance field, so each UIParameter object keeps its own
	 * copy.
	 */
	public int STATUS_BAR = 63;
	
	public static final int ACTIONBAR_HEIGHT = 42;
	public static final int CHANGEBK_WIDTH = 156;
	public static final int CHANGEBK_HEIGHT = 107;
	public static final int UNDO_REDO_COUNT = 10;
	public static final int INSERT_ICON_WIDTH = 100;
	public static final int INSERT_ICON_HEIGHT = 100;
	public static final int BOUNDRY = 40;
}
