/*
 * Wraps one Picasa photo or video row as a media item and picks where its pixels come from.
 * Entries with no local cache path are looked up in the image cache service, and on a miss they
 * are downloaded, decoded, scaled and written back to that cache. Micro thumbnails of entries that
 * have a cache path, and fully cached entries, are decoded from the local file, and other entries
 * that have a cache path are decoded from that file at full size. Large-image requests use a
 * region decoder over the local file when it is fully cached, or over a file fetched through the
 * download cache. updateContent swaps the row and bumps the version only when the new row differs.
 */
package com.teltario.ephoto.cloud.picasasource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.os.Environment;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CloudImage;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.DecodeUtils;
import com.teltario.ephoto.data.DownloadCache;
import com.teltario.ephoto.data.DownloadUtils;
import com.teltario.ephoto.data.ImageCacheService;
import com.teltario.ephoto.data.LocalImage;
import com.teltario.ephoto.data.LocalVideo;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.data.MediaDetails;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.provider.EPhotoProvider;
import com.teltario.ephoto.util.ThreadPool;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PicasaImage extends CloudImage {

    private static final String TAG = "PicasaImage";

    private final EPhotoApp mApplication;
    private PhotoEntry mData;
    private boolean mIsVideo;
    private boolean mFaceDetect = true;

    public static final File DOWNLOAD_DIR = new File(
            Environment.getExternalStorageDirectory(), "download");

    public static final Path ITEM_PATH = Path.fromString("/picasa/item");

    public PicasaImage(Path path, EPhotoApp application, PhotoEntry item) {
        super(path, nextVersionNumber());
        mApplication = application;
        mData = item;
        // Decided once from the content type of the row given here; contentType must not be null.
        mIsVideo = mData.contentType.startsWith("video/");
    }

    /**
     * Returns null when the provider has no photo row with this id.
     */
    public static PicasaImage find(Path path, EPhotoApp application, long id) {
        PhotoEntry entry = PicasaAlbum.getPhotoEntry(application.getContentResolver(), id);
        if (entry == null)
            return null;
        return new PicasaImage(path, application, entry);
    }

    @Override
    public String getName() {
        return mData.title;
    }

    // Type 2 is the micro thumbnail; cache status 3 means fully cached.
    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // Checked in order: with no local path, the network or cache job is used, even when
        // cacheStatus is 3.
        if (mData.cachePathname == null) {
            return new PicasaImageRequest(getPath(), type);
        } else if (type == TYPE_MICROTHUMBNAIL
                || mData.cacheStatus == 3) {
            // The video decoder is used only for fully cached videos; a micro thumbnail of a video
            // that is not fully cached goes through the image decoder on the cache path.
            return mIsVideo && mData.cacheStatus == 3 ?
                    new LocalVideo.LocalVideoRequest(mApplication, mPath, type, mData.cachePathname) :
                        new LocalImage.LocalImageRequest(mApplication, mPath, type, mData.cachePathname);
        } else {
            return new DirectDecodeRequest();
        }
    }

    /**
     * Decodes the whole cached file in ARGB_8888 with no scaling, so the bitmap is as large as the
     * file's image.
     */
    private class DirectDecodeRequest implements ThreadPool.Job<Bitmap> {
        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return DecodeUtils.requestDecode(jc, mData.cachePathname, options);
        }
    }

    /**
     * Only type 2, the thumbnail URL, and type 1, the screennail URL, are handled; other types
     * raise AssertionError, and a malformed URL is rethrown unchecked.
     */
    private URL getPhotoUrl(int type) {
        URL url;
        try {
            switch (type) {
                case 2:
                    url = new URL(mData.thumbnailUrl);
                    break;
                case 1:
                    url = new URL(mData.screennailUrl);
                    break;
                default:
                    throw new AssertionError();
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        return url;
    }

    private class PicasaImageRequest implements ThreadPool.Job<Bitmap> {
        private final int mType;

        public PicasaImageRequest(Path path, int type) {
            mType = type;
        }

        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            Bitmap bitmap = null;
            ImageCacheService cacheService = mApplication.getImageCacheService();

            // Try to find the bitmap in the local cache
            ImageCacheService.ImageData data = cacheService.getImageData(mPath, mType);
            // Cancellation is checked after the cache lookup, so a cancelled job returns null even
            // if data was found.
            if (jc.isCancelled()) return null;

            if (data != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The image bytes start at mOffset; for a 1000-byte array with offset 16, the
                // decoder reads 984 bytes.
                bitmap = DecodeUtils.requestDecode(
                        jc, data.mData, data.mOffset, data.mData.length - data.mOffset, options);
                return bitmap;
            }

            // Download the image from network
            if (!jc.setMode(ThreadPool.MODE_NETWORK)) return null;

            URL url = getPhotoUrl(mType);
            byte[] imageBytes = DownloadUtils.requestDownload(jc, url);
            // Switches back to CPU mode before decoding; a cancellation here also drops the
            // downloaded bytes.
            if (!jc.setMode(ThreadPool.MODE_CPU)) return null;
            if (imageBytes == null) {
                Log.w(TAG, "download failed " + mPath);
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap tmpBitmap = DecodeUtils.requestDecode(jc, imageBytes, options);

            if (tmpBitmap == null || jc.isCancelled()) return null;

            // Micro thumbnails go through the scaling step with face detection; other types are
            // scaled down to getTargetSize for their type.
            if(mType == TYPE_MICROTHUMBNAIL ) {
                bitmap = BitmapUtils.resizeBitmapByScaleAndetectFaces(tmpBitmap, true);
            }else{
                bitmap = BitmapUtils.resizeDownBySideLength( tmpBitmap, getTargetSize(mType), true);
            }
            // save it
            imageBytes = BitmapUtils.compressBitmap(bitmap);
            cacheService.putImageData(mPath, mType, imageBytes);

            return bitmap;
        }
    }

    private class PicasaLargeImageRequest
            implements ThreadPool.Job<BitmapRegionDecoder> {
        private final URL mUrl;

        PicasaLargeImageRequest(URL url) {
            mUrl = url;
        }

        @Override
        public BitmapRegionDecoder run(ThreadPool.JobContext jc) {
            // This download only decides whether to go on; the decoder is built from the file that
            // DownloadCache returns for the same URL.
            byte[] image = DownloadUtils.requestDownload(jc, mUrl);
            BitmapRegionDecoder decoder = null;
            if (image == null) {
                Log.w(TAG, "download failed " + mUrl);
            } else {
                DownloadCache cache = mApplication.getDownloadCache();
                DownloadCache.Entry entry = cache.download(jc, mUrl);
                if (entry == null) {
                    Log.w(TAG, "download failed " + mUrl);
                } else {
                    decoder = DecodeUtils.requestCreateBitmapRegionDecoder(
                            jc, entry.cacheFile.getAbsolutePath(), true);
                    if (decoder != null) {
                        entry.associateWith(decoder);
                    }
                }
            }
            return decoder;
        }
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        ThreadPool.Job<BitmapRegionDecoder> job = null;
        try {
            // A fully cached local file is read directly; otherwise the content URL is used, and a
            // malformed URL or any other throwable is logged and gives a null job.
            if (mData.cachePathname != null && mData.cacheStatus == 3) {
                return new LocalImage.LocalLargeImageRequest(
                        mData.cachePathname);
            } else {
                return new PicasaLargeImageRequest(new URL(mData.contentUrl));
            }
        } catch (Throwable t) {
            Log.w(TAG, t);
            job = null;
        }
        return job;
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

    protected void updateContent(PhotoEntry entry) {
        // checkNotNull makes a null entry throw; an equal entry leaves the version unchanged, so
        // observers see no change.
        if (!mData.equals(Utils.checkNotNull(entry))) {
            mData = entry;
            mDataVersion = nextVersionNumber();
        }
    }

    @Override
    public int getMediaType() {
        return mIsVideo ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_IMAGE;
    }

    @Override
    public int getSupportedOperations() {
        // Starts from a fixed base set of flags, then adds one bit for a video or another for an
        // image.
        int supported = 0x428;

        if (mIsVideo) {
            supported |= 128;
        } else {
            supported |= 64;
        }

        String contentType = mData.contentType;
        // 0x40 is the image bit added above, so an image whose type the region decoder cannot
        // handle loses it again; for example 0x428 | 64 = 0x468, cleared back to 0x428, then 0x438
        // with a valid location, and no 0x200 for a GIF.
        if (!BitmapUtils.isSupportedByRegionDecoder(contentType)) {
            supported &= ~0x40;
        }

        if (Utils.isValidLocation(mData.latitude, mData.longitude)) {
            supported |= 0x10;
        }

        if (contentType.indexOf("image/gif") == -1) {
            supported |= 0x200;
        }
        return supported;
    }

    @Override
    public Uri getContentUri() {
        // Drops the first character of the path, its leading slash, so "/picasa/item/42" is
        // appended as "picasa/item/42".
        return EPhotoProvider.BASE_URI.buildUpon().appendEncodedPath(
                mPath.toString().substring(1)).build();
    }

    @Override
    public Uri getPlayUri() {
        // Plays the local file only when it is fully cached; otherwise it uses the remote content
        // URL.
        if (mData.cachePathname != null && mData.cacheStatus == 3) {
            return Uri.fromFile(new File(mData.cachePathname));
        } else {
            return Uri.parse(mData.contentUrl);
        }
    }

    public long getAlbumId() {
        return mData.albumId;
    }

    @Override
    public PhotoEntry getPhotoEntry() {
        return mData;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        details.addDetail(3, mData.title);
        // A new formatter is made for each call; it uses the device's default time zone.
        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        details.addDetail(4,
                formatter.format(new Date(mData.dateTaken)));

        details.addDetail(7, mData.width);
        details.addDetail(8, mData.height);
        details.addDetail(6, mData.size);

        if (mData.cachePathname != null && mData.cacheStatus == 3) {
            // EXIF is read from the file only when the local copy is complete; the row's own EXIF
            // fields are added after it.
            MediaDetails.extractExifInfo(details, mData.cachePathname);
        }

        if (Utils.isValidLocation(mData.latitude, mData.longitude)) {
            details.addDetail(5, new double[] {
                    mData.latitude, mData.longitude
            });
        }

        if (!Utils.isNullOrEmpty(mData.exifMake)) {
            details.addDetail(1, mData.exifMake);
        }
        if (!Utils.isNullOrEmpty(mData.exifModel)) {
            details.addDetail(2, mData.exifModel);
        }
        // Zero means no flash data; a value of 1 maps to state 1 and any other nonzero value maps
        // to 0.
        if (mData.exifFlash != 0) {
            details.addDetail(9, new MediaDetails.FlashState(
                    mData.exifFlash == 1 ? 1 : 0));
        }
        // Zero or negative values count as missing, and those details are left out.
        if (mData.exifFocalLength > 0f) {
            details.addDetail(10, String.valueOf(mData.exifFocalLength));
            details.setUnit(10, R.string.unit_mm);
        }
        if (mData.exifFstop > 0f) {
            details.addDetail(12, String.valueOf(mData.exifFstop));
        }
        if (mData.exifExposure > 0f) {
            details.addDetail(14, String.valueOf(mData.exifExposure));
        }
        if (mData.exifIso > 0) {
            details.addDetail(15, String.valueOf(mData.exifIso));
        }
        return details;
    }

    @Override
    public String getMimeType() {
        return mData.contentType;
    }

    @Override
    public int getWidth() {
        return mData.width;
    }

    @Override
    public int getHeight() {
        return mData.height;
    }
}
