// The cloud-storage service's provider: its folder and file tables and their columns.
package com.teltario.ephoto.cloud.CFS;

import android.database.Cursor;
import android.net.Uri;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.common.Utils;
import com.teltario.service.cloudstorage.dataprovider.DataProviderConstants;

/**
 * Holds constants and one count query; the folder and file URIs come from the service's provider
 * constants.
 */
public class CFSScheme {
    public static final Uri FOLDER_URI = DataProviderConstants.ContentUri.FOLDER_LIST;
    public static final Uri FILE_URI = DataProviderConstants.ContentUri.FILE_LIST;

    /** Values of the file table's mimetype column. */
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;

    /**
     * Must keep "_id" and "name", which CFSAlbumSet.setCursorIndex looks up by name.
     */
    public static final String[] ALBUM_PROJECTION = {
            "_id", "name", "createtime", "lastmodifytime", "cloud_type"
    };

    public static final String[] FILE_PROJECTION = {
            "_id", "folder_id", "name", "mimetype", "createtime", "lastmodifytime", "size",
            "width", "height", "latitude", "longitude", "thumbnail_path", "file_path", "url",
            "account"
    };

    /** Sets entry.numPhotos to the number of images and videos in the folder. */
    public static void loadFilesCount(EPhotoApp application, AlbumEntry entry) {
        Cursor cursor = null;
        try {
            cursor = application.getContentResolver().query(FILE_URI, new String[] {
                    "_id"
            }, "folder_id=? AND mimetype IN (?,?)", new String[] {
                    String.valueOf(entry.id), String.valueOf(IMAGE), String.valueOf(VIDEO)
            }, null);
            // Only ids are fetched and counted: a folder with three images, two videos and one
            // file of another mimetype gets 5, and a null cursor gives 0.
            entry.numPhotos = cursor == null ? 0 : cursor.getCount();
        } finally {
            Utils.closeSilently(cursor);
        }
    }
}
