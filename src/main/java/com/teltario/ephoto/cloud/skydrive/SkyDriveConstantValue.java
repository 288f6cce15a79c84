/*
 * Holds the shared constants for this cloud source: the provider authority with the photos and
 * albums URIs built under it, preference and account-type keys, and the login component.
 * SkyDriveAlbumSet queries and watches PHOTOS_URI and ALBUMS_URI.
 */
package com.teltario.ephoto.cloud.skydrive;

import android.net.Uri;

public class SkyDriveConstantValue {
    public static final String PREF_ACCOUNT = "pref.skydrive.account";
    public static final String AUTHORITY = "com.teltario.ephoto.skydrive.contentprovider";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri PHOTOS_URI = Uri.withAppendedPath(BASE_URI, "photos");
    public static final Uri ALBUMS_URI = Uri.withAppendedPath(BASE_URI, "albums");

    public static final String SKYDRIVE_SERVICE_ACCOUNT_TYPE =
            "com.microsoft.account.skydrive";
    public static final String IS_LOGIN = "isLogin";
    /**
     * Package and activity class that SkyDriveLogFunction launches by explicit component name to
     * log in.
     */
    public static final String loginPackage = "com.teltario.gallerynet";
    public static final String loginAction =
            "com.teltario.gallerynet.cloud.skydrive.SkyDriveLoginActivity";
}
