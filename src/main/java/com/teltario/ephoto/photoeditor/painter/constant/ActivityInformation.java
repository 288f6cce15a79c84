/*
 * Holds string action names and integer request codes as compile-time constants; nothing here
 * reads or changes them.
 */
package com.teltario.ephoto.photoeditor.painter.constant;

public final class ActivityInformation {
	public static final String ACTION_SELECT_CARD = "select_card";
	public static final String ACTION_SELECT_BLANK = "select_blank";
	public static final String ACTION_FROM_CARDTEMPLATE = "select_cardtemplate";
	public static final String ACTION_FROM_GALLERY = "select_picture"; 	
	public static final String ACTION_ADD_FROM_MENU = "add_from_menu";
	/**
	 * In decimal these codes are 10, 11 and 20, so each value in this class is distinct.
	 */
	public static final int CARDTEMPLATE_ACTIVITY = 0X000a;
	public static final int SELECTTEMPLATE_ACTIVITY = 0X000b;
	public static final int GO_GALLERY = 0X0014;
}
