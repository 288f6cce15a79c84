/*
 * Drives a friends list screen from the SNS app's data: it starts that app's service to refresh
 * friends, albums and pinned friends' recent photos, and its receiver reacts when the friend list
 * refresh broadcast arrives. Group names and member ids are read straight from the SNS
 * friend_group provider. The SNS user table is queried to decide whether the adapter can be set at
 * once and to store a user id in preferences. A tapped row opens the friend's album set page.
 */
package com.teltario.ephoto.friends.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teltario.ephoto.app.ActivityState;
import com.teltario.ephoto.app.EPhoto;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.FriendsAlbumSetPage;
import com.teltario.ephoto.main.PinFriendData;
import com.teltario.ephoto.provider.EPhotoStampManager;

import java.util.List;

public class FacebookFriendsFragment extends AbstractFriendsFragment{

	private static final String TAG = FacebookFriendsFragment.class.getSimpleName();
	private static final String PREFERENCE_FRIENDS_FB_DB_LOADED = "preference_friends_fb_db_loaded";
	
	 @Override
	 public void setReceiver(){
		 // Only the FRIEND_LIST_AND_STREAM_FINISHED action is acted on; every other action that
		 // reaches this receiver is logged and ignored.
		 mReceiver = new BroadcastReceiver() {
	        	@Override
	        	public void onReceive(Context context, Intent intent) {
	                String action = intent.getAction();
	                Log.d("Kim","receive action: "+action);
	                // This is the completion action matching the FRIEND_LIST_AND_STREAM request
	                // sent by updateFriendList.
	                if("com.teltario.AMAX.SNS.action.FRIEND_LIST_AND_STREAM_FINISHED".equals(action)){
	                	initInReceiver();

	                }
	        	}
	        };
	 }
	 
	 @Override
	 public void updateFriendList(){
	        Intent intent = new Intent("com.teltario.AMAX.SNS.action.FRIEND_LIST_AND_STREAM");
	        // An explicit package and class target the SNS app's service directly rather than
	        // relying on intent resolution.
	        intent.setClassName("com.teltario.AMAX.SNS", "com.teltario.AMAX.SNS.service.BuddyBuzzService");
	        intent.putExtra("GET_FRIEND_LIST_FROM_ASUS_STUDIO", true);
	        getActivity().startService(intent);
	 }
	 
	 @Override
	 public void updateAlbumList(long id){
		 Intent intent = new Intent("com.teltario.AMAX.SNS.action.GET_USER_ALL_ALBUMS");
		 intent.setClassName("com.teltario.AMAX.SNS", "com.teltario.AMAX.SNS.service.BuddyBuzzService");
		 // The id is sent as a String extra, e.g. 42 becomes "42".
		 intent.putExtra("USERID", String.valueOf(id)); 	                 
		 getActivity().startService(intent);
	 }
	 @Override
	 public String[] getGroupMembersById(Long gid){
		 Uri baseUri = Uri.parse("content://com.teltario.AMAX.SNS/friend_group");
		 String[] projection = new String[]{"members"};
		 // The id is concatenated into the SQL, so a null gid yields "group_id=null", which
		 // matches no rows.
		 String selection = "group_id="+gid;
		 String[] groupMember = null;
		 
		 // Returns null without querying when the activity is not active.
		 if(!isActivityActive()) return groupMember;
		 
		 Cursor cursor = getActivity().getContentResolver().query(baseUri, projection, selection, null, null);
		 try{
			 if( cursor != null && cursor.moveToNext() ){
				 // Members are stored as one ';'-separated string, e.g. "12;34" becomes {"12",
				 // "34"}. Only the first matching row is used; a null column throws and is
				 // swallowed, leaving null.
				 groupMember = cursor.getString(0).split(";");
			 }
		 }catch(Exception e){
			 
		 }finally{
			 if(cursor != null) cursor.close();
		 }
		 return groupMember;
	 }
	 @Override
	 public void setGroupList(){
		 Uri baseUri = Uri.parse("content://com.teltario.AMAX.SNS/friend_group");
		 String[] projection = new String[]{"group_id","name"};
				 
		 //clear
		 mGroupList.clear();
		 // The list is cleared before this check, so an inactive activity leaves it empty.
		 if(!isActivityActive()) return;
		 
		 Cursor cursor = getActivity().getContentResolver().query(baseUri, projection, null, null, null);
		 try{
			 if( cursor != null ){
				 while( cursor.moveToNext() ){
					 GroupInfo ginfo = new GroupInfo(cursor.getLong(0), cursor.getString(1));
					 mGroupList.add(ginfo);
				 }
			 }
		 }catch(Exception e){
			 // On a failure mid-read, rows already added are dropped so no partial group list
			 // remains.
			 mGroupList.clear();
		 }finally{
			 if(cursor != null) cursor.close();
		 }
	 }
	 @Override
	 public void checkDatabase(){
         Uri baseUri;     
         baseUri = Uri.parse("content://com.teltario.AMAX.SNS/user");
         String[] projection = new String[] {"user_id", "name"};
         
         Cursor cursor = getActivity().getContentResolver().query(baseUri, projection, "my_relation=2", null, null);
         try{
	         // A single row with my_relation=2 is enough to allow setting the adapter during view
	         // creation.
	         if(cursor != null && cursor.moveToNext()){
	        	 setCanSetAdapterOnCreateView(true);
	        	 mAdapterSet = true;
	         }
         }catch(Exception e){

         }finally{      	
	         if(cursor != null) cursor.close();
         }
         
         // The observer is registered on the user URI whether or not a row was found.
         setContentObserver(baseUri);
	 }

	 @Override
	 public void writePreference(){
         Uri baseUri;     
         baseUri = Uri.parse("content://com.teltario.AMAX.SNS/user");
         String[] projection = new String[] {"user_id", "name"};
         
         Cursor cursor = getActivity().getContentResolver().query(baseUri, projection, "my_relation=2", null, null);
         try{
	         if(cursor != null && cursor.moveToNext()){
	        	 SharedPreferences.Editor sharedata = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
	        	 // Stores the user_id of the first my_relation=2 row; nothing is written when no
	        	 // such row exists. commit writes synchronously.
	        	 sharedata.putLong(PREFERENCE_FRIENDS_FB_DB_LOADED, cursor.getLong(0));
	        	 sharedata.commit();
	         }
         }catch(Exception e){
         }finally{
	         if(cursor != null){
	        	 cursor.close();
	         } 
         }
	 }
	 
	@Override
	protected void onItemClick(int position, long id) {
		String user_name = null;
		// If the adapter is null these defaults stay, giving media path "/friends/all/-1" and a
		// null title.
		long user_id = -1;
		FacebookFriendsAdapter adapter = (FacebookFriendsAdapter) getAdapter();
		if(adapter != null)
		{
			user_name = adapter.getDisplaynameByPosition(position);	//get user's name
			user_id = adapter.getUserIdByPosition(position);	//get user's id
		}
		Bundle data = new Bundle();
		
		Class<? extends ActivityState> klass = FriendsAlbumSetPage.class;
		
		// For user 42 the path is "/friends/all/42".
		data.putString("media-path", "/friends/all/" + user_id);
		data.putString("set-title", user_name);
		data.putLong("user-id", user_id);	
		
		Intent intent = new Intent();
		intent.setClass(getActivity(), EPhoto.class);
		// EPhoto reads the target state's class name from this extra to open the album set page.
		intent.putExtra("action_target_state", klass.getName());
		intent.putExtras(data);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		
		startActivity(intent);
	}
	@Override
    protected ContactEntryListAdapter createListAdapter() {
		FacebookFriendsAdapter adapter = new FacebookFriendsAdapter(getActivity());
        adapter.setDisplayPhotos(true);
        adapter.setPhotoPosition(ContactListItemView.PhotoPosition.LEFT);
        return adapter;
    }
	
    @Override
    public void updatePinnedFriend()    //update pin friend's data
    {
        // Each pinned friend's id is sent as a string; an empty pin list still starts the service
        // with an empty array.
        EPhotoStampManager stampManager = ((EPhotoApp)getActivity().getApplication()).getEPhotoStampManager();
        List<PinFriendData> pinnedFriends = stampManager.getPinFriendList();
        int size = pinnedFriends.size();
        String[] friend_uids = new String[size];
        for(int i = 0; i < size; i++)
            friend_uids[i] = String.valueOf(pinnedFriends.get(i).getFriendId());
        
        Intent intent = new Intent("com.teltario.AMAX.SNS.action.GET_FRIENDS_RECENT_PHOTO");
        intent.setClassName("com.teltario.AMAX.SNS", "com.teltario.AMAX.SNS.service.BuddyBuzzService");
        intent.putExtra("com.teltario.AMAX.SNS.data.USER_IDS", friend_uids); 	                 
        getActivity().startService(intent);
    }
}
