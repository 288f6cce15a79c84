/*
 * Holds the Picasa content provider authority, the photos and albums content URIs derived from it,
 * and the account type used to find Google accounts.
 */
package com.teltario.ephoto.cloud.picasa;

import android.net.Uri;

public class PicasaConstantValue {
    public static final String AUTHORITY = "com.teltario.ephoto.cloud.picasa.contentprovider";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri PHOTOS_URI = BASE_URI.withAppendedPath(BASE_URI, "photos");
    public static final Uri ALBUMS_URI = BASE_URI.withAppendedPath(BASE_URI, "albums");
    public static final String ACCOUNT_TYPE = "com.google";
}
