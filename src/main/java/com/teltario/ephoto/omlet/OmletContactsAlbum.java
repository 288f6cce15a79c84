/*
 * Presents the media sent by one contact as an album. Senders are matched by every ID that
 * OmletIdentitiesThumbnailHolder links to the contact's linking token, and by the contact ID alone
 * when no such link exists. The resulting condition feeds both the default cursor and the paged
 * getCursor query, and cursorToObjects turns the rows into media items. A single notifier on the
 * object table tracks changes.
 */
package com.teltario.ephoto.omlet;

import android.content.ContentResolver;
import android.database.Cursor;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.omlet.OmletAlbumSet.OmletAlbumEntry;
import com.teltario.ephoto.cloud.AlbumEntry;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;

import java.util.ArrayList;

public class OmletContactsAlbum extends OmletAlbum {

	public OmletContactsAlbum(Path path, EPhotoApp application, OmletAlbumEntry data) {
		super(path, application, data);
		
		// Attach this album to its path when the identity has ids sharing its linkingTokenId.
		OmletIdentitiesThumbnailHolder holder = OmletIdentitiesThumbnailHolder.getInstance();
		if (holder != null) {
			int linkingTokenId = holder.getLinkingTokenId((int) data.id);
			if (linkingTokenId >= 0) {
				// The loop binds this album to its path only if nothing is bound yet and at least
				// one non-null linked ID exists.
				ArrayList<Integer> ids = holder.getIdsWithSameLinkingTokenId(linkingTokenId);
				if (ids != null) {
					for (int i = 0; i < ids.size(); ++i) {
						Integer id = ids.get(i);
						if (id == null) continue;
						if (path.getObject() == null)
							path.setObject(this);
					}
				}
			}
		}
		
        mNotifiers = new ChangeNotifier[1];
        mNotifiers[0] = new ChangeNotifier(this, OmletAPI.OBJECT_URI, application);
        mNotifiers[0].isDirty();	// clear dirty flag
	}

	public static OmletContactsAlbum find(Path path, EPhotoApp application, long contactId) {
		OmletAlbumEntry entry = OmletContactsAlbumSet.getAlbumData(application, contactId);
		if (entry == null) return null;
		return new OmletContactsAlbum(path, application, entry);
    }
	
    /**
     * Builds "( senderId = a OR senderId = b )" from the linked IDs, or "senderId = <contact id>"
     * when the holder, token or list is missing, then adds the media type, hash and caller
     * conditions. Example: IDs [4,9] with "serverTimestamp < 100" give "( senderId = 4 OR senderId
     * = 9 ) AND ( type ... ) AND ( ...hash... ) AND serverTimestamp < 100".
     */
    private static Cursor getObjectCursor(AlbumEntry data, ContentResolver resolver, String additionalQuery, String sortBy) {
    	String query = null;
    	OmletIdentitiesThumbnailHolder holder = OmletIdentitiesThumbnailHolder.getInstance();
    	if (holder != null) {
    		int linkingTokenId = holder.getLinkingTokenId((int) data.id);
    		if (linkingTokenId >= 0) {
    			ArrayList<Integer> ids = holder.getIdsWithSameLinkingTokenId(linkingTokenId);
    			if (ids != null) {
    				for (int i = 0; i < ids.size(); ++i) {
    					Integer id = ids.get(i);
    					if (id == null) continue;
    					query = (query == null? ( "( senderId = " + id)
    		        			: (query + " OR senderId = " + id));
    				}
    				// The parenthesis is closed only if one was opened; a list of only nulls
    				// leaves the query null, so the plain contact ID is used.
    				if (query != null)
    					query += " )";
    			}
    		}
    	}
		query = (query == null? ("senderId = " + data.id) : query)
    			+ " AND ( "
        		+ "type = 'picture' OR type = 'animated_gif' OR type = 'video'"
        		+ " ) AND ( "
        		+ "thumbnailHash IS NOT NULL OR "
        		+ "GifHash IS NOT NULL OR "
        		+ "FileHash IS NOT NULL ) AND "
        		+ additionalQuery;
    	return getObjectCursor(resolver, query, sortBy);
    }
    
    private static Cursor getObjectCursor(ContentResolver resolver, String query, String sortBy) {
        return resolver.query(OmletAPI.OBJECT_URI, OMLET_PHOTO_PROJECTION, query, null, sortBy);
    }
	
	/**
	 * Uses the stored linkingTokenId and needs at least two linked IDs; with one it falls back to
	 * the contact ID. No hash filter applies here.
	 */
	protected Cursor getMediaItemDefaultCursor() {
    	String query = null;
    	OmletIdentitiesThumbnailHolder holder = OmletIdentitiesThumbnailHolder.getInstance();
    	OmletAlbumEntry data = mData;
    	if (holder != null) {
    		ArrayList<Integer> ids = holder.getIdsWithSameLinkingTokenId(data.linkingTokenId);
    		if (ids != null && ids.size() > 1) {
    			query = "( senderId = " + String.valueOf(ids.get(0));
    			for (int i = 1; i < ids.size(); ++i) {
        			query += " OR senderId = " + String.valueOf(ids.get(i));
    			}
    			query += " ) ";
    		}
    	}
		query = (query == null? ("senderId = " + data.id) : query)
    			+ " AND ( "
        		+ "type = 'picture' OR type = 'animated_gif' OR type = 'video' )";
    	return getObjectCursor(mResolver, query, "serverTimestamp DESC");
	}

    protected void cursorToObjects(Cursor cursor, ArrayList<MediaItem> items, int startIndex, int count) {
		DataManager dm = mApplication.getDataManager();
		// Read-only feed IDs are fetched once per batch and passed to every cursorToObject call.
		long[] identities = OmletAlbum.getReadOnlyFeedIDs(mApplication, mResolver);
		
		// The cursor must be on a row, and a count of zero or less still reads one row.
		do {
			OmletPhotoEntry entry = cursorToObject(cursor, mResolver, identities, mData.id);
			Path itemPath = OmletItem.ITEM_PATH.getChild(entry.id);

    		MediaItem item = loadOrUpdateItem(itemPath, entry, dm, mApplication);
    		items.add(item);
    		
    		// Load only a limited number of items
        	count--;
        } while (cursor.moveToNext() && count > 0);
	}
	
    /**
     * Pages backwards: at most 64 rows older than nextNotInDate, newest first.
     */
    protected Cursor getCursor(long nextNotInDate) {
        return getObjectCursor(mData, mResolver, "serverTimestamp < " + nextNotInDate, "serverTimestamp DESC LIMIT 64");
    }

    public int getContactID() {
    	return (int) mData.id;
    }
    
	public synchronized int getMediaItemCount() {
        int mediaItemCount = super.getMediaItemCount();
        if (mediaItemCount == 0) {	// no items fetched yet
	        if (mData.firstPictureId >= 0) {
	        	// report one item so that the first picture gets loaded and shown
	        	mediaItemCount = mCachedCount = 1;
	        }
        }
       	return mediaItemCount;
   	}
}
