/*
 * Central constants for the cloud photo provider: content URIs for its photo and album tables,
 * intent action and package names for login and sharing, a login-complete broadcast name, and
 * result codes for the log view.
 */
package com.teltario.ephoto.cloud.facebook;

import android.net.Uri;

public class FacebookConstantValue {
	public static final Uri BASE_URI = Uri.parse("content://com.teltario.ephoto.facebook.contentprovider");
	/**
	 * Both table URIs are built on BASE_URI, whose authority equals AUTHORITY.
	 */
	public static final Uri PHOTOS_URI = Uri.withAppendedPath(BASE_URI, "photos");
	public static final Uri ALBUMS_URI = Uri.withAppendedPath(BASE_URI, "albums");

	public static final String AUTHORITY = "com.teltario.ephoto.facebook.contentprovider";
	
	public static final String loginAction = "com.teltario.gallerynet.cloud.facebook.FacebookLoginActivity";
	public static final String loginPackage = "com.teltario.gallerynet";
	public static final String shareAction = "com.teltario.gallerynet.cloud.facebook.FacebookForAsusStudio";
	public static final String sharePackage = "com.teltario.gallerynet";
	public static final String FACEBOOK_LOGIN_DONE = "com.teltario.ephoto.facebookforasusstudio.login.complete";

    // log view constant value
    public static final String LOG_REQUEST = "logrequest";
    /**
     * Distinct codes for the outcome of a log request.
     */
    public static final int REQUEST_COMPLETE = 0;
    public static final int REQUEST_ERROR = 1;
}
