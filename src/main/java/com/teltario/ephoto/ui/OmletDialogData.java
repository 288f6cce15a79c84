/*
 * Collects what a contact dialog shows for one identity (display name, avatar and how many
 * picture, GIF or video objects it and its linked identities have sent) and carries out the
 * dialog's two actions. The constructor queries the object table for the share count, then the
 * identity table for name, avatar and linking token. chatNow asks checkChatRecord, which reads
 * that static token through linkingTokenIdToUserId, listChatrooms and listMembers, whether a
 * two-member feed already exists. It then opens a new feed, the existing feed or the profile.
 * goUserAlbum posts a delayed switch to the contact's album page.
 */
package com.teltario.ephoto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.teltario.ephoto.R;
import com.teltario.ephoto.GoogleAnalytics.AsusTracker;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.app.AlbumPage;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.app.StateManager;
import com.teltario.ephoto.omlet.OmletAPI;
import com.teltario.ephoto.omlet.OmletAlbum;
import com.teltario.ephoto.omlet.OmletIdentitiesThumbnailHolder;
import com.teltario.ephoto.omlet.OmletItem;
import com.teltario.ephoto.omlet.OmletServiceBinder;
import com.coremedia.iso.Hex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import mobisocial.osm.IOsmService;

public class OmletDialogData { 
	/**
	 * Id column of the last feed where checkChatRecord matched a member; starts at -1 and is only
	 * ever assigned there, so it keeps its value from one call to the next.
	 */
	static long existChatroomId = -1;
	/**
	 * Identity ids sharing userLinkingTokenId, loaded at the start of checkChatRecord and set back
	 * to null in its finally block, so it is non-null only during that scan.
	 */
	static long UserIds[] = null;
	Context mContext = null;
	OmletItem mOmletItem = null;
	OmletAlbum mOmletAlbum = null;
	String userName;
	String userPic;
	int userId;
	/**
	 * Stays 0 when the object query throws or returns no cursor, which hides the album button in
	 * the dialog.
	 */
	int userShareCount;
	/**
	 * Static and written by loadShareUserInfo, so checkChatRecord and listMembers use the token of
	 * the most recently constructed instance.
	 */
	static int userLinkingTokenId;

	/**
	 * Keeps only the application context, and uses headIconId as the identity id that every
	 * instance query filters on.
	 */
	public OmletDialogData(Activity activity, int headIconId) {
		mContext = activity.getApplicationContext();
		userId = headIconId;
		loadShareCount();
		loadShareUserInfo();
	}

	/**
	 * True only when the identity table has a row with Owned = 1 for this id; a null cursor or any
	 * exception yields false. The id is inserted into the selection as a plain number.
	 */
	public static boolean isOwned(int userId, Context context) {
		Cursor c = null;
		boolean contains = false;
		try {
			c = context.getContentResolver().query(OmletAPI.IDENTITY_URI,
					new String[] { "Owned", "Id" },
					"Owned = 1 AND Id = " + userId, null, null);
			if (c == null) {
				return contains;
			}

			if (c.getCount() == 0) {
				contains = false;
			} else {
				contains = true;
			}
		} catch (Exception ex) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return contains;
	}

	/**
	 * Counts rows rather than reading them, so the descending sort has no effect on the result. A
	 * failure leaves userShareCount unchanged.
	 */
	private void loadShareCount() {
		Cursor c = null;
		try {
			OmletIdentitiesThumbnailHolder mOmletIdentitiesThumbnailHolder = OmletIdentitiesThumbnailHolder
					.getInstance();

			// query shared objects of this user and linked identities, newest first
			String str = "senderId = " + userId;

			if (mOmletIdentitiesThumbnailHolder != null) {
				int linkingTokenId = mOmletIdentitiesThumbnailHolder.getLinkingTokenId(userId);

				// A negative token means no linked identities, so only the user's own senderId
				// clause is queried.
				if (linkingTokenId >= 0) {

					ArrayList<Integer> identitiesList = mOmletIdentitiesThumbnailHolder
							.getIdsWithSameLinkingTokenId(linkingTokenId);
					if (identitiesList != null) {
						for (int i = 0; i < identitiesList.size(); i++) {
							Integer value = identitiesList.get(i);
							// The user's own id is already in the base clause, so it is skipped.
							// For example, user 5 linked to [5, 9] gives "senderId = 5 OR senderId
							// = 9".
							if (value != null && value != userId) {
								str += (" OR senderId = " + value);
							}
						}
					}
				}
			}

			c = mContext.getContentResolver().query(OmletAPI.OBJECT_URI,
					new String[] { "thumbnailHash", "GifHash", "FileHash", "serverTimestamp" },
					"( " + str + " ) AND " + "( type = 'picture' OR type = 'animated_gif' OR type = 'video' ) AND "
							+ "( thumbnailHash IS NOT NULL OR GifHash IS NOT NULL OR FileHash IS NOT NULL )",
					null, "serverTimestamp DESC");
			if (c != null) {
				userShareCount = c.getCount();
			}
		} catch (Exception ex) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Reads the first matching identity row. With no rows, moveToFirst leaves the cursor before
	 * the first row and getBlob throws; the catch then leaves userName, userPic and the static
	 * token unchanged.
	 */
	private void loadShareUserInfo() {
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(OmletAPI.IDENTITY_URI,
					new String[] { "Id", "ThumbnailHash", "Name", "LinkingTokenId" },
					"Id = " + userId, null, null);
			if (c != null) {
				c.moveToFirst();

				int thumbnailHashIndex = c.getColumnIndex("ThumbnailHash");
				int nameIndex = c.getColumnIndex("Name");
				int linkingTokenIdIndex = c.getColumnIndex("LinkingTokenId");

				byte[] thumbnailHash = c.getBlob(thumbnailHashIndex);

				if (thumbnailHash != null) {
					// The avatar URI is the blobs path plus the hex form of the thumbnail hash
					// bytes.
					userPic = "content://mobisocial.osm/blobs/" + Hex.encodeHex(thumbnailHash);
				}

				userName = c.getString(nameIndex);
				userLinkingTokenId = c.getInt(linkingTokenIdIndex);
			}
		} catch (Exception ex) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Returns every identity id carrying the given token, in cursor order, or an empty array when
	 * none match. It returns null when the query throws; a null cursor also lands there, through
	 * getColumnIndex.
	 */
	private static long[] linkingTokenIdToUserId(int linkingTokenId, Context context) {
		Cursor c = null;
		long allId[] = null;
		try {
			c = context.getContentResolver().query(OmletAPI.IDENTITY_URI,
					new String[] { "LinkingTokenId", "Id" },
					"LinkingTokenId = " + linkingTokenId, null, null);
			int idIndex = c.getColumnIndex("Id");
			allId = new long[c.getCount()];
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				allId[i] = c.getLong(idIndex);
			}
		} catch (Exception ex) {
		} finally {

			if (c != null) {
				c.close();
			}
		}
		return allId;
	}

	/**
	 * Hands out a copy of the cached thumbnail, so the dialog can recycle it on dismiss without
	 * harming the holder's bitmap. When there is no holder or no thumbnail, it falls back to the
	 * default_picture resource.
	 */
	public Bitmap getIcon(int pHeadIconId, Context context){
		Bitmap mBitmapRotateMiniThumb = null;
		OmletIdentitiesThumbnailHolder mOmletIdentitiesThumbnailHolder = OmletIdentitiesThumbnailHolder.getInstance();
		if (mOmletIdentitiesThumbnailHolder == null) {
		    mOmletIdentitiesThumbnailHolder = OmletIdentitiesThumbnailHolder.getInstance();
		}

		if (null != mOmletIdentitiesThumbnailHolder) {
			mBitmapRotateMiniThumb = mOmletIdentitiesThumbnailHolder.getThumbnail(pHeadIconId);
			if (mBitmapRotateMiniThumb != null) {
				mBitmapRotateMiniThumb = mBitmapRotateMiniThumb.copy(mBitmapRotateMiniThumb.getConfig(),
						mBitmapRotateMiniThumb.isMutable());
			}
		}
		if (mBitmapRotateMiniThumb == null) {
			mBitmapRotateMiniThumb = BitmapFactory.decodeResource(context.getResources(),R.drawable.default_picture);
		}		
		return mBitmapRotateMiniThumb;
	}
	
	public String getUserName() {
		return userName;
	}

	public int getUserShareCount() {
		return userShareCount;
	}

	/**
	 * The checkChatRecord result picks the action. 0 creates a feed titled with userName
	 * containing this identity, 1 opens the feed stored in existChatroomId, and 2 opens the
	 * identity's profile. A result of -1, a missing service, or a createFeed RemoteException
	 * (feedUri0 stays null) starts nothing.
	 */
	public static void chatNow(long pHeadIconId, String userName, Activity activity) {
		IOsmService mOsmService = OmletServiceBinder.getInstance(activity);
		if (mOsmService == null) {
			mOsmService = OmletServiceBinder.getInstance(activity);
		}
		if (null != mOsmService) {
			switch (checkChatRecord(pHeadIconId, activity)) {
			case 0:
				Uri feedUri0 = null;
				long ids0[] = { pHeadIconId };
				try {
					feedUri0 = mOsmService.createFeed(userName, null, ids0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if (feedUri0 != null) {
					Intent intent0 = new Intent();
					intent0.setAction(Intent.ACTION_VIEW);
					intent0.setDataAndType(feedUri0, "vnd.mobisocial/group");
					activity.startActivity(intent0);
				}
				break;
			case 1:
				if (existChatroomId != -1) {
					Uri feedUri1 = Uri.parse("content://mobisocial.osm/feeds/" + existChatroomId);
					if (feedUri1 != null) {
						Intent intent1 = new Intent();
						intent1.setAction(Intent.ACTION_VIEW);
						intent1.setDataAndType(feedUri1, "vnd.mobisocial/group");
						activity.startActivity(intent1);
					}
				}
				break;
			case 2:
				Intent intent2 = new Intent(Intent.ACTION_VIEW);
				intent2.setDataAndType(Uri.parse("content://mobisocial.osm/identities/" + pHeadIconId),
						"vnd.mobisocial/identity");
				activity.startActivity(intent2);
				break;
			}
		}
	}

	/**
	 * For each two-member feed, it lists the members whose token equals the static
	 * userLinkingTokenId and counts how many match the ids sharing that token; pHeadIconId itself
	 * matters only for the == 1 check. Example: one linked identity found in a single feed gives
	 * count 1, result 1, with existChatroomId set to that feed. An exception keeps whatever count
	 * was reached.
	 */
	private static int checkChatRecord(long pHeadIconId, Context context) {
		int result = -1;
		if (pHeadIconId == 1) {
			result = -1;
		} else {
			Cursor chatroomCursor = null;
			Cursor mCursor = null;
			int count = 0;
			try {
				UserIds = linkingTokenIdToUserId(userLinkingTokenId, context);
				chatroomCursor = listChatrooms(context);
				if (chatroomCursor != null) {
					int feedIndex = chatroomCursor.getColumnIndex("Identifier");
					int FeedIDIndex = chatroomCursor.getColumnIndex("Id");
					for (int i = 0; i < chatroomCursor.getCount(); i++) {
						chatroomCursor.moveToPosition(i);
						mCursor = listMembers(chatroomCursor.getString(feedIndex), context);
						if (mCursor != null) {
							int idIndex = mCursor.getColumnIndex("Id");
							for (int j = 0; j < mCursor.getCount(); j++) {
								mCursor.moveToPosition(j);
								for (int k = 0; k < UserIds.length; k++) {
									// Member Id is read as a string, so each long id is compared
									// in decimal string form.
									if (mCursor.getString(idIndex).equals(String.valueOf(UserIds[k]))) {
										count++;
										existChatroomId = chatroomCursor.getLong(FeedIDIndex);
									}
								}
							}
							mCursor.close();
							mCursor = null;
						}

						// Once two matches are found, further feeds cannot change the result from
						// 2, so the scan ends after the current feed.
						if (count > 1) {
							break;
						}
					}
				}
			} catch (Exception mE) {
			} finally {
				if (chatroomCursor != null) {
					chatroomCursor.close();
				}
				if (mCursor != null) {
					mCursor.close();
				}

				UserIds = null;

			}

			if (count == 0) {
				result = 0;
			} else if (count == 1) {
				result = 1;
			} else if (count >= 2) {
				result = 2;
			} else {
				result = -1;
			}
		}
		// 0 : No chat room
		// 1 : Go to the dialog chat room
		// 2 : Go to the client's profile and livefeed
		return result;

	}

	/**
	 * Restricts to feeds with MemberCount = 2; the caller owns and closes the returned cursor.
	 */
	private static Cursor listChatrooms(Context context) {
		Uri feedsUri = Uri.parse("content://mobisocial.osm/feeds/");
		Cursor c = null;
		c = context.getContentResolver().query(feedsUri, new String[] { "Id",
				"Identifier", "MemberCount" }, "MemberCount=2", null,null);
		if (c == null) {
			return null;
		}
		return c;
	}

	private static Cursor listMembers(String feed_id, Context context) {

		try {
			// Encoding makes the feed identifier a single URI path segment; if encoding fails, the
			// raw identifier is used.
			feed_id = URLEncoder.encode(feed_id, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Uri membersUri = Uri.parse("content://mobisocial.osm/members/" + feed_id);
		Cursor c = null;
		// The selection filters on the static token, so only members linked to the last loaded
		// identity come back.
		c = context.getContentResolver().query(membersUri,new String[] { "Id", "LinkingTokenId" },
				"LinkingTokenId=" + userLinkingTokenId, null, null);
		if (c == null) {
			return null;
		}
		return c;
	}

	/**
	 * Sends a button-press analytics event at once, then after 150 ms switches the drawer state to
	 * AlbumPage for the contact path. new Handler() binds to the calling thread's Looper, so this
	 * must be called from a thread that has one.
	 */
	public static void goUserAlbum(final long pHeadIconId, final Activity pActivity, final StateManager pStateManager) {
		Handler mmHandler = new Handler();
		final GLRootView mGLRootView = (GLRootView) pActivity.findViewById(R.id.gl_root_view);
		AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Button Press",
	               "Shared photos",
	               "Shared Contacts", null);
		mmHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				// The GL render thread is held locked while the state switch runs, so no frame is
				// drawn mid-transition.
				mGLRootView.lockRenderThread();
				Bundle data = new Bundle();
                data.putString("media-path", "/omlet/contact/" + pHeadIconId);
                data.putInt("selected-cluster", 1);
                data.putBoolean("cluster-menu",true);
                data.putBoolean("multi-select-picker",false);
                data.putBoolean("byOmletDialog", true);
                pStateManager.switchDrawerState(pStateManager.getTopState(),AlbumPage.class,data);
          
 
				mGLRootView.unlockRenderThread();
				((AbstractEPhotoActivity)pActivity).setUpDrawerHighlight(3, 2);
			}			
		
		}, 150);
		
	}
}
