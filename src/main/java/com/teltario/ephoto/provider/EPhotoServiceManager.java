package com.teltario.ephoto.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.teltario.ephoto.cloud.asus.AsusConstantValue;
import com.teltario.ephoto.cloud.dropbox.DropBoxConstantValue;
import com.teltario.ephoto.cloud.facebook.FacebookConstantValue;
import com.teltario.ephoto.cloud.picasa.PicasaConstantValue;
import com.teltario.ephoto.cloud.skydrive.SkyDriveConstantValue;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.util.MediaSetUtils;

import java.util.ArrayList;
import java.util.List;

public class EPhotoServiceManager {

    private static final String TAG = "EPhotoServiceManager";
    public static final boolean MEDIA_AUTO_SYNC = true;

    private final FaceImageMapHandler mFaceImageHandler;
    private final HomePageImageHandler mHomePageImageHandler;
    private final ContentResolver mContentResolver;
    private final SQLiteDatabase mDatabase;

    private static final Uri MediaStoreFileUri = MediaStore.Files
            .getContentUri("external");

    public EPhotoServiceManager(Context context) {
        mContentResolver = context.getContentResolver();
        EPhotoStampProvider.DatabaseHelper DbHelper = new EPhotoStampProvider.DatabaseHelper(context);
        // mDatabase is used only for raw SELECTs in this class. All writes go through the content
        // resolver, so change notifications stay with the provider.
        mDatabase = DbHelper.getReadableDatabase();
        mFaceImageHandler = new FaceImageMapHandler(mContentResolver, mDatabase);
        mHomePageImageHandler = new HomePageImageHandler(mContentResolver,
                mDatabase, context);
    }

    /**
     * Set features to database
     * 
     * @param imageId
     *            The image ID in media provider
     * @param featureList
     *            the face feature list (size = 12)
     */
    public void setImageFeatures(long imageId, List<Integer> featureList) {
        ContentValues values = new ContentValues();
        values.put("image_id", imageId);
        // featureList must hold at least 12 entries or get() throws IndexOutOfBoundsException.
        // Entries past the twelfth are ignored.
        values.put("feature_1", featureList.get(0));
        values.put("feature_2", featureList.get(1));
        values.put("feature_3", featureList.get(2));
        values.put("feature_4", featureList.get(3));
        values.put("feature_5", featureList.get(4));
        values.put("feature_6", featureList.get(5));
        values.put("feature_7", featureList.get(6));
        values.put("feature_8", featureList.get(7));
        values.put("feature_9", featureList.get(8));
        values.put("feature_10", featureList.get(9));
        values.put("feature_11", featureList.get(10));
        values.put("feature_12", featureList.get(11));

        mContentResolver.insert(ImageFeatures.CONTENT_URI, values);
    }

    /**
     * Get the face feature list from database by image id.
     * 
     * @param imageId
     *            The image ID in media provider.
     * @return the face feature List
     */
    public List<Integer> getImageFeatures(long imageId) {
        Cursor cursor = mContentResolver.query(ImageFeatures.CONTENT_URI,
                ImageFeatures.PROJECTION, "image_id="
                        + imageId, null, null);

        List<Integer> featureList = new ArrayList<Integer>();

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // Reads the first 12 PROJECTION columns in order, so PROJECTION must list the
                    // twelve feature columns first. When no row matches, an empty list is
                    // returned, never null.
                    for (int i = 0; i < 12; i++) {
                        int index = cursor.getColumnIndex(ImageFeatures.PROJECTION[i]);
                        featureList.add(cursor.getInt(index));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return featureList;
    }

    /**
     * Delete image face features by image id list.
     * 
     * @param imageIdList
     *            The delete image IDs in media provider.
     */
    private void deleteImageFeatures(List<Long> imageIdList) {
        // Callers here only pass the non-empty id lists collected by syncWithMediaProvider.
        String whereTagId = "image_id IN (";
        whereTagId += StampUtils.getImageIdSelection(imageIdList);
        whereTagId += ") ";
        mContentResolver.delete(ImageFeatures.CONTENT_URI, whereTagId, null);
    }

    /**
     * Remove redundant images and tags from EPhoto provider depend on
     * MediaStore provider data.
     * 
     * @param mediaUri
     *            The deleted image Uri
     */
    public void syncWithMediaProvider(Uri mediaUri) {

        List<Long> deleteIdList = new ArrayList<Long>();
        List<String> deletePathList = new ArrayList<String>();
        Cursor cursor;
        if (FaceUtils.IsSoFileExist()) {
            // face_image rows are checked only when FaceUtils.IsSoFileExist() is true. UNION drops
            // duplicate (image_id, image_path) pairs, so an image listed in several tables is
            // looked up in the media provider once.
            cursor = mDatabase.rawQuery(" SELECT image_id, image_path FROM face_image UNION  SELECT image_id, image_path FROM favorite_image UNION  SELECT image_id, image_path FROM tag_image UNION  SELECT image_id, image_path FROM most_view",
                    null);
        } else {
            cursor = mDatabase
                    .rawQuery(" SELECT image_id, image_path FROM favorite_image UNION  SELECT image_id, image_path FROM tag_image UNION  SELECT image_id, image_path FROM most_view",
                            null);
        }

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int index_path = cursor
                            .getColumnIndex("image_path");
                    int index_id = cursor
                            .getColumnIndex("image_id");

                    do {
                        String path = cursor.getString(index_path);
                        // skip video paths when syncing images and image
                        // paths when syncing videos
                        if ((mediaUri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI && path
                                .contains("video"))
                                || (mediaUri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI && path
                                        .contains("image"))) {
                            // Inside do-while, continue still runs cursor.moveToNext(), so skipped
                            // rows do not stall the loop.
                            continue;
                        }

                        // skip checking cloud path
                        if (MediaSetUtils.isWebSource(Path.fromString(path))) {
                            continue;
                        }

                        long fileId = cursor.getLong(index_id);
                        // The stored image_id is used as the row id under mediaUri. A row whose id
                        // was saved from a different provider will not be found and is treated as
                        // deleted.
                        Uri uri = ContentUris.withAppendedId(mediaUri, fileId);

                        Cursor cr = mContentResolver.query(uri, null, null,
                                null, null);

                        // A null cursor counts the same as an empty one: the image is treated as
                        // gone and is queued for removal.
                        if (cr == null) {
                            deleteIdList.add(fileId);
                            deletePathList.add(path);
                        } else {
                            if (cr.getCount() == 0) {
                                deleteIdList.add(fileId);
                                deletePathList.add(path);
                            }

                            cr.close();
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        // Notifications go out only when something was removed. pinFolderSyncWithProvider below
        // runs on every call.
        if (deleteIdList.size() > 0) {
            deleteMultiImages(deleteIdList, deletePathList);
            mContentResolver.notifyChange(
                    StampImages.FavoriteImage.CONTENT_URI, null);
            // The tag, face and feature tables listeners watch are refreshed too, because
            // deleteMultiImages also clears their map and feature rows.
            mContentResolver.notifyChange(StampImages.TagImage.CONTENT_URI,
                    null);
            mContentResolver.notifyChange(StampImages.FaceImage.CONTENT_URI,
                    null);
            // notify cached tags updated to refresh tag UI
            mContentResolver.notifyChange(ImageTags.CONTENT_URI, null);
            // notify tagged map updated to updated tagged data
            mContentResolver.notifyChange(TagImageMap.CONTENT_URI, null);
            // notify face map updated to refresh face data
            mContentResolver.notifyChange(FaceImageMap.CONTENT_URI, null);
            // notify face image features updated
            mContentResolver.notifyChange(ImageFeatures.CONTENT_URI, null);

            mContentResolver.notifyChange(
                    HomePageImage.MostViewImage.CONTENT_URI, null);
        }

        // Pinned-folder sync runs even when no image was deleted.
        mHomePageImageHandler.pinFolderSyncWithProvider();
    }

    /**
     * Remove redundant images from HomePage images table depend on EPhoto cloud
     * provider data.
     * 
     * @param mediaUri
     *            The deleted image Uri
     */
    public void syncWithEPhotoNet(Uri mediaUri) {
        // Paths are filtered by a substring match, so any path containing the service word
        // anywhere matches. A mediaUri that matches none of the constants (again compared by
        // reference) checks every most_view row against it.
        String SQL_ALL_MOST_IMAGE = "SELECT image_id, image_path FROM most_view";

        if (mediaUri == PicasaConstantValue.PHOTOS_URI)
            SQL_ALL_MOST_IMAGE = SQL_ALL_MOST_IMAGE + " where image_path LIKE '%picasa%'";
        else if (mediaUri == AsusConstantValue.PHOTOS_URI)
            SQL_ALL_MOST_IMAGE = SQL_ALL_MOST_IMAGE + " where image_path LIKE '%asus%'";
        else if (mediaUri == DropBoxConstantValue.PHOTOS_URI)
            SQL_ALL_MOST_IMAGE = SQL_ALL_MOST_IMAGE + " where image_path LIKE '%dropbox%'";
        else if (mediaUri == FacebookConstantValue.PHOTOS_URI)
            SQL_ALL_MOST_IMAGE = SQL_ALL_MOST_IMAGE + " where image_path  LIKE '%facebook%'";
        else if (mediaUri == SkyDriveConstantValue.PHOTOS_URI)
            SQL_ALL_MOST_IMAGE = SQL_ALL_MOST_IMAGE + " where image_path LIKE '%skydrive%'";

        List<Long> deleteIdList = new ArrayList<Long>();
        List<String> deletePathList = new ArrayList<String>();
        Cursor cursor = mDatabase.rawQuery(SQL_ALL_MOST_IMAGE, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int index_id = cursor.getColumnIndex("image_id");
                    do {
                        long fileId = cursor.getLong(index_id);
                        Uri uri = ContentUris.withAppendedId(mediaUri, fileId);
                        Cursor cr = mContentResolver.query(uri, null, null, null, null);
                        // As in the media sync, a null cursor marks the image as deleted.
                        if (cr == null)
                            deleteIdList.add(fileId);
                        else {
                            if (cr.getCount() == 0)
                                deleteIdList.add(fileId);
                            cr.close();
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        if (deleteIdList.size() > 0) {
            // Here most_view rows are removed by image_id. The media-provider sync removes them by
            // image_path.
            deleteMultiImagesFromUri(HomePageImage.MostViewImage.CONTENT_URI, deleteIdList);
            mContentResolver.notifyChange(HomePageImage.MostViewImage.CONTENT_URI, null);
        }
    }

    /**
     * Remove tag and map from EPhoto provider depend on image id list.
     * 
     * @param imageIdList
     *            The deleted image ID list
     * @return the delete map result
     */
    private boolean deleteMultiTaggedImage(List<Long> imageIdList) {
        String selection = "image_id IN (";
        selection += StampUtils.getImageIdSelection(imageIdList);
        selection += ") ";
        return mContentResolver.delete(TagImageMap.CONTENT_URI, selection,
                null) > 0;
    }

    /**
     * Get the TagImageMap which would be deleted from database
     *
     * @param imageIdList
     *            The image id list which would be deleted from database
     * @return the TagImageMap Cursor
     * @throws SQLException
     */
    private Cursor getTagCountCursorByMultiImages(List<Long> imageIdList)
            throws SQLException {
        // Yields one row per tag, holding how many of the given images carry that tag.
        String SQL = "SELECT tag_id, count(*) AS count FROM tagged_map WHERE image_id IN (";
        SQL += StampUtils.getImageIdSelection(imageIdList);
        SQL += ") GROUP BY tag_id";

        return mDatabase.rawQuery(SQL, null);
    }

    /**
     * Delete images from special Uri by id in EPhoto provider depend on
     * MediaStore provider data.
     * 
     * @param contentUri
     *            The deleted image Uri
     * @param imageIdList
     *            The deleted image ID list
     */
    private void deleteMultiImagesFromUri(Uri contentUri, List<Long> imageIdList) {
        String selection = "image_id IN (";
        selection += StampUtils.getImageIdSelection(imageIdList);
        selection += ")";
        mContentResolver.delete(contentUri, selection, null);
    }

    /**
     * Delete images from special Uri by path in EPhoto provider depend on
     * MediaStore provider data.
     * 
     * @param contentUri
     *            The deleted image Uri
     * @param imagePathList
     *            The deleted image path list
     */
    private void deleteMultiImagesFromUriByPath(Uri contentUri, List<String> imagePathList) {
        String selection = "image_path IN (";
        selection += StampUtils.getImagePathSelection(imagePathList, null);
        selection += "\")";
        mContentResolver.delete(contentUri, selection, null);
    }

    /**
     * Delete images from EPhoto provider depend on MediaStore provider data.
     * 
     * @param imageIdList
     *            The deleted image ID list
     * @param imagePathList
     *            The deleted image path list
     */
    private void deleteMultiImages(List<Long> imageIdList, List<String> imagePathList) {

        // sync favorite images with media store provider
        deleteMultiImagesFromUri(StampImages.FavoriteImage.CONTENT_URI, imageIdList);
        // sync tagged images with media store provider
        deleteMultiImagesFromUri(StampImages.TagImage.CONTENT_URI, imageIdList);
        // sync faces list with media store provider
        deleteMultiImagesFromUri(StampImages.FaceImage.CONTENT_URI, imageIdList);
        // sync most view images with media store provider
        deleteMultiImagesFromUriByPath(HomePageImage.MostViewImage.CONTENT_URI, imagePathList);
        // sync the remaining images of face maps with media store provider.
        mFaceImageHandler.deleteMultiFaceImageMap(imageIdList);
        // sync the remaining images of tag maps with media store provider.
        deleteMapAndUpdateTagCount(imageIdList);
        // sync the remaining images of face features with media store provider.
        deleteImageFeatures(imageIdList);
    }

    /**
     * Removes the tagged_map rows for the given images and lowers each affected tag's cached
     * tagged_count by the number of rows removed.
     */
    private void deleteMapAndUpdateTagCount(List<Long> imageIdList) {

        List<Long> tagIdList = new ArrayList<Long>();
        List<Integer> tagCountList = new ArrayList<Integer>();
        // Per-tag counts must be read before the map rows are deleted. Afterwards the GROUP BY
        // over the same ids would return nothing and no tag count would drop.
        Cursor cursor = getTagCountCursorByMultiImages(imageIdList);

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int index_tag = cursor.getColumnIndex("tag_id");
                    int index_count = cursor.getColumnIndex("count");
                    do {
                        tagIdList.add(cursor.getLong(index_tag));
                        tagCountList.add(cursor.getInt(index_count));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        // Cached tag counts are adjusted only when at least one tagged_map row was actually
        // deleted.
        if (deleteMultiTaggedImage(imageIdList)) {
            int count, resultCount;

            for (int i = 0; i < tagIdList.size(); i++) {
                count = getTagCounted(tagIdList.get(i));
                // Example: a tag cached with tagged_count 5, of which 2 rows belong to deleted
                // images, is saved as 3. If the cached value is already lower, say 1, the result
                // -1 is stored as 0.
                resultCount = count - tagCountList.get(i);

                updateTagCounted(tagIdList.get(i), resultCount < 0 ? 0 : resultCount);
            }
        }
    }

    /**
     * Get the count value from cached tags according to tag ID.
     * 
     * @param tagId
     *            The tag ID in cached tag DB
     * @return the tag count value
     */
    private int getTagCounted(long tagId) {
        Cursor cursor = mContentResolver.query(ImageTags.CONTENT_URI,
                new String[] {
                    "tagged_count"
                }, "docid=?", new String[] {
                    String.valueOf(tagId)
                },
                null);

        int count = 0;
        if (cursor != null) {
            try {
                // A tag with no cached row counts as 0, so its updated count is clamped to 0.
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("tagged_count");
                    count = cursor.getInt(index);
                }
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Save the new count to cached tags.
     *
     * @param tagId
     *            The tag ID in cached tag DB
     * @param count
     *            The new tag count value
     * @return the update result
     */
    private boolean updateTagCounted(long tagId, int count) {
        ContentValues values = new ContentValues();
        values.put("tagged_count", count);
        return mContentResolver.update(ImageTags.CONTENT_URI, values,
                "docid=?",
                new String[] {
                        String.valueOf(tagId)
                }) > 0;
    }
}
