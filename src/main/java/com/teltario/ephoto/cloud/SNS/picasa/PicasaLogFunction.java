/*
 * Static helpers that forward the login check and the user name lookup to WebServiceStub, passing
 * 2 as the other classes here do.
 */
package com.teltario.ephoto.cloud.SNS.picasa;

import android.content.Context;

import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.cloud.WebServiceStub;

public class PicasaLogFunction extends LogFunction{
	
	public static boolean isLogined(String email, Context context) {
		return WebServiceStub.isLogined(2, email, context);
	}
	
	public static String[] getUserName(Context context) {
		return WebServiceStub.getUserName(2, context);
	}
}
