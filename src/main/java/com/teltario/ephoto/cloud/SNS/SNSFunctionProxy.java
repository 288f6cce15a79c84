/*
 * Translates the app's own source ids into the social network manager's ids and reads user and
 * media rows from the SocialNetworkContract provider. It forwards login, album and photo sync,
 * friend, like, comment and download requests to the app-wide SocialNetworkManager found on
 * EPhotoAppImpl. Each asynchronous request builds a one-shot anonymous listener that unregisters
 * itself on success or failure, then reports to the caller's SyncServiceListener, LoginListener or
 * CommentCallback. The lookups with relation "ME" find the rows for the signed-in user's own
 * accounts, and the static list of waiting LoginListeners is filled by setLoginListener and
 * drained one entry at a time by successful logins. Syncable flags live in the private
 * "syncable.pref" preferences, under keys built by CloudUtils.createSyncableKey.
 */
package com.teltario.ephoto.cloud.SNS;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.cloud.LoginListener;
import com.teltario.ephoto.cloud.LoginStatusManager;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.util.DebugLog;
import com.teltario.provider.SocialNetworkContract;
import com.teltario.socialnetwork.SocialNetworkManager;
import com.teltario.socialnetwork.callback.UpdateResponse;
import com.teltario.socialnetwork.model.SocialNetworkException;
import com.teltario.socialnetwork.model.SocialNetworkListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SNSFunctionProxy {
    /**
     * Public action names that other components can match against; both are plain mutable statics,
     * not constants.
     */
    public static String ACTION_UPDATE_PHOTOS_FINISH = "com.teltario.AMAX.SNS.action.GET_ALBUM_PHOTOS_FINISHED";
    public static String ACTION_FRIEND_UPDATE_FINISH = "com.teltario.AMAX.SNS.action.FRIEND_LIST_AND_STREAM_FINISHED";

    /**
     * Reassigned from the context on every isSyncable and setSyncable call, so it holds whatever
     * the last call loaded; neither method reads it before assigning it.
     */
    private static SharedPreferences mSyncablePref;
	/**
	 * Listeners queued by setLoginListener; each successful callback from login() notifies and
	 * removes at most one entry whose getType() equals the app's web source.
	 */
	private static List<LoginListener> mLoginListeners = new ArrayList<LoginListener>(); 

    /**
     * True for web sources 1, 2 and 5, exactly the values convertSource maps to a non-negative
     * manager id.
     */
    public static boolean isSNSSource(int source) {
        switch (source) {
        case 1:
        case 2:
        case 5:
            return true;
        default:
            return false;
        }
    }

    // Maps the app's web source id to the social network source id
    private static int convertSource(int src) {
		// Worked values: 1 stays 1, 2 becomes 128, 5 becomes 2; any other input gives -1, which
		// the callers then pass on unchecked, for example as the string "-1" in provider
		// selections.
		switch (src) {
		case 1:
            return 1;
		case 2:
            return 128;
		case 5:
			return 2;
		default:
			return -1;
		}
	}

    /**
     * Two-stage check: isServiceLogin must first report a login, then the Users table must hold a
     * matching row for the converted source. With an account the row must match that account; with
     * a null account any row whose relation is ME counts. For example isLogin(5, null, ctx) looks
     * for relation ME and source "2". A SQLiteException ends in false.
     */
    public static boolean isLogin(int source, String account, Context ctx) {
        int sourceID = convertSource(source);
        
        // Short-circuits before touching the provider, so no cursor is opened when the status
        // manager already reports no login.
        if(isServiceLogin(source, account, ctx) == false)
            return false;

        Cursor userCursor = null;
        try {
            if(account != null) {
            	userCursor = ctx.getContentResolver().query(
                        SocialNetworkContract.Users.CONTENT_URI,
                        new String[]{"account"},
                        "account = ? AND source = ?",
                        new String[]{account, Integer.toString(sourceID)}, null);
                if(userCursor != null && userCursor.getCount() > 0) {
                    return true;
                }
                else {
                    return false;
                }
            }
            else {
                userCursor = ctx.getContentResolver().query(
                        SocialNetworkContract.Users.CONTENT_URI,
                        new String[]{"account"},
                        "relation = ? AND source = ?",
                        new String[]{"ME", Integer.toString(sourceID)}, null);
                if(userCursor != null && userCursor.getCount() > 0) {
                    return true;
                }
                else {
                    return false;
                }
            }
        } catch (SQLiteException e) {
            // The query error is only printed; control falls to the final return false after the
            // finally block closes the cursor.
            e.printStackTrace();
        } finally {
            Utils.closeSilently(userCursor);
        }
        return false;
    }

    /**
     * Uses the unconverted app source throughout, unlike the provider queries, which use
     * convertSource's result.
     */
    public static boolean isServiceLogin(int source, String account, Context ctx)
	{
		LoginStatusManager loginStatusManager = ((EPhotoAppImpl) ctx
				.getApplicationContext()).getLoginStatusManager();
		
		if(account != null)
		{
			// With an account, the status manager decides for that specific account.
			return loginStatusManager.isLogin(source, account);
		}
		else if(2 == source)
		{
			// Source 2 without an account is decided by LogFunction's system login check for
			// CloudUtils.STR_PICASA instead of the login status manager.
			return LogFunction.isSystemLogined(CloudUtils.STR_PICASA, ctx);
		}
		else
		{
			// Every other source with a null account is asked source-wide.
			return loginStatusManager.isLogin(source, null);
		}
	}
	
    /**
     * Reads the stored flag, defaulting to false, and checks the login through isLogin, which also
     * requires a matching provider row.
     */
    public static boolean isSyncable(int source, String account, Context context) {
    	mSyncablePref = context.getSharedPreferences("syncable.pref", context.MODE_PRIVATE);
    	// An account of null is passed straight into the key builder, so a source-wide flag and
    	// per-account flags are stored under whatever keys createSyncableKey yields.
    	boolean syncable = mSyncablePref.getBoolean(CloudUtils.createSyncableKey(source, account), false);
        boolean isLoginStatus = isLogin(source, account, context);
        
        DebugLog.d("SNSFunctionProxy", "isSyncable: isLogin = " + isLoginStatus + ", syncable = " + syncable + ", webSrc = " + source + ", accountName = " + account);
        // A stored syncable flag is cleared once the account is no longer logged in
        if(!isLoginStatus && syncable)
        {
        	// Persisted through LogFunction with the string form of the source; the local is also
        	// forced to false so this call already returns false without rereading.
        	LogFunction.setSyncable(CloudUtils.getSrcStringBySrcInt(source), context, account, false);
        	syncable = false;
        }
        return syncable;
    }

    /**
     * Writes the same key that isSyncable reads; commit() is synchronous, so a following
     * isSyncable call sees the new value.
     */
    public static void setSyncable(int source, String account, boolean syncable, Context context) {
        DebugLog.d("SNSFunctionProxy", "setSyncable: -"
                + " webSrc = " + source
                + ", accountName = " + account
                + ", syncable = " + syncable);
    	mSyncablePref = context.getSharedPreferences("syncable.pref", context.MODE_PRIVATE);
        SharedPreferences.Editor sp = mSyncablePref.edit();
        sp.putBoolean(CloudUtils.createSyncableKey(source, account), syncable);
        sp.commit();
    }
    
    /**
     * Returns one user_name per row with relation ME for the converted source, in cursor order;
     * null when there is no row or the query throws SQLiteException.
     */
    public static String[] getUserName(int src, Context ctx) {
        int source = convertSource(src);
        Cursor userCursor = null;
        try {
            userCursor = ctx.getContentResolver().query(
                    SocialNetworkContract.Users.CONTENT_URI,
                    new String[]{"user_name"},
                    "relation = ? AND source = ?",
                    new String[]{"ME", Integer.toString(source)}, null);
            
            if(userCursor == null || userCursor.getCount() <= 0) return null;
            
            // The do-while reads the current row before advancing, so the cursor must be placed on
            // the first row; the count check above guarantees one exists.
            userCursor.moveToFirst();
            // Sized to the row count so the loop fills every slot exactly once.
            String[] meName = new String[userCursor.getCount()];
            int i = 0;
            int column = userCursor.getColumnIndex("user_name");
            do{
            	meName[i] = userCursor.getString(column);
            	i++;
            }while(userCursor.moveToNext());
            
            return meName;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(userCursor);
        }
        return null;
    }
    
    /**
     * Same lookup as getUserName but returns the provider's _id values as strings, the same form
     * convertUserId returns for a network user id.
     */
    public static String[] getAccountId(int src, Context ctx) {
        int source = convertSource(src);
        Cursor userCursor = null;
        try {
            userCursor = ctx.getContentResolver().query(
                    SocialNetworkContract.Users.CONTENT_URI,
                    new String[]{"_id"},
                    "relation = ? AND source = ?",
                    new String[]{"ME", Integer.toString(source)}, null);
            
            if(userCursor == null || userCursor.getCount() <= 0) return null;
            
            userCursor.moveToFirst();
            String[] meId = new String[userCursor.getCount()];
            int i = 0;
            int column = userCursor.getColumnIndex("_id");
            do{
            	meId[i] = userCursor.getString(column);
            	i++;
            }while(userCursor.moveToNext());
            
            return meId;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(userCursor);
        }
        return null;
    }

    /**
     * Same lookup again, returning the network user_id column; startSyncAll and downloadUserObject
     * read the first of these rows themselves.
     */
    public static String[] getAccountUserId(int src, Context ctx) {
        int source = convertSource(src);
        Cursor userCursor = null;
        try {
            userCursor = ctx.getContentResolver().query(
                    SocialNetworkContract.Users.CONTENT_URI,
                    new String[]{"user_id"},
                    "relation = ? AND source = ?",
                    new String[]{"ME", Integer.toString(source)}, null);
            
            if(userCursor == null || userCursor.getCount() <= 0) return null;
            
            userCursor.moveToFirst();
            String[] meId = new String[userCursor.getCount()];
            int i = 0;
            int column = userCursor.getColumnIndex("user_id");
            do{
            	meId[i] = userCursor.getString(column);
            	i++;
            }while(userCursor.moveToNext());
            
            return meId;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(userCursor);
        }
        return null;
    }

    /**
     * Maps a network user_id to the provider _id for the converted source, taking the first match
     * only; null when no row matches. For example convertUserId(2, id, ctx) queries with source
     * "128".
     */
    public static String convertUserId(int src, String userId, Context ctx)
    {
        int source = convertSource(src);
        Cursor userCursor = null;
        try {
            userCursor = ctx.getContentResolver().query(
                    SocialNetworkContract.Users.CONTENT_URI,
                    new String[]{"_id"},
                    "user_id = ? AND source = ?",
                    new String[]{userId, Integer.toString(source)}, null);
            
            if(userCursor == null || userCursor.getCount() <= 0) return null;
            
            userCursor.moveToFirst();
            int column = userCursor.getColumnIndex("_id");

            String meId = userCursor.getString(column);
            // Closed as soon as the value is read; the finally block still runs closeSilently on
            // the same cursor.
            userCursor.close();
            
            return meId;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(userCursor);
        }
        return null;
    }

    /**
     * Chooses between two paths. If the manager already reports a login, it refreshes the user's
     * profile with updateMyProfile and treats success as a completed login; otherwise it starts a
     * manager login. On success both paths mark the account syncable via LogFunction, call the
     * given loginListener and hand off to at most one queued listener. Failures only log and
     * unregister, so no listener is told, and a thrown SocialNetworkException is only printed.
     */
    public static void login(final int webSrc, final String accouneName, final Context context, 
    		final LoginListener loginListener) {
		Log.d("SNSFunctionProxy", "login - webSrc = " + webSrc);
        DebugLog.d("SNSFunctionProxy", "accouneName=" + accouneName);
		// The converted id goes to every manager call, while webSrc is kept for LogFunction and
		// for matching queued listeners, which use the app's ids.
		final int source = convertSource(webSrc);
		final SocialNetworkManager socialNetworkManager =
                ((EPhotoAppImpl) context.getApplicationContext())
                        .mSocialNetworkManager;
		try
		{	
			boolean isLogined;
			// Source 2 is checked per account, and a null account counts as not logged in, sending
			// it to the login branch; other sources use the source-wide check.
			if(webSrc == 2)
				isLogined = accouneName != null && socialNetworkManager.isLogin(source, accouneName);
			else
				isLogined = socialNetworkManager.isLogin(source);
			if(isLogined){
		        SocialNetworkListener.OnUpdateListener updateListener = new SocialNetworkListener.OnUpdateListener() {
					
					@Override
					public void onFinishUpdate(int arg0, UpdateResponse arg1) {
					}
					@Override
					public void onUpdateSuccess(int arg0, int arg1) {
						Log.d("SNSFunctionProxy", "Update user profile success");
                        DebugLog.d("SNSFunctionProxy", "arg0: " + arg0 + ", arg1: " +arg1);
						// Unregistering first makes the anonymous listener one-shot, so later
						// manager events do not reach it.
						socialNetworkManager.unregisterListener(this);

                        // The profile-refresh path marks the account name passed in as syncable,
                        // while the login path uses the account reported back by the manager.
                        LogFunction.setSyncable(CloudUtils.getSrcStringBySrcInt(webSrc), context, accouneName, true);
                        if(loginListener != null)
                        	loginListener.onLogin();

                        if(mLoginListeners != null)
                        {
                        	Iterator iterator = mLoginListeners.iterator();
                        	while(iterator.hasNext())
                        	{
                        		LoginListener waitingListener = (LoginListener) iterator.next();
                        		// getType() is compared with the app's web source, not the
                        		// converted manager id.
                        		if(waitingListener.getType() == webSrc )
                        		{
                        			waitingListener.onLogin();
                        			// Removing through the list during iteration works here only
                        			// because break leaves the loop at once and the iterator is
                        			// never touched again, so no ConcurrentModificationException
                        			// is raised.
                        			mLoginListeners.remove(waitingListener);
                        			break;
                        		}
                        	}
                        }
					}
					@Override
					public void onUpdateFailure(int arg0, int arg1, int arg2) {
						Log.e("SNSFunctionProxy", "Update user profile failed!!");
						socialNetworkManager.unregisterListener(this);
					}
				};
                // The account-specific overload is used when a name is known, otherwise the
                // source-wide one.
                if(accouneName != null)
                    socialNetworkManager.updateMyProfile(source, accouneName, updateListener);
                else
                    socialNetworkManager.updateMyProfile(source, updateListener);
			}
			else{
		        SocialNetworkListener.OnLoginListener loginCallback = new SocialNetworkListener.OnLoginListener() {
					
					@Override
					public void onLoginSuccess(int source, String account) {
						Log.d("SNSFunctionProxy", "login success source: " + source);
                        DebugLog.d("SNSFunctionProxy", "account: " + account);
						socialNetworkManager.unregisterListener(this);

                        // Uses the account from the callback, which is the name the manager
                        // actually signed in with, even when the request was made with the
                        // placeholder name below.
                        LogFunction.setSyncable(CloudUtils.getSrcStringBySrcInt(webSrc), context, account, true);
                        if(loginListener != null)
                        	loginListener.onLogin();

                        if(mLoginListeners != null)
                        {
                        	Iterator iterator = mLoginListeners.iterator();
                        	while(iterator.hasNext())
                        	{
                        		LoginListener waitingListener = (LoginListener) iterator.next();
                        		if(waitingListener.getType() == webSrc )
                        		{
                        			waitingListener.onLogin();
                        			mLoginListeners.remove(waitingListener);
                        			break;
                        		}
                        	}
                        }
					}
					
					@Override
					public void onLoginFailure(int source, String account, int errorType) {
						Log.d("SNSFunctionProxy", "login failure source: " + source);
                        DebugLog.d("SNSFunctionProxy", "account: " + account + ", state: " + errorType);
						socialNetworkManager.unregisterListener(this);
					}
				};
                // For source 2 with no account the literal "ACCOUNT_LOGIN_NEW_ONE" is passed as
                // the account name; source 2 with a name logs into that account, and other sources
                // use the source-only login.
                if(webSrc == 2)
                {   if(accouneName == null)
                        socialNetworkManager.login(source, "ACCOUNT_LOGIN_NEW_ONE", loginCallback);
                    else
                        socialNetworkManager.login(source, accouneName, loginCallback);
                }
                else
                    socialNetworkManager.login(source, loginCallback);
			}
		}
		catch (SocialNetworkException e1)
		{
			e1.printStackTrace();
		}
	}
 
    /**
     * Looks up the user_id of the first ME row for the converted source and asks the manager to
     * refresh that user's albums; the listener later receives SYNC_RESULT_SUCCESS or
     * SYNC_RESULT_ERROR. An error is also reported at once when no ME row exists or the manager
     * throws, while a SQLiteException is only printed.
     */
    public static void startSyncAll(final int webSrc, final Context ctx, final WebServiceStub.SyncServiceListener listener) {
        Log.d("SNSFunctionProxy", "Source " + webSrc + " startSyncAll");
        final int source = convertSource(webSrc);
        Cursor userCursor = null;
        try {
            userCursor = ctx.getContentResolver().query(
                    SocialNetworkContract.Users.CONTENT_URI,
                    new String[]{"user_id"},
                    "relation = ? AND source = ?",
                    new String[]{"ME", String.valueOf(source)}, null);

            if(userCursor != null && userCursor.getCount() > 0) {
                // Only the first ME row is used, even when several accounts for the source are
                // stored.
                userCursor.moveToFirst();
                String userId = userCursor.getString(userCursor.getColumnIndex("user_id"));
                final SocialNetworkManager socialNetworkManager =
                        ((EPhotoAppImpl) ctx.getApplicationContext()).mSocialNetworkManager;
                try
                {
                    SocialNetworkListener.OnUpdateListener updateListener = new SocialNetworkListener.OnUpdateListener() {

                        @Override
                        public void onFinishUpdate(int source, UpdateResponse updateResponse) {
                            // do nothing
                        }

                        @Override
                        public void onUpdateSuccess(int source, int updateType) {
                            Log.v("SNSFunctionProxy", "[ALEX] Source " + webSrc + " SyncAll success");
                            socialNetworkManager.unregisterListener(this);
                            listener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
                        }

                        @Override
                        public void onUpdateFailure(int source, int errorCode, int errorType) {
                            Log.v("SNSFunctionProxy", "[ALEX] Source " + webSrc + " SyncAll failed");
                            socialNetworkManager.unregisterListener(this);
                            listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                        }
                    };
                    // Returns right away; the outcome arrives later through updateListener, which
                    // unregisters itself before notifying the caller.
                    socialNetworkManager.updateUserAlbums(source, userId, updateListener);
                }
                catch (SocialNetworkException e)
                {
                    e.printStackTrace();
                    listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                }
            }
            else {
                // user account not found
                listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(userCursor);
        }
	}
    
    /**
     * Variant with the account and user id supplied by the caller, so no provider lookup happens
     * and the account-specific updateUserAlbums overload is used. A SocialNetworkException here is
     * only printed.
     */
    public static void startSyncAll(final int webSrc, final String account, final String userId, final Context ctx, final WebServiceStub.SyncServiceListener listener) {
        Log.d("SNSFunctionProxy", "Source " + webSrc + " startSyncAll");
        final int source = convertSource(webSrc);
        final SocialNetworkManager socialNetworkManager = ((EPhotoAppImpl) ctx
                .getApplicationContext()).mSocialNetworkManager;
        try
        {
            SocialNetworkListener.OnUpdateListener updateListener = new SocialNetworkListener.OnUpdateListener() {

                @Override
                public void onFinishUpdate(int source, UpdateResponse updateResponse) {
                    // do nothing
                }

                @Override
                public void onUpdateSuccess(int source, int updateType) {
                    Log.v("SNSFunctionProxy", "[ALEX] Source " + webSrc + " SyncAll success");
                    socialNetworkManager.unregisterListener(this);
                    listener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
                }

                @Override
                public void onUpdateFailure(int source, int errorCode, int errorType) {
                    Log.v("SNSFunctionProxy", "[ALEX] Source " + webSrc + " SyncAll failed");
                    socialNetworkManager.unregisterListener(this);
                    listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                }
            };
            socialNetworkManager.updateUserAlbums(source, account, userId, updateListener);
        }
        catch (SocialNetworkException e)
        {
            e.printStackTrace();
        }
	}

    /**
     * Source-wide album sync: forwards a null account to doSyncAlbum.
     */
    public static void startSyncAlbum(int source, Context context, String albumId, WebServiceStub.SyncServiceListener listener) {
        doSyncAlbum(source, null, context, albumId, listener);
    }

    /**
     * Account-specific album sync; otherwise identical to the overload above.
     */
    public static void startSyncAlbum(int source, String accountName, Context context, String albumId, WebServiceStub.SyncServiceListener listener) {
       doSyncAlbum(source, accountName, context, albumId, listener);
    }

    /**
     * Asks the manager to refresh the photos of one album; webSrc is converted once and
     * accouneName may be null, as passed by the first startSyncAlbum overload. In this listener
     * the caller is notified before the listener unregisters itself.
     */
    private static void doSyncAlbum(final int webSrc, String accouneName, final Context context, final String albumId, final WebServiceStub.SyncServiceListener listener) {
        final int source = convertSource(webSrc);
        final SocialNetworkManager socialNetworkManager =
                ((EPhotoAppImpl) context.getApplicationContext())
                        .mSocialNetworkManager;
        try
        {
            SocialNetworkListener.OnUpdateListener updateListener = new SocialNetworkListener.OnUpdateListener() {
                @Override
                public void onFinishUpdate(int source, UpdateResponse updateResponse) {
                    Log.w("SNSFunctionProxy", "[ALEX] doSyncAlbum ------ Finish");
                }

                @Override
                public void onUpdateSuccess(int source, int updateType) {
                    Log.w("SNSFunctionProxy", "[ALEX] doSyncAlbum ------ Success");
                    listener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
                    socialNetworkManager.unregisterListener(this);
                }

                @Override
                public void onUpdateFailure(int source, int errorCode, int errorType) {
                    Log.w("SNSFunctionProxy", "[ALEX] doSyncAlbum ------ Failure");
                    listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                    socialNetworkManager.unregisterListener(this);
                }
            };

            // Throws are only printed, and the caller's listener is then not called.
            socialNetworkManager.updatePhotos(source, accouneName, albumId, updateListener);
        } catch (SocialNetworkException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Appends without checking for duplicates; an entry stays queued until a login for its
     * getType() source succeeds through login(), which removes the first matching entry.
     */
    public static void setLoginListener(LoginListener loginListener)
    {
    	mLoginListeners.add(loginListener);
    }
 
    /**
     * Like the three-argument startSyncAll, but the caller supplies the user id, so no provider
     * lookup is made and an empty result cannot be reported.
     */
    public static void updateUserAlbums(int src, String accountUserId, final Context ctx, 
    		final WebServiceStub.SyncServiceListener listener)
    {
        int source = convertSource(src);
        try
        {
            final SocialNetworkManager socialNetworkManager =
                    ((EPhotoAppImpl) ctx.getApplicationContext())
                            .mSocialNetworkManager;
            SocialNetworkListener.OnUpdateListener updateListener = new SocialNetworkListener.OnUpdateListener() {

                @Override
                public void onFinishUpdate(int source, UpdateResponse updateResponse) {
                    Log.d("SNSFunctionProxy", "[ALEX] UPDATE_USER_ALBUM_FINISH ++");
				}
				@Override
				public void onUpdateSuccess(int source, int updateType) {
					listener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
					socialNetworkManager.unregisterListener(this);
				}
				@Override
				public void onUpdateFailure(int source, int errorCode, int errorType) {
					listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
					socialNetworkManager.unregisterListener(this);
				}
			};
            socialNetworkManager.updateUserAlbums(source, accountUserId, updateListener);
		}
		catch (SocialNetworkException e)
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Passes the whole array of user ids to the manager's updateUserNewestPhotos with the
     * converted source; the result goes to listener as a sync result code.
     */
    public static void updatePinnedPhoto(int src, String[] userId, final Context ctx, 
    		final WebServiceStub.SyncServiceListener listener)
    {
        int source = convertSource(src);
        try
        {
            final SocialNetworkManager socialNetworkManager =
                    ((EPhotoAppImpl) ctx.getApplicationContext())
                            .mSocialNetworkManager;
            SocialNetworkListener.OnUpdateListener updateListener = new SocialNetworkListener.OnUpdateListener() {

                @Override
                public void onFinishUpdate(int source, UpdateResponse updateResponse) {
                    Log.d("SNSFunctionProxy", "[ALEX] updatePinnedPhoto ++");
				}
				
				@Override
				public void onUpdateSuccess(int source, int updateType) {
					listener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
					socialNetworkManager.unregisterListener(this);
				}
				@Override
				public void onUpdateFailure(int source, int errorCode, int errorType) {
					listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
					socialNetworkManager.unregisterListener(this);
				}
			};
			socialNetworkManager.updateUserNewestPhotos(source, userId, updateListener);
		}
		catch (SocialNetworkException e)
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Source-wide refresh of the friend list; success and failure map to SYNC_RESULT_SUCCESS and
     * SYNC_RESULT_ERROR.
     */
    public static void updateFriendList(int src, final Context ctx, 
    		final WebServiceStub.SyncServiceListener listener)
    {
        int source = convertSource(src);
        try
        {
            final SocialNetworkManager socialNetworkManager =
                    ((EPhotoAppImpl) ctx.getApplicationContext())
                            .mSocialNetworkManager;
            SocialNetworkListener.OnUpdateListener updateListener = new SocialNetworkListener.OnUpdateListener() {

                @Override
                public void onFinishUpdate(int source, UpdateResponse updateResponse) {
                    Log.e("SNSFunctionProxy", "[ALEX] updateFriendList");
				}
				
				@Override
				public void onUpdateSuccess(int source, int updateType) {
					listener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
					socialNetworkManager.unregisterListener(this);
				}

                @Override
                public void onUpdateFailure(int source, int errorCode,
                        int errorType)
                {
                    listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
                    socialNetworkManager.unregisterListener(this);
                }
			};
            socialNetworkManager.updateFriendList(source, updateListener);
		}
		catch (SocialNetworkException e)
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Source-wide refresh of the groups of the user's friends, with the same one-shot listener
     * pattern and result mapping.
     */
    public static void updateGroupOfMyFriends(int src, final Context ctx, 
    		final WebServiceStub.SyncServiceListener listener)
    {
        int source = convertSource(src);
        try
        {
            final SocialNetworkManager socialNetworkManager =
                    ((EPhotoAppImpl) ctx.getApplicationContext())
                            .mSocialNetworkManager;
            SocialNetworkListener.OnUpdateListener updateListener = new SocialNetworkListener.OnUpdateListener() {

                @Override
                public void onFinishUpdate(int source, UpdateResponse updateResponse) {
                    Log.e("SNSFunctionProxy", "[ALEX] updateGroupOfMyFriends");
				}
				
				@Override
				public void onUpdateSuccess(int source, int updateType) {
					listener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
					socialNetworkManager.unregisterListener(this);
				}
				@Override
				public void onUpdateFailure(int source, int errorCode, int errorType) {
					listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
					socialNetworkManager.unregisterListener(this);
				}
			};
			socialNetworkManager.updateGroupOfMyFriends(source, updateListener);
		}
		catch (SocialNetworkException e)
		{
			e.printStackTrace();
		}
	}
    
	/**
	 * onPostComplete follows a successful like or added comment, onGetComplete a successful
	 * comment refresh, and onError a failure the manager reports; exceptions thrown synchronously
	 * reach none of them.
	 */
	public static interface CommentCallback {
		public void onPostComplete();
		public void onGetComplete();
		public void onError();
	}
    
    /**
     * Resolves the provider row photoId to its network media_id, maps mediaType to a manager type
     * id and sends the like or unlike. When no row matches, no request is made and cb is not
     * called.
     */
    public static void likeMedia(int src, boolean isLike, int mediaType, long photoId, final Context ctx, final CommentCallback cb) {
        int source = convertSource(src);
        Cursor mediaCursor = null;
        try {
            mediaCursor = ctx.getContentResolver().query(
                    SocialNetworkContract.Media.CONTENT_URI,
                    new String[]{"media_id"},
                    "_id = ?",
                    new String[]{String.valueOf(photoId)}, null);
            
            // Returning here still closes the cursor through the finally block.
            if(mediaCursor == null || mediaCursor.getCount() <= 0) return;
            
            mediaCursor.moveToFirst();
            String mediaId = mediaCursor.getString(mediaCursor.getColumnIndex("media_id"));
            
            final SocialNetworkManager socialNetworkManager = ((EPhotoAppImpl) ctx
                    .getApplicationContext()).mSocialNetworkManager;

            // Only mediaType 2 is treated specially: 2 sends type id 6, while 1 or any other value
            // sends 12.
            final int meidaTypeId = mediaType == 2 ? 6 : 12;
            try
            {
                SocialNetworkListener.OnLikeListener likeListener = new SocialNetworkListener.OnLikeListener() {

                    @Override
                    public void onLikeFailure(int source, int errorCode, int errorType) {
                        socialNetworkManager.unregisterListener(this);
                        cb.onError();
                    }

                    @Override
                    public void onLikeSuccess(int source, int arg1, String mediaId,
                            int arg3, boolean isLike) {
                        socialNetworkManager.unregisterListener(this);
                        cb.onPostComplete();
                    }
                };
                socialNetworkManager.likeMedia(source, mediaId, meidaTypeId, isLike, likeListener);
                
            }
            catch (SocialNetworkException e)
            {
                e.printStackTrace();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(mediaCursor);
        }
	}
    
    /**
     * ph_data1 is parsed with Boolean.valueOf, so the result is true only for the text "true" in
     * any letter case; null, other text, a missing row or a query error all give false.
     */
    public static boolean isUserLikeMedia(int src, long photoId, final Context ctx) {
        boolean isUserLike = false;

        Cursor mediaCursor = null;
        try {
            mediaCursor = ctx.getContentResolver().query(
                    SocialNetworkContract.Media.CONTENT_URI,
                    new String[]{"ph_data1"},
                    "_id = ?",
                    new String[]{String.valueOf(photoId)}, null);
            
            if(mediaCursor == null || mediaCursor.getCount() <= 0) return isUserLike;
            
            mediaCursor.moveToFirst();
            String show_user_like_string = mediaCursor.getString(mediaCursor.getColumnIndex("ph_data1"));
            isUserLike = Boolean.valueOf(show_user_like_string);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(mediaCursor);
        }
        return isUserLike;
	}
    
    /**
     * Resolves media_id and author_id from the provider row and asks the manager to refresh that
     * photo's comments, reporting onGetComplete or onError. A missing row returns without calling
     * cb.
     */
    public static void requestCommentData(final int src, long photoId, final Context ctx, final CommentCallback cb) {
        int source = convertSource(src);
        final SocialNetworkManager socialNetworkManager = ((EPhotoAppImpl) ctx
                .getApplicationContext()).mSocialNetworkManager;

        Cursor mediaCursor = null;
        try {
            mediaCursor = ctx.getContentResolver().query(
                    SocialNetworkContract.Media.CONTENT_URI,
                    new String[]{"media_id", "author_id"},
                    "_id = ?",
                    new String[]{String.valueOf(photoId)}, null);
            
            if(mediaCursor == null || mediaCursor.getCount() <= 0) return;
            
            mediaCursor.moveToFirst();
            String mediaId = mediaCursor.getString(mediaCursor.getColumnIndex("media_id"));
            String authorId = mediaCursor.getString(mediaCursor.getColumnIndex("author_id"));
            
            try
            {
                SocialNetworkListener.OnUpdateListener listener = new SocialNetworkListener.OnUpdateListener()
                {
					@Override
					public void onFinishUpdate(int source, UpdateResponse updateResponse) {
						// not used
					}
					@Override
					public void onUpdateSuccess(int source, int updateType) {
					    socialNetworkManager.unregisterListener(this);
						Log.d("SNSFunctionProxy", "update comment success");
						cb.onGetComplete();
					}
					@Override
					public void onUpdateFailure(int source, int errorCode, int errorType) {
					    socialNetworkManager.unregisterListener(this);
						Log.e("SNSFunctionProxy", "update comment failure");
						cb.onError();
					}
				};
				// The raw app source is tested here, not the converted id. For source 2 the
				// request goes through the account stored for the photo's author, which
				// getAccountNameByUserId returns as null when no user row matches.
				if(src == 2)
				{
				    String account = getAccountNameByUserId(src, authorId, ctx);
					socialNetworkManager.updatePhotoComments(source, account, mediaId, listener);
				}
				else
					socialNetworkManager.updatePhotoComments(source, mediaId, listener);
			}
			catch (SocialNetworkException e)
			{
				e.printStackTrace();
			}
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(mediaCursor);
        }
	}

    /**
     * No provider lookup: commentId is passed straight to the manager with the converted source.
     */
    public static void likeComment(int src, boolean isLike, String commentId, final Context ctx , final CommentCallback cb)
    {
        int source = convertSource(src);
        final SocialNetworkManager socialNetworkManager = ((EPhotoAppImpl) ctx
                .getApplicationContext()).mSocialNetworkManager;
        try
        {
            SocialNetworkListener.OnLikeListener likeListener = new SocialNetworkListener.OnLikeListener() {

                @Override
                public void onLikeFailure(int source, int errorCode, int errorType) {
                    socialNetworkManager.unregisterListener(this);
                    cb.onError();
                }

                @Override
                public void onLikeSuccess(int source, int arg1, String arg2,
                        int arg3, boolean isLike) {
                    socialNetworkManager.unregisterListener(this);
                    cb.onPostComplete();
                }
            };
            socialNetworkManager.likeComment(source, commentId, isLike, likeListener);
        }
        catch (SocialNetworkException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the photo's media_id and author_id, then posts content as a new comment; source 2
     * again goes through the author's stored account. A missing row returns without calling cb.
     */
    public static void addPhotoComment(final int src, long photoId, String content, final Context ctx, final CommentCallback cb)
    {
        int source = convertSource(src);
        Cursor mediaCursor = null;
        try {
            mediaCursor = ctx.getContentResolver().query(
                    SocialNetworkContract.Media.CONTENT_URI,
                    new String[]{"media_id", "author_id"},
                    "_id = ?",
                    new String[]{String.valueOf(photoId)}, null);
            
            if(mediaCursor == null || mediaCursor.getCount() <= 0) return;
            
            mediaCursor.moveToFirst();
            final SocialNetworkManager socialNetworkManager = ((EPhotoAppImpl) ctx
                    .getApplicationContext()).mSocialNetworkManager;

            String mediaId = mediaCursor.getString(mediaCursor.getColumnIndex("media_id"));
            String authorId = mediaCursor.getString(mediaCursor.getColumnIndex("author_id"));
            // Closed as soon as both ids are read, before the listener is built and the network
            // call is issued.
            mediaCursor.close();
            
            SocialNetworkListener.OnCommentAddListener listener = new SocialNetworkListener.OnCommentAddListener(){

				@Override
				public void onCommentAddFalure(int source, int errorCode,
						int errorType) {
                    socialNetworkManager.unregisterListener(this);
					cb.onError();
				}

				@Override
				public void onCommentAddSuccess(int source, int commentId) {
                    socialNetworkManager.unregisterListener(this);
					cb.onPostComplete();
				}
			};
			
			try
			{
				if(src == 2)
				{
				    String account = getAccountNameByUserId(src, authorId, ctx);
					socialNetworkManager.addPhotoComment(source, account, mediaId, content, listener);
				}
				else
					socialNetworkManager.addPhotoComment(source, mediaId, content, listener);
			}
			catch (SocialNetworkException e)
			{
				e.printStackTrace();
			}
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(mediaCursor);
        }
	}

    /**
     * Resolves media_id and author_id, then asks the manager to download the photo to target_path.
     * Unlike the comment methods, every source resolves an account through getAccountNameByUserId,
     * and no completion is reported to the caller.
     */
    public static void requestDownloadImage(final int src, long id, String target_path, final Context ctx)
	{
        int source = convertSource(src);
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(
                    SocialNetworkContract.Media.CONTENT_URI,
                    new String[]{"media_id", "author_id"},
                    "_id = ?",
                    new String[]{String.valueOf(id)}, null);
            
            if(cursor == null || cursor.getCount() <= 0) return;
            
            cursor.moveToFirst();
            String photoId = cursor.getString(cursor.getColumnIndex("media_id"));
            String authorId = cursor.getString(cursor.getColumnIndex("author_id"));
            
            cursor.close();
            
            final SocialNetworkManager socialNetworkManager = ((EPhotoAppImpl) ctx
                    .getApplicationContext()).mSocialNetworkManager;
            
            try
            {
                String account = getAccountNameByUserId(src, authorId, ctx);
                socialNetworkManager.downloadPhotoObject(source, photoId, account, target_path);
            }
            catch (SocialNetworkException e)
            {
                e.printStackTrace();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(cursor);
        }
	}
	
    /**
     * Uses the first ME row's user_id for the converted source as accountId and asks the manager
     * to download the user object for userId. The call is made only when both ids are non-null.
     */
    public static void downloadUserObject(final int src, String userId, Context ctx)
	{
        int source = convertSource(src);
        String selection = "relation = ? AND source = ?";
        String[] selectionArgs = {"ME", Integer.toString(source)};
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(
                    SocialNetworkContract.Users.CONTENT_URI,
                    new String[]{"user_id"},
                    selection, selectionArgs, null);
            
            if(cursor == null || cursor.getCount() <= 0) return;
            
            cursor.moveToFirst();
            String accountId = cursor.getString(cursor.getColumnIndex("user_id"));
            
            try
            {
                SocialNetworkManager socialNetworkManager =
                        ((EPhotoAppImpl) ctx.getApplicationContext())
                                .mSocialNetworkManager;
                if(userId != null && accountId != null)
                    socialNetworkManager.downloadUserObject(source, userId, accountId);
            }
            catch (SocialNetworkException e)
            {
                e.printStackTrace();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(cursor);
        }
	}

    /**
     * Hands the whole list of user ids to the manager in one request; the result reaches listener
     * as a single sync result code.
     */
    public static void updateUserProfiles(int src, final Context ctx, List<String> userIdList,
             final WebServiceStub.SyncServiceListener listener)
	{		
        int source = convertSource(src);
		try
		{
            final SocialNetworkManager socialNetworkManager =
                    ((EPhotoAppImpl) ctx.getApplicationContext())
                            .mSocialNetworkManager;
			SocialNetworkListener.OnUpdateListener updateListener = new SocialNetworkListener.OnUpdateListener() {

                @Override
                public void onFinishUpdate(int source, UpdateResponse updateResponse) {
                    Log.e("SNSFunctionProxy", "[ALEX] updateUserProfiles");
				}

				@Override
				public void onUpdateSuccess(int source, int updateType) {
					listener.onSyncDone(MediaSet.SYNC_RESULT_SUCCESS);
					socialNetworkManager.unregisterListener(this);
				}
				@Override
				public void onUpdateFailure(int source, int errorCode, int errorType) {
					listener.onSyncDone(MediaSet.SYNC_RESULT_ERROR);
					socialNetworkManager.unregisterListener(this);
				}
			};
			socialNetworkManager.updateUserProfiles(source, userIdList, updateListener);
		}catch (SocialNetworkException e)
		{
			e.printStackTrace();
		}
	}

    /**
     * The parameter named source is the app's id and is converted into the local src, the reverse
     * of the naming in the other methods. Returns the account of the first row matching source and
     * user_id, or null when there is none or the query fails.
     */
    public static String getAccountNameByUserId(int source, String userId, Context ctx)
    {
        String account = null;
        int src = convertSource(source);
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(
                    SocialNetworkContract.Users.CONTENT_URI,
                    new String[]{"account"},
                    "source = ? AND user_id = ?",
                    new String[]{String.valueOf(src), userId}, null);
    
            if(cursor == null || cursor.getCount() <= 0) return account;
    
            cursor.moveToFirst();
            account = cursor.getString(cursor.getColumnIndex("account"));
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(cursor);
        }

        return account;
    }

    /**
     * Delegates to the login status manager with the unconverted app source.
     */
    public static boolean isSourceSupport(int source, Context ctx)
    {
        LoginStatusManager loginStatusManager = ((EPhotoAppImpl) ctx
                .getApplicationContext()).getLoginStatusManager();
        return loginStatusManager.isSupport(source);
    }
}
