/*
 * Drives the home-page tag slot. A TagReload background thread reloads the tag media set, picks a
 * cover item, fetches its micro thumbnail and face info, then posts MSG_INVALIDATE to a Handler so
 * the update listener redraws the tags slot. The constructor registers a content listener and
 * starts the first thread. Later updateImage calls re-register the listener and restart the
 * thread, and pause ends the loop and removes the listener. The thread and its callers share
 * inherited MainSlotItem fields, such as mImage, isDefault and mdataversion.
 */
package com.teltario.ephoto.main;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.ThreadPool;

public class TagSlotItem extends MainSlotItem {    
	
	AbstractEPhotoActivity mActivity;
	private final String TAG = "TagSlotItem";
	MediaItem mItem;
	private TagReload mTagReload;
	private final MySourceListener mSourceListener = new MySourceListener();
	public static final int MSG_INVALIDATE = 1;
	private final ThreadPool mThreadPool;	
	/**
	 * Created with no explicit Looper, so it is bound to the constructing thread's looper.
	 * Messages posted from TagReload are handled on that thread.
	 */
	private final Handler mHandler;
	
    public TagSlotItem(AbstractEPhotoActivity activity) {
        mActivity = activity;
        mTitle=activity.getResources().getString(R.string.tag_page_title);
        mThreadPool = activity.getThreadPool();
        mSource = mActivity.getEPhotoApplication().getDataManager().getMediaSet("/stamp/tag/*");
        mImage = getDefaultImage();
        mHandler = new Handler() {
  	      @Override
            public void handleMessage(Message msg) {
  	          switch (msg.what) {
                case MSG_INVALIDATE:
                	// The listener may not be set yet, so the message is dropped in that case.
                	if(mUpdatelistener != null)
                	   mUpdatelistener.updateSlot(MainPageLoadingLintener.UPDATE_TAGS);
                    break;
                }
  	      }
        };
        
        mTagReload = new TagReload();
        
        // This version is recorded before the thread starts, because run takes it as its first
        // snapshot.
        mdataversion = mSource.getDataVersion();
        mSource.addContentListener(mSourceListener);
        mTagReload.start();
        // misCreate makes the first updateImage call a no-op, so it does not start a second thread
        // right after the constructor started one.
        misCreate = true;
    }
    
    public void updateImage() {
    	if(misCreate) {
    		misCreate = false;
    	} else {
    		if(!mSource.isListenerAlreadAdded(mSourceListener))
    		    mSource.addContentListener(mSourceListener);

    		// Starts a new thread only when the last one has finished or was stopped.
    		if(!mTagReload.isAlive() || !mTagReload.mActive) {
    			mTagReload = new TagReload();
        	    mTagReload.start(); 
    		}
    	}    	
    }
    
    public Bitmap getImage() {
        return mImage;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public MediaItem getMediaItem() {
        return mItem;
    }
    
    public void recycle() {
        super.recycle();
    }
    
    /**
     * terminate() ends the reload loop after its current pass.
     */
    public void pause() {
		if(mTagReload.isAlive())
	    mTagReload.terminate();

    // The listener is removed only when present, so pausing twice is harmless.
    if(mSource.isListenerAlreadAdded(mSourceListener))
        mSource.removeContentListener(mSourceListener);
    }
        
    public int getDefaultIconResID() {
        return R.drawable.asus_ic_home_tag;
    }
    
    class TagReload extends Thread {
    	/**
    	 * Volatile because terminate writes it from another thread while run reads it at the end
    	 * of each pass.
    	 */
    	private volatile boolean mActive = true;
    	private long DataVersion;
    	private boolean misDefault;
    	
    	/**
    	 * Snapshots the data version and the default flag, then loops. Each pass reloads under
    	 * DataManager.LOCK and loads the cover, or falls back to the default image. It ends the
    	 * loop only when mdataversion matches the snapshot. Example: snapshot 5, version now 6, so
    	 * the snapshot becomes 6 and another pass runs; if the version is still 6 after that pass,
    	 * mActive goes false.
    	 */
    	public void run() {
    		DataVersion = mdataversion;
    		misDefault = isDefault;
    		do {
    		   synchronized(DataManager.LOCK){
    			   mSource.reload();
    		   }

    		   // CN and CTA builds use the tag-only cover
    		   if(CloudUtils.isCNSku()||CloudUtils.isCTA())
    		   mItem = mActivity.getEPhotoApplication().getEPhotoStampManager().getHomePageTagOnlyCoverMediaItem();
               else
            	   mItem = mActivity.getEPhotoApplication().getEPhotoStampManager().getHomePageTagCoverMediaItem();			
    		   if(mItem != null){
    			    // Future.get blocks this thread until the micro thumbnail is decoded.
    			    Future<Bitmap> mFuture = mThreadPool.submit(mItem.requestImage(MediaItem.TYPE_MICROTHUMBNAIL));			
    			    mImage = mFuture.get();		            
    			    mPoint=FaceUtils.getFaceInfo(mActivity.getEPhotoApplication(), mItem.getPath(), mImage);
    			    isDefault = false;
    		   } else {
    		        mImage = getDefaultImage();
    	        }  

    		   // No invalidate is posted when the slot showed the default image at thread start
    		   // and still does, since the slot would look the same.
    		   if(misDefault && isDefault) {  				    
    			   //Still going to compute
    		   } else {
    			   Message m = new Message();
    			   m.what = MSG_INVALIDATE;
    			   mHandler.sendMessage(m);    	
    		   }  			
    		   if(DataVersion!=mdataversion)
    			   DataVersion=mdataversion;
    		   else
    			   mActive = false;
    		} while(mActive);

    	}

    	public synchronized void terminate(){
    		mActive = false;
    		notifyAll();
    	}

    }
    
    /**
     * Builds a 1x1 bitmap in the default_tag color. It also sets isDefault, which TagReload checks
     * to decide whether to post an invalidate.
     */
    public Bitmap getDefaultImage() {
    	isDefault = true;
    	int[] mcolor = new int[1];
    	mcolor[0] = mActivity.getResources().getColor(R.color.default_tag);
    	return Bitmap.createBitmap(mcolor,1,1, Bitmap.Config.ARGB_8888);     	
    }
    
}
