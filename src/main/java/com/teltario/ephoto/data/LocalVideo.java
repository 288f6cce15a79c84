/*
 * A media store video, built either from a cursor row or by loading its row by id. Besides the
 * columns shared with LocalMediaItem, it keeps the duration in seconds. A thumbnail is a frame
 * that ThumbnailUtils extracts from the file path, passed through the image cache request. Large
 * image requests are refused.
 */
package com.teltario.ephoto.data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.util.ThreadPool.Job;
import com.teltario.ephoto.util.ThreadPool.JobContext;

/** A video of the media store, at "/local/video/item/<id>". */
public class LocalVideo extends LocalMediaItem {
    static final Path ITEM_PATH = Path.fromString("/local/video/item");

    /**
     * The shared projection with the duration column added, which updateOwnColumn receives.
     */
    public static final String[] PROJECTION = projection(VideoColumns.DURATION);

    /** Duration in seconds. */
    public int durationInSec;

    public LocalVideo(Path path, EPhotoApp application, Cursor cursor) {
        super(path, application, Video.Media.EXTERNAL_CONTENT_URI);
        updateFromCursor(cursor);
    }

    public LocalVideo(Path path, EPhotoApp application, int id) {
        super(path, application, Video.Media.EXTERNAL_CONTENT_URI);
        loadFromStore(path, id, PROJECTION);
    }

    @Override
    protected void updateOwnColumn(UpdateHelper uh, int value) {
        // The store gives milliseconds; integer division truncates, e.g. 90500 ms becomes 90 s.
        durationInSec = uh.update(durationInSec, value / 1000);
    }

    @Override
    public Job<Bitmap> requestImage(int type) {
        // The file path is captured now, so the job decodes whatever path the item held when the
        // request was made.
        return new LocalVideoRequest(mApplication, getPath(), type, filePath);
    }

    /** A frame of the video as its thumbnail, through the image cache. */
    public static class LocalVideoRequest extends ImageCacheRequest {
        private String mLocalFilePath;

        public LocalVideoRequest(EPhotoApp application, Path path, int type,
                String localFilePath) {
            super(application, path, type, MediaItem.getTargetSize(type));
            mLocalFilePath = localFilePath;
        }

        @Override
        public Bitmap onDecodeOriginal(JobContext jc, int type) {
            // Extracts a MINI_KIND frame from the file; the result is null when no frame can be
            // extracted.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mLocalFilePath,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            // A cancelled job discards the frame and returns null.
            if (bitmap == null || jc.isCancelled()) return null;
            return bitmap;
        }
    }

    @Override
    public Job<BitmapRegionDecoder> requestLargeImage() {
        // The supported operations exclude SUPPORT_FULL_IMAGE, so callers that check them do not
        // reach this.
        throw new UnsupportedOperationException("Cannot regquest a large image"
                + " to a local video!");
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORT_DELETE | SUPPORT_SHARE | SUPPORT_PLAY | SUPPORT_INFO;
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_VIDEO;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        int s = durationInSec;
        // A duration of 0 seconds (unknown, or under one second) adds no duration detail.
        if (s > 0) {
            details.addDetail(MediaDetails.INDEX_DURATION, s);
        }
        return details;
    }
}
