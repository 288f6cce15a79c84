/*
 * Represents one media-store photo and its operations. Fields come from a store row through the
 * shared projection, with the orientation in the subclass column. requestImage and
 * requestLargeImage hand the file path to jobs that either decode a thumbnail through the image
 * cache or open a region decoder. rotate() writes a new angle to the EXIF data of a JPEG and to
 * the store row. The supported operations depend on the MIME type and the location.
 */
package com.teltario.ephoto.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.media.ExifInterface;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.util.ThreadPool.Job;
import com.teltario.ephoto.util.ThreadPool.JobContext;

import java.io.File;
import java.io.IOException;

/** A photo of the media store, at "/local/image/item/<id>". */
public class LocalImage extends LocalMediaItem {
    private static final String TAG = "LocalImage";

    static final Path ITEM_PATH = Path.fromString("/local/image/item");

    /**
     * Column 9 of this projection is the orientation, which updateOwnColumn stores in rotation.
     */
    public static final String[] PROJECTION = projection(ImageColumns.ORIENTATION);

    public int rotation;

    public LocalImage(Path path, EPhotoApp application, Cursor cursor) {
        super(path, application, Images.Media.EXTERNAL_CONTENT_URI);
        updateFromCursor(cursor);
    }

    /**
     * Queries the store for the row of id; a missing row or a failed query throws.
     */
    public LocalImage(Path path, EPhotoApp application, int id) {
        super(path, application, Images.Media.EXTERNAL_CONTENT_URI);
        loadFromStore(path, id, PROJECTION);
    }

    @Override
    protected void updateOwnColumn(UpdateHelper uh, int value) {
        rotation = uh.update(rotation, value);
    }

    @Override
    public Job<Bitmap> requestImage(int type) {
        // The file path is read now, so the job keeps the path the item had when it was requested.
        return new LocalImageRequest(mApplication, mPath, type, filePath);
    }

    /** A thumbnail of the file, through the image cache. */
    public static class LocalImageRequest extends ImageCacheRequest {
        private String mLocalFilePath;

        public LocalImageRequest(EPhotoApp application, Path path, int type,
                String localFilePath) {
            super(application, path, type, MediaItem.getTargetSize(type));
            mLocalFilePath = localFilePath;
        }

        @Override
        public Bitmap onDecodeOriginal(JobContext jc, final int type) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            int targetSize = MediaItem.getTargetSize(type);
            return DecodeUtils.decodeThumbnail(jc, mLocalFilePath, options, targetSize, type);
        }
    }

    @Override
    public Job<BitmapRegionDecoder> requestLargeImage() {
        return new LocalLargeImageRequest(filePath);
    }

    /** A region decoder over the whole file. */
    public static class LocalLargeImageRequest implements Job<BitmapRegionDecoder> {
        String mLocalFilePath;

        public LocalLargeImageRequest(String localFilePath) {
            mLocalFilePath = localFilePath;
        }

        @Override
        public BitmapRegionDecoder run(JobContext jc) {
            return DecodeUtils.createBitmapRegionDecoder(jc, mLocalFilePath, false);
        }
    }

    @Override
    public int getSupportedOperations() {
        int operation = SUPPORT_DELETE | SUPPORT_SHARE | SUPPORT_CROP
                | SUPPORT_SETAS | SUPPORT_EDIT | SUPPORT_INFO;
        // Full-image viewing needs a MIME type the region decoder supports, and rotation needs a
        // JPEG, matched ignoring case.
        if (BitmapUtils.isSupportedByRegionDecoder(mimeType)) {
            operation |= SUPPORT_FULL_IMAGE;
        }
        if (MIME_TYPE_JPEG.equalsIgnoreCase(mimeType)) {
            operation |= SUPPORT_ROTATE;
        }
        // Either coordinate differing from INVALID_LATLNG is enough for the map.
        if (latitude != INVALID_LATLNG || longitude != INVALID_LATLNG) {
            operation |= SUPPORT_SHOW_ON_MAP;
        }
        return operation;
    }

    /** Turns the photo by degrees: the EXIF orientation of a JPEG and the store's orientation. */
    @Override
    public void rotate(int degrees) {
        ContentValues values = new ContentValues();
        // Normalizes to 0..359: from 90, turning by -180 gives -90 % 360 = -90, then 270.
        int rotation = (this.rotation + degrees) % 360;
        if (rotation < 0) rotation += 360;

        if (MIME_TYPE_JPEG.equalsIgnoreCase(mimeType)) {
            try {
                ExifInterface exif = new ExifInterface(filePath);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                        String.valueOf(getExifOrientation(rotation)));
                exif.saveAttributes();
                // Saving the attributes rewrites the file, so its size is read again and stored
                // along with the orientation.
                fileSize = new File(filePath).length();
                values.put(Images.Media.SIZE, fileSize);
            } catch (IOException e) {
                // On an EXIF failure, the store's orientation is still updated below.
                Log.w(TAG, "cannot set exif data: " + filePath);
            }
        }

        values.put(Images.Media.ORIENTATION, rotation);
        // Updates only the store row matched by _id; this object's rotation field is left as it
        // was.
        mApplication.getContentResolver().update(Images.Media.EXTERNAL_CONTENT_URI, values,
                "_id=?", new String[] {String.valueOf(id)});
    }

    private static int getExifOrientation(int orientation) {
        switch (orientation) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            // Angles other than 90, 180 and 270 map to normal.
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_IMAGE;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        details.addDetail(MediaDetails.INDEX_ORIENTATION, Integer.valueOf(rotation));
        if (MIME_TYPE_JPEG.equals(mimeType)) {
            // ExifInterface returns incorrect values for photos in other format.
            MediaDetails.extractExifInfo(details, filePath);
        }
        return details;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    /**
     * For a burst shot, the path of the burst folder's first frame by name; null for other
     * photos.
     */
    public Path getBurstFirstPath() {
        // Photos that are not part of a burst answer null without a query.
        if (getBurstBucketId() == -1) return null;
        // Lists the ids of the item's bucket sorted by display name and takes the first; an empty
        // result gives null.
        Cursor cursor = mApplication.getContentResolver().query(
                Images.Media.EXTERNAL_CONTENT_URI, new String[] {ImageColumns._ID},
                ImageColumns.BUCKET_ID + " = ?", new String[] {String.valueOf(bucketId)},
                ImageColumns.DISPLAY_NAME);
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? ITEM_PATH.getChild(cursor.getInt(0)) : null;
        } finally {
            cursor.close();
        }
    }
}
