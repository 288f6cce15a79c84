package com.teltario.ephoto.data;

import android.database.Cursor;

import com.teltario.ephoto.util.EPhotoUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * A photo or video of the media store, filled from a MediaStore row. The public fields are read by
 * the pages (file path, bucket) and the burst and GIF pages keep their selection in isSelected.
 */
public abstract class LocalMediaItem extends MediaItem {
    @SuppressWarnings("unused")
    private static final String TAG = "LocalMediaItem";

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

    public LocalMediaItem(Path path, long version) {
        super(path, version);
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

    protected abstract boolean updateFromCursor(Cursor cursor);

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
    public int isInBurstFolder() {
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
