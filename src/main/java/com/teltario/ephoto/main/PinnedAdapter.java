/*
 * Supplies up to eight slot views for pinned items, folders first and friends after them. A
 * position at or past the folder count is mapped to a friend index by subtracting that count.
 * getView inflates and labels a slot, attaches a click listener, and starts a BitmapWorkerTask
 * that loads the cover off the UI thread. For a folder the cover is its media set's cover item;
 * for a friend it is the newest photo found through a content provider query. In unpin mode a
 * click toggles a per-position flag in mUnPinned, which callers read through getUnPinnedMap.
 * Otherwise a click opens AlbumPage for a folder, or FriendsAlbumSetPage for a friend, through the
 * activity's state manager.
 */
package com.teltario.ephoto.main;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AlbumPage;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.FriendsAlbumSetPage;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.friends.album.FriendsImage;
import com.teltario.ephoto.friends.album.FriendsPhotoEntry;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.ThreadPool;

import java.lang.ref.SoftReference;
import java.util.List;
import com.teltario.ephoto.common.Typefaces;

public class PinnedAdapter extends BaseAdapter {
	private final String TAG = "PinnedAdapter";
	private final String GROUP_BY_FROM = " GROUP BY photo_from";	
	/**
	 * Content provider table queried by getFriendCover for a friend's photos.
	 */
	private static final Uri QUERY_PHOTO_URI = Uri.parse("content://com.teltario.AMAX.SNS/photo");
	public static final int REQUEST_PHOTO = 2;	
	/**
	 * setPhotoEntry reads these columns by index 0 to 5, so reordering them changes which values
	 * land in which entry field; "aid" is read by name.
	 */
	private static final String[] QUERY_PROJECTION = {"name", "thumbnail", "photo_url", "height", "width", "object_id", "created_time", "aid" };
	private final String ORDER_BY_TIME = "created_time DESC, _id DESC";
	private static final int REQUEST_DO_ANIMATION = 1;
	/**
	 * Caps getCount and sizes map and mUnPinned, so every position handled here must stay below 8.
	 */
	private static final int MAX_ITEM_COUNT = 8;
	private final ThreadPool mThreadPool;
	private final String SQL_QUERY_LIMIT = " LIMIT 1";
	/**
	 * View id stored for each position. getView sets each id to its position, so a filled entry i
	 * holds i; getPosition searches this array.
	 */
	private int[] map = new int[MAX_ITEM_COUNT];
	/**
	 * Per-position flag; true means the user toggled that slot to unpinned in unpin mode.
	 */
	private boolean[] mUnPinned = new boolean[MAX_ITEM_COUNT];
	private boolean mIsUnpin = false;
	private int mCount = 0;
	private int mFolderCount = 0;
	private int mFriendCount = 0;
	/**
	 * Album id ("aid") of each friend's newest photo, indexed by friend index and filled by
	 * getFriendCover.
	 */
	private String[] mFriendAlbums;	
	private Context mContext = null;
	ContentResolver mResolver;
	List<PinFolderData> mFolderList;
	List<PinFriendData> mFriendList;
	AbstractEPhotoActivity mActivity;
    /**
     * The counts are taken once here, so later changes to either list do not change getCount or
     * the position mapping.
     */
    public PinnedAdapter(AbstractEPhotoActivity activity,
    		List<PinFolderData> folderList,
    		List<PinFriendData> friendList, 
    		boolean isUnPin) {
    	mActivity = activity;
    	mContext = mActivity.getAndroidContext();
    	mResolver = mContext.getContentResolver();    	
    	mFolderList = folderList;
    	mFriendList = friendList; 
    	mFolderCount = mFolderList.size();
    	mFriendCount = mFriendList.size();
    	mCount = mFolderCount + mFriendCount;
    	mThreadPool = mActivity.getThreadPool();
    	mIsUnpin = isUnPin;
    	mFriendAlbums = new String[mFriendCount];
    }

    /**
     * Worked example: 5 folders and 6 friends give 11, capped to 8, so all 5 folders and the first
     * 3 friends are shown.
     */
    public int getCount() {    	
        return mCount <= MAX_ITEM_COUNT ? mCount : MAX_ITEM_COUNT;
    }

    public MediaItem getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Binds one slot: sets its id, pin icon, click listener, title, type badge and shadow, then
     * starts an async cover load.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.asus_main_pin_slot_view, null);        
        }
        
        // getPosition later recovers the slot's position from this id when the view is clicked.
        view.setId(position);
        
        this.map[position] = view.getId();
        
        // Reapplying the icon from mUnPinned keeps a toggle visible when the slot is bound again.
        if(mIsUnpin){
        	ImageView mPinView = ((ImageView)view.findViewById(R.id.pin_icon));
        	mPinView.setImageResource(mUnPinned[position] ? R.drawable.asus_friends_pin_off : R.drawable.asus_friends_pin_on);
        }
        view.setOnClickListener(getOnClickListener(position));
        
        ImageView mImageView = (ImageView)view.findViewById(R.id.main_pin_slot_image);
        TextView mSlotTitle = (TextView)view.findViewById(R.id.main_pin_slot_title);          
        Typeface tf = Typefaces.get(mContext, "fonts/Roboto-Light.ttf");
        mSlotTitle.setTypeface(tf);
        mSlotTitle.setTextColor(Color.WHITE);
		mSlotTitle.setShadowLayer(2, 1, 1, mActivity.getResources().getColor(R.color.gary));
        String Text = "";          
		// Friend slots come after folders: with 3 folders, position 4 shows friend index 1 and
		// gets the badge from asus_ic_recent_facebook.
		if (position >= mFolderCount) {
			int pos = position - mFolderCount;
			Text = mFriendList.get(pos).getFriendName();
			((ImageView)view.findViewById(R.id.pin_type)).setImageResource(R.drawable.asus_ic_recent_facebook);
		} else {
			Text = mFolderList.get(position).getFolderTitle();
			((ImageView)view.findViewById(R.id.pin_type)).setImageDrawable(null);
		}        
		mSlotTitle.setText(Text);

		ImageView mShadow = (ImageView)view.findViewById(R.id.main_pin_slot_shadow);
		mShadow.setImageResource(R.drawable.asus_home_text_gradient);
		mShadow.setAlpha(0.7f);        
        // A new task runs for every getView call. Only the newest task for a view writes into it.
        BitmapWorkerTask task = new BitmapWorkerTask(view);
        view.setTag(task);
        task.execute(position);       
        
        return view;
    }


    public boolean[] getUnPinnedMap() {
        return mUnPinned;
    }
    
    /**
     * Searches map for the view's id and returns the first match. A view whose id is not found
     * falls back to position 0.
     */
    private int getPosition(View v){
        int position = 0;
        for (int i = 0; i < MAX_ITEM_COUNT ; i++) {
			if(v.getId() == map[i]){
				position = i;
				break;
			}
		}
		
		return position;
    }
    
    /**
     * Flips the unpin flag for the clicked slot and swaps its icon to match: pin_off when
     * unpinned, pin_on when pinned again.
     */
    private void doUnpin(View v){    	
    	int position = getPosition(v);
    	ImageView mPinView = ((ImageView)v.findViewById(R.id.pin_icon));
		if(mUnPinned[position]) {
			mUnPinned[position] = false;				
			mPinView.setImageResource(R.drawable.asus_friends_pin_on);
		} else {
			mUnPinned[position] = true;
			mPinView.setImageResource(R.drawable.asus_friends_pin_off);
		}
    }
    
    /**
     * Positions at or past mFolderCount are shifted into friend-list indexes before dispatch.
     */
    private void gotoPinnedAlbum(View v) {    	           
		int position = getPosition(v);		
		
		if (position >= mFolderCount) {					
			position -= mFolderCount;
		    gotoFriendAlbum(position);
		} else {
		    gotoFolderAlbum(position);
		}        
    }
    
    /**
     * If the data manager has no set for the path, only a toast is shown. Otherwise the set is
     * reloaded, the main page is hidden, and AlbumPage starts with the path under "media-path".
     * Exceptions are logged at debug level.
     */
    private void gotoFolderAlbum(int position) {    	
		Path path = mFolderList.get(position).getFolderPath();				
		MediaSet set = mActivity.getDataManager().getMediaSet(path);
		if (set == null) {
			Toast.makeText(mActivity.getAndroidContext(), mActivity.getAndroidContext().getString(R.string.no_photos_yet), Toast.LENGTH_SHORT).show();
		} else {					
			try{			
			set.reload();			
			mActivity.getMainPage().setVisibility(View.INVISIBLE);
			Bundle data = new Bundle();
			data.putString("media-path", path.toString());    
			mActivity.getStateManager().startState(AlbumPage.class, data);               
		    } catch (Exception e) {
			    Log.d(TAG, e.toString());
			}			
		}
    }
    
    /**
     * Opens the friend's album set. For friend id 42 the media path is "/friends/all/42", with the
     * friend's name as "set-title" and the id as "user-id".
     */
    private void gotoFriendAlbum(int position) {    	
    	
		Long user_id = mFriendList.get(position).getFriendId();
		String user_name = mFriendList.get(position).getFriendName();	
		
	    try {
    		Bundle data = new Bundle();        	   
            data.putString("media-path", "/friends/all/" + user_id);
            data.putString("set-title", user_name);        		        
            data.putLong("user-id", user_id);
    		mActivity.getStateManager().startState(FriendsAlbumSetPage.class, data);
	        } catch (Exception e) {
		Log.d(TAG, e.toString());
	    }    	
    }
    
    /**
     * The handler works out the slot from the clicked view's id through getPosition and chooses
     * unpin or navigation by mIsUnpin at click time.
     */
    private View.OnClickListener getOnClickListener(final int position) {
		View.OnClickListener listener = new View.OnClickListener() {    			
				@Override
				public void onClick(View v) {
					if(mIsUnpin) {
						doUnpin(v);
					} else {
						gotoPinnedAlbum(v);
					}
				}    			
			};
		return listener;
	}
    
    /**
     * Loads one slot's cover bitmap in the background, then crops and rotates it into the slot on
     * the UI thread.
     */
    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private final SoftReference<View> viewReference;
        private int position;
        /**
         * Slot size is computed the same way PinLayout computes it, so the crop fits the slot.
         */
        int slotWidth;
        int slotHeight;
        float ratio;
        /**
         * Set from the chosen media item during the background load and applied as a matrix
         * rotation in onPostExecute.
         */
        float rotation;

        public BitmapWorkerTask(View view) {
            // Use a SoftReference to ensure the view can be garbage collected
            viewReference = new SoftReference<View>(view);
            slotWidth=mActivity.getResources().getDimensionPixelSize(R.dimen.main_pin_slot_width);
            slotHeight=mActivity.getResources().getDimensionPixelSize(R.dimen.main_pin_slot_height);
            if(EPhotoUtils.IsRecentOrMostOpened())
            	slotHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.main_pin_slot_height_open);
            ratio = (float)slotWidth/(float)slotHeight; 
            rotation = 0f;
        }

        /**
         * Uses the position field set by doInBackground. It first asks the folder path's media set
         * for its cover item. Any exception, including a null set, falls back to the media object
         * at the folder's cover path. Future.get blocks this worker thread until the thumbnail is
         * ready; a null item yields a null bitmap.
         */
        private Bitmap getFolderCover() {
            Path path;
            Bitmap bMap = null;
            try {
                path = mFolderList.get(position).getFolderPath();        
                MediaSet mediaSet = mActivity.getDataManager().getMediaSet(path);    
                MediaItem item = mediaSet.getCoverMediaItem();
                if(item == null) {
                    bMap = null;
                } else {
                    rotation = item.getRotation();
                    Future<Bitmap> future = mThreadPool.submit(item.requestImage(MediaItem.TYPE_THUMBNAIL));
                    bMap = future.get();
                }
            } catch(Exception e) {
                Log.e(TAG, "[RYAN] Get folder cover exception: " + e.toString());
                path = mFolderList.get(position).getCoverPath();
                MediaItem item = (MediaItem)mActivity.getDataManager().getMediaObject(path);
                if (item == null) {
                    bMap = null;
                } else {
					rotation = item.getRotation();
                    Future<Bitmap> future = mThreadPool.submit(item.requestImage(MediaItem.TYPE_THUMBNAIL));                
                    bMap = future.get();
                }
            }
            
            return bMap;          
        }

        /**
         * Fetches the thumbnail of the friend's newest photo, or returns null when there is no row
         * or the lookup throws. The cursor is closed in the finally block whatever happens.
         */
        private Bitmap getFriendCover(int position) {
            Bitmap bMap = null;
            long fid = mFriendList.get(position).getFriendId();
            Cursor cursor = null;
            FriendsPhotoEntry entry = null;
            Future<Bitmap> future = null;
            // " LIMIT 1" is appended to the sort order, giving "created_time DESC, _id DESC LIMIT
            // 1", so at most one row, the newest, comes back.
            String order = ORDER_BY_TIME +  SQL_QUERY_LIMIT;
            // The selection is built by concatenating the numeric id; friend 42 gives "photo_from
            // = 42".
            cursor = mResolver.query(QUERY_PHOTO_URI, QUERY_PROJECTION, "photo_from = " + fid, null, order);
            if(cursor != null) {
                try {
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        int index_aid = cursor.getColumnIndex("aid");
                        String aid = cursor.getString(index_aid);
                        mFriendAlbums[position] = aid;                    
                        entry = setPhotoEntry(cursor, position);
                        Path childPath = FriendsImage.ITEM_PATH.getChild(String.valueOf(entry.id));
                        MediaItem item = loadOrUpdateItem(childPath, entry, mActivity.getDataManager(), mActivity.getEPhotoApplication());
                        future = mThreadPool.submit(item.requestImage(MediaItem.TYPE_THUMBNAIL));
                        bMap = future.get(); 
                    }
				} catch(Exception e) {
					Log.e(TAG, "get Friend photo exception: " + e.toString() );
				} finally { 
                    cursor.close();
                }                 
            }    
            
            return bMap;
        }       
       
        /**
         * Maps the projection by index: 0 name becomes summary, 1 thumbnail becomes thumbnailUrl,
         * 2 photo_url fills both screennail and content URLs, 3 and 4 give height and width, and 5
         * object_id becomes the id. The title is the friend's name, set only when that name is
         * non-null.
         */
        private FriendsPhotoEntry setPhotoEntry(Cursor cursor, int position) {
            FriendsPhotoEntry entry = new FriendsPhotoEntry();
            String title = mFriendList.get(position).getFriendName();
            if (title != null) {
                entry.title = title;
            }
            entry.summary = cursor.getString(0);
            entry.thumbnailUrl = cursor.getString(1);
            entry.screennailUrl = cursor.getString(2);
            entry.contentUrl = cursor.getString(2);
            entry.height = cursor.getInt(3);
            entry.width = cursor.getInt(4);
            entry.contentType = "image/jpeg";
            entry.id = cursor.getLong(5);
            return entry;
        }
        
        /**
         * Reuses a FriendsImage already cached in the data manager and refreshes it with the new
         * entry; if none is cached, it builds a new one.
         */
        private MediaItem loadOrUpdateItem(Path path, FriendsPhotoEntry entry, DataManager dataManager, EPhotoApp app) {
            FriendsImage item = (FriendsImage)(dataManager.peekMediaObject(path));
            if (item == null) {
                item = new FriendsImage(path, app, entry);
            } else {
                item.updateContent(entry);
            } 
            return item;
        }   
        
        
        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap bMap = null;
            position = params[0];
            if (position >= mFolderCount) {                 
                int pos = position - mFolderCount;
                bMap = getFriendCover(pos);              
            } else {                 
                bMap = getFolderCover();
            }         
            return bMap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
        	View view = viewReference.get();
        	if (view != null && view.getTag() != this) {
        		return;
        	}
            if (view != null) {                  
                if (viewReference != null && bitmap != null) {
                    Rect r = null;
                    Matrix m = new Matrix();
                    m.postRotate(rotation);
					// For 90 or 270 degrees the crop rectangle's sides are swapped: a 200x150 slot
					// asks for 150x200, which fills the slot after rotation.
					if (slotWidth > 0 && (rotation == 0 || rotation == 180)) {
                        r = new Rect(0, 0, slotWidth, slotHeight);
					} else if (slotWidth > 0 && (rotation == 90 || rotation == 270)) {
                        r = new Rect(0, 0, slotHeight, slotWidth);
                    }
                    Bitmap bitmapCrop = BitmapUtils.cropBitmap(r, bitmap, m);
                    ((ImageView)view.findViewById(R.id.main_pin_slot_image)).setImageBitmap(bitmapCrop);
                    ((ImageView)view.findViewById(R.id.main_pin_slot_image_icon)).setVisibility(View.INVISIBLE);
                    ((ImageView)view.findViewById(R.id.main_pin_slot_shadow)).setVisibility(View.VISIBLE); 
                } else if (viewReference != null && bitmap == null) {
                    ((ImageView)view.findViewById(R.id.main_pin_slot_image)).setImageBitmap(null);
                    ((ImageView)view.findViewById(R.id.main_pin_slot_image_icon)).setVisibility(View.VISIBLE);
                    ((ImageView)view.findViewById(R.id.main_pin_slot_shadow)).setVisibility(View.INVISIBLE); 
                }
            }
        }
    }	
}
