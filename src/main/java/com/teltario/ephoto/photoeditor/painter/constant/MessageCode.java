/*
 * Holds integer codes for save sources, save results and component events. The values are not
 * consecutive. EMBED_TEXT here is 12, while ConstantValue.EMBED_TEXT is 2, so code must name the
 * class to get the right one.
 */
package com.teltario.ephoto.photoeditor.painter.constant;

public final class MessageCode{
	public static final int SAVE_FROM_MENU = 0;
	public static final int SAVE_FROM_BACK = 1;
	public static final int SAVE_FROM_ADDNEW = 2;
	public static final int SAVE_FROM_AROUSE = 3;
	public static final int REMOVE_COMPONENT = 11;
	public static final int EMBED_COMPONENT = 10;
	/**
	 * These values are far apart from the small codes above, so they cannot clash with the
	 * save-source codes 0 to 3 or the component codes 10 to 12.
	 */
	public static final int CANCEL_INSERT = 2763;
	public static final int ITEM_TEXT = 2764;
	public static final int ITEM_PHOTO = 6341;
	public static final int EMBED_TEXT = 12;
	public static final int SAVE_OK = 6896;
	public static final int SAVE_TO_EDIT = 6897;
	public static final int SAVE_TO_EXIT = 4488;
	public static final int SAVE_TO_ADD_NEW = 5588;
	public static final int SAVE_TO_AROUSE = 7788;
	public static final int SAVE_TO_STORAGE = 5599;
}
