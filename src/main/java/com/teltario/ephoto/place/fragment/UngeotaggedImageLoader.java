/*
 * Queries external MediaStore images whose latitude or longitude is null, returning id, title,
 * MIME type and both coordinates. The column lookup helpers find positions in the shared
 * PROJECTION, so callers such as the adapter read cursor columns by index. Content changes
 * reported to the loader are ignored.
 */
package com.teltario.ephoto.place.fragment;

import android.content.Context;
import android.content.CursorLoader;
import android.provider.MediaStore;
import android.util.Log;

public class UngeotaggedImageLoader extends CursorLoader {
    private static final String TAG = "UngeotaggedImageLoader";

    protected static final String[] PROJECTION = new String[] {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
    };
    /**
     * A row matches when either coordinate is missing, so an image with only one of the two still
     * appears.
     */
    private static final String SELECTION =
            MediaStore.Images.Media.LATITUDE + " IS NULL OR "
            + MediaStore.Images.Media.LONGITUDE + " IS NULL";

    /**
     * With the current PROJECTION the lookups return 0 for _ID, 1 for TITLE, 3 for LATITUDE and 4
     * for LONGITUDE, and -1 only if the column is removed from PROJECTION.
     */
    protected static int getColumnNumberOfId() {
        for (int i = 0; i < PROJECTION.length; ++i) {
            if (PROJECTION[i].equals(MediaStore.Images.Media._ID)) {
                return i;
            }
        }
        return -1;
    }

    protected static int getColumnNumberOfTitle() {
        for (int i = 0; i < PROJECTION.length; ++i) {
            if (PROJECTION[i].equals(MediaStore.Images.Media.TITLE)) {
                return i;
            }
        }
        return -1;
    }

    protected static int getColumnNumberOfLatitude() {
        for (int i = 0; i < PROJECTION.length; ++i) {
            if (PROJECTION[i].equals(MediaStore.Images.Media.LATITUDE)) {
                return i;
            }
        }
        return -1;
    }

    protected static int getColumnNumberOfLongitude() {
        for (int i = 0; i < PROJECTION.length; ++i) {
            if (PROJECTION[i].equals(MediaStore.Images.Media.LONGITUDE)) {
                return i;
            }
        }
        return -1;
    }

    public UngeotaggedImageLoader(Context context) {
        super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, SELECTION, null, null);
        if (PlaceFragment.DEBUG) {
            Log.d(TAG, TAG + " "
                    + MediaStore.Images.Media.EXTERNAL_CONTENT_URI + ", "
                    + PROJECTION.toString() + ", "
                    + SELECTION);
        }
    }

    /**
     * The empty body replaces the default, which would start a reload, so changes to the media
     * table do not refresh this loader's cursor.
     */
    @Override
    public void onContentChanged() {
    }
}
