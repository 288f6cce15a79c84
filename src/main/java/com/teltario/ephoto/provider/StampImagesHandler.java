/*
 * Records which images carry a stamp, where a stamp is a row keyed by image_id in one of three
 * provider tables: favorites, tags and faces, each reached through its StampImages content URI.
 * Single-image methods check, add, toggle or remove one row, and batch methods build an image_id
 * IN (...) selection from StampUtils.getImageIdSelection. The face table has extra flags: rows are
 * inserted with photo_detected and face_tagged at 0, updateFaceImageDetected later marks
 * detection, and the face listings read only rows with has_face=1 and face_tagged=0. The listing
 * methods turn stored path strings back into Path objects in the requested sort order.
 */
package com.teltario.ephoto.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import com.teltario.ephoto.data.Path;

import java.util.ArrayList;
import java.util.List;

public class StampImagesHandler {

    private static final String TAG = StampImagesHandler.class.getSimpleName();
    private final ContentResolver mContentResolver;

    // The Constructor
    public StampImagesHandler(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    // ===== Check the status of the images
    private int queryStampCountByImage(Uri uri, long _ID) throws SQLException {
        // The numeric id is concatenated straight into the selection. The cursor is closed right
        // after counting, and a null cursor counts as 0.
        String selection = "image_id=" + String.valueOf(_ID);
        Cursor c = mContentResolver.query(uri, StampImages.PROJECTION_IMAGE, selection, null, null);
        int matchCount = 0;
        if (c != null) {
            matchCount = c.getCount();
            c.close();
        }
        return matchCount;
    }

    private boolean isSet(Uri uri, long _ID) {
        int matchCount = queryStampCountByImage(uri, _ID);
        // Any matching row, even a repeated one, counts as set.
        return (matchCount > 0) ? true : false;
    }

    public boolean isFavorite(long _ID) {
        return isSet(StampImages.FavoriteImage.CONTENT_URI, _ID);
    }

    public boolean isTagged(long _ID) {
        return isSet(StampImages.TagImage.CONTENT_URI, _ID);
    }

    public boolean isFaceDetected(long _ID) {
        // A face row must exist and have photo_detected=1, which only updateFaceImageDetected
        // sets. Rows inserted by addFaceImage or addMutiUndetectedImages start at 0, so this
        // returns false until detection is recorded.
        String selection = "image_id=" + String.valueOf(_ID)
                + " AND " + "photo_detected" + "=1";
        Cursor c = mContentResolver.query(StampImages.FaceImage.CONTENT_URI,
                StampImages.PROJECTION_IMAGE, selection, null, null);
        int matchCount = 0;
        if (c != null) {
            matchCount = c.getCount();
            c.close();
        }
        return (matchCount > 0) ? true : false;
    }

    // for the batch setting of the images
    private int getStampCountByImages(Uri uri, List<Long> imageIdList) throws SQLException {
        // For ids [4, 9] the selection is "image_id IN (4,9)". The result counts matching rows,
        // not distinct images.
        String selection = "image_id IN (";
        selection += StampUtils.getImageIdSelection(imageIdList);
        selection += ")";
        Cursor c = mContentResolver.query(uri, StampImages.PROJECTION_IMAGE, selection, null, null);
        int matchCount = 0;
        if (c != null) {
            matchCount = c.getCount();
            c.close();
        }
        return matchCount;

    }

    /**
     * Returns 1 if every image is stamped, 2 if only some are, 3 if none are.
     */
    public int getImagesStampState(Uri uri, List<Long> imageIdList) {
        int size = imageIdList.size();
        // With three ids, 3 matching rows give 1, one row gives 2, and no rows give 3. Because the
        // row count is compared with the list size, a repeated id in the list or several rows for
        // one image can shift the state.
        int matchCount = getStampCountByImages(uri, imageIdList);
        int state = 3;

        if (size == matchCount) {
            state = 1;
        } else if (matchCount > 0) {
            state = 2;
        }
        return state;
    }

    // ===== Insert the images
    private void addImage(Uri uri, long _ID, Path imagePath, String imageName, long imageDateTaken) {
        // The path is stored as a string so the listing methods can rebuild it with
        // Path.fromString. No check for an existing row is made before inserting.
        ContentValues values = new ContentValues();
        values.put("image_id", _ID);
        values.put("image_path", imagePath.toString());
        values.put("image_name", imageName);
        values.put("image_date", imageDateTaken);
        mContentResolver.insert(uri, values);
    }

    /**
     * A new face row is neither tagged nor detected yet. has_face is stored as 1 or 0.
     */
    public void addFaceImage(long _ID, boolean hasFace, Path imagePath, String imageName,
                             long imageDateTaken) {
        ContentValues values = new ContentValues();
        values.put("image_id", _ID);
        values.put("has_face", (hasFace) ? 1 : 0);
        values.put("face_tagged", 0);
        values.put("photo_detected", 0);
        values.put("image_path", imagePath.toString());
        values.put("image_name", imageName);
        values.put("image_date", imageDateTaken);
        mContentResolver.insert(StampImages.FaceImage.CONTENT_URI, values);
    }

    public void addMutiUndetectedImages(long[] _ID, Path[] imagePath, String[] imageName,
                                        long[] imageDateTaken) {
        // The arrays are parallel and indexed up to _ID.length, so the other three must be at
        // least that long. All rows start with has_face 0 until detection and go to the provider
        // in a single bulkInsert.
        ContentValues[] values = new ContentValues[_ID.length];
        for (int index = 0; index < _ID.length; index++) {
            values[index] = new ContentValues();
            values[index].put("image_id", _ID[index]);
            values[index].put("has_face", 0);
            values[index].put("face_tagged", 0);
            values[index].put("photo_detected", 0);
            values[index].put("image_path", imagePath[index].toString());
            values[index].put("image_name", imageName[index]);
            values[index].put("image_date", imageDateTaken[index]);
        }
        mContentResolver.bulkInsert(StampImages.FaceImage.CONTENT_URI, values);
    }

    /**
     * Marks the face row as detected and stores the detection result. Returns the number of rows
     * changed, which is 0 when the id has no face row.
     */
    public int updateFaceImageDetected(long _ID, boolean hasFace) {
        // Make a Where Clause
        ContentValues values = new ContentValues();
        values.put("has_face", (hasFace) ? 1 : 0);
        values.put("photo_detected", 1);
        String whereClause = "image_id=" + _ID;
        return mContentResolver.update(
                StampImages.FaceImage.CONTENT_URI, values, whereClause, null);
    }

    public boolean setFaceAllTaggedByPath(long _ID, boolean isTagged) {
        ContentValues values = new ContentValues();
        // Rows are matched by image_id. Setting face_tagged to 1 removes the image from the face
        // listings.
        values.put("face_tagged", (isTagged) ? 1 : 0);
        String whereClause = "image_id=" + _ID;
        int result = mContentResolver.update(
                StampImages.FaceImage.CONTENT_URI, values, whereClause, null);
        if (result > 0) {
            return true;
        }
        return false;
    }

    // ===== Delete the images
    public boolean removeAllFavorite() {
        // A null selection removes every favorite row; returns true only if the table had any.
        int result = mContentResolver.delete(StampImages.FavoriteImage.CONTENT_URI, null, null);
        if (result > 0) {
            return true;
        }
        return false;
    }

    public boolean removeFavoriteImage(long _ID) {
        // True when at least one favorite row for the id was deleted.
        int result = deleteImageFromUri(StampImages.FavoriteImage.CONTENT_URI, _ID);
        if (result > 0) {
            return true;
        }
        return false;
    }

    public boolean removeTagImage(long _ID) {
        // True when at least one tag row for the id was deleted.
        int result = deleteImageFromUri(StampImages.TagImage.CONTENT_URI, _ID);
        if (result > 0) {
            return true;
        }
        return false;
    }

    public int deleteImageFromUri(Uri uri, long _ID) {
        // The id is passed as a bound argument; returns the number of rows deleted.
        String whereClause = "image_id=?";
        return mContentResolver.delete(uri, whereClause, new String[] {
                String.valueOf(_ID)
        });
    }

    public void deleteImage(long _ID) {
        // Deletes in favorite, tag, face order. An exception from one delete is logged and the
        // deletes after it in that sequence are skipped.
        try {
            deleteImageFromUri(StampImages.FavoriteImage.CONTENT_URI, _ID);
            deleteImageFromUri(StampImages.TagImage.CONTENT_URI, _ID);
            deleteImageFromUri(StampImages.FaceImage.CONTENT_URI, _ID);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    /**
     * Toggles the stamp of a single image: removes it when set, adds it otherwise.
     *
     * @param uri   the table of the stamp
     * @param _ID   the image id
     * @param isSet whether the image currently has the stamp
     */
    public void setSingleImageStamp(Uri uri, long _ID, Path path, String name, long date,
                                    boolean isSet) {
        // isSet comes from the caller and is not re-queried. Passing false for an already stamped
        // image calls addImage again, and passing true for an unstamped one deletes nothing.
        if (isSet) {
            deleteImageFromUri(uri, _ID);
        } else {
            addImage(uri, _ID, path, name, date);
        }
    }

    public void addTaggedImage(long _ID, Path path, String name, long date) {
        Uri uri = StampImages.TagImage.CONTENT_URI;
        // Adds a row to the tag table with no toggle or existence check.
        addImage(uri, _ID, path, name, date);
    }

    public void addMultiImages(Uri uri, List<Long> imageIdList, List<Path> pathList,
                               List<String> nameList, List<Long> dateList) {

        // One insert per image. The lists are parallel and read up to imageIdList's size.
        int size = imageIdList.size();
        for (int i = 0; i < size; i++) {
            addImage(uri, imageIdList.get(i), pathList.get(i), nameList.get(i), dateList.get(i));
        }
    }

    private void deleteMultiImagesFromUri(Uri uri, List<Long> imageIdList) {
        String selection = "image_id IN (";
        selection += StampUtils.getImageIdSelection(imageIdList);
        selection += ")";
        // Removes all listed ids from one table with a single delete.
        mContentResolver.delete(uri, selection, null);
    }

    public void deleteMultiImages(List<Long> pathIdList) {
        // Clears the ids from all three tables. Unlike deleteImage, it catches nothing here.
        deleteMultiImagesFromUri(StampImages.FavoriteImage.CONTENT_URI, pathIdList);
        deleteMultiImagesFromUri(StampImages.TagImage.CONTENT_URI, pathIdList);
        deleteMultiImagesFromUri(StampImages.FaceImage.CONTENT_URI, pathIdList);
    }

    public int setMultiImageStamp(Uri uri, List<Long> imageIdList, List<Path> pathList,
                                   List<String> nameList, List<Long> dateList) {
        int state = getImagesStampState(uri, imageIdList);
        // Stamps are removed only when every image already has one. In state 2, addMultiImages
        // inserts every image, including the ones already stamped. The returned state tells the
        // caller which branch ran.
        if (state == 1) {
            deleteMultiImagesFromUri(uri, imageIdList);
        } else {
            // Both => add, the rest => add
            addMultiImages(uri, imageIdList, pathList, nameList, dateList);
        }
        return state;
    }

    private List<Path> getOrderedImageList(Uri uri, String column) {
        // column is passed as the provider sort order, e.g. "image_date DESC".
        Cursor cursor = mContentResolver.query(uri, new String[] {
                "image_path"
        }, null, null, column);
        List<Path> imagePathList = new ArrayList<Path>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int col_path = cursor.getColumnIndex("image_path");
                    do {
                        String path = cursor.getString(col_path);
                        imagePathList.add(Path.fromString(path));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return imagePathList;
    }

    private List<Path> getOrderedFaceImageList(String column) {
        // Keeps only images with a detected face whose faces are not yet all tagged.
        String where = "has_face" + "=1 AND " +
                "face_tagged" + "=0";
        Cursor cursor = mContentResolver.query(StampImages.FaceImage.CONTENT_URI,
                new String[] {
                        "image_path"
                }, where, null, column
        );
        List<Path> imagePathList = new ArrayList<Path>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int col_path = cursor.getColumnIndex("image_path");
                    do {
                        String path = cursor.getString(col_path);
                        imagePathList.add(Path.fromString(path));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return imagePathList;
    }

    public List<Path> getImagesOrderByName(Uri uri) {
        return getOrderedImageList(uri, "image_name");
    }

    public List<Path> getImagesOrderByTimeIncrease(Uri uri) {
        return getOrderedImageList(uri, "image_date" + " ASC");
    }

    public List<Path> getImagesOrderByTimeDecrease(Uri uri) {
        return getOrderedImageList(uri, "image_date" + " DESC");
    }

    public List<Path> getFaceImagesOrderByName() {
        return getOrderedFaceImageList("image_name");
    }

    public List<Path> getFaceImagesOrderByTimeIncrease() {
        return getOrderedFaceImageList("image_date" + " ASC");
    }

    public List<Path> getFaceImagesOrderByTimeDecrease() {
        return getOrderedFaceImageList("image_date" + " DESC");
    }

    /**
     * Removes the tagged items whose image ids are not in the given list.
     */
    public boolean deleteTaggedImagesNotIn(List<Long> deletePathList) {
        String selection = "image_id NOT IN (";
        selection += StampUtils.getImageIdSelection(deletePathList);
        selection += ") ";
        // For [4, 9] the selection is "image_id NOT IN (4,9) ", which deletes tag rows of every
        // other image; returns true when at least one row was removed.
        int result = mContentResolver.delete(StampImages.TagImage.CONTENT_URI, selection, null);
        if (result > 0) {
            return true;
        }
        return false;
    }

    public List<Path> getTagImagePath(List<Long> ids) {
        String selection = "image_id IN (";
        selection += StampUtils.getImageIdSelection(ids);
        selection += ") ";
        // Results are ordered by image_id, not by the order of ids. Ids without a tag row add
        // nothing, so the result can be shorter than ids.
        Cursor cursor = mContentResolver.query(StampImages.TagImage.CONTENT_URI, new String[] {
                "image_path"
        }, selection, null, "image_id");
        List<Path> imagePath = new ArrayList<Path>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int col_path = cursor.getColumnIndex("image_path");
                    do {
                        String dbPath = cursor.getString(col_path);
                        imagePath.add(Path.fromString(dbPath));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return imagePath;
    }
}
