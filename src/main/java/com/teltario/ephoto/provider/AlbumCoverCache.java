/*
 * Keeps an in-memory map from album path to EPhotoCoverEntry that mirrors the my_albums rows. The
 * constructor fills the map from a cursor, which it closes. Setters and deletes write through the
 * ContentResolver first and then edit the matching map entry. The restore methods reset
 * cover_image_id to -1 and, when any row changed, reload the whole map from the provider. A value
 * of -1 (INVALID) marks an unset cover id or cover image id. clear drops the map, so it must be
 * the last call on an instance.
 */
package com.teltario.ephoto.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.teltario.ephoto.data.StampSource;

import java.util.HashMap;
import java.util.List;

public class AlbumCoverCache {
	private static final String TAG = "AlbumCoverCache";
	private static final short INVALID = -1;

	private HashMap<String, EPhotoCoverEntry> mCache = new HashMap<String, EPhotoCoverEntry>();
	
	private final ContentResolver mContentResolver;

	public AlbumCoverCache(Cursor cursor, ContentResolver cr) {
		initCoverCache(cursor);
		
		mContentResolver = cr;
	}

	/**
	 * Reads one entry per row, with column indexes looked up once. The cursor is closed in finally
	 * whether it is empty or reading fails. A later row with the same path replaces an earlier
	 * one.
	 */
	private void initCoverCache(Cursor cursor) {
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					int index_albumPath = cursor
							.getColumnIndex(AlbumCover.COLUMN_ALBUM_PATH);
					int index_albumId = cursor
							.getColumnIndex(AlbumCover.COLUMN_ALBUM_ID);
					int index_coverId = cursor
							.getColumnIndex(AlbumCover.COLUMN_COVER_ID);
					int index_imageId = cursor
							.getColumnIndex(AlbumCover.COLUMN_COVER_IMAGE_ID);

					do {
						String path = cursor.getString(index_albumPath);
						long albumId = cursor.getLong(index_albumId);
						int coverId = cursor.getInt(index_coverId);
						long imageId = cursor.getLong(index_imageId);

						addEntryToCoverCache(path, albumId, coverId, imageId);
					} while (cursor.moveToNext());

				}
			} finally {
				cursor.close();
			}
		}
	}

	private void addEntryToCoverCache(String album, long albumId, int coverId,
			long imageId) {
		EPhotoCoverEntry newEntry = new EPhotoCoverEntry();
		newEntry.setAlbumId(albumId);
		newEntry.setCoverId(coverId);
		newEntry.setImageId(imageId);
		mCache.put(album, newEntry);
	}

	/**
	 * Replaces the entry with a new object that keeps the album and image ids; an entry for the
	 * album must already exist.
	 */
	private void updateAlbumCover(String album, int coverId) {
		EPhotoCoverEntry oldEntry = mCache.get(album);
		long albumId = oldEntry.getAlbumId();
		long imageId = oldEntry.getImageId();

		mCache.remove(album);

		addEntryToCoverCache(album, albumId, coverId, imageId);
	}

	private void updateCoverImage(String album, long imageId) {
		EPhotoCoverEntry oldEntry = mCache.get(album);
		long albumId = oldEntry.getAlbumId();
		int coverId = oldEntry.getCoverId();

		mCache.remove(album);

		addEntryToCoverCache(album, albumId, coverId, imageId);
	}

	/**
	 * An existing album has its row updated by path. A new one is inserted with cover_image_id -1,
	 * and its album_id is parsed from the returned row URI before caching.
	 */
	public void setAlbumCover(String album, int coverId) {
		if (isAlbumSet(album)) {
			ContentValues values = new ContentValues();
			values.put(AlbumCover.COLUMN_COVER_ID, coverId);

			mContentResolver.update(AlbumCover.CONTENT_URI, values,
					AlbumCover.COLUMN_ALBUM_PATH + "=?", new String[] { album });

			updateAlbumCover(album, coverId);
		} else {
			ContentValues values = new ContentValues();
			values.put(AlbumCover.COLUMN_ALBUM_PATH, album);
			values.put(AlbumCover.COLUMN_COVER_ID, coverId);
			values.put(AlbumCover.COLUMN_COVER_IMAGE_ID, INVALID);

			Uri uri = mContentResolver.insert(
					AlbumCover.CONTENT_URI, values);
			long albumId = ContentUris.parseId(uri);

			addEntryToCoverCache(album, albumId, coverId, -1);
		}
	}

	/**
	 * Mirror of setAlbumCover: a new album row gets cover_id -1 and the given image id.
	 */
	public void setCoverImage(String album, long imageId) {
		if (isAlbumSet(album)) {
			ContentValues values = new ContentValues();
			values.put(AlbumCover.COLUMN_COVER_IMAGE_ID, imageId);

			mContentResolver.update(AlbumCover.CONTENT_URI, values,
					AlbumCover.COLUMN_ALBUM_PATH + "=?", new String[] { album });

			updateCoverImage(album, imageId);
		} else {
			ContentValues values = new ContentValues();
			values.put(AlbumCover.COLUMN_ALBUM_PATH, album);
			values.put(AlbumCover.COLUMN_COVER_ID, INVALID);
			values.put(AlbumCover.COLUMN_COVER_IMAGE_ID, imageId);

			Uri uri = mContentResolver.insert(
					AlbumCover.CONTENT_URI, values);
			long albumId = ContentUris.parseId(uri);

			addEntryToCoverCache(album, albumId, -1, imageId);
		}		
	}

	/**
	 * Runs a fresh full query and rebuilds the map only when update is true, so callers skip the
	 * query when nothing changed.
	 */
	private void updateCoverCache(boolean update) {
		if (update) {
			Cursor cursor = mContentResolver.query(AlbumCover.CONTENT_URI,
					AlbumCover.PROJECTION_ALBUM, null, null, null);

			mCache.clear();

			initCoverCache(cursor);
		}
	}

	/**
	 * Resets cover_image_id to -1 in every album whose cover is this image; e.g. if image 42
	 * covers two albums, both rows change and 2 is returned.
	 */
	private int restoreCoverImage(long imageId) {
		ContentValues values = new ContentValues();
		values.put(AlbumCover.COLUMN_COVER_IMAGE_ID, INVALID);
		int row = mContentResolver.update(
				AlbumCover.CONTENT_URI, values,
				AlbumCover.COLUMN_COVER_IMAGE_ID + "=" + imageId, null);

		return row;
	}
	
	/**
	 * Reloads the whole map because the reset may touch several albums.
	 */
	public void restoreSingleCoverImage(long imageId) {
		int row = restoreCoverImage(imageId);

		updateCoverCache(row > 0);		
	}
	
	/**
	 * Resets each image in turn and reloads the map once at the end if any reset changed a row.
	 */
	public void restoreMultiCoverImage(List<Long> imageIdList) {
		int row = 0;
		boolean update = false;
		for (long imageId : imageIdList) {
			row = restoreCoverImage(imageId);

			if (row > 0) {
				update = true;
			}
		}

		updateCoverCache(update);		
	}

	/**
	 * Like restoreCoverImage(long) but limited to the given album path, so at most that album's
	 * row changes.
	 */
	private int restoreCoverImage(String album, long imageId) {
		ContentValues values = new ContentValues();
		values.put(AlbumCover.COLUMN_COVER_IMAGE_ID, INVALID);
		int row = mContentResolver.update(
				AlbumCover.CONTENT_URI,	values, 
				AlbumCover.COLUMN_COVER_IMAGE_ID + "=? AND " + AlbumCover.COLUMN_ALBUM_PATH + "=?",
				new String[] { Long.toString(imageId), album });

		return row;
	}
	
	public void restoreSingleCoverImage(String album, long imageId) {
		int row = restoreCoverImage(album, imageId);

		updateCoverCache(row > 0);		
	}
	
	public void restoreMultiCoverImage(String album, List<Long> imageIdList) {
		int row = 0;
		boolean update = false;
		for (long imageId : imageIdList) {
			row = restoreCoverImage(album, imageId);

			if (row > 0) {
				update = true;
			}
		}

		updateCoverCache(update);		
	}
	
	/**
	 * Clears the album's cover image whatever it currently is, and patches only that entry instead
	 * of reloading.
	 */
	public void restoreFavoriteCoverImage(String album) {
		ContentValues values = new ContentValues();
		values.put(AlbumCover.COLUMN_COVER_IMAGE_ID, INVALID);
		int row = mContentResolver.update(
				AlbumCover.CONTENT_URI, values,
				AlbumCover.COLUMN_ALBUM_PATH + "=?", new String[] { album });
		if (row > 0) {
			updateCoverImage(album, INVALID);
		}
	}
	
	public void deleteAlbum(String album) {
		int deleteRow = mContentResolver.delete(
				AlbumCover.CONTENT_URI, 
				AlbumCover.COLUMN_ALBUM_PATH + "=?",
				new String[] { album });
		if (deleteRow > 0) {
			mCache.remove(album);
		}
	}
	
	/**
	 * Builds one placeholder per path, e.g. three albums give album_path IN (?,?,?), so the paths
	 * are bound as arguments.
	 */
	public void deleteMultiAlbums(List<String> albumList) {
		// Delete all albums of the list in one statement
		String selection = AlbumCover.COLUMN_ALBUM_PATH + " IN (";

		int size = albumList.size();
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				selection += ",";
			}
			selection += "?";
		}
		selection += ")";

		int deleteRow = mContentResolver.delete(AlbumCover.CONTENT_URI, selection, albumList.toArray(new String[size]));
		// If any row was deleted, every listed path is removed from the map, including paths that
		// had no row; removing an absent key has no effect.
		if (deleteRow > 0) {
			for (String albumPath : albumList) {
				mCache.remove(albumPath);
			}
		}
	}


	/**
	 * Takes album names, not paths: both are prefixed with StampSource.TAG_ALBUM_PATH_PREFIX to
	 * form the stored paths. The entry then moves to the new key with its ids kept.
	 */
	public void updateAlbumPath(String oldAlbumName, String newAlbumName) {
		String oldAlbumPath = StampSource.TAG_ALBUM_PATH_PREFIX + oldAlbumName;
		String newAlbumPath = StampSource.TAG_ALBUM_PATH_PREFIX + newAlbumName;

		int row = 0;
		ContentValues values = new ContentValues();
		values.put(AlbumCover.COLUMN_ALBUM_PATH, newAlbumPath);

		row = mContentResolver.update(AlbumCover.CONTENT_URI, 
				values, AlbumCover.COLUMN_ALBUM_PATH + "=?", new String[] { oldAlbumPath });

		if (row > 0) {
			EPhotoCoverEntry oldEntry = mCache.get(oldAlbumPath);
			long albumId = oldEntry.getAlbumId();
			int coverId = oldEntry.getCoverId();
			long imageId = oldEntry.getImageId();

			mCache.remove(oldAlbumPath);

			addEntryToCoverCache(newAlbumPath, albumId, coverId, imageId);
		}
	}
	
	public EPhotoCoverEntry getCoverEntry(String album) {
		return mCache.get(album);
	}
	
	/**
	 * Returns -1 for an album not in the map, the same as an unset cover.
	 */
	public long getCoverId(String album) {
		EPhotoCoverEntry entry = mCache.get(album);
		return entry == null? INVALID: entry.getCoverId();
	}

	public long getImageId(String album) {
		EPhotoCoverEntry entry = mCache.get(album);
		return entry == null? INVALID: entry.getImageId();
	}
	
	public boolean isAlbumSet(String album) {
		return mCache.containsKey(album);
	}

	/**
	 * False both for unknown albums and for albums whose cover id is -1.
	 */
	public boolean isCoverSet(String album) {
		EPhotoCoverEntry entry = mCache.get(album);
		return entry != null && entry.getCoverId() != INVALID;
	}
	
	public boolean isCoverImageSet(String album) {
		EPhotoCoverEntry entry = mCache.get(album);
		return entry != null && entry.getImageId() != INVALID;		
	}
	
	/**
	 * Changes only the map; the provider row is left as is.
	 */
	public void put(String album, EPhotoCoverEntry entry) {
		mCache.put(album, entry);
	}
	
	public int size() {
		return mCache.size();
	}
	
	public void clear() {
		mCache.clear();
		mCache = null;
	}
}
