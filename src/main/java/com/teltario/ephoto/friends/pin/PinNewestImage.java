/*
 * Wraps a PinFriendsPhotoEntry as a CloudImage, so the name, date, location, size, MIME type and
 * details all come straight from the entry's fields. Image requests return jobs that the caller
 * runs with a JobContext. A thumbnail is cut from the entry's cached file, cropped square around a
 * detected face. For large images, play URIs and EXIF details, whether cachePathname is set
 * decides between the local file and the remote content URL. A static helper decodes a user's head
 * image from a file path stored in the social network provider.
 */
package com.teltario.ephoto.friends.pin;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CloudImage;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.DecodeUtils;
import com.teltario.ephoto.data.DownloadCache;
import com.teltario.ephoto.data.DownloadUtils;
import com.teltario.ephoto.data.LocalImage;
import com.teltario.ephoto.data.MediaDateTime;
import com.teltario.ephoto.data.MediaDetails;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.provider.EPhotoProvider;
import com.teltario.ephoto.util.DebugLog;
import com.teltario.ephoto.util.ThreadPool.Job;
import com.teltario.ephoto.util.ThreadPool.JobContext;
import com.teltario.provider.SocialNetworkContract;

import java.io.File;
import java.net.URL;

public class PinNewestImage extends CloudImage {
    private static final String TAG = "FriendsImage";
    public static final File DOWNLOAD_DIR = new File(Environment.getExternalStorageDirectory(),"download");
    public static final Path ITEM_PATH = Path.fromString("/pinfriends/facebook");
    private final EPhotoApp mApplication;
    /**
     * Entry that backs every getter; the inner job classes read it from this instance when they
     * run, so its cachePathname at run time decides what they decode.
     */
    private PinFriendsPhotoEntry mData;
    private boolean mIsVideo;
    
    /**
     * Thumbnail job: returns null when the cached file is missing, otherwise decodes the whole
     * file, shrinks it so its smaller side matches CloudImage.getTargetSize(2), and crops a square
     * placed at the point FaceUtils.detectFace reports; detection runs on the resized bitmap, so
     * the face point is in the same coordinates the crop uses.
     */
    private class PinImageRequest implements Job<Bitmap>{
        @Override
        public Bitmap run(JobContext jc) {
            Bitmap b = null;
            File f = new File(mData.cachePathname);
            if(f.exists()){
                b = BitmapFactory.decodeFile(mData.cachePathname);
                b = BitmapUtils.resizeDownBySmallSideLength(b, CloudImage.getTargetSize(2), true);
                Point face = FaceUtils.detectFace(b);
                b = BitmapUtils.cropBySquareWithPosition(b,true,face);
            }
            return b;
        }
    }
    
    /**
     * Network job for the full-size image: it first fetches the bytes with
     * DownloadUtils.requestDownload and, only if data comes back, asks the application's download
     * cache for an entry for the same URL, then builds a region decoder over the cached file;
     * either step returning null is logged and the job yields null.
     */
    private class FriendsLargeImageRequest implements Job<BitmapRegionDecoder> {
        private final URL mUrl;
        FriendsLargeImageRequest(URL url) {
            mUrl = url;
        }

        @Override
        public BitmapRegionDecoder run(JobContext jc) {
            // Load facebook original frame from cache if available.
            BitmapRegionDecoder decoder = null;
            byte[] data = DownloadUtils.requestDownload(jc, mUrl);
            if (data == null) {
                Log.w(TAG, "download failed");
                DebugLog.w(TAG, "Url=" + mUrl);
            } else {
                DownloadCache.Entry entry = mApplication.getDownloadCache().download(jc, mUrl);
                if (entry == null) {
                    Log.w(TAG, "download failed");
                    DebugLog.w(TAG, "Url=" + mUrl);
                }
                else {
                    decoder =  DecodeUtils.createBitmapRegionDecoder(jc, entry.cacheFile.getAbsolutePath(), true);
                }
            }
            return decoder;
        }
    }
    
    // Decodes the locally cached original head image of the given user, or returns null.
    public static Bitmap getOriginalHeadBitmap(ContentResolver cr, long userId) {
        String path = null;
        Cursor c = null;
        Bitmap bitmap = null;
        try {
            // Reads the single column usd_data1 of the first row whose user_id matches; any
            // further rows are ignored.
            c = cr.query(SocialNetworkContract.Users.DETAIL_CONTENT_URI, new String[] {
                    "usd_data1"
                }, "user_id=?", new String[] {
                String.valueOf(userId)
            }, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // Found pin head original frame
                    path = c.getString(0);
                    // A null column value makes new File throw, which the catch turns into a null
                    // result; a path whose file no longer exists also gives null.
                    File file = new File(path);
                    if (file.exists()) {
                        bitmap = BitmapFactory.decodeFile(path);
                    }
                }
            }
        } catch (final Exception e) {
            // Any failure yields the bitmap decoded so far.
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bitmap;
    }

    public PinNewestImage(Path path, EPhotoApp application, PinFriendsPhotoEntry data) {
        super(path, nextVersionNumber());
        mApplication = application;
        mData = data;
    }

    @Override
    public String getName() {
        return mData.title;
    }

    @Override
    public Job<Bitmap> requestImage(int type) {
        Job<Bitmap> r = null;
        try {
            r = new PinImageRequest();
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
        return r;
    }

    @Override
    public Job<BitmapRegionDecoder> requestLargeImage() {
        Job<BitmapRegionDecoder> r = null;
        try {
            // A null cachePathname means there is no local copy, so the content URL is downloaded;
            // otherwise the local file is decoded directly. A malformed or null contentUrl makes
            // new URL throw, which is logged and yields a null job.
            r = mData.cachePathname == null ? new FriendsLargeImageRequest(new URL(mData.contentUrl)) :
                new LocalImage.LocalLargeImageRequest(mData.cachePathname);
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
        return r;
    }

    @Override
    public long getDateInMs() {
        return mData.dateTaken;
    }

    @Override
    public void getLatLong(double[] latLong) {
        latLong[0] = mData.latitude;
        latLong[1] = mData.longitude;
    }

    @Override
    public int getMediaType() {
        return mIsVideo ? 4 : 2;
    }

    @Override
    public int getSupportedOperations() {
        return 1024;
    }

    @Override
    public Uri getContentUri() {
        // Drops the first character, the leading '/' of a path such as "/pinfriends/facebook",
        // because appendEncodedPath inserts its own separator before the appended
        // "pinfriends/facebook".
        return EPhotoProvider.BASE_URI
                .buildUpon()
                .appendEncodedPath(
                        mPath.toString().substring(1))
                .build();
    }

    @Override
    public Uri getPlayUri() {
        // Same source choice as requestLargeImage: the cached file when one exists, else the
        // remote content URL.
        return mData.cachePathname != null ?
                Uri.fromFile(new File(mData.cachePathname)) :
                Uri.parse(mData.contentUrl);
    }

    @Override
    public long getAlbumId() {
        return mData.albumId;
    }
    
    @Override
    public PinFriendsPhotoEntry getPhotoEntry(){
        return mData;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        details.addDetail(MediaDetails.INDEX_TITLE, mData.title);
        details.addDetail(MediaDetails.INDEX_DATETIME, new MediaDateTime(mApplication, mData.dateTaken));
        details.addDetail(MediaDetails.INDEX_WIDTH, mData.width);
        details.addDetail(MediaDetails.INDEX_HEIGHT, mData.height);
        details.addDetail(MediaDetails.INDEX_SIZE, mData.size);
        // EXIF is read from the file only when a local copy exists; the entry's own EXIF fields
        // are added after it.
        if (mData.cachePathname != null) {
            MediaDetails.extractExifInfo(details, mData.cachePathname);
        }
        if (Utils.isValidLocation(mData.latitude, mData.longitude)) {
            details.addDetail(MediaDetails.INDEX_LOCATION, new double[]{mData.latitude, mData.longitude});
        }
        if (!Utils.isNullOrEmpty(mData.exifMake)) {
            details.addDetail(MediaDetails.INDEX_MAKE, mData.exifMake);
        }
        if (!Utils.isNullOrEmpty(mData.exifModel)) {
            details.addDetail(MediaDetails.INDEX_MODEL, mData.exifModel);
        }
        // Zero adds no flash detail; exactly 1 maps to FlashState(1) and any other nonzero value,
        // such as 16, to FlashState(0).
        if (mData.exifFlash != 0) {
            details.addDetail(MediaDetails.INDEX_FLASH, new MediaDetails.FlashState(mData.exifFlash == 1 ? 1 : 0));
        }
        // Numeric EXIF values are added only when positive, so a zero or negative reading leaves
        // that detail out.
        if (mData.exifFocalLength > 0) {
            details.addDetail(MediaDetails.INDEX_FOCAL_LENGTH, String.valueOf(mData.exifFocalLength));
            details.setUnit(MediaDetails.INDEX_FOCAL_LENGTH, R.string.unit_focal_length);
        }
        if (mData.exifFstop > 0) {
            details.addDetail(MediaDetails.INDEX_APERTURE, String.valueOf(mData.exifFstop));
        }
        if (mData.exifExposure > 0) {
            details.addDetail(MediaDetails.INDEX_EXPOSURE_TIME, String.valueOf(mData.exifExposure));
        }
        if (mData.exifIso > 0) {
            details.addDetail(MediaDetails.INDEX_ISO, String.valueOf(mData.exifIso));
        }
        return details;
    }

    @Override
    public String getMimeType() {
        return mData.contentType;
    }

    @Override
    public int getWidth(){
        return mData.width;
    }
    
    @Override
    public int getHeight(){
        return mData.height;
    }
}
