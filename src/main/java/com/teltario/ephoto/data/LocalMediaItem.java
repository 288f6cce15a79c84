package com.teltario.ephoto.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * A photo or video of the media store, filled from a MediaStore row. The public fields are read by
 * the pages (file path, bucket) and the burst and GIF pages keep their selection in isSelected.
 */
public abstract class LocalMediaItem extends MediaItem {
    // Must preserve order between these indices and the order of the terms in the
    // projection() array; column 9 is the subclass's own (orientation, duration).
    private static final int INDEX_ID = 0;
    private static final int INDEX_CAPTION = 1;
    private static final int INDEX_MIME_TYPE = 2;
    private static final int INDEX_LATITUDE = 3;
    private static final int INDEX_LONGITUDE = 4;
    private static final int INDEX_DATE_TAKEN = 5;
    private static final int INDEX_DATE_ADDED = 6;
    private static final int INDEX_DATE_MODIFIED = 7;
    private static final int INDEX_DATA = 8;
    private static final int INDEX_OWN = 9;
    private static final int INDEX_BUCKET_ID = 10;
    private static final int INDEX_SIZE = 11;
    private static final int INDEX_WIDTH = 12;
    private static final int INDEX_HEIGHT = 13;

    // database fields
    public int id;
    public String caption;
    public String mimeType;
    public long fileSize;
    public double latitude = INVALID_LATLNG;
    public double longitude = INVALID_LATLNG;
    public long dateTakenInMs;
    public long dateAddedInSec;
    public long dateModifiedInSec;
    public String filePath;
    public int bucketId;
    public int width;
    public int height;

    /** Selection state kept on the item by the burst and GIF pages. */
    public boolean isSelected;

    protected final EPhotoApp mApplication;
    /** The store's table of the item's kind (images, video). */
    private final Uri mBaseUri;

    protected LocalMediaItem(Path path, EPhotoApp application, Uri baseUri) {
        super(path, nextVersionNumber());
        mApplication = application;
        mBaseUri = baseUri;
    }

    /** A PROJECTION of the store's columns (the video ones bear the same names), ownColumn 9th. */
    protected static String[] projection(String ownColumn) {
        return new String[] {
                ImageColumns._ID,           // 0
                ImageColumns.TITLE,         // 1
                ImageColumns.MIME_TYPE,     // 2
                ImageColumns.LATITUDE,      // 3
                ImageColumns.LONGITUDE,     // 4
                ImageColumns.DATE_TAKEN,    // 5
                ImageColumns.DATE_ADDED,    // 6
                ImageColumns.DATE_MODIFIED, // 7
                ImageColumns.DATA,          // 8
                ownColumn,                  // 9
                ImageColumns.BUCKET_ID,     // 10
                ImageColumns.SIZE,          // 11
                ImageColumns.WIDTH,         // 12
                ImageColumns.HEIGHT         // 13
        };
    }

    /** Fills the fields from the store's row of id; throws when there is none. */
    protected void loadFromStore(Path path, int id, String[] projection) {
        Cursor cursor = mApplication.getContentResolver().query(mBaseUri, projection, "_id=?",
                new String[] {String.valueOf(id)}, null);
        if (cursor == null) {
            throw new RuntimeException("cannot get cursor for: " + path);
        }
        try {
            if (cursor.moveToNext()) {
                updateFromCursor(cursor);
            } else {
                throw new RuntimeException("cannot find data for: " + path);
            }
        } finally {
            cursor.close();
        }
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public long getDateInMs() {
        return dateTakenInMs;
    }

    @Override
    public String getName() {
        return caption;
    }

    @Override
    public void getLatLong(double[] latLong) {
        latLong[0] = latitude;
        latLong[1] = longitude;
    }

    /** Sets the subclass's own field from the int of column 9, through uh. */
    protected abstract void updateOwnColumn(UpdateHelper uh, int value);

    /** Sets the fields from a row of the PROJECTION; tells whether any changed. */
    protected boolean updateFromCursor(Cursor cursor) {
        UpdateHelper uh = new UpdateHelper();
        id = uh.update(id, cursor.getInt(INDEX_ID));
        caption = uh.update(caption, cursor.getString(INDEX_CAPTION));
        mimeType = uh.update(mimeType, cursor.getString(INDEX_MIME_TYPE));
        latitude = uh.update(latitude, cursor.getDouble(INDEX_LATITUDE));
        longitude = uh.update(longitude, cursor.getDouble(INDEX_LONGITUDE));
        dateTakenInMs = uh.update(dateTakenInMs, cursor.getLong(INDEX_DATE_TAKEN));
        dateAddedInSec = uh.update(dateAddedInSec, cursor.getLong(INDEX_DATE_ADDED));
        dateModifiedInSec = uh.update(dateModifiedInSec, cursor.getLong(INDEX_DATE_MODIFIED));
        filePath = uh.update(filePath, cursor.getString(INDEX_DATA));
        updateOwnColumn(uh, cursor.getInt(INDEX_OWN));
        bucketId = uh.update(bucketId, cursor.getInt(INDEX_BUCKET_ID));
        fileSize = uh.update(fileSize, cursor.getLong(INDEX_SIZE));
        width = uh.update(width, cursor.getInt(INDEX_WIDTH));
        height = uh.update(height, cursor.getInt(INDEX_HEIGHT));
        return uh.isUpdated();
    }

    public int getBucketId() {
        return bucketId;
    }

    /** Refreshes the fields from a row of the item's PROJECTION; a change bumps the version. */
    public void updateContent(Cursor cursor) {
        if (updateFromCursor(cursor)) {
            mDataVersion = nextVersionNumber();
        }
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        details.addDetail(MediaDetails.INDEX_PATH, filePath);
        details.addDetail(MediaDetails.INDEX_TITLE, caption);
        DateFormat formater = DateFormat.getDateTimeInstance();
        details.addDetail(MediaDetails.INDEX_DATETIME,
                formater.format(new Date(dateModifiedInSec * 1000)));
        details.addDetail(MediaDetails.INDEX_WIDTH, width);
        details.addDetail(MediaDetails.INDEX_HEIGHT, height);

        if (latitude != INVALID_LATLNG || longitude != INVALID_LATLNG) {
            details.addDetail(MediaDetails.INDEX_LOCATION, new double[] {latitude, longitude});
        }
        if (fileSize > 0) details.addDetail(MediaDetails.INDEX_SIZE, fileSize);
        return details;
    }

    /** Removes the row from the media store and the file from its folder. */
    @Override
    public void delete() {
        mApplication.getContentResolver().delete(mBaseUri, "_id=?",
                new String[] {String.valueOf(id)});
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists() && !file.delete()) {
                Log.w(getClass().getSimpleName(), "cannot delete file " + filePath);
            }
        }
    }

    @Override
    public Uri getContentUri() {
        return mBaseUri.buildUpon().appendPath(String.valueOf(id)).build();
    }

    @Override
    public Uri getPlayUri() {
        return getContentUri();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public long getSize() {
        return fileSize;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    /**
     * Burst shots live in their own folder "P_..." under DCIM/Camera: such an item returns that
     * folder's bucket id, any other item -1.
     */
    @Override
    public int getBurstBucketId() {
        if (filePath == null) return -1;
        int slash = filePath.lastIndexOf('/');
        if (slash <= 0) return -1;
        String dir = filePath.substring(0, slash);
        String folder = dir.substring(dir.lastIndexOf('/') + 1);
        if (folder.startsWith("P_") && dir.contains("/DCIM/Camera/")) {
            return EPhotoUtils.getBucketId(dir);
        }
        return -1;
    }

    /** A small helper for updateFromCursor: tells whether a field changed. */
    protected static class UpdateHelper {
        private boolean mUpdated;

        public int update(int original, int update) {
            if (original != update) {
                mUpdated = true;
                original = update;
            }
            return original;
        }

        public long update(long original, long update) {
            if (original != update) {
                mUpdated = true;
                original = update;
            }
            return original;
        }

        public double update(double original, double update) {
            if (original != update) {
                mUpdated = true;
                original = update;
            }
            return original;
        }

        public <T> T update(T original, T update) {
            if (original == null ? update != null : !original.equals(update)) {
                mUpdated = true;
                original = update;
            }
            return original;
        }

        public boolean isUpdated() {
            return mUpdated;
        }
    }
}
