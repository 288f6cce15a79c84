/*
 * Holds the content-provider authority, the photos and albums URIs that the album classes query,
 * and package and activity name strings.
 */
package com.teltario.ephoto.cloud.dropbox;

import android.net.Uri;

public class DropBoxConstantValue {

    public static final String AUTHORITY = "com.teltario.ephoto.dropbox"
            + ".contentprovider";
    public static final Uri BASE_URI =
            Uri.parse("content://" + AUTHORITY);
    public static final Uri PHOTOS_URI =
            Uri.withAppendedPath(BASE_URI, "photos");
    public static final Uri ALBUMS_URI =
            Uri.withAppendedPath(BASE_URI, "albums");

    public static final String GOOGLE_PLAY_APP_NAME = "com.android.vending";
    public static final String DROPBOX_APP_NAME = "com.dropbox.android";

    public static final String loginPackage = "com.teltario.gallerynet";
    public static final String loginAction =
            "com.teltario.gallerynet.cloud.dropbox.DropBoxLoginActivity";
}
