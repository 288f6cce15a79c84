/* The Omlet contacts: an identity's album data (its name and how many pictures it posted). */
package com.teltario.ephoto.omlet;

import android.database.Cursor;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.common.Utils;

/**
 * Builds the album entry for one Omlet identity from two provider queries. The identity row gives
 * the id and title. The identity's picture, GIF and video objects then give the count and the id
 * of the newest one. Each cursor is closed even if reading it throws.
 */
public class OmletContactsAlbumSet {
    /** Null when the provider has no identity with this id. */
    public static OmletAlbumSet.OmletAlbumEntry getAlbumData(EPhotoApp application, long contactId) {
        OmletAlbumSet.OmletAlbumEntry entry = null;
        Cursor cursor = application.getContentResolver().query(OmletAPI.IDENTITY_URI,
                new String[] {"Id", "Name"}, "Id = ?", new String[] {String.valueOf(contactId)}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                entry = new OmletAlbumSet.OmletAlbumEntry();
                entry.id = cursor.getLong(0);
                entry.title = cursor.getString(1);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        // An unknown identity stops here, before the objects are queried.
        if (entry == null) return null;
        Cursor objects = application.getContentResolver().query(OmletAPI.OBJECT_URI, new String[] {"Id"},
                "senderId = ? AND ( type = 'picture' OR type = 'animated_gif' OR type = 'video' )",
                new String[] {String.valueOf(contactId)}, "serverTimestamp DESC");
        try {
            // Rows are sorted newest first by server time, so row 0 is the latest object. With no
            // matching rows, numPhotos and firstPictureId are left unset.
            if (objects != null && objects.moveToFirst()) {
                entry.numPhotos = objects.getCount();
                entry.firstPictureId = objects.getInt(0);
            }
        } finally {
            Utils.closeSilently(objects);
        }
        return entry;
    }
}
