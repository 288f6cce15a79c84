/*
 * Builds a launch intent that opens the EPhoto activity in the com.teltario.ephoto package by
 * explicit class name.
 */
package com.teltario.ephoto.util;

import android.content.Context;
import android.content.Intent;

public class IntentHelper {
	
	public static Intent getGalleryIntent(Context context) {
		return new Intent(Intent.ACTION_MAIN)
			.setClassName("com.teltario.ephoto", "com.teltario.ephoto.app.EPhoto");
	}
}
