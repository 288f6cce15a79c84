/*
 * Resolves platform device-default theme resource ids at runtime and stores them in public static
 * fields for other code to read. retrieveAsusThemeId looks up each style name and falls back to
 * the matching Holo style when the lookup yields 0. It then calls setDialogTheme, which copies the
 * dialog and alert-dialog ids into DialogTheme and AlertDialogTheme. Until retrieveAsusThemeId has
 * run, every id field holds the int default 0.
 */
package com.teltario.ephoto.util;

import android.content.Context;

public class AsusThemeUtility {
	// asus customized theme
	private static final String THEME_ASUS_LIGHT                = "android:style/Theme.DeviceDefault.Light";
	private static final String THEME_ASUS_LIGHT_DIALOG = "android:style/Theme.DeviceDefault.Light.Dialog";
	private static final String THEME_ASUS                            = "android:style/Theme.DeviceDefault";
	private static final String THEME_ASUS_DIALOG               = "android:style/Theme.DeviceDefault.Dialog";
	private static final String THEME_ASUS_LIGHT_DIALOG_ALERT = "android:style/Theme.DeviceDefault.Light.Dialog.Alert";
	private static final String THEME_ASUS_DIALOG_ALERT         = "android:style/Theme.DeviceDefault.Dialog.Alert";
	private static final String THEME_ASUS_NO_ACTION_BAR   = "android:style/Theme.DeviceDefault.NoActionBar";

	//theme id for device default
	public static int sThemeAsusId;
	public static int sThemeAsusLightId;
	public static int sThemeAsusDialogId;
	public static int sThemeAsusLightDialogId;
	public static int sThemeAsusDialogAlertId;	
	public static int sThemeAsusLightDialogAlertId;
	public static int sThemeAsusNoActionBarId;
	
	//theme id for dialog
	public static int DialogTheme;
	public static int AlertDialogTheme;
	
	/**
	 * Each lookup passes a fully qualified "package:style/name" string, so getIdentifier needs no
	 * separate type or package argument. It returns 0 when the style doesn't exist, and that 0
	 * triggers the Holo fallback. If the fallback also returns 0, the field stays 0.
	 */
	public static void retrieveAsusThemeId(Context context){
	    sThemeAsusId = context.getResources().getIdentifier(THEME_ASUS, null, null);
	    //Can't find Asus theme, fall back to Holo theme
	    if (0 == sThemeAsusId){
	    	sThemeAsusId = context.getResources().getIdentifier("android:style/Theme.Holo", null, null);	    	
	    }

	    sThemeAsusLightId = context.getResources().getIdentifier(THEME_ASUS_LIGHT, null, null);
	    if (0 == sThemeAsusLightId){
	    	sThemeAsusLightId = context.getResources().getIdentifier("android:style/Theme.Holo.Light", null, null);	    	
	    }
	    
	    sThemeAsusDialogId = context.getResources().getIdentifier(THEME_ASUS_DIALOG, null, null);
	    if (0 == sThemeAsusDialogId){
		    sThemeAsusDialogId = context.getResources().getIdentifier("android:style/Theme.Holo.Dialog", null, null);
	    }
	    
	    sThemeAsusLightDialogId = context.getResources().getIdentifier(THEME_ASUS_LIGHT_DIALOG, null, null);	    
	    if (0 == sThemeAsusLightDialogId){
	    	sThemeAsusLightDialogId = context.getResources().getIdentifier("android:style/Theme.Holo.Light.Dialog", null, null);	    	
	    }
	    
	    sThemeAsusDialogAlertId = context.getResources().getIdentifier(THEME_ASUS_DIALOG_ALERT, null, null);
	    if (0 == sThemeAsusDialogAlertId){
		    sThemeAsusDialogAlertId = context.getResources().getIdentifier("android:style/Theme.Holo.Dialog.Alert", null, null);
	    }
	    
	    sThemeAsusLightDialogAlertId = context.getResources().getIdentifier(THEME_ASUS_LIGHT_DIALOG_ALERT, null, null);
	    if (0 == sThemeAsusLightDialogAlertId){
		    sThemeAsusLightDialogAlertId = context.getResources().getIdentifier("android:style/Theme.Holo.Light.Dialog.Alert", null, null);
	    }
	    
	    sThemeAsusNoActionBarId = context.getResources().getIdentifier(THEME_ASUS_NO_ACTION_BAR, null, null);
	    if (0 == sThemeAsusNoActionBarId){
		    sThemeAsusNoActionBarId = context.getResources().getIdentifier("android:style/Theme.Holo.NoActionBar", null, null);
	    }

	    // This must follow the lookups, because it copies the ids that were just resolved. Calling
	    // it earlier would store the previous values, or 0 on first use.
	    setDialogTheme();
	}
	
	/**
	 * Called on its own, it only re-copies whatever sThemeAsusDialogId and sThemeAsusDialogAlertId
	 * currently hold, which is 0 if retrieveAsusThemeId never ran.
	 */
	public static void setDialogTheme(){
		DialogTheme = sThemeAsusDialogId;
		AlertDialogTheme = sThemeAsusDialogAlertId;					
	}
}
