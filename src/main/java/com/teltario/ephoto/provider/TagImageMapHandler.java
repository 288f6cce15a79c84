/*
 * Reads and writes image-to-tag links. Most calls go through the ContentResolver on
 * TagImageMap.CONTENT_URI; queries that reach into the tags table use raw SQL on the held
 * SQLiteDatabase. Each list getter runs one query, copies a single column from every row into a
 * list and closes the cursor in a finally block, returning an empty list when the cursor is null
 * or has no rows. Multi-item methods build IN (...) clauses from the text returned by StampUtils
 * helpers, and the two Cursor-returning methods leave closing to the caller. Delete methods report
 * either the row count or whether at least one row was removed.
 */
package com.teltario.ephoto.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.teltario.ephoto.data.Path;

import java.util.ArrayList;
import java.util.List;

public class TagImageMapHandler {

    private static final String TAG = "TagImageMapHandler";

    /**
     * Serves the single-table reads and all writes, so they go through whatever provider answers
     * TagImageMap.CONTENT_URI.
     */
    private final ContentResolver mContentResolver;

    /**
     * Used only for rawQuery calls that need more than a one-table select, such as subqueries into
     * the tags table.
     */
    private final SQLiteDatabase mDatabase;

    public TagImageMapHandler(ContentResolver resolver, SQLiteDatabase db) {
        mContentResolver = resolver;
        mDatabase = db;
    }

    /**
     * Returns the image id of every mapping row, so an image with several tags appears once per
     * tag.
     */
    public List<Long> getAllTaggedImageId() throws SQLException {
        Uri uri = TagImageMap.CONTENT_URI;
        String[] projection = new String[] {
                TagImageMap.COLUMN_IMAGE_ID
        };
        Cursor cursor = mContentResolver.query(uri, projection, null, null, null);
        List<Long> ImageIdList = new ArrayList<Long>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int index = cursor
                            .getColumnIndex(TagImageMap.COLUMN_IMAGE_ID);
                    do {
                        ImageIdList.add(cursor.getLong(index));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return ImageIdList;
    }

    public List<Long> getTagIdListByImageId(long imageId) throws SQLException {
        Uri uri = TagImageMap.CONTENT_URI;
        String[] projection = new String[] {
                TagImageMap.COLUMN_TAG_ID
        };
        // The id is written into the SQL text rather than bound as an argument; as a long it can
        // only contain digits and a minus sign.
        String whereClause = TagImageMap.COLUMN_IMAGE_ID + "=" + imageId;
        Cursor cursor = mContentResolver.query(uri, projection, whereClause,
                null, null);
        List<Long> tagIdList = new ArrayList<Long>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int index_id = cursor
                            .getColumnIndex(TagImageMap.COLUMN_TAG_ID);
                    do {
                        tagIdList.add(cursor.getLong(index_id));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return tagIdList;
    }

    /**
     * Binds imageId to the "?" in SELECT_TAG_NAME_BY_IMAGE, so the names come back sorted by
     * upper-cased tag name.
     */
    public List<String> getTagNameListByImageId(long imageId) throws SQLException {
        Cursor cursor = mDatabase.rawQuery(TagImageMap.SELECT_TAG_NAME_BY_IMAGE,
                new String[] {
                        String.valueOf(imageId)
                });
        List<String> TagNameList = new ArrayList<String>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("tag_name");
                    cursor.moveToFirst();
                    do {
                        TagNameList.add(cursor.getString(index));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return TagNameList;
    }

    public List<Long> getImageIdListByTagId(long tagID)
            throws SQLException {
        Uri uri = TagImageMap.CONTENT_URI;
        String[] projection = new String[] {
                TagImageMap.COLUMN_IMAGE_ID
        };
        String whereClause = TagImageMap.COLUMN_TAG_ID + "=" + tagID;
        Cursor cursor = mContentResolver.query(uri, projection, whereClause,
                null, null);
        List<Long> ImageIdList = new ArrayList<Long>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int index = cursor
                            .getColumnIndex(TagImageMap.COLUMN_IMAGE_ID);
                    do {
                        ImageIdList.add(cursor.getLong(index));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return ImageIdList;
    }

    /**
     * Counts the mapping rows for the image. Because each image/tag pair is a primary key, this
     * equals the number of distinct tags on it; for example, 3 for an image carrying tags 1, 5 and
     * 8.
     */
    private int getTagCountByImageId(long imageId) throws SQLException {
        Uri uri = TagImageMap.CONTENT_URI;
        String[] projection = new String[] {
                TagImageMap.COLUMN_TAG_ID
        };
        String whereClause = TagImageMap.COLUMN_IMAGE_ID + "=" + imageId;
        Cursor cursor = mContentResolver.query(uri, projection, whereClause,
                null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * True once the image has at least one tag; a null cursor counts as zero and gives false.
     */
    public boolean isTaggedImage(long imageId) {
        return (getTagCountByImageId(imageId) > 0);
    }

    /**
     * Finds images through a subquery built by StampUtils.getSQLSelectImagesByTags. Returns their
     * paths from StampImages.TagImage rather than their ids, in the order given by orderBy.
     */
    public List<Path> getImageIdListByMultiTags(long[] tagIdArray,
            String orderBy) throws SQLException {

        List<Path> PathList = new ArrayList<Path>();

        String SQL = StampUtils.getSQLSelectImagesByTags(tagIdArray);
        String selection = "image_id" + " IN " +
                "(" + SQL + ")";
        
        Cursor cursor = mContentResolver.query(StampImages.TagImage.CONTENT_URI,
                new String[] {
                        "image_path"
                },
                selection, null, orderBy);

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int path_index = cursor
                            .getColumnIndex("image_path");

                    cursor.moveToFirst();
                    do {
                        String item_path = cursor.getString(path_index);
                        // Each stored image_path string is turned into a Path object.
                        PathList.add(Path.fromString(item_path));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return PathList;
    }

    /**
     * Returns a cursor with one row per tag found on any of the given images, holding tag_id and
     * how many of those images carry it. For example, if images 3 and 5 are both tagged 7 and only
     * image 5 is tagged 8, the rows are (7, 2) and (8, 1). The caller must close the cursor.
     */
    public Cursor getTagCountCursorByMultiImages(List<Long> imageIdList) throws SQLException {
        String SQL = TagImageMap.SELECT_TAG_COUNT_WHERE_MULTI_IMAGE;

        SQL += " WHERE " + TagImageMap.COLUMN_IMAGE_ID + " IN (";
        SQL += StampUtils.getImageIdSelection(imageIdList);
        SQL += ")" + " GROUP BY " + TagImageMap.COLUMN_TAG_ID;

        return mDatabase.rawQuery(SQL, null);
    }

    public List<String> getTagNameListByMultiImages(List<Long> imageIdList) throws SQLException {

        List<String> TagNameList = new ArrayList<String>();

        // Puts the tag-id subquery from StampUtils.getSQLSelectTagsByImages inside the open IN of
        // SELECT_TAG_NAME_BY_MULTI_IMAGE, then appends the case-insensitive name order.
        String SQL = TagImageMap.SELECT_TAG_NAME_BY_MULTI_IMAGE + "(";
        SQL += StampUtils.getSQLSelectTagsByImages(imageIdList);
        SQL += ")" + TagImageMap.ORDER_BY_TAG_NAME;

        Cursor cursor = mDatabase.rawQuery(SQL, null);

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {

                    int index = cursor.getColumnIndex("tag_name");
                    cursor.moveToFirst();

                    do {
                        TagNameList.add(cursor.getString(index));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return TagNameList;
    }

    /**
     * Yields one row per listed image that has tags, with image_id and its tag total in the count
     * column, ordered by image_id. Images without tags produce no row, and the caller owns the
     * cursor.
     */
    public Cursor getCursorOfImagesTagCount(List<Long> imageIdList) {

        String selection = TagImageMap.COLUMN_IMAGE_ID + " IN (";
        selection += StampUtils.getImageIdSelection(imageIdList);
        // GROUP BY is appended to the selection text, relying on the selection being placed
        // straight after WHERE in the resulting statement.
        selection += ") GROUP BY " + TagImageMap.COLUMN_IMAGE_ID;

        return mContentResolver.query(TagImageMap.CONTENT_URI, TagImageMap.PROJECTION_TAG_COUNT,
                selection, null, TagImageMap.COLUMN_IMAGE_ID);
    }

    public long addTaggedMap(long imageId, long tagId) {
        ContentValues values = new ContentValues();
        values.put(TagImageMap.COLUMN_IMAGE_ID, imageId);
        values.put(TagImageMap.COLUMN_TAG_ID, tagId);

        Uri uri = mContentResolver.insert(TagImageMap.CONTENT_URI, values);

        // parseId reads the id from the last path segment of the URI the insert returned.
        return ContentUris.parseId(uri);
    }

    /**
     * Adds tagId to each listed image that does not already carry it and returns how many links
     * were inserted. For example, images [1, 2, 3] with 2 already tagged insert two rows and
     * return 2.
     */
    public int addMultiTaggedMap(List<Long> imageIdList, long tagId) {
        int count = 0;

        // Fetched once before the loop, so each membership check is done in memory rather than by
        // a query per image.
        List<Long> taggedImages = getImageIdListByTagId(tagId);

        for (long imageId : imageIdList) {
            // imageId is boxed to Long here, so contains compares by value.
            if (!taggedImages.contains(imageId)) {
                addTaggedMap(imageId, tagId);
                count++;
            }
        }

        return count;
    }

    /**
     * Removes only the links between tagId and the listed images, and returns the number of rows
     * deleted.
     */
    public int deleteMultiTaggedMap(List<Long> imageIdList, long tagId) {
        String selection = TagImageMap.COLUMN_TAG_ID + "=" + tagId
                + " AND " + TagImageMap.COLUMN_IMAGE_ID + " IN (";
        selection += StampUtils.getImageIdSelection(imageIdList);
        selection += ")";

        int count = mContentResolver.delete(TagImageMap.CONTENT_URI,
                selection, null);
        return count;
    }

    public int deleteTaggedMapPair(long imageId, long tagId) {
        String selection = TagImageMap.COLUMN_IMAGE_ID + "=" + imageId
                + " AND " + TagImageMap.COLUMN_TAG_ID + "=" + tagId;
        int count = mContentResolver.delete(TagImageMap.CONTENT_URI,
                selection, null);
        return count;
    }

    /**
     * Removes the tag from every image; returns true only if at least one row was deleted.
     */
    public boolean deleteTaggedMapByTagId(long tagId) {
        boolean result = false;
        String selection = TagImageMap.COLUMN_TAG_ID + "=" + tagId;
        int count = mContentResolver.delete(TagImageMap.CONTENT_URI,
                selection, null);
        if (count > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Same as deleteTaggedMapByTagId but for several tags in one delete; true if any link of any
     * listed tag was removed.
     */
    public boolean deleteTaggedMapByTagIdArray(long[] tagIdArray) {
        boolean result = false;
        String selection = TagImageMap.COLUMN_TAG_ID + " IN (";
        selection += StampUtils.getTagIdSelection(tagIdArray);
        selection += ") ";

        int count = mContentResolver.delete(TagImageMap.CONTENT_URI,
                selection, null);
        if (count > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Removes all tags from one image, returning whether any link existed.
     */
    public boolean deleteTaggedImage(long imageId) {
        boolean result = false;
        String selection = TagImageMap.COLUMN_IMAGE_ID + "=" + imageId;
        int count = mContentResolver.delete(TagImageMap.CONTENT_URI,
                selection, null);
        if (count > 0) {
            result = true;
        }

        return result;
    }

    public boolean deleteMultiTaggedImage(List<Long> imageIdList) {
        boolean result = false;
        String selection = TagImageMap.COLUMN_IMAGE_ID + " IN (";
        selection += StampUtils.getImageIdSelection(imageIdList);
        selection += ") ";

        int count = mContentResolver.delete(TagImageMap.CONTENT_URI,
                selection, null);
        if (count > 0) {
            result = true;
        }

        return result;
    }
}
