/*
 * Shared constants: the content-provider authority and the photo and album URIs, the package name
 * and download address that AsusLogFunction checks, the login broadcast action and result extra
 * that WebServiceStub.SyncDoneReceiver reads, and the package and class that AsusLogFunction
 * starts to log in.
 */
package com.teltario.ephoto.cloud.asus;

import android.net.Uri;

public class AsusConstantValue {
    public static final String AUTHORITY = "com.teltario.ephoto.asus.contentprovider";
    public static final Uri BASE_URI=Uri.parse("content://"+ AUTHORITY);
    public static final Uri PHOTOS_URI=Uri.withAppendedPath(BASE_URI, "photos");
    public static final Uri ALBUMS_URI=Uri.withAppendedPath(BASE_URI, "albums");
    public final static String PACKAGE_NAME = "com.ecareme.asuswebstorage";
    public static final String DOWNLOAD_APK_URL = "https://dl.asuswebstorage.com/asuswebstorage/client_update/asp/awsapk/";
    public static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";

    public static final String ASUS_LOGIN_ACTION = "com.teltario.ephoto.cloud.asus.AsusLoginDialog.login";
    public static final String ASUS_LOGIN_RESULT = "login.result";

    public static final String loginPackage = "com.teltario.gallerynet";
    public static final String loginAction = "com.teltario.gallerynet.cloud.asus.login.AsusLoginActivity";
}
