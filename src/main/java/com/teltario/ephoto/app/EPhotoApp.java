/*
 * Declares the application-wide surface that pages and activities reach through one object. It
 * exposes shared services: the Android context, the data manager, the image and download caches,
 * the thread pool, the main looper, the content resolver, the stamp manager and resources. It also
 * holds get/set pairs for state kept between screens, such as display toggles, a type bit mask,
 * bitmaps and URIs, multi-select paths and counts, and the media set and photo index for slideshow
 * and photo pages. Implementations keep that state, and callers pair each setter with its getter.
 */
package com.teltario.ephoto.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.DownloadCache;
import com.teltario.ephoto.data.ImageCacheService;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.util.ThreadPool;

import java.util.ArrayList;

public interface EPhotoApp {
    public Context getAndroidContext();

    public DataManager getDataManager();

    public ImageCacheService getImageCacheService();

    public DownloadCache getDownloadCache();

    public ThreadPool getThreadPool();

    public Looper getMainLooper();

    public ContentResolver getContentResolver();

    public EPhotoStampManager getEPhotoStampManager();

    public Resources getResources();

    /**
     * The recent and most-viewed options each have separate device and cloud flags, and every flag
     * is its own setter/getter pair.
     */
    public void setRecentShowDevicePhotos(boolean set);

    public boolean isRecentShowDevicePhotos();

    public void setMostShowDevicePhotos(boolean set);

    public boolean isMostShowDevicePhotos();

    public void setRecentShowCloudPhotos(boolean set);

    public boolean isRecentShowCloudPhotos();

    public void setMostShowCloudPhotos(boolean set);

    public boolean isMostShowCloudPhotos();

    public boolean isShowRecent();

    /**
     * The second argument lets a caller change the flag while also saying whether it should apply
     * at once, and setShowMostViewed takes the same pair.
     */
    public void setShowRecent(boolean set, boolean updateImmediately);

    public boolean isShowMostViewed();

    public void setShowMostViewed(boolean set, boolean updateImmediately);

    /**
     * Returns the int that setTypeBits takes.
     */
    public int getTypeBits();

    public void setTypeBits(int typeBits);

    public boolean isDateTimeShown();

    public void setDateTimeShown(boolean isDateTimeShown);

    public Bitmap getPhotoEditorBitmap();

    public void setPhotoEditorBitmap(Bitmap bitmap);

    public Uri getPhotoEditorSaveUri();

    public void setPhotoEditorSaveUri(Uri uri);

    public void setLaunchPhotoPageBitmap(Bitmap bitmap);

    public Bitmap getLaunchPhotoPageBitmap();

    public void setMultiSelectCount(int count);

    public int getMultiSelectCount();

    public boolean getCloseBookFlag();

    public void setCloseBookFlag(boolean flag);

    /**
     * Holds Path objects for the current multi-selection, kept alongside the separate count set by
     * setMultiSelectCount.
     */
    public void setMultiSelectUris(ArrayList<Path> uriList);

    public ArrayList<Path> getMultiSelectUris();

    public Bitmap getBackground();

    public void setBackground(Bitmap bitmap);

    public void setEnterMode(int enterMode);

    public int getEnterMode();

    public void setContentMode(boolean isContentMode);

    public boolean isContentMode();

    public MediaSet getMediaSetForSlideshow();

    public void setMediaSetForSlideshow(MediaSet mediaSet);

    public int getCurrentPhotoIndexInPhotoPage();

    public void setCurrentPhotoIndexInPhotoPage(int index);

    public boolean isOpenFaceDetection();

    public void setOpenFaceDetection(boolean isOpenFaceDetection);
}
