/*
 * Supplies a help intent; every call returns null.
 */
package com.teltario.ephoto.util;

import android.content.Context;
import android.content.Intent;

public class HelpUtils {

	public static Intent getHelpIntent(Context context) {
	return null; 
	}
}
