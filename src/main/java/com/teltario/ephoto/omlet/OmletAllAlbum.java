/*
 * Shows every picture, animated GIF and video row of the Omlet object provider as one leaf album,
 * newest first by server timestamp. getMediaItemCount() reads the first 64 rows and keeps that
 * cursor open. getMediaItem() turns those rows into shared OmletItem objects; once every counted
 * row is loaded, it caches them as the key SORT_BY_TIME_DESC list, and other orders are derived
 * from that list. Older rows arrive in 64-row pages from chained GetMediaItemAsyncTask runs, each
 * tagged with mReloadVersion so a reload can orphan them. After the first full load, reload()
 * rebuilds into a staging map that the last page swaps in, while countAvailableBlobs() asks the
 * OSM service to fetch blobs it lacks.
 */
package com.teltario.ephoto.omlet;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.util.SparseArray;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.common.AsyncTaskUtil;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.ChangeNotifier;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaItemComparator;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.coremedia.iso.Hex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import mobisocial.osm.IOsmService;

public class OmletAllAlbum extends MediaSet {
	private static final String[] OMLET_PHOTO_PROJECTION = OmletAlbum.OMLET_PHOTO_PROJECTION;
	
	private final ContentResolver mResolver;
	
	private Cursor mObjectCursor;
	/**
	 * -1 means not yet counted. Otherwise it is the number of rows the key SORT_BY_TIME_DESC list
	 * must reach to count as complete.
	 */
	private volatile int mCachedCount = -1;
	/**
	 * Rows gathered into mRecordItemsToUpdate during a reload re-scan; the final page copies this
	 * into mCachedCount when the staged lists are swapped in.
	 */
	private volatile int mCachedCachedCount = -1;
	/**
	 * Loaded item lists keyed by sort type; only the SORT_BY_TIME_DESC entry is filled from rows,
	 * the others are derived from it and dropped whenever it grows.
	 */
	private SparseArray<ArrayList<MediaItem>> mRecordItems = new SparseArray<ArrayList<MediaItem>>(3);
	/**
	 * Staging lists filled by paging tasks after the first full load, kept apart so readers see
	 * the old lists until the last page swaps them in.
	 */
	private SparseArray<ArrayList<MediaItem>> mRecordItemsToUpdate = new SparseArray<ArrayList<MediaItem>>(3);
	/**
	 * Partial SORT_BY_TIME_DESC list while rows are still being read from mObjectCursor; it moves
	 * into mRecordItems once its size reaches mCachedCount.
	 */
	private ArrayList<MediaItem> mTempSortByTimeList;
	/**
	 * Cursor position of the next row to read into mTempSortByTimeList, one past the last loaded
	 * row.
	 */
	private int mTempNextStart = 0;
	private EPhotoApp mApplication;
	private ChangeNotifier mNotifier;
	
	/**
	 * Generation stamp passed to each paging task as its second argument; reload() increments it
	 * so pages from earlier runs are discarded under the lock.
	 */
	private volatile long mReloadVersion = 0;
	/**
	 * Set when the first query returns fewer than 64 rows, or when the initial paging chain
	 * reaches a short or empty page; from then on reloads rebuild through mRecordItemsToUpdate
	 * instead of resetting.
	 */
	private boolean mFirstInitComplete = false;
	/**
	 * Paging tasks launched and not yet finished; incremented before each launch and decremented
	 * in the task's finally block.
	 */
	protected final AtomicInteger mTaskCount = new AtomicInteger(0);

	public OmletAllAlbum(Path path, EPhotoApp application) {
		super(path, nextVersionNumber());
		mApplication = application;
		mResolver = application.getContentResolver();
		// reload() acts only when this notifier reports isDirty().
		mNotifier = new ChangeNotifier(this, OmletAPI.OBJECT_URI, application);
	}

	@Override
	public ArrayList<MediaItem> getMediaItem(int start, int count) {
		return getMediaItem(start, count, SORT_BY_TIME_DESC);
	}

	@Override
	public synchronized ArrayList<MediaItem> getMediaItem(int start, int count, int sortType) {
        ArrayList<MediaItem> result = mRecordItems.get(sortType);
        if (result != null) {
        	// A list shorter than mCachedCount is stale because a paging task raised the count, so
        	// it is discarded and rebuilt.
        	if (result.size() == mCachedCount) {
        		return OmletAlbum.subMediaItem(start, count, mRecordItems.get(sortType));
        	} else {
        		result.clear();
        		mRecordItems.remove(sortType);
        	}
        }
        // Other sort types are derived from the key SORT_BY_TIME_DESC list, with SORT_BY_TIME_ASC
        // as its reverse and 25 as a sorted copy, without touching the cursor.
        ArrayList<MediaItem> itemsByTiome = mRecordItems.get(SORT_BY_TIME_DESC);
        if (itemsByTiome != null) {
        	int timeSortSize = itemsByTiome.size();
	        ArrayList<MediaItem> temp = null;
        	switch (sortType) {
        		case SORT_BY_TIME_ASC:
        			temp = new ArrayList<MediaItem>(timeSortSize);
        			for (int pos = timeSortSize - 1; pos >= 0; pos--) {
         	             temp.add(itemsByTiome.get(pos));
        			}
        			mRecordItems.put(SORT_BY_TIME_ASC, temp);
        			return OmletAlbum.subMediaItem(start, count, temp);
        		case 25:
					MediaItemComparator mic = new MediaItemComparator(25);
        			temp = new ArrayList<MediaItem>(timeSortSize);
        			for (int pos = 0; pos < timeSortSize; pos++) {
         	             temp.add(itemsByTiome.get(pos));
        			}
        			if (temp.size() > 0)
        				Collections.sort(temp, mic);
        			mRecordItems.put(25, temp);
        			return OmletAlbum.subMediaItem(start, count, temp);
        		default:
        			break;
        	}
        }
        
		// From here the method queries the provider and walks the cursor, so it must not run on
		// the render thread.
		Utils.assertNotInRenderThread();
		
		result = null;
		Cursor cursor = null;
		
		if (mObjectCursor != null && !mObjectCursor.isClosed()) {
			cursor = mObjectCursor;
		} else {
			// Without an open cursor the count is recomputed, which also reopens mObjectCursor on
			// the first 64 rows and may start background paging.
			mCachedCount = -1;
			getMediaItemCount();
			if (mObjectCursor != null) {
				cursor = mObjectCursor;
			}
		}

		if (cursor == null) {
			// This query runs only when counting left no cursor; unlike the counting query it has
			// no hash filter or row limit.
			cursor = mResolver.query(OmletAPI.OBJECT_URI, OMLET_PHOTO_PROJECTION, 
					"type = 'picture' OR type = 'animated_gif' OR type = 'video'", 
					null, "serverTimestamp DESC");
			mObjectCursor = cursor;
		}
		
		final int originalStart = start;
		final int originalCount = count;
		
		if (cursor != null) {
			int effectiveStart = 0;
			int effectiveCount = count;
			// Non-time orders need the whole key list, so the read covers every counted row not
			// yet in mTempSortByTimeList.
			if (sortType != SORT_BY_TIME_DESC) {
				if (mCachedCount >= 0) {
					effectiveCount = mCachedCount;
				} else {
					effectiveCount = cursor.getCount();
				}
				
				if (mTempSortByTimeList == null) {
					mTempSortByTimeList = new ArrayList<MediaItem>(effectiveCount);
				} else {
					effectiveStart = mTempSortByTimeList.size();
					effectiveCount -= effectiveStart;
				}
				
				result = mTempSortByTimeList;
			} else {
				if (mTempSortByTimeList == null) {
					// First request reads rows 0 through start + count - 1, e.g. start 20 and
					// count 10 read 30 rows, so list positions match cursor positions.
					effectiveCount = start + count;
					result = new ArrayList<MediaItem>((mCachedCount >= 0 ? mCachedCount : effectiveCount));
					mTempSortByTimeList = result;
				} else if (mTempSortByTimeList.size() == start){
					effectiveStart = mTempNextStart;
					result = mTempSortByTimeList;
				} else {
					effectiveStart = mTempNextStart;
					// Otherwise the read widens to close the gap; e.g. 30 rows loaded
					// (mTempNextStart 30), start 40 and count 10 give 10 + 40 - 30 = 20 rows,
					// positions 30 to 49.
					effectiveCount += start - mTempNextStart;
					result = mTempSortByTimeList;
				}
			}
			
			OmletItem mediaItem;
			OmletPhotoEntry entry;
			Path objectPath;
	        DataManager dataManager;
			
			try {
				// If effectiveStart is at or past the cursor end, moveToPosition() fails and
				// nothing is added.
				if (cursor.moveToPosition(effectiveStart)) {
					dataManager = mApplication.getDataManager();
					// Read-only feed ids are fetched once per batch and passed to each row
					// conversion.
					long[] feedIds = OmletAlbum.getReadOnlyFeedIDs(mApplication, mResolver);
					do {
						entry = OmletAlbum.cursorToObject(cursor, mResolver, feedIds);
						objectPath = OmletItem.ITEM_PATH.getChild(entry.id);
						mediaItem = (OmletItem) loadOrUpdateItem(objectPath, entry, dataManager, mApplication);
						result.add(mediaItem);
						effectiveCount--;
					} while (cursor.moveToNext() && effectiveCount > 0);
					
					if (result == mTempSortByTimeList)
						mTempNextStart = cursor.getPosition();
				}
			} finally {
				// Once every counted row is loaded, the list becomes the key SORT_BY_TIME_DESC list
				// and the cursor and partial list are dropped. Other sort types recurse, so they are
				// built from that list.
				if (result.size() == mCachedCount) {
					mRecordItems.put(SORT_BY_TIME_DESC, result);
					// Wakes a paging task waiting in GetMediaItemAsyncTask for this list to exist.
					this.notifyAll();
					cursor.close();
					mObjectCursor = null;
					mTempSortByTimeList = null;
					if (sortType == SORT_BY_TIME_DESC) {
						return OmletAlbum.subMediaItem(originalStart, originalCount, result);
					} else {
						// With the key list now cached, the recursive call takes the derivation
						// switch above.
						return getMediaItem(originalStart, originalCount, sortType);
					}
				}
			}
		}
		
		if (result == null)
			result = new ArrayList<MediaItem>(0);
        
		// Only the shared partial list is sliced to the requested window; the empty fallback is
		// returned as is.
		return result == mTempSortByTimeList ? 
				OmletAlbum.subMediaItem(originalStart, originalCount, result) : result;
	}
	
    /**
     * Loads one 64-row page strictly older than the bound in arg[0] and, when the page is full,
     * chains a task for the next page. arg[0] is overwritten with the last row's datePublished as
     * the next bound; arg[1] is the mReloadVersion of this chain, and pages whose version no
     * longer matches are dropped.
     */
    private final class GetMediaItemAsyncTask extends android.os.AsyncTask<Long, Void, Void> {
		@Override
		protected Void doInBackground(Long... arg) {
			try {
				Cursor cursor = mResolver.query(OmletAPI.OBJECT_URI, OMLET_PHOTO_PROJECTION, 
						"serverTimestamp < " + arg[0] + " AND " + 
						"( type = 'picture' OR type = 'animated_gif' OR type = 'video' )" + " AND " + 
						"( thumbnailHash IS NOT NULL OR " +
						"GifHash IS NOT NULL OR " +
						"FileHash IS NOT NULL )",
						null, "serverTimestamp DESC LIMIT 64");
				
				if (cursor != null) {
					try {
						// Missing blobs for this page are requested before its rows become items.
						countAvailableBlobs(mApplication, cursor);
						int count = cursor.getCount();
						if (count > 0) {
							ArrayList<MediaItem> list = new ArrayList<MediaItem>(count);
							
							if (cursor.moveToFirst()) {
								long[] feedIds = OmletAlbum.getReadOnlyFeedIDs(mApplication, mResolver);
								OmletItem mediaItem;
								OmletPhotoEntry entry;
								Path objectPath;
						        DataManager dataManager;
						        
						        dataManager = mApplication.getDataManager();
						        do {
									entry = OmletAlbum.cursorToObject(cursor, mResolver, feedIds);
									objectPath = OmletItem.ITEM_PATH.getChild(entry.id);
									mediaItem = (OmletItem) loadOrUpdateItem(objectPath, entry, dataManager, mApplication);
									list.add(mediaItem);
								} while (cursor.moveToNext());
						        arg[0] = entry.datePublished;
							}
							
							synchronized (OmletAllAlbum.this) {
                                if (mReloadVersion != arg[1]) return null;
                                // Before the first full load, pages extend the live key list;
                                // afterwards they accumulate in mRecordItemsToUpdate.
                                boolean fullyPartialComplete = !mFirstInitComplete;
                                if (fullyPartialComplete) {
                                	// Waits with a timeout so the monitor is released and the
                                	// synchronized getMediaItem() can finish the first list under
                                	// key SORT_BY_TIME_DESC and call notifyAll(); older pages are
                                	// only appended once that list exists.
                                	while (mRecordItems.get(SORT_BY_TIME_DESC) == null && mReloadVersion == arg[1]) {
            							try {
            								OmletAllAlbum.this.wait(50);
            							} catch (InterruptedException e) {}
                                	}
                                	
                                	if (mReloadVersion != arg[1]) return null;
                                	
                                	mRecordItems.get(SORT_BY_TIME_DESC).addAll(list);
                                	int key;
                                	// Derived sort lists no longer match the grown key
                                	// SORT_BY_TIME_DESC list, so they are dropped and rebuilt on
                                	// demand.
                                	for (int i = 0; i < mRecordItems.size(); i++) {
                                		key = mRecordItems.keyAt(i);
                                		if (key != SORT_BY_TIME_DESC) {
                                			list = mRecordItems.get(key);
                                			if (list != null)
                                				list.clear();
                                			mRecordItems.remove(key);
                                		}
                                	}
                                	
                                	// Keeps the key list size equal to mCachedCount, e.g. 64 + 64
                                	// = 128, so getMediaItem() keeps treating it as complete.
                                	mCachedCount += count;
                                	mDataVersion = nextVersionNumber();
                                	// A notifier that was clean before fakeChange() is cleared
                                	// again, so this self-made change alone does not make reload()
                                	// restart loading.
                                	boolean clearDirtyFlag = !mNotifier.isDirty();
                                	mNotifier.fakeChange();
                                	if (clearDirtyFlag)
                                		mNotifier.clearDirty();
                                } else {
                                	ArrayList<MediaItem> timeSortList = mRecordItemsToUpdate.get(SORT_BY_TIME_DESC);
                                	if (timeSortList != null) {
                                		timeSortList.addAll(list);
                                	}
                                	else
                                		mRecordItemsToUpdate.put(SORT_BY_TIME_DESC, list);
                                	mCachedCachedCount += count;
                                }
                            }
							
							// A full page means more rows may follow; mTaskCount rises before this
							// task's own decrement, so reload() never sees zero between the two
							// tasks.
							if (count == 64) {
								mTaskCount.incrementAndGet();
								AsyncTaskUtil.executeInParallel(new GetMediaItemAsyncTask(), arg[0], arg[1]);
							}
						}
						
						// Only the final, short page runs the completion step below.
						if (count == 64) {
							return null;
						}
						
						synchronized (OmletAllAlbum.this) {
							if (mReloadVersion != arg[1]) return null;
							// End of a reload re-scan: the staged lists and count replace the live
							// ones, and a new data version is published.
							if (mFirstInitComplete) {
								mCachedCount = mCachedCachedCount;
								mCachedCachedCount = 0;
								int key;
								ArrayList<MediaItem> list;
								for (int i = 0; i < mRecordItems.size(); i++) {
									key = mRecordItems.keyAt(i);
									list = mRecordItems.get(key);
                                		if (list != null)
                                			list.clear();
								}
								
								mRecordItems.clear();
								mRecordItems = null;
								mRecordItems = mRecordItemsToUpdate;
								mRecordItemsToUpdate = new SparseArray<ArrayList<MediaItem>>(3);
								
								mDataVersion = nextVersionNumber();
		                    	boolean clearDirtyFlag = !mNotifier.isDirty();
		                    	mNotifier.fakeChange();
		                    	if (clearDirtyFlag)
		                    		mNotifier.clearDirty();
							} else {
								// End of the initial load; later reloads rebuild through staging.
								mFirstInitComplete = true;
							}
					    }
					} finally {
						cursor.close();
					}
					return null;
				}
				
				// A null cursor ends the chain the same way a short page does.
				synchronized (OmletAllAlbum.this) {
					if (mReloadVersion != arg[1]) return null;
					if (mFirstInitComplete) {
						mCachedCount = mCachedCachedCount;
						mCachedCachedCount = 0;
						int key;
						ArrayList<MediaItem> list;
						for (int i = 0; i < mRecordItems.size(); i++) {
							key = mRecordItems.keyAt(i);
							list = mRecordItems.get(key);
                    		if (list != null)
                    			list.clear();
						}
						
						mRecordItems.clear();
						mRecordItems = null;
						mRecordItems = mRecordItemsToUpdate;
						mRecordItemsToUpdate = new SparseArray<ArrayList<MediaItem>>(3);
						
						mDataVersion = nextVersionNumber();
                    	boolean clearDirtyFlag = !mNotifier.isDirty();
                    	mNotifier.fakeChange();
                    	if (clearDirtyFlag)
                    		mNotifier.clearDirty();
					} else {
						mFirstInitComplete = true;
					}
			    }
				
			} finally {
				mTaskCount.decrementAndGet();
			}
			
			return null;
		}
    }
    
    /**
     * Returns the OmletItem already known for the path, refreshed with the new entry, or creates
     * one; lookup and creation happen as one step under DataManager.LOCK.
     */
    private static MediaItem loadOrUpdateItem(Path path, 
    		OmletPhotoEntry entry, DataManager dataManager, EPhotoApp application) {
        synchronized (DataManager.LOCK) {
            OmletItem item = (OmletItem) dataManager.peekMediaObject(path);
            if (item == null) {
                item = new OmletItem(path, application, entry);
            } else {
            	item.updateContent(entry);
            }
            return item;
        }
    }
    
	@Override
	public String getName() {
		return mApplication.getResources().getString(R.string.set_label_omlet);
	}
	
    @Override
    public int getSupportedOperations() {
        return SUPPORT_SHARE | SUPPORT_INFO;
    }

    @Override
	public synchronized long reload() {
    	if (mNotifier.isDirty()) {
    		if (mRecordItems.get(SORT_BY_TIME_DESC) == null || mTaskCount.intValue() <= 0) {
				// Bumping the version makes every running or pending page discard its results.
				mReloadVersion++;
				
				for (int i = 0; i < mRecordItemsToUpdate.size(); i++) {
					ArrayList<MediaItem> l = mRecordItemsToUpdate.get(mRecordItemsToUpdate.keyAt(i));
					if (l != null)
						l.clear();
				}
        		mRecordItemsToUpdate.clear();
        		
				if (mObjectCursor != null) {
					mObjectCursor.close();
					mObjectCursor = null;
				}
				
				if (mTempSortByTimeList != null) {
					mTempSortByTimeList.clear();
					mTempSortByTimeList = null;
				}
				
				// Before the first full load completes, everything is reset, so the next
				// getMediaItemCount() queries afresh.
				if (!mFirstInitComplete) {
					mCachedCount = -1;
					mCachedCachedCount = -1;
					for (int i = 0; i < mRecordItems.size(); i++) {
						ArrayList<MediaItem> l = mRecordItems.get(mRecordItems.keyAt(i));
						if (l != null)
							l.clear();
					}
					mRecordItems.clear();
					mDataVersion = nextVersionNumber();
				} else {
					// After it, a full re-scan starts from Long.MAX_VALUE, covering every row,
					// into the staging map; the current lists stay visible until the last page
					// swaps them.
					mCachedCachedCount = 0;
					mTaskCount.incrementAndGet();
					AsyncTaskUtil.executeInParallel(new GetMediaItemAsyncTask(), Long.MAX_VALUE, mReloadVersion);
				}
    		} else {
    			new AsyncTask<Object, Void, Void >() {

    				@Override
    				protected Void doInBackground(Object... params) {
    					mNotifier.fakeChange();
    					return null;
    				}
    				
    			}.execute();
    		}
    	}
    	return mDataVersion;
	}
    
    /**
     * Builds a blob URI for each row from the hex of the first non-null of columns 5, 12 and 16,
     * then asks the OSM service which are available. For missing ones, it requests download in the
     * background with request data from columns 0, 1 and 3. Exceptions are swallowed, and the
     * cursor is left moved, so callers reposition it before reading.
     */
    private static void countAvailableBlobs(EPhotoApp application, Cursor cursor) {
    	try {
    		if (cursor != null && cursor.moveToFirst()) {
            	IOsmService osmService = OmletServiceBinder.getInstance(application.getAndroidContext());
                if (osmService != null) {
        			int total = cursor.getCount();
        			String[] blobUriString = new String[total];
        			Uri[] blobUris = new Uri[total];
                    int missing = 0;
                    int i = 0;
                    byte[] blob;
                    
                    do {
                    	blob = cursor.getBlob(5);
                    	if (blob == null) {
                        	blob = cursor.getBlob(12);
                    	}
                    	
                    	if (blob == null) {
                        	blob = cursor.getBlob(16);
                    	}
                    	
                    	blobUriString[i] = "content://mobisocial.osm/blobs/" + Hex.encodeHex(blob);
                    	blobUris[i] = Uri.parse(blobUriString[i]);
                    	i++;
                    } while (cursor.moveToNext());
                    
        			// The result is indexed like blobUris, so index i maps back to cursor row i
        			// below.
        			boolean[] availability = osmService.isBlobAvailableMulti(blobUris);
        			for (i = 0; i < availability.length; i++) {
        				if (!availability[i]) {
        					missing++;
        				}
        			}
        			
        			if (missing > 0) {
        				final Uri[] misingUris = new Uri[missing];
        				final Bundle[] datas = new Bundle[missing];
        				int pos = 0;
        				int id;
        				int feedId;
        				int type;
        				for (i = 0; i < availability.length; i++) {
        					if (!availability[i]) {
        						cursor.moveToPosition(i);
        						misingUris[pos] = blobUris[i];
        						id = cursor.getInt(0);
        						feedId = cursor.getInt(1);
        						type = cursor.getInt(3);
        						datas[pos] = OmletItem.getBlobRequestData(id, feedId, type, false);
        						pos++;
        					}
        				}
        				
        				// Without a messenger no request is sent.
        				final Messenger msg = OmletServiceBinder.getMessenger(application.getAndroidContext(), application.getDataManager());
        				if (msg != null) {
        					AsyncTaskUtil.executeInParallel(new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {
									try {
										osmService.requestBlobs(misingUris, msg, datas);
									} catch (Exception e) {
										return null;
									}
									return null;
								}
        						
        					});
        				}
        			}
                }
            }
    	} catch (Exception e) {
    		
    	}
	}

	@Override
	public synchronized int getMediaItemCount() {
		if (mCachedCount == -1) {
			Cursor cursor = mResolver.query(OmletAPI.OBJECT_URI, OMLET_PHOTO_PROJECTION, 
					"( type = 'picture' OR type = 'animated_gif' OR type = 'video' )" + " AND " + 
					"( thumbnailHash IS NOT NULL OR " +
					"GifHash IS NOT NULL OR " +
					"FileHash IS NOT NULL )",
					null, "serverTimestamp DESC LIMIT 64");
			if (cursor != null) {
				int count = cursor.getCount();
				if (count == 64 && cursor.moveToLast()) {
					mTaskCount.incrementAndGet();
					AsyncTaskUtil.executeInParallel(new GetMediaItemAsyncTask(),
							cursor.getLong(4), mReloadVersion);
				} else {
					mFirstInitComplete = true;
				}
				countAvailableBlobs(mApplication, cursor);
				if (mObjectCursor != null && !mObjectCursor.isClosed()) {
					mObjectCursor.close();
				}
				mObjectCursor = cursor;
				mCachedCount = count;
			} else {
				mFirstInitComplete = true;
				// A failed query leaves an empty album with no paging.
				mCachedCount = 0;
			}
		}
		return mCachedCount;
	}

	@Override
	public boolean isLeafAlbum() {
		return true;
	}
	
	/**
	 * Lets callers send a change notification without altering the album's lists.
	 */
	public void fakeChange() {
		mNotifier.fakeChange();
	}
}
