/*
 * Presents one chat feed as a photo album. Media rows for the feed are read from
 * OmletAPI.OBJECT_URI newest first, in pages of at most 64 older than a given timestamp, and
 * turned into media items. Two change notifiers drive reload(): a change under the feed's members
 * URI starts a background task that recounts posts per contact and re-reads the feed's cover hash,
 * name and member count, while a change to the object table reloads the photos. The task's results
 * are applied on the main thread under the album's monitor, and the cover item is built lazily
 * from the stored cover URL.
 */
package com.teltario.ephoto.omlet;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseIntArray;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.omlet.OmletAlbumSet.OmletAlbumEntry;
import com.teltario.ephoto.common.AsyncTaskUtil;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.CoverItem;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;
import com.coremedia.iso.Hex;

import java.util.ArrayList;

import mobisocial.osm.IOsmService;

public class OmletChatsAlbum extends OmletAlbum {
	private String mPrevCoverUrl;
	private CoverItem mCoverItem;
	private int[] mContactIDs = new int[0];	// Sorted distinct IDs of contacts in this feed
	private int[] mContactPublishNums = new int[0];	// Numbers of posts by contacts in this feed, after the above two are sorted, the corresponding elements are sorted too
	/**
	 * Holds at most the latest reload task; reload() cancels the previous one before starting
	 * another.
	 */
	private ReloadCoverAndContactsTask mReloadCoverAndContactsTask;

	public OmletChatsAlbum(Path path, EPhotoApp application, OmletAlbumEntry data) {
		super(path, application, data);
		// Index 1 watches the feed's members URI and index 0 the object table; reload() relies on
		// this order to choose which work to do.
		mNotifiers = new ChangeNotifier[2];
		mNotifiers[1] = new ChangeNotifier(this, Uri.parse("content://mobisocial.osm/feeds/" + data.id), application);
		mNotifiers[0] = new ChangeNotifier(this, OmletAPI.OBJECT_URI, application);
		mNotifiers[0].isDirty();	// clear dirty flag
		
        // Request the cover image blob if it isn't available locally yet.
        String coverUrl = data.coverUrl;
        if (coverUrl != null) {
        	IOsmService service = OmletServiceBinder.getInstance();
        	if (service != null) {
        		Uri coverUri = Uri.parse(coverUrl);
        		try {
        			// The blob is requested only when it is not already available, and the bundle
        			// marks the request as a cover.
        			if (!service.isBlobAvailable(coverUri)) {
            			Messenger messenger = OmletServiceBinder.getMessenger(application.getAndroidContext(), application.getDataManager());
                    	if (messenger != null) {
            				Bundle userData = new Bundle();
        	        		userData.putBoolean("KEY_IS_ITEM_COVER", true);
    	        			service.requestBlob(coverUri, messenger, userData);
        	        	}
        			}
        		} catch (RemoteException e) {
        		}
        	}
        }
	}

	/**
	 * Returns null when no album data exists for the feed id, so callers must check the result.
	 */
	public static OmletChatsAlbum find(Path path, EPhotoApp application, long feedId) {
		OmletAlbumEntry entry = OmletChatsAlbumSet.getAlbumData(application, feedId);
		if (entry == null) return null;
		return new OmletChatsAlbum(path, application, entry);
    }

	/**
	 * Returns two parallel arrays, member Id and LinkingTokenId, ordered by Id ascending; both
	 * stay empty for a null cursor or no rows. Example: rows (3,7) and (5,7) give [[3,5],[7,7]].
	 */
	private static int[][] getContactIdAndLinkingTokenIds(ContentResolver resolver, String feedIdentifier) {
		String sortBy = "Id ASC";
		Cursor cur = resolver.query(Uri.parse("content://mobisocial.osm/members/" + feedIdentifier),
				new String[] { "Id", "LinkingTokenId" }, null, null, sortBy);
		int[][] ret = new int[2][];
		ret[0] = new int[0];
		ret[1] = new int[0];
		try {
            if (cur != null && cur.moveToFirst()) {
            	// Both arrays are sized from the row count, so index i stays in range for every
            	// row.
            	ret[0] = new int[cur.getCount()];
            	ret[1] = new int[cur.getCount()];
            	int i = 0;
                do {
                	ret[0][i] = cur.getInt(0);
                	ret[1][i++] = cur.getInt(1);
                } while (cur.moveToNext());
            }
        } finally {
        	if (cur != null) cur.close();
        }
		return ret;
	}
	
	/**
	 * Lists every picture, animated GIF or video row of the feed, newest server timestamp first,
	 * without the hash filter that getCursor applies.
	 */
	protected Cursor getMediaItemDefaultCursor() {
        return mResolver.query(OmletAPI.OBJECT_URI, OMLET_PHOTO_PROJECTION,
                "FeedId = " + mData.id + " AND "
                		+ "( type = 'picture' OR type = 'animated_gif' OR type = 'video' )",
                null, "serverTimestamp DESC");
	}

	/**
	 * The cursor must already be on a valid row, because the do-while reads before moving. It
	 * stops after count items or at the end of the cursor, and a count of zero or less still reads
	 * one row. Example: count 3 over 10 rows yields 3 items.
	 */
	protected void cursorToObjects(Cursor cursor, ArrayList<MediaItem> items, int startIndex, int count) {
		DataManager dm = mApplication.getDataManager();
		int[] sortedContactIDs = mContactIDs.clone();
		int[] sortedContactPublishNums = new int[sortedContactIDs.length];
		// Maps a contact ID to its slot in the sorted arrays; append suits keys that arrive in
		// ascending order.
		SparseIntArray idToIndex = new SparseIntArray(sortedContactIDs.length);
		for (int i = 0; i < sortedContactPublishNums.length; i++) {
			sortedContactPublishNums[i] = 0;
			idToIndex.append(sortedContactIDs[i], i);
		}
		
		do {
			OmletPhotoEntry entry = cursorToObject(cursor, mResolver, mData.isReadOnly);
			Path itemPath = OmletItem.ITEM_PATH.getChild(entry.id);

    		MediaItem item = loadOrUpdateItem(itemPath, entry, dm, mApplication);
    		items.add(item);
    		
    		// Count the posts of each contact
    		int senderId = cursor.getInt(3);
    		int index = idToIndex.get(senderId, -1);
    		if (index >= 0)
    			sortedContactPublishNums[index]++;
    		
    		// Load only a limited number of items
        	count--;
        } while (cursor.moveToNext() && count > 0);
	}
	
    /**
     * Pages backwards in time: only rows strictly older than nextNotInDate that carry a thumbnail,
     * GIF or file hash, at most 64 and newest first. Repeated calls with the oldest timestamp seen
     * so far walk further back.
     */
    protected Cursor getCursor(long nextNotInDate) {
        return mResolver.query(OmletAPI.OBJECT_URI, OMLET_PHOTO_PROJECTION,
                "FeedId = " + mData.id + " AND "
                		+ "( type = 'picture' OR type = 'animated_gif' OR type = 'video' ) AND ( "
                		+ "thumbnailHash IS NOT NULL OR "
                		+ "GifHash IS NOT NULL OR "
                		+ "FileHash IS NOT NULL )"
                		+ " AND serverTimestamp < " + nextNotInDate,
                null, "serverTimestamp DESC LIMIT 64");
    }
    
    /**
     * Each notifier is checked on its own, so one call can both start the contacts task and reload
     * photos. The returned mDataVersion changes again only later, when the contacts task finishes.
     */
    public synchronized long reload() {
		if (mNotifiers[1].isDirty()) {
        	if (mReloadCoverAndContactsTask != null)
        		mReloadCoverAndContactsTask.cancel(true);
        	mReloadCoverAndContactsTask = new ReloadCoverAndContactsTask();
        	OmletAlbumEntry data = mData;
        	// The feed id and identifier are copied into the params, so the background thread does
        	// not read mData.
        	AsyncTaskUtil.executeInParallel(mReloadCoverAndContactsTask, new ReloadCoverAndContactsTaskParams(data.id, data.feedIdentifier));
        }
        if (mNotifiers[0].isDirty()) {
        	reloadPhotos();
        }
        return mDataVersion;
    }

    private static final class ReloadCoverAndContactsTaskParams {
    	public long id;
    	public String feedIdentifier;
    	
    	ReloadCoverAndContactsTaskParams(long id, String feedIdentifier) {
    		this.id = id;
    		this.feedIdentifier = feedIdentifier;
    	}
    }
    
    /**
     * Built on the background thread and applied to the album in onPostExecute.
     */
    private static final class ReloadCoverAndContactsTaskResults {
    	public int[] contactIDs;
    	public int[] contactPublishNums;
    	public String coverUrl;
    	public String title;
		public boolean isReadOnly = false;
    	
		ReloadCoverAndContactsTaskResults(int[] contactIDs, int[] contactPublishNums, String coverUrl, String title, boolean isReadOnly) {
    		this.contactIDs = contactIDs;
    		this.contactPublishNums = contactPublishNums;
    		this.coverUrl = coverUrl;
    		this.title = title;
    		this.isReadOnly = isReadOnly;
    	}
    }
    
    private class ReloadCoverAndContactsTask extends AsyncTask<ReloadCoverAndContactsTaskParams, Void, ReloadCoverAndContactsTaskResults> {
		@Override
		protected ReloadCoverAndContactsTaskResults doInBackground(ReloadCoverAndContactsTaskParams... params) {
			ReloadCoverAndContactsTaskParams param = null;
        	if (params != null && params.length > 0)
        		param = params[0];
        	else
        		cancel(true);
        	
        	// Contact IDs and linking token IDs come back in matching order, and the counts use
        	// the same indexes.
        	int[][] contactIdAndLinkingTokenIds = OmletChatsAlbum.getContactIdAndLinkingTokenIds(mResolver, param.feedIdentifier);
        	int[] sortedContactIDs = contactIdAndLinkingTokenIds[0];
        	int[] sortedLinkingTokenIDs = contactIdAndLinkingTokenIds[1];
        	int[] sortedContactPublishNums = new int[sortedContactIDs.length];
        	String coverUrl = null;
        	String title = "";
        	boolean isReadOnly = false;
        	
    		SparseIntArray idToIndex = new SparseIntArray(sortedContactIDs.length);
    		SparseIntArray linkingTokenIdToIndex = new SparseIntArray(sortedLinkingTokenIDs.length);
    		for (int i = 0; i < sortedContactPublishNums.length; i++) {
    			sortedContactPublishNums[i] = 0;
    			idToIndex.append(sortedContactIDs[i], i);
    			// The tokens are not sorted, so append falls back to replacing, and a token shared
    			// by several members keeps the last index. Example: IDs [3,5] with tokens [7,7]
    			// map token 7 to index 1.
    			linkingTokenIdToIndex.append(sortedLinkingTokenIDs[i], i);
    		}
    		
    		if (isCancelled()) return null;
    		
    		// Get counts of publications from individual contacts
            String selection = "FeedId = " + param.id + " AND "
            		+ "( type = 'picture' OR type = 'animated_gif' OR type = 'video' )";
            Cursor cur = mResolver.query(OmletAPI.OBJECT_URI, OmletAlbum.OMLET_PHOTO_PROJECTION, 
            		selection, null, null);
            try {
	            if (cur != null && cur.moveToFirst()) {
	            	OmletIdentitiesThumbnailHolder holder = OmletIdentitiesThumbnailHolder.getInstance();
	                // A sender is matched first through its linking token, so posts from every ID
	                // sharing that token count in one slot. When the holder is absent or has no
	                // token, the plain ID is tried, and unmatched senders are skipped.
	                do {
	            		int senderId = cur.getInt(3);
		            	int index = -1;
		            	if (holder != null) {
		            		int linkingTokenId = holder.getLinkingTokenId(senderId);
		            		if (linkingTokenId >= 0)
		            			index = linkingTokenIdToIndex.get(linkingTokenId, -1);
		            	}
		            	if (index < 0)
		            		index = idToIndex.get(senderId, -1);
	            		if (index >= 0)
	            			sortedContactPublishNums[index]++;
	            		// Checking on every row lets cancel(true) stop a long scan early.
	            		if (isCancelled()) return null;
	                } while (cur.moveToNext());
	            }
            } finally {
            	if (cur != null) cur.close();
            }
        	
        	// Unique the sortedContactIDs by ascending order
			int[][] sortedIDsAndValues = OmletAPI.getSortedUnrepeatedIDsAndValues(sortedContactIDs, sortedContactPublishNums, sortedLinkingTokenIDs);
        	
        	// Get cover image ThumbnailHash & Feed.Name from feed
        	cur = mResolver.query(OmletAPI.FEED_URI, new String[] { "ThumbnailHash", "Name", "MemberCount" },
        			"Id = " + param.id, null, null);
			try {
	        	if (cur != null && cur.moveToFirst()) {
	        		// The hex form of the ThumbnailHash blob, appended to the blobs URI, becomes
	        		// the cover URL; a null hash leaves coverUrl null, so no cover entry is built.
	        		byte[] hash = cur.getBlob(0);
	        		if (hash != null)
	        			coverUrl = "content://mobisocial.osm/blobs/" + Hex.encodeHex(hash);
	        		title = cur.getString(1);
	        		// A feed whose MemberCount is 0 is marked read-only.
	        		isReadOnly = (cur.getInt(2) == 0);
	        	}
			} finally {
				if (cur != null) cur.close();
			}
        	
        	// Null arrays from the helper are replaced with empty ones, so the album fields never
        	// become null.
        	return new ReloadCoverAndContactsTaskResults(
        			sortedIDsAndValues[0] == null? (new int[0]) : sortedIDsAndValues[0],
        			sortedIDsAndValues[1] == null? (new int[0]) : sortedIDsAndValues[1],
        			coverUrl, title, isReadOnly);
		}

		@Override
		protected void onPostExecute(ReloadCoverAndContactsTaskResults result) {
	    	// Locks the same monitor as reload() and getContactIDsAndPublishNums(), so readers
	    	// never see IDs and counts from different runs.
	    	synchronized (OmletChatsAlbum.this) {
	    		mContactIDs = result.contactIDs;
	    		mContactPublishNums = result.contactPublishNums;
	    		// Dropping mCoverItem makes the next getOmletChatsCoverMediaItem call rebuild it
	    		// from the new URL.
	    		if (mCoverItem != null && !mPrevCoverUrl.equals(result.coverUrl)) {	// delete previous cover if coverUrl changed
	    			mCoverItem = null;
	    		}
	    		OmletAlbumEntry data = mData;
	    		data.coverUrl = result.coverUrl;
	    		data.title = result.title;
	    		data.isReadOnly = result.isReadOnly;
	    		mIsContactsDirty.set(true);
	    		// A fresh version number lets version comparisons see that the album changed.
	    		mDataVersion = MediaObject.nextVersionNumber();
            	boolean needToClearDirty = false;
            	if (!mNotifiers[1].isDirty()) {	// keep the notifier clean if it was clean before the fake change
            		needToClearDirty = true;
            	}
            	// Clearing afterwards stops the next reload() from treating this self-made change
            	// as new and starting another contacts task.
            	mNotifiers[1].fakeChange();
            	if (needToClearDirty) mNotifiers[1].clearDirty();
	        }
		}
    }
	
    /**
     * Returns copies of the parallel ID and count arrays, so callers cannot change the album's
     * state.
     */
    public synchronized int[][] getContactIDsAndPublishNums() {
    	int[][] ret = new int[2][];
    	ret[0] = mContactIDs.clone();
    	ret[1] = mContactPublishNums.clone();
    	return ret;
    }
    
    /**
     * Points every URL field at the cover blob; the content, thumbnail and screennail URLs add
     * ?localOnly=true. Returns null when there is no cover URL, and records mPrevCoverUrl for the
     * comparison in onPostExecute.
     */
    private OmletPhotoEntry newCoverEntry() {
		OmletPhotoEntry coverEntry = null;
    	OmletAlbumEntry data = mData;
        String coverUrl = data.coverUrl;
		if (coverUrl == null) return null;
		coverEntry = new OmletPhotoEntry();
		coverEntry.id = data.id;
		coverEntry.albumId = coverEntry.id;
		mPrevCoverUrl = coverUrl;
		coverEntry.originalThumbnailUrl = coverUrl;
		coverEntry.originalContentUrl = coverUrl;
		coverEntry.contentUrl = coverEntry.thumbnailUrl = coverEntry.originalThumbnailUrl + "?localOnly=true";
		coverEntry.cachePathname = coverEntry.thumbnailUrl;
		coverEntry.screennailUrl = coverEntry.contentUrl;
		if (coverEntry.originalContentUrl != null) {
			String slices[] = coverEntry.originalContentUrl.split("/");
			// The last path segment becomes the title, so a URL ending in /blobs/ab12 gives ab12.
			coverEntry.title = slices.length > 0? slices[slices.length - 1] : null;
		}
		// The cover has no real dates, so all three are set to the current time.
		coverEntry.datePublished = coverEntry.dateUpdated = coverEntry.dateTaken = System.currentTimeMillis();
		return coverEntry;
    }
    
    /**
     * Caches one CoverItem per album, and falls back to the base class cover when the feed has no
     * cover URL.
     */
    public CoverItem getOmletChatsCoverMediaItem() {
    	if (mCoverItem != null) return mCoverItem;
    	
    	OmletPhotoEntry coverEntry = newCoverEntry();
    	if (coverEntry == null) return super.getCoverMediaItem();	// cover not exist, fall back to the default method
    	
    	Path path = OmletItem.COVERITEM_PATH.getChild(mData.id);
		OmletCoverItem omletCoverItem;
		// Under DataManager.LOCK, an existing cover object at the path is reused and updated in
		// place rather than duplicated.
		synchronized (DataManager.LOCK) {
	    	omletCoverItem = (OmletCoverItem) mApplication.getDataManager().peekMediaObject(path);
			if (omletCoverItem == null)
				omletCoverItem = new OmletCoverItem(path, mApplication, coverEntry);
			else
				omletCoverItem.updateContent(coverEntry);
		}
		
    	mCoverItem = new CoverItem(omletCoverItem);
    	
    	return mCoverItem;
    }
}
