/*
 * Represents one cloud photo or video backed by a PhotoEntry row, and hands out thread-pool jobs
 * that produce its bitmaps, region decoders and URIs. Most choices branch on the entry's
 * cachePathname and cacheStatus: a local copy with cacheStatus 3 is read from disk, and otherwise
 * the image cache and then the network are used. Network images are resized, recompressed and
 * written back into ImageCacheService, so later requests for the same path and type are served
 * from the cache. updateContent swaps in a newer PhotoEntry and takes a new data version, and
 * every getter reads whichever entry is current.
 */
package com.teltario.ephoto.cloud.asus.source;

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

public class AsusImage extends CloudImage {
	private static final String TAG = "AsusImage";
	private final EPhotoApp mApplication;
	private boolean mIsVideo;
	public static final File DOWNLOAD_DIR = new File(Environment.getExternalStorageDirectory(), "download");
    /**
     * Parent path of every item; AsusSource appends the last segment of a matching content URI to
     * it.
     */
    public static final Path ITEM_PATH = Path.fromString("/asus/item");
    /**
     * Passed to the micro-thumbnail resize and never changed here, so face detection is always
     * requested.
     */
    private boolean mFaceDetect = true;
	private PhotoEntry mData;
	public AsusImage(Path path, EPhotoApp application, PhotoEntry entry) {
		super(path, nextVersionNumber());
		mApplication = application;
		mData = entry;
		// The media kind is fixed here from the content type prefix, and updateContent does not
		// recompute it, so a replaced entry keeps the first image/video choice.
		mIsVideo = mData.contentType.startsWith("video/");
	}
	
	/**
	 * Looks the entry up by id through the content resolver and returns null when no row exists.
	 */
	public static AsusImage find(Path path, EPhotoApp application, long id) {
		 PhotoEntry entry = AsusAlbum.getPhotoEntry(application.getContentResolver(), id);
		 return entry == null ? null : new AsusImage(path, application, entry);
	}

	@Override
	public String getName() {
		return mData.title;
	}
	
    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // With no local copy, the job tries the image cache and falls back to a download.
        if (mData.cachePathname == null) {
            return new AsusImageRequest(getPath(),type);
        } else if (type == TYPE_MICROTHUMBNAIL ||
                mData.cacheStatus == 3) {
            return mIsVideo && mData.cacheStatus == 3
                    ? new LocalVideo.LocalVideoRequest(mApplication, mPath, type, mData.cachePathname)
                    : new LocalImage.LocalImageRequest(mApplication, mPath, type, mData.cachePathname);
        } else {
            // Other types with a local file not at cacheStatus 3 decode that file directly, with
            // no image cache and no resizing.
            return new DirectDecodeRequest();
        }
    }
    
    private class DirectDecodeRequest implements ThreadPool.Job<Bitmap> {

        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return DecodeUtils.requestDecode(jc, mData.cachePathname, options);
        }
    }
    
    
    private class AsusImageRequest implements ThreadPool.Job<Bitmap> {
        private final int mType;

        public AsusImageRequest(Path path, int type) {
            mType = type;
        }

        @Override
		public Bitmap run(ThreadPool.JobContext jc) {
        	// try to get data from cache first
        	ImageCacheService imageCacheService = mApplication.getImageCacheService();
			// The cache key is this item's path plus the requested type, so each type is stored
			// separately.
			ImageCacheService.ImageData data = imageCacheService.getImageData(mPath, mType);
			if (jc.isCancelled()) return null;
			if (data != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	            // Cached bytes can start at an offset inside the array, so only the part after
	            // mOffset is decoded.
	            return DecodeUtils.requestDecode(jc, data.mData, data.mOffset, data.mData.length - data.mOffset, options);
			}
			
        	// The download runs in network mode and the decoding in CPU mode; a false return from
        	// either switch ends the job with null.
        	if (!jc.setMode(ThreadPool.MODE_NETWORK)) return null;
            byte[] jpegBytes = DownloadUtils.requestDownload(jc, getPhotoUrl(mType));
            if (!jc.setMode(ThreadPool.MODE_CPU)) return null;
            if (jpegBytes == null) {
                Log.w(TAG, "download failed " + mPath);
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap src = DecodeUtils.requestDecode(jc, jpegBytes, options);
            if (src == null || jc.isCancelled()) {
                return null;
            }
            
            // Micro thumbnails are scaled with face detection; other types are shrunk by side
            // length toward getTargetSize(type).
            src = mType == TYPE_MICROTHUMBNAIL
                    ? BitmapUtils.resizeBitmapByScaleAndetectFaces(src, mFaceDetect)
                    : BitmapUtils.resizeDownBySideLength(src, getTargetSize(mType), true);
            jpegBytes = BitmapUtils.compressBitmap(src);
            // The resized bitmap, not the downloaded bytes, is recompressed and cached, so the
            // next request for this path and type returns from the cache branch above.
            imageCacheService.putImageData(mPath, mType, jpegBytes);
            return src;
        }
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
    	ThreadPool.Job<BitmapRegionDecoder> job = null;
        try {
            // new URL throws on a malformed contentUrl; the catch logs it, and the method then
            // returns null instead of a job.
            job = mData.cachePathname != null
                    && mData.cacheStatus == 3
                    ? new LocalImage.LocalLargeImageRequest(mData.cachePathname)
                    : new AsusLargeImageRequest(new URL(mData.contentUrl));
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
        return job;
    }

    private class AsusLargeImageRequest implements
            ThreadPool.Job<BitmapRegionDecoder> {
        private final URL mUrl;

        AsusLargeImageRequest(URL url) {
            mUrl = url;
        }

        @Override
        public BitmapRegionDecoder run(ThreadPool.JobContext jc) {
            // This result is only checked for null; the decoder below is built from the
            // DownloadCache file for the same URL.
            byte[] data = DownloadUtils.requestDownload(jc, mUrl);
            if (data == null) {
                Log.w(TAG, "download failed " + mUrl);
                return null;
            }
            DownloadCache.Entry cacheEntry = mApplication.getDownloadCache().download(jc, mUrl);
            if (cacheEntry == null) {
                Log.w(TAG, "download failed " + mUrl);
                return null;
            }
            BitmapRegionDecoder brd = DecodeUtils.requestCreateBitmapRegionDecoder(
                    jc, cacheEntry.cacheFile.getAbsolutePath(), true);
            // The entry is associated only when a decoder was created, since that decoder reads
            // from the entry's cache file path.
            if (brd != null) cacheEntry.associateWith(brd);
            return brd;
        }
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
		// checkNotNull rejects a null entry before the comparison, and an equal entry keeps the
		// current version number.
		if (!(mData.equals(Utils.checkNotNull(entry)))) {
			mData = entry;
            mDataVersion = nextVersionNumber();
        }
    }
	
	@Override
	public int getMediaType() {
		return mIsVideo ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_IMAGE; // video : image
	}
	
	@Override
	public int getSupportedOperations() {
	    // The starting mask depends on the media kind; for example a JPEG with a valid location
	    // that is not a GIF gives 64|0x428 = 0x468, then |0x10 = 0x478, then |0x200 = 0x678.
	    int supported = (mIsVideo ? 128 : 64) | 0x428;
	    if (!BitmapUtils.isSupportedByRegionDecoder(mData.contentType)) {
            // Only the 64 bit is cleared, so for a video, which starts with 128, this changes
            // nothing.
            supported &= ~0x40;
        }
        if (Utils.isValidLocation(mData.latitude, mData.longitude)) {
            supported |= 0x10;
        }
        // Any content type containing image/gif leaves 0x200 unset.
        if (mData.contentType.indexOf("image/gif") == -1) {
            supported |= 0x200;
        }
        return supported;
    }

    @Override
    public Uri getContentUri() {
        // The leading slash is dropped before appending, so the path /asus/item/42 becomes
        // BASE_URI followed by asus/item/42.
        return EPhotoProvider.BASE_URI.buildUpon()
                .appendEncodedPath(mPath.toString().substring(1)).build();
    }
    @Override
    public Uri getPlayUri() {
    	// Playback uses the local file only at cacheStatus 3, and otherwise uses contentUrl.
    	return mData.cachePathname != null
                && mData.cacheStatus == 3
                ? Uri.fromFile(new File(mData.cachePathname))
                : Uri.parse(mData.contentUrl);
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
        DateFormat formater = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // datePublished is multiplied by 1000, so it is taken as seconds, while getDateInMs
        // returns dateTaken unchanged.
        details.addDetail(4, formater.format(
                new Date(mData.datePublished * 1000L)));
        details.addDetail(7, mData.width);
        details.addDetail(8, mData.height);
        // EXIF is read from the local file only at cacheStatus 3; the entry's own EXIF fields
        // below are added whenever they are set.
        if (mData.cachePathname != null
                && mData.cacheStatus == 3) {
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
        // Any nonzero flash value other than 1 is reported as 0.
        if (mData.exifFlash != 0) {
            details.addDetail(9, new MediaDetails.FlashState(
                    mData.exifFlash == 1 ? 1 : 0));
        }
        // Zero or negative values here and in the checks below are treated as absent and not
        // added.
        if (mData.exifFocalLength > 0) {
            details.addDetail(10,
                    String.valueOf(mData.exifFocalLength));
            details.setUnit(10, R.string.unit_mm);
        }
        if (mData.exifFstop > 0) {
            details.addDetail(12,
                    String.valueOf(mData.exifFstop));
        }
        if (mData.exifExposure > 0) {
            details.addDetail(14,
                    String.valueOf(mData.exifExposure));
        }
        if (mData.exifIso > 0) {
            details.addDetail(15, String.valueOf(
                    mData.exifIso));
        }
        return details;
    }
    
    /**
     * Only types 1 and 2 have URLs; any other type raises AssertionError, and a malformed URL
     * string is rethrown unchecked.
     */
    private URL getPhotoUrl(int type) {
        try {
        	switch (type) {
            case 1:
                return new URL(mData.screennailUrl);
            case 2:
                return new URL(mData.thumbnailUrl);
            default:
                throw new AssertionError();
        	}     	
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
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
