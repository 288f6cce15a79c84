/*
 * Keeps an in-memory copy of the image tags stored behind ImageTags.CONTENT_URI, and changes the
 * provider and the copy together. updateTagsCache fills two maps from a cursor: one from tag id to
 * EPhotoTagEntry and one from tag name to id. The rename, count, add and delete methods first
 * write to the provider, then update the maps only when the provider reports success. Several
 * id-based methods dereference the cached entry, so a tag must be loaded or added before they are
 * called with its id. The query methods bypass the cache and return provider cursors sorted by
 * upper-cased tag name.
 */
package com.teltario.ephoto.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageTagsCache {
    private static final String TAG = ImageTagsCache.class.getSimpleName();
    /**
     * Returned by getTagIdByName for unknown names and compared with the id parsed from an insert
     * result; widened to long -1 in both places.
     */
    private static final short INVALID = -1;
    private final ContentResolver mContentResolver;
    /**
     * Both maps must stay in step: addEntryToTagsCache writes to both, and every removal path
     * drops the id from mCache and the name from mNameToIdMap.
     */
    private HashMap<Long, EPhotoTagEntry> mCache = new HashMap<Long, EPhotoTagEntry>();
    private HashMap<String, Long> mNameToIdMap = new HashMap<String, Long>();

    public ImageTagsCache(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    /**
     * Reads the _id, tag_name and tagged_count columns of every row into the maps. The finally
     * block closes the cursor even if a read throws, so the caller gives up the cursor. A null or
     * empty cursor leaves the maps unchanged.
     */
    private void initTagsCache(Cursor cursor) {
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int col_tagID = cursor.getColumnIndex("_id");
                    int col_tagName = cursor.getColumnIndex("tag_name");
                    int col_taggedCount = cursor.getColumnIndex("tagged_count");
                    do {
                        long tagId = cursor.getLong(col_tagID);
                        String tagName = cursor.getString(col_tagName);
                        int tagCount = cursor.getInt(col_taggedCount);
                        addEntryToTagsCache(tagId, tagName, tagCount);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Both maps are cleared first so that tags no longer returned by the provider do not linger.
     * If two rows share a name, the later row's id wins in the name map.
     */
    public void updateTagsCache(Cursor cursor) {
        mCache.clear();
        mNameToIdMap.clear();
        initTagsCache(cursor);
    }

    private Cursor queryCursor(String[] projection, String selection, String[] args)
            throws SQLException {

        HashMap<String, String> projectionMap = new HashMap<String, String>();
        projectionMap.put("_id", "docid AS _id");
        projectionMap.put("tag_name", "tag_name");
        projectionMap.put("tagged_count", "tagged_count");

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("tags");
        qb.setProjectionMap(projectionMap);
        // Projection, selection and args go straight to the provider, sorted by UPPER(tag_name) so
        // the order ignores case, e.g. "apple" before "Banana". The cursor is moved to its first
        // row; a null cursor is returned as is.
        Cursor c = mContentResolver.query(ImageTags.CONTENT_URI, projection, selection, args,
                "UPPER(tag_name)");
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getAllTagsCursor() {
        return queryCursor(ImageTags.PROJECTION_TAGS, null, null);
    }

    public Cursor getTagsCursor(String[] args) {
        // MATCH is SQLite's full-text operator, so args[0] is a full-text query term rather than
        // an exact tag name.
        return queryCursor(ImageTags.PROJECTION_TAGS, "tag_name MATCH ?", args);
    }

    /**
     * Requests only tag_name, in the same case-insensitive order, and closes the cursor here. The
     * result is empty when the cursor is null or has no rows.
     */
    public List<String> getAllTagsName() {
        Cursor cursor = queryCursor(new String[] {
                "tag_name"
        }, null, null);
        List<String> tagsNameList = new ArrayList<String>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int col_tagName = cursor.getColumnIndex("tag_name");
                    do {
                        tagsNameList.add(cursor.getString(col_tagName));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return tagsNameList;
    }

    /**
     * Replaces any entry with the same id and any mapping for the same name, but leaves an older
     * name of this id in the name map; renameTag removes that itself.
     */
    private void addEntryToTagsCache(long tagId, String tagName, int tagCount) {
        EPhotoTagEntry entry = new EPhotoTagEntry();
        entry.setId(tagId);
        entry.setTagName(tagName);
        entry.setTagCount(tagCount);
        mCache.put(tagId, entry);
        mNameToIdMap.put(tagName, tagId);
    }

    /**
     * Writes tagged_count for the row whose docid equals tagId and reports true when at least one
     * row changed.
     */
    private boolean updateTagCount(long tagId, int tagCount) {
        ContentValues values = new ContentValues();
        values.put("tagged_count", tagCount);
        String whereClause = "docid=?";
        int result = mContentResolver.update(ImageTags.CONTENT_URI, values, whereClause,
                new String[] {
                    String.valueOf(tagId)
                }
                );
        if (result > 0) {
            return true;
        }
        return false;
    }

    /**
     * Decreases are clamped at zero, e.g. count 2 decreased by 5 gives 0, while count 2 increased
     * by 3 gives 5. The cached entry is replaced only after the provider write succeeds, and tagId
     * must already be cached because its entry is dereferenced first.
     */
    public void updateTagCount(long tagId, boolean isDecreased, int times) {
        EPhotoTagEntry entry = mCache.get(tagId);
        String tagName = entry.getTagName();
        int tagCount = entry.getTagCount();
        if (isDecreased) {
            tagCount -= times;
            if (tagCount < 0) {
                tagCount = 0;
            }
        } else {
            tagCount += times;
        }

        if (updateTagCount(tagId, tagCount)) {
            mCache.remove(tagId);
            addEntryToTagsCache(tagId, tagName, tagCount);
        }
    }

    private boolean updateTagName(long tagId, String newTagName) {
        ContentValues values = new ContentValues();
        values.put("tag_name", newTagName);
        String whereClause = "docid=?";
        int result = mContentResolver.update(ImageTags.CONTENT_URI, values, whereClause,
                new String[] {
                    String.valueOf(tagId)
                }
                );
        if (result > 0) {
            return true;
        }
        return false;
    }

    /**
     * The old name is removed from the name map, so isTagExisted and getTagIdByName no longer find
     * it. The entry is read only after the provider update succeeds, and tagId must be cached at
     * that point.
     */
    public void renameTag(long tagId, String newTagName) {
        if (updateTagName(tagId, newTagName)) {
            EPhotoTagEntry entry = mCache.get(tagId);
            int tagCount = entry.getTagCount();
            String oldTagName = entry.getTagName();
            mCache.remove(tagId);
            mNameToIdMap.remove(oldTagName);
            addEntryToTagsCache(tagId, newTagName, tagCount);
        }
    }

    /**
     * The new tag starts with a count of 0. Its id is parsed from the returned URI's last segment
     * and cached only when it is not -1. No name check happens here, so a repeated name takes over
     * the existing name-map entry.
     */
    public void addNewTag(String tagName) {
        ContentValues values = new ContentValues();
        values.put("tag_name", tagName);
        values.put("tagged_count", 0);
        Uri newTag = mContentResolver.insert(ImageTags.CONTENT_URI, values);
        long newTagId = ContentUris.parseId(newTag);
        if (INVALID != newTagId) {
            addEntryToTagsCache(newTagId, tagName, 0);
        }
    }

    private boolean deleteTag(long tagId) {
        int result = mContentResolver.delete(ImageTags.CONTENT_URI, "docid=?",
                new String[] {
                    String.valueOf(tagId)
                }
                );
        if (result > 0) {
            return true;
        }
        return false;
    }

    public void deleteTagByTagId(long tagId) {
        if (deleteTag(tagId)) {
            // The name is read before the entry is removed so that its name-map key can be dropped
            // too.
            String tagName = mCache.get(tagId).getTagName();
            mCache.remove(tagId);
            mNameToIdMap.remove(tagName);
        }
    }

    /**
     * For ids {3, 7} the selection is "docid IN (3,7) "; returns true when at least one row was
     * deleted.
     */
    public boolean deleteMultiTags(long[] tagIdArray) {
        String selection = "docid IN (";
        selection += StampUtils.getTagIdSelection(tagIdArray);
        selection += ") ";
        int result = mContentResolver.delete(ImageTags.CONTENT_URI, selection, null);
        if (result > 0) {
            return true;
        }
        return false;
    }

    public void deleteMultiTagsByTagId(long[] tagIdArray) {
        // Once any row is deleted, every id in the array is dropped from the cache, so each one
        // must be cached.
        if (deleteMultiTags(tagIdArray)) {
            for (long tagId : tagIdArray) {
                String tagName = mCache.get(tagId).getTagName();
                mCache.remove(tagId);
                mNameToIdMap.remove(tagName);
            }
        }
    }

    public long getTagIdByName(String tagName) {
        // Unboxes the mapped id, or returns -1 for a name not in the map.
        return (mNameToIdMap.get(tagName) == null) ? INVALID : mNameToIdMap.get(tagName);
    }

    public String getTagNameById(long tagId) {
        EPhotoTagEntry entry = mCache.get(tagId);
        return entry.getTagName();
    }

    /**
     * Names come back in tagIdList order, and each id must be cached.
     */
    public List<String> getTagNameList(List<Long> tagIdList) {
        List<String> tagNameList = new ArrayList<String>();
        for (long tagId : tagIdList) {
            EPhotoTagEntry entry = mCache.get(tagId);
            tagNameList.add(entry.getTagName());
        }
        return tagNameList;
    }

    public EPhotoTagEntry getTagEntry(long tagId) {
        return mCache.get(tagId);
    }

    public boolean isTagExisted(String tagName) {
        return mNameToIdMap.containsKey(tagName);
    }

    /**
     * Writes only mCache, so an entry added this way is not found by getTagIdByName or
     * isTagExisted.
     */
    public void put(long key, EPhotoTagEntry value) {
        mCache.put(key, value);
    }

    public int size() {
        return mCache.size();
    }

    /**
     * Empties both maps without touching the provider.
     */
    public void clear() {
        mCache.clear();
        mNameToIdMap.clear();
    }
}
