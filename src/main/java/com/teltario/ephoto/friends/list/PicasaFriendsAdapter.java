/*
 * Supplies friend rows to a list by configuring a CursorLoader over the SNS user provider,
 * selecting user_id, name and image for rows with a non-null name and my_relation = 1, narrowed to
 * a group's members and to a name search when those are set. Rows bind the name from column 1, and
 * each photo is loaded by a LoadImageTask that reads the image URL, maps it to a file in the SNS
 * profile image cache and decodes it off the UI thread. The task compares the view's id against
 * the bound position before each step and before applying the result, so a reused row view is not
 * given another row's photo.
 */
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
public class PicasaFriendsAdapter extends AbstractFriendsAdapter {

	private static final String TAG = FacebookFriendsAdapter.class.getSimpleName();
    
    public PicasaFriendsAdapter(Context context) {
    	super(context);
        
        // Shares the SNS profile image cache, e.g. ".../com.teltario.ephoto/cache" becomes
        // ".../com.teltario.AMAX.SNS/cache/ProfileImage/".
        File externalCacheDir = getContext().getExternalCacheDir();
        // With no external cache dir, mPhotoCachePath keeps whatever value the base class gave it.
        if (externalCacheDir != null) {
            mPhotoCachePath = externalCacheDir.getPath().replaceFirst("com.teltario.ephoto", "com.teltario.AMAX.SNS") + "/ProfileImage/";
        }
    }
    @Override
    public void configureLoader(CursorLoader loader, long directoryId) {
        // A non-zero directory id is only logged; the query is built the same way.
        if (directoryId != 0) {
            Log.w(TAG, "PicasaFriendsAdapter is not ready for non-default directory ID (directoryId: "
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
         // Projection order fixes the indexes used below: 0 is user_id, 1 is name, 2 is image.
         loader.setProjection(fbProject);              
         
        String query = getQueryString();
        StringBuilder buffer = new StringBuilder();
        
      //Filter for displaying FacebookFriend only
        buffer.append(
        		"name NOT NULL "+
        			"AND my_relation = 1");
        
        // The member filter and its selection args are applied only when a group is chosen and it
        // has members; otherwise all matching friends are listed.
        if(mGroupId != 0){
        	String selection = makeSelectionIncludeGroupMember();
        	if(!selection.equals("")){
        		buffer.append(selection);
	        	loader.setSelectionArgs(mGroupMembers);
        	}
        }
        
        
        // GLOB is case-sensitive, so both sides are uppercased; single quotes are doubled to stay
        // inside the literal, e.g. "o'ne" becomes '*O''NE*'.
        if (!TextUtils.isEmpty(query)){      
            buffer.append(" AND UPPER(name) GLOB '");
            buffer.append("*"+query.toUpperCase().replace("'", "''") + "*");
            buffer.append("'");
        }
        
        loader.setSelection(buffer.toString());
    }
    /**
     * Builds one placeholder per member, e.g. three members give " AND (user_id=? OR user_id=? OR
     * user_id=?)", matching mGroupMembers as selection args. Null or empty members give "".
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
    	super.bindPhoto(view, cursor, position);
    	
    	ImageView photoView = view.getPhotoView();
        // Column 0 is user_id; the task queries the image URL by this id.
        LoadImageTask imageAsyncTask = new LoadImageTask(photoView, cursor.getLong(0), position);  
        imageAsyncTask.execute();	//load photo by asynctask
    }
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
                // A mismatch means the view now shows another row, so the work stops and null is
                // returned.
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
	            		            	
	            	// Only an already-cached file is decoded; a missing file leaves the photo
	            	// null.
	            	if(file.exists()) 
	            	{
		              	if(imv.getId() != position) return null;    //check if the ImageView has been recycled, and it is not the one originally thought. 
	            		photo = BitmapFactory.decodeFile(filename);
	            	} 
	            }
            } 
            catch (Exception e) {
            	// Any failure is logged and yields a null bitmap.
            	Log.e(TAG, "LoadImageTask exception: " + e.toString());
    			photo = null;
    		}
            finally
            {
            	// Runs on every exit, including the early returns, so the cursor is always closed.
            	if(cursor != null) cursor.close();
            }
            
            return photo;  
        }  
          
        @Override  
        protected void onPostExecute(Bitmap bitmap) {  
            
            // Runs on the UI thread; when the ids still match, a null bitmap is also passed on.
            if(imv.getId() == position) {   //check if the ImageView has been recycled, and it is not the one originally thought. 
                    setImageBitmapAfterLoad(imv, bitmap);
            }
        }
    } 
}
