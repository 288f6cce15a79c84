/*
 * Declares what screens get from the application: the Android context with its looper, resources
 * and content resolver, the shared data manager, image cache and thread pool, and values one
 * screen stores for the next, such as a flag, an entry mode, a background bitmap and the current
 * photo index.
 */
package com.teltario.ephoto.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;

import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.ImageCacheService;
import com.teltario.ephoto.util.ThreadPool;

public interface EPhotoContext {
	public Context getAndroidContext();

	public Looper getMainLooper();

	public Resources getResources(); 

	public ContentResolver getContentResolver();

	public DataManager getDataManager();

	public ImageCacheService getImageCacheService();

	public ThreadPool getThreadPool();
	
	public void setCloseBookFlag(boolean flag);
	
	public boolean getCloseBookFlag();
	
	public void setEnterMode(int mode);
	
	public int getEnterMode();

	public void setBackground(Bitmap background);
	
	public Bitmap getBackground();

	public void setCurrentPhotoIndexInPhotoPage(int index);

	public int getCurrentPhotoIndexInPhotoPage();
}
