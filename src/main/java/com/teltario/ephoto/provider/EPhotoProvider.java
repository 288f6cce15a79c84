package com.teltario.ephoto.provider;

import android.net.Uri;

/**
 * Base of the content URIs the gallery gives its own media items (cloud, friends); the item path
 * without its leading "/" is appended to it.
 */
public class EPhotoProvider {
    public static final Uri BASE_URI = Uri.parse("content://com.teltario.ephoto.provider");
}
