package com.teltario.ephoto.friends.list;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

/**
 * A friends list adapter backed by the SNS user provider.
 */
public class FacebookFriendsAdapter extends AbstractFriendsAdapter {

	private static final String TAG = FacebookFriendsAdapter.class.getSimpleName();
	
    
    public FacebookFriendsAdapter(Context context) {
    	super(context);
    	
        // Points at the SNS app's profile image cache by swapping the first "com.teltario.ephoto" in
        // this app's external cache path, e.g. ".../com.teltario.ephoto/cache" becomes
        // ".../com.teltario.AMAX.SNS/cache/ProfileImage/". The trailing slash lets a file name be
        // appended directly.
        File externalCacheDir = getContext().getExternalCacheDir();
        if (externalCacheDir != null) {
            mPhotoCachePath = externalCacheDir.getPath().replaceFirst("com.teltario.ephoto", "com.teltario.AMAX.SNS") + "/ProfileImage/";
        }
    }

    @Override
    public void configureLoader(CursorLoader loader, long directoryId) {
        // A non-default directory is only logged; the same query is still built below.
        if (directoryId != 0) {
            Log.w(TAG, "FacebookFriendsAdapter is not ready for non-default directory ID (directoryId: "
                      + directoryId + ")");
        }
        
        Uri baseUri;
        baseUri = Uri.parse("content://com.teltario.AMAX.SNS/user");
        Uri.Builder builder = baseUri.buildUpon();
        loader.setUri(builder.build());  
                
         //FacebookSQL
         String[] fbProject = new String[] {
                                          "user_id",
                                          "name",
                                          "image"
                                        };
         // Column order is relied on elsewhere: 0 is user_id (getUserIdByCursor, bindPhoto), 1 is
         // name (getDisplaynameByCursor, bindName).
         loader.setProjection(fbProject);              
         
        String query = getQueryString();
        StringBuilder buffer = new StringBuilder();
        
        //Filter for displaying FacebookFriend only
        buffer.append(
        		"name NOT NULL "+
        			"AND my_relation = 1");
        
        // The group filter applies only when a group is chosen and has members. The selection args
        // are the member array itself, so the number of "?" must equal its length.
        if(mGroupId != 0){
        	String selection = makeSelectionIncludeGroupMember();
        	if(!selection.equals("")){
        		buffer.append(selection);
	        	loader.setSelectionArgs(mGroupMembers);
        	}
        }
        
        
        // Case-insensitive substring match. Single quotes are doubled to keep the text inside the
        // SQL literal, e.g. "o'ne" becomes "*O''NE*".
        if (!TextUtils.isEmpty(query)){      
            buffer.append(" AND UPPER(name) GLOB '");
            buffer.append("*"+query.toUpperCase().replace("'", "''") + "*");
            buffer.append("'");
        }
        
        loader.setSelection(buffer.toString());
    }
    /**
     * Builds one placeholder per member, e.g. 3 members give " AND (user_id=? OR user_id=? OR
     * user_id=?)". A null or empty array gives "".
     */
    private String makeSelectionIncludeGroupMember(){
    	String preselection = "";
    	if( mGroupMembers != null ){
    		for( int i=0; i<mGroupMembers.length; i++ ){
    			if(i==0)
    				preselection = preselection.concat(" AND (user_id=?");
    			else
    				preselection = preselection.concat(" OR user_id=?");
    		}	
        	if(mGroupMembers.length>0){
        		preselection = preselection.concat(")");
        	}
    	}
		
    	return preselection;
    }
    @Override
    public long getUserIdByCursor(Cursor cursor){
    	return cursor.getLong(0);
    }
    @Override
    public String getDisplaynameByCursor(Cursor cursor){
    	return cursor.getString(1);
    }
    @Override
    protected void bindName(ContactListItemView view, Cursor cursor) {
    	view.showDisplayName(cursor, 1, getContactNameDisplayOrder());
    }
    
    @Override
    protected void bindPhoto(ContactListItemView view, Cursor cursor, int position) {
    	// The base class binds first and this task replaces the photo later, so the row shows the
    	// base result until the load finishes.
    	super.bindPhoto(view, cursor, position);
    	
    	ImageView photoView = view.getPhotoView();
        // The task treats the view as still showing this row only while the view's id equals this
        // position.
        LoadImageTask imageAsyncTask = new LoadImageTask(photoView, cursor.getLong(0), position);  
        imageAsyncTask.execute();	//load photo by asynctask
    }
    /**
     * Looks up one user's image URL and decodes the matching file from the SNS cache on a
     * background thread. It never downloads; a file that is not cached gives null.
     */
    class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {  
          
        private ImageView imv;  
        private long userId;  
        private int position;  
          
        public LoadImageTask(ImageView imv, long userId, int position) {  
            this.imv = imv;  
            this.userId = userId;  
            this.position = position;  
        }  
        
        @Override  
        protected Bitmap doInBackground(Void... param) {  
            Bitmap photo = null;
            
            Cursor cursor = null;
            String[] projection = new String[]{"image"};
            
            try
            {
                // The recycle check repeats before each costly step so a reused view abandons the
                // work early.
                if(imv.getId() != position) return null;    //check if the ImageView has been recycled, and it is not the one originally thought. 
				cursor = mContext.getContentResolver()
                		.query(Uri.parse("content://com.teltario.AMAX.SNS/user"), projection, "user_id=?", new String[]{String.valueOf(userId)}, null);
	            
	            if(imv.getId() != position) return null;    //check if the ImageView has been recycled, and it is not the one originally thought. 
				if( cursor != null && cursor.moveToNext() )
	            {
	            	String url = cursor.getString(0).replaceAll("/", "_");
        			url = url.substring(url.indexOf("_", 8)); //remove scheme and host from url
		              
        			String filename = mPhotoCachePath + url;
	            	        			
        			if(imv.getId() != position) return null;    //check if the ImageView has been recycled, and it is not the one originally thought. 
	            	File file = new File(filename);
	            		            	
	            	if(file.exists()) 
	            	{
		              	if(imv.getId() != position) return null;    //check if the ImageView has been recycled, and it is not the one originally thought. 
	            		photo = BitmapFactory.decodeFile(filename);
	            	}
	            }
            } 
            catch (Exception e) {
            	Log.e(TAG, "LoadImageTask exception: " + e.toString());
    			photo = null;
    		}
            finally
            {
            	// Runs on every exit, including the early returns above.
            	if(cursor != null) cursor.close();
            }
            
            return photo;  
        }  
          
        @Override  
        protected void onPostExecute(Bitmap bitmap) {  
            
            // The last check runs on the UI thread. A null bitmap is still passed on when the view
            // matches.
            if(imv.getId() == position) {   //check if the ImageView has been recycled, and it is not the one originally thought. 
                    setImageBitmapAfterLoad(imv, bitmap);
            }
            
        }  
    } 
}
