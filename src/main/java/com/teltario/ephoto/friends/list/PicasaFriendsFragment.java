/*
 * Lists friends from the SNS content provider and asks that app's BuddyBuzzService, by
 * startService intents, to refresh friends, a user's albums or the recent photos of pinned
 * friends. Results are not returned to the caller; the receiver built in setReceiver calls
 * initInReceiver when the FINISHED broadcast arrives. Groups and their members are read from the
 * friend_group table. User rows with my_relation=2 decide whether the adapter can be set when the
 * view is created, and which user id is kept in preferences. Clicking a row opens EPhoto on the
 * friends album set page for that user.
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

/**
 * Friend list backed by the com.teltario.AMAX.SNS content provider. Refreshes are requested from
 * BuddyBuzzService by intent, and results arrive as broadcasts.
 */
public class PicasaFriendsFragment extends AbstractFriendsFragment {

	/**
	 * Key under which writePreference stores the user_id of the first matching user row.
	 */
	private static final String PREFERENCE_FRIENDS_PICASA_DB_LOADED = "preference_friends_picasa_db_loaded";

	private static final String TAG = PicasaFriendsFragment.class.getSimpleName();

	@Override
	public void setReceiver() {
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				Log.d("ABu", "receive action: " + action);
				// Only the friend-list-and-stream finished action reloads the list; every other
				// action is just logged.
				if ("com.teltario.AMAX.SNS.action.FRIEND_LIST_AND_STREAM_FINISHED".equals(action)) {
					initInReceiver();
				}
			}
		};
	}

	@Override
	public void updateFriendList() {
		Intent intent = new Intent("com.teltario.AMAX.SNS.action.FRIEND_LIST_AND_STREAM");
		intent.setClassName("com.teltario.AMAX.SNS",
				"com.teltario.AMAX.SNS.service.BuddyBuzzService");
		intent.putExtra("GET_FRIEND_LIST_FROM_ASUS_STUDIO", true);
		getActivity().startService(intent);
	}

	@Override
	public void updateAlbumList(long userId) {
		Intent intent = new Intent("com.teltario.AMAX.SNS.action.GET_USER_ALL_ALBUMS");
		intent.setClassName("com.teltario.AMAX.SNS",
				"com.teltario.AMAX.SNS.service.BuddyBuzzService");
		// The service gets the id as text, so user 42 is sent as "42".
		intent.putExtra("USERID",String.valueOf(userId));
		getActivity().startService(intent);

	}

	@Override
	public String[] getGroupMembersById(Long gid) {
		String [] members = null;
		Uri supportUri = null;
		supportUri = Uri.parse("content://com.teltario.AMAX.SNS/friend_group");
		// gid is concatenated into the selection, so a null gid yields "group_id=null" and matches
		// no row.
		String selections = "group_id=" + gid;
		String[] projection = { "members"};
		Cursor c = null;
		// When the activity is not active no query runs and null is returned.
		if (isActivityActive()) {
			c = getActivity().getContentResolver().query(supportUri, projection, selections, null, null);
			try{
				if (c != null && c.moveToNext()) {
					// Only the first row is read, and its members column is semicolon-separated:
					// "11;12;13" becomes {"11","12","13"}. A null column makes split throw, which
					// the catch absorbs, so null is returned.
					members = c.getString(0).split(";");
				}
			} catch (Exception e){
				// fall through and return what was read so far
			} finally {
				if (c!= null)
					c.close();
			}
		}
		return members;
	}

	@Override
	public void setGroupList() {
		Uri supportUri = null;
		supportUri = Uri.parse("content://com.teltario.AMAX.SNS/friend_group");
		String[] projection = { "group_id", "name" };
		
		// Cleared up front so old groups never mix with new ones; if the activity is inactive the
		// list simply stays empty.
		mGroupList.clear();
		
		if (isActivityActive()) {
			Cursor c = null;
			c = getActivity().getContentResolver().query(supportUri,projection,
					null, null, null);
			try{
				if (c != null) {
					while(c.moveToNext()) {
						GroupInfo ginfo = new GroupInfo(c.getLong(0), c.getString(1));
				        mGroupList.add(ginfo);
					}
				}
			}catch(Exception e){
				// A read error drops the rows added so far, so callers see either the full list or
				// none.
				mGroupList.clear();
			} finally {
				if (c!=null)
					c.close();
			}
		}
	}

	@Override
	public void checkDatabase() {
		Uri supportUri = null;
		supportUri = Uri.parse("content://com.teltario.AMAX.SNS/user");

		// One row with my_relation=2 is enough; the loop-free moveToNext only checks that some
		// friend exists.
		String selection = "my_relation=2";
		String[] projection = {
				"user_id",
				"name",
		};

		Cursor c = null;

		c = getActivity().getContentResolver().query(supportUri, projection, selection, null, null);
		try {
			if (c != null) {
				if (c.moveToNext()) {
					// With at least one friend row, the adapter may be attached as soon as the
					// view is created.
					setCanSetAdapterOnCreateView(true);
					mAdapterSet = true;
				}
			}
		} catch (Exception e) {
			// the observer is registered regardless of read errors
		} finally{
			if(c!=null)
				c.close();
		}
		// The observer watches the user table after the cursor is closed, so later provider
		// changes reach this fragment.
		setContentObserver(supportUri);
	}

	@Override
	public void writePreference() {
		Uri supportUri = null;
		supportUri = Uri.parse("content://com.teltario.AMAX.SNS/user");

		String selection = "my_relation=2";
		String[] projection = {
				"user_id",
				"name",
		};

		Cursor c = null;

		c = getActivity().getContentResolver().query(supportUri, projection, selection, null, null);
		try {
			if (c != null) {
				if (c.moveToNext()) {
					SharedPreferences.Editor sharedata = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
					// Stores the user_id of the first matching row; with no rows the earlier value
					// stays.
					sharedata.putLong(PREFERENCE_FRIENDS_PICASA_DB_LOADED, c.getLong(0));
					sharedata.commit();
				}
			}
		} catch (Exception e) {
			// leave the preference untouched on read errors
		} finally{
			if(c!=null)
				c.close();
		}
	}

	@Override
	protected void onItemClick(int position, long id) {
		String user_name = null;
		// If the adapter is null, user_id stays -1, so the path becomes "/friends/all/-1" with a
		// null title.
		long user_id = -1;
		PicasaFriendsAdapter adapter = (PicasaFriendsAdapter) getAdapter();
		if (adapter != null) {
			user_name = adapter.getDisplaynameByPosition(position);
			user_id = adapter.getUserIdByPosition(position);
		}
		Bundle data = new Bundle();
		Class<? extends ActivityState> klass = FriendsAlbumSetPage.class;
        // For user 7 the media path is "/friends/all/7".
        data.putString("media-path", "/friends/all/" + user_id);
        data.putString("set-title", user_name);
        data.putLong("user-id", user_id);
        Intent intent = new Intent();
        intent.setClass(getActivity(), EPhoto.class);
        // The page to open travels as the fully qualified class name of FriendsAlbumSetPage.
        intent.putExtra("action_target_state", klass.getName());
        intent.putExtras(data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
	}

	@Override
	protected ContactEntryListAdapter createListAdapter() {
		PicasaFriendsAdapter adapter = new PicasaFriendsAdapter(getActivity());
	    adapter.setDisplayPhotos(true);
	    adapter.setPhotoPosition(ContactListItemView.PhotoPosition.LEFT);
		return adapter;
	}

	@Override
	public void updatePinnedFriend() {
		EPhotoStampManager mStampManager = ((EPhotoApp) getActivity().getApplication()).getEPhotoStampManager();
		List<PinFriendData> pinList = mStampManager.getPinFriendList();
		// Ids are copied in pinned-list order; an empty pin list sends an empty array rather than
		// null.
		int friendNum = pinList.size();
		String[] friend_uids = new String[friendNum];

		for (int i = 0; i < friendNum; i++) {
			friend_uids[i] = String.valueOf(pinList.get(i).getFriendId());
		}

		Intent intent = new Intent("com.teltario.AMAX.SNS.action.GET_FRIENDS_RECENT_PHOTO");
		intent.setClassName("com.teltario.AMAX.SNS",
				"com.teltario.AMAX.SNS.service.BuddyBuzzService");
		intent.putExtra("com.teltario.AMAX.SNS.data.USER_IDS", friend_uids);
		getActivity().startService(intent);
	}
}
