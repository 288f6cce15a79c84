/*
 * Keeps the app's photo stamps (favorites, tags, face detection), album covers and home-page lists
 * consistent behind one shared object that the rest of the app reaches through getInstance. Each
 * public call turns Paths into numeric image ids through StampUtils. It then updates one or more
 * table handlers and the two in-memory caches, and finally fires ContentResolver change
 * notifications so observers of the affected URIs reload. Deletes run in a fixed order: tag ids
 * and counts are read before their map rows go, then tag counts, album covers, face maps and
 * most-viewed entries are brought in line with the removed images. The handlers share a single
 * SQLite connection opened here, while other reads and writes go through the ContentResolver.
 */
package com.teltario.ephoto.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.LocalImage;
import com.teltario.ephoto.data.LocalMediaItem;
import com.teltario.ephoto.data.LocalVideo;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.data.StampSource;
import com.teltario.ephoto.main.PinFolderData;
import com.teltario.ephoto.main.PinFriendData;
import com.teltario.ephoto.provider.HomePageImage.MostViewImage;
import com.teltario.ephoto.provider.HomePageImage.PinFolder;
import com.teltario.ephoto.provider.StampImages.FaceImage;
import com.teltario.ephoto.provider.StampImages.FavoriteImage;
import com.teltario.ephoto.provider.StampImages.TagImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The tag and cover caches are built once at construction and then updated in step with every tag
 * and album change made here, so tag counts and covers stay in line with the tables only while
 * callers change tags and covers through this class.
 */
public class EPhotoStampManager {
    
    private static final String TAG= "EPhotoStampManager";
    
    /**
     * Handler return values are compared against this; a short of -1 widens to -1 when compared
     * with an int or long result.
     */
    final short INVALID = -1;
    /**
     * Created lazily by getInstance and never replaced; the EPhotoApp passed to the first call is
     * the one kept for the process.
     */
    private static EPhotoStampManager mInstance;
        
    private final EPhotoApp mApplication;
    
    /**
     * Album path of the favorite stamp album, used as the cover-cache key whenever favorites
     * change.
     */
    private final String FavoriteAlbumPath;

    private final ContentResolver mContentResolver;
    private final EPhotoStampProvider.DatabaseHelper mDbHelper;
    /**
     * One connection shared by the tag, face, home-page and pin handlers, so their direct queries
     * see the same database that mDbHelper created.
     */
    private final SQLiteDatabase mDatabase;
    
    private final StampImagesHandler mStampHandler;
    private final TagImageMapHandler mTagImageHandler;
    private final FaceImageMapHandler mFaceImageHandler;
    private final HomePageImageHandler mHomePageImageHandler;
    private final PinImageHandler mPinImageHandler;
    
    
    /**
     * Both caches are built in the constructor before any public method can run, so the public
     * methods use them without null checks.
     */
    private AlbumCoverCache mCoverCache;
    private ImageTagsCache mTagsCache;
        
    /**
     * Handlers are built before the caches because the cache set-up only needs the resolver, and
     * updateTagsCache runs last so the tags cache starts filled from the tags table.
     */
    private EPhotoStampManager(EPhotoApp applicaiotn) {
        mApplication = applicaiotn;
        
        mContentResolver = applicaiotn.getContentResolver();
        mDbHelper = new EPhotoStampProvider.DatabaseHelper(applicaiotn.getAndroidContext());
        // A readable database is enough for the handlers' direct queries; writes made through the
        // ContentResolver go through the provider instead.
        mDatabase= mDbHelper.getReadableDatabase();
        
        mStampHandler = new StampImagesHandler(mContentResolver);
        mTagImageHandler = new TagImageMapHandler(mContentResolver, mDatabase);
        mFaceImageHandler = new FaceImageMapHandler(mContentResolver, mDatabase);
        mHomePageImageHandler = new HomePageImageHandler(mContentResolver, mDatabase, applicaiotn.getAndroidContext());
        mPinImageHandler = new PinImageHandler(mContentResolver, mDatabase, applicaiotn.getAndroidContext());
      
        // initialTagsCache leaves mTagsCache non-null, so the following updateTagsCache takes its
        // else branch and loads every tag row into the cache.
        initialCoverCache();
        initialTagsCache();
        updateTagsCache();
        
        Context context = applicaiotn.getAndroidContext();
        // Uri.encode escapes the localized favorite label so it fits as one path segment; a label
        // such as "My Favorites" would be appended as "My%20Favorites".
        FavoriteAlbumPath = "/cluster/{/combo/{/mtp,/local/all,/picasa/all,/asus/all,/dropbox/all,/facebook/all,/skydrive/all}}/stamp/"
                            + Uri.encode(context.getResources().getString(R.string.favorite));
        

    }
    
    /**
     * Later calls ignore their argument and return the first instance.
     */
    public static EPhotoStampManager getInstance(EPhotoApp applicaiotn) {
        if (mInstance == null) {
            mInstance = new EPhotoStampManager(applicaiotn);
        }
        return mInstance;
    }
    
    /**
     * Sorting on UPPER(tag_name) orders tags case-insensitively, so "apple" and "Banana" list as
     * apple, Banana rather than by raw character codes.
     */
    private Cursor getCusorOfAllTags() {
        return mContentResolver.query(ImageTags.CONTENT_URI, 
                                ImageTags.PROJECTION_TAGS, 
                                null, null, 
                                "UPPER(tag_name)");
    }
    
    /**
     * The album cover cache is seeded from every row of the album cover table; the null check
     * makes repeated calls do nothing.
     */
    private void initialCoverCache() {
        if (mCoverCache == null) {
            Cursor cursor 
                = mContentResolver.query(AlbumCover.CONTENT_URI, 
                                    AlbumCover.PROJECTION_ALBUM, 
                                    null, null, null);
            mCoverCache = new AlbumCoverCache(cursor, mContentResolver);
        }
    }
    
    
    /**
     * Only constructs the tags cache; rows from the tags table are handed to it later by
     * updateTagsCache.
     */
    private void initialTagsCache() {
        if (mTagsCache == null) {
            mTagsCache = new ImageTagsCache(mContentResolver);
        }
    }
    
    
    /**
     * Lets the database helper set up the tags table on the shared connection, then reloads the
     * cache so it matches the fresh table.
     */
    public void initTagsTable(){
        mDbHelper.initTagsTable(mDatabase);
        updateTagsCache();
    }
    
    /********************************************************************
     * Tags cache
     ********************************************************************/

    /**
     *  Update tags cache according to the tags table
     *  
     */
    public void updateTagsCache() {
        // When the cache is missing it is only created and no cursor is passed to it; a second
        // call is needed to load the table into it.
        if (mTagsCache == null) {
            initialTagsCache();
        } else {
            Cursor cursor = getCusorOfAllTags();
            mTagsCache.updateTagsCache(cursor);
        }
    }
    

    /**
     * Synchronized so two deletes cannot interleave their table updates and tag-count changes on
     * this shared instance.
     */
    public synchronized void deleteImage(Path path) {
        long imageId = StampUtils.getIdFromPath(path);
        // StampUtils returns -1 when no id can be taken from the path; in that case nothing is
        // changed and no change is notified.
        if (imageId != -1) {
            // update stamp image table
            mStampHandler.deleteImage(imageId);
            
            // update tag map table
            List<Long> tagIdList = mTagImageHandler.getTagIdListByImageId(imageId);
            // The tag ids were read before this delete because the map rows that hold them are
            // gone afterwards; each listed tag then has its count updated by one with the true
            // flag that every removal path here uses.
            if (mTagImageHandler.deleteTaggedImage(imageId)) {
                for (long tagId : tagIdList) {
                    mTagsCache.updateTagCount(tagId, true, 1);
                }
            }
            
            // update album cover table
            mCoverCache.restoreSingleCoverImage(imageId);
            
            // update face image map table
            mFaceImageHandler.deleteFaceImageMap(imageId);
           
            // delete item from most view table
            deleteMostView(path);
            
            /**
             * Notify changes
             */
            // update stamp image table to all database
            mContentResolver.notifyChange(FavoriteImage.CONTENT_URI, null);
            // Each stamp view is notified, not just favorites, since the removed image may have
            // been in any of them.
            mContentResolver.notifyChange(TagImage.CONTENT_URI, null);
            mContentResolver.notifyChange(FaceImage.CONTENT_URI, null);
            // update tag table to all database, album set
            mContentResolver.notifyChange(ImageTags.CONTENT_URI, null);
            // update tag map table to all database, tag search
            mContentResolver.notifyChange(TagImageMap.CONTENT_URI, null);
            // update face image map table to all database, data manager, activity
            mContentResolver.notifyChange(FaceImageMap.CONTENT_URI, null);
            // update features table to all database
            mContentResolver.notifyChange(ImageFeatures.CONTENT_URI, null);
        }
    }
    
    /**
     * Unlike deleteImage, no id is checked for -1 here and the most-viewed rows are removed by
     * path in one call; the most-viewed URI is also notified at the end.
     */
    public synchronized void deleteMultiImages(List<Path> pathList) {
        // Produces one id per path, in the order of pathList, for the batch calls below.
        List<Long> imageIdList = StampUtils.getIdListFromPathList(pathList);
        // update stamp image table
        mStampHandler.deleteMultiImages(imageIdList);
        
        // update homepage most view table if there is one 
        mHomePageImageHandler.deleteMultiImagesFromUriByPath(MostViewImage.CONTENT_URI, pathList);
               
        // update tag map table
        deleteMapAndUpdateTagCount(imageIdList);
        
        // update cover cache
        mCoverCache.restoreMultiCoverImage(imageIdList);
        
        // update face image map table
        mFaceImageHandler.deleteMultiFaceImageMap(imageIdList);
        
        /**
         * Notify changes
         */
        // update stamp image table to all database
        mContentResolver.notifyChange(FavoriteImage.CONTENT_URI, null);
        // Same notification set as deleteImage, so observers behave the same for single and batch
        // deletes.
        mContentResolver.notifyChange(TagImage.CONTENT_URI, null);
        mContentResolver.notifyChange(FaceImage.CONTENT_URI, null);
        // update tag table to all database, album set
        mContentResolver.notifyChange(ImageTags.CONTENT_URI, null);
        // update tag map table to all database, tag search
        mContentResolver.notifyChange(TagImageMap.CONTENT_URI, null);
        // update face image map table to all database, data manager, activity
        mContentResolver.notifyChange(FaceImageMap.CONTENT_URI, null);
        // update features table to all database
        mContentResolver.notifyChange(ImageFeatures.CONTENT_URI, null);   
        
     // update homepage most view table if there is one 
        mContentResolver.notifyChange(MostViewImage.CONTENT_URI, null); 
    }
    
    /**
     * Counts how many of the deleted images each tag had before the map rows are removed, then
     * updates each tag's count by that number. Example: images 5 and 7 both tagged with tag 3 give
     * the cursor row (3, 2), so tag 3 is updated by 2.
     */
    private void deleteMapAndUpdateTagCount(List<Long> imageIdList) {
        List<Long> tagIdList = new ArrayList<Long>();
        List<Integer> tagCountList = new ArrayList<Integer>();
        
        // Expected to return one row per tag with its tag_id and the number of the given images
        // mapped to it.
        Cursor cursor = mTagImageHandler.getTagCountCursorByMultiImages(imageIdList);
        if (cursor != null) {
            try {
                // An empty cursor leaves both lists empty, so no tag counts change even if the
                // delete below succeeds.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int index_tag = cursor.getColumnIndex("tag_id");
                    int index_count = cursor.getColumnIndex("count");
                    do {
                        tagIdList.add(cursor.getLong(index_tag));
                        tagCountList.add(cursor.getInt(index_count));
                    } while(cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        
        // Counts are only touched when the map delete reports success, so a failed delete leaves
        // the cache matching the untouched table.
        if (mTagImageHandler.deleteMultiTaggedImage(imageIdList)) {
            for (int i=0; i < tagIdList.size(); i++) {
                // tagIdList and tagCountList were filled together from the same cursor rows, so
                // index i pairs each tag with its own count.
                mTagsCache.updateTagCount(tagIdList.get(i), true, tagCountList.get(i));
            }
        }
    }
    
    
    /**
     * Removes feature rows of one image through the provider, matching image_id directly in the
     * selection.
     */
    private void deleteImageFeatures(long imageId) {
        this.mContentResolver.delete(
                ImageFeatures.CONTENT_URI, 
                "image_id=" + imageId, 
                null);
    }
    
    
    /**
     * Builds a selection such as "image_id IN (3,8) " from the ids that StampUtils formats into
     * the list body.
     */
    private void deleteImageFeatures(List<Long> imageIdList) {
        String whereTagId = "image_id IN (";
        whereTagId += StampUtils.getImageIdSelection(imageIdList);
        whereTagId += ") ";
        this.mContentResolver.delete(
                ImageFeatures.CONTENT_URI, 
                whereTagId, 
                null);
    }
    
    
    /********************************************************************
     * Album cover
     ********************************************************************/
    
    public boolean isAlbumSet(Path albumPath) {
        // Albums are keyed in the cover cache by the full Path string.
        String album = albumPath.toString();
        return mCoverCache.isAlbumSet(album);
    }
    
    public boolean isCoverSet(Path albumPath) {
        String album = albumPath.toString();
        return mCoverCache.isCoverSet(album);
    }
    
    public boolean isCoverImageSet(Path albumPath) {
        String album = albumPath.toString();
        return mCoverCache.isCoverImageSet(album);
    }
    
    /**
     * Returns the cover id the cover cache holds for this album path string.
     */
    public long getCoverID(Path albumPath) {
        String album = albumPath.toString();
        return mCoverCache.getCoverId(album);
    }
    

    public long getCoverImageID(Path albumPath) {
        String album = albumPath.toString();
        return mCoverCache.getImageId(album);
    }
    
    
    /**
     * The cover cache stores the choice and the change is broadcast on the album cover URI so
     * album views refresh their covers.
     */
    public void setAlbumCover(Path albumPath, int coverId) {
        String album = albumPath.toString();
        mCoverCache.setAlbumCover(album, coverId);
        
        mContentResolver.notifyChange(AlbumCover.CONTENT_URI, null);
    }
    
    /**
     * Stores the image's numeric id, not its path, as the album's cover image.
     */
    public void setCoverImage(Path albumPath, Path imagePath) {
        String album = albumPath.toString();
        long imageId = StampUtils.getIdFromPath(imagePath);
        
        mCoverCache.setCoverImage(album, imageId);
        
        mContentResolver.notifyChange(AlbumCover.CONTENT_URI, null);
    }
    
    public void deleteAlbum(Path albumPath) {
        String album = albumPath.toString();
        mCoverCache.deleteAlbum(album);
        
        mContentResolver.notifyChange(AlbumCover.CONTENT_URI, null);
    }
    
    /**
     * Turns every path into its string key and removes them from the cover cache in one batch
     * call, then notifies once.
     */
    public void deleteMultiAlbums(List<Path> albumPathList) {
        List<String> albumList = new ArrayList<String>();
        
        for (Path path : albumPathList) {
            albumList.add(path.toString());
        }
        
        mCoverCache.deleteMultiAlbums(albumList);
        
        mContentResolver.notifyChange(AlbumCover.CONTENT_URI, null);
    }
    
    /**
     * Called by renameTag with the old and new tag names, so cover entries stored under the old
     * name move to the new one.
     */
    private void updateAlbumPath(String oldName, String newName) {
        mCoverCache.updateAlbumPath(oldName, newName);
        
        mContentResolver.notifyChange(AlbumCover.CONTENT_URI, null);
    }
    
    /********************************************************************
     * Favorite
     ********************************************************************/
    
    public boolean isFavorite(Path path) {
        // A path without an id gives -1, which the stamp handler is asked about like any other id.
        long imageId = StampUtils.getIdFromPath(path);
        return mStampHandler.isFavorite(imageId);
    }
    
    /**
     * The int state for the whole selection comes from the stamp handler's check of every id
     * against the favorite table.
     */
    public int getImagesFavoriteState(List<Path> pathList) {
        List<Long> imageIdList = StampUtils.getIdListFromPathList(pathList);
        return mStampHandler.getImagesStampState(StampImages.FavoriteImage.CONTENT_URI, imageIdList);
    }
    
    /**
     * caption and date are stored with the stamp row so favorite lists can be sorted by name or
     * time without loading the media items.
     */
    public void setFavorite(Path path, String caption, long date, boolean isSet) {
        long imageId = StampUtils.getIdFromPath(path);
        mStampHandler.setSingleImageStamp(FavoriteImage.CONTENT_URI, 
                                imageId, path, caption, date, isSet);
        // The favorite album's cover entry is updated for this image only when it becomes a
        // favorite.
        if (isSet) {
            mCoverCache.restoreSingleCoverImage(FavoriteAlbumPath, imageId);
        }
        mContentResolver.notifyChange(FavoriteImage.CONTENT_URI, null);
    }
    
    /**
     * Caption and date are read from each media item through the DataManager; every path must
     * resolve to a MediaItem or the cast fails.
     */
    public void setFavoriteWithMultiImages(List<Path> pathList) {
        List<String> captionList = new ArrayList<String>();
        List<Long> dateList = new ArrayList<Long>();
        List<Long> imageIdList = new ArrayList<Long>();
        
        DataManager dm = mApplication.getDataManager();
        
        for (Path path : pathList) {
            MediaItem mediaItem = (MediaItem) dm.getMediaObject(path);
            captionList.add(mediaItem.getName());
            dateList.add(mediaItem.getDateInMs());
            imageIdList.add(StampUtils.getIdFromPath(path));
        }
        // The four lists are built in the same loop, so entry i of each belongs to pathList entry
        // i.
        int count = mStampHandler.setMultiImageStamp(FavoriteImage.CONTENT_URI, imageIdList, pathList, captionList, dateList);
        // Cover entries are updated only when the handler returns exactly 1; any other count skips
        // that step but still notifies.
        if (count == 1) {
            mCoverCache.restoreMultiCoverImage(FavoriteAlbumPath, imageIdList);
        }
        mContentResolver.notifyChange(FavoriteImage.CONTENT_URI, null);
    }
    
    public List<Path> getFavoriteImageOrderByName() {
        return mStampHandler.getImagesOrderByName(FavoriteImage.CONTENT_URI);
    }
    
    public List<Path> getFavoriteImageOrderByTimeIncrease() {
        return mStampHandler.getImagesOrderByTimeIncrease(FavoriteImage.CONTENT_URI);
    }
    
    public List<Path> getFavoriteImageOrderByTimeDecrease() {
        return mStampHandler.getImagesOrderByTimeDecrease(FavoriteImage.CONTENT_URI);
    }
    
    /**
     * After all favorite rows go, the favorite album's cover is reset and both the favorite and
     * album-cover URIs are notified.
     */
    public void removeAllFavorite() {
        mStampHandler.removeAllFavorite();
        
        // reset album cover image
        mCoverCache.restoreFavoriteCoverImage(FavoriteAlbumPath);
        
        mContentResolver.notifyChange(FavoriteImage.CONTENT_URI, null);
        mContentResolver.notifyChange(AlbumCover.CONTENT_URI, null);
    }
    
    /********************************************************************
     * Face
     ********************************************************************/
    public boolean isFaceDetectedByPath(Path path) {
        // Asks the stamp handler whether this image's id is recorded as face-detected.
        long imageId = StampUtils.getIdFromPath(path);
        return mStampHandler.isFaceDetected(imageId);
    }
    
    /**
     * Returns 0 unless detected is true, in which case the handler's result for updating the
     * existing row is returned; otherwise a new face stamp row is added with the item's name and
     * date.
     */
    public int setDetectWithImagePath(Path path,boolean has_face,boolean detected){
        int detect_id=0;
        MediaItem mediaItem = (MediaItem) mApplication.getDataManager().getMediaObject(path);
        Long image_id=StampUtils.getIdFromPath(path);
        Long image_date = mediaItem.getDateInMs();
        String image_name = mediaItem.getName();
        // detected means a face row already exists for the image, so it is updated instead of
        // added.
        if(detected){
            detect_id = mStampHandler.updateFaceImageDetected(image_id, has_face);
        }
        else{
            mStampHandler.addFaceImage(image_id, has_face, path, image_name, image_date);
        }
        return detect_id;
    }
    
    /**
     * Fills three arrays parallel to path so index i of each describes path[i] for the batch
     * insert.
     */
    public void setUndetectWithImagePathArray(Path[] path){
        int len = path.length;
        long[] id_array=new long[len];
        long[] date_array=new long[len];
        String[] name_array=new String[len];
        for(int i=0;i<len;i++){
            MediaItem mediaItem = (MediaItem) mApplication.getDataManager().getMediaObject(path[i]);
            id_array[i]=StampUtils.getIdFromPath(path[i]);
            date_array[i]=mediaItem.getDateInMs();
            name_array[i]=mediaItem.getName();
        }
        // Unlike setDetectWithMultiImages, no change is notified after this batch.
        mStampHandler.addMutiUndetectedImages(id_array, path, name_array, date_array);
    }
    
    /**
     * Adds one face stamp row per path with the same has_face value, then notifies the face views
     * once after the loop.
     */
    public void setDetectWithMultiImages(List<Path> pathList,boolean has_face){ 
        MediaItem mediaItem;
        DataManager dm = mApplication.getDataManager();
        for (Path path : pathList) {
            String image_name;
            Long image_date;
            Long image_id;
            mediaItem = (MediaItem) dm.getMediaObject(path);
            image_name = mediaItem.getName();
            image_date = mediaItem.getDateInMs();
            image_id = StampUtils.getIdFromPath(path);
            mStampHandler.addFaceImage(image_id, has_face,path,image_name,image_date);
        }
        // Both the face stamp and face map URIs are notified, so observers of either table reload.
        mContentResolver.notifyChange(FaceImage.CONTENT_URI, null);
        mContentResolver.notifyChange(FaceImageMap.CONTENT_URI, null);
    }
    
    /**
     * The handler's boolean result is read but no step depends on it.
     */
    public void setFaceAllTaggedByPath(Path path, boolean face_tagged){
        Long image_id = StampUtils.getIdFromPath(path);
        if(mStampHandler.setFaceAllTaggedByPath(image_id, face_tagged)){}
    }
    
    public List<Path> getFaceImageOrderByName(){
        return mStampHandler.getFaceImagesOrderByName();
    }
    
    public List<Path> getFaceImageOrderByTimeIncrease(){
        return mStampHandler.getFaceImagesOrderByTimeIncrease();
    }
    
    public List<Path> getFaceImageOrderByTimeDecrease(){
        return mStampHandler.getFaceImagesOrderByTimeDecrease();
    }
  
    public Cursor getAllFaceCursor() {
        return mFaceImageHandler.getAllFaceCursor();
    }
    
    public List<Long> getAllFaceId() {
        return mFaceImageHandler.getAllFaceId();
    }
    
    /**
     * Despite returning ids, the list comes from the face handler's lookup of face ids for this
     * image.
     */
    public List<Long> getFaceNameByImagePath(Path path) {
        long imageId = StampUtils.getIdFromPath(path);
        return mFaceImageHandler.getFaceIdByImageId(imageId);
    }
    
    /**
     * Synchronized like the image deletes so the list is read without one of those deletes running
     * at the same time on this instance.
     */
    public synchronized List<Path> getImagePathByContactIDByName(long contact_id){
        return mFaceImageHandler.getImagePathByContactIDByName(contact_id);
    }
    
    public synchronized List<Path> getImagePathByContactIDByTimeIncrease(long contact_id){
        return mFaceImageHandler.getImagePathByContactIDByTimeIncrease(contact_id);
    }
     
    public synchronized List<Path> getImagePathByContactIDByTimeDecrease(long contact_id){
        return mFaceImageHandler.getImagePathByContactIDByTimeDecrease(contact_id);
    }

    public Cursor getFaceInfoByImagePath(Path path){
        long imageId = StampUtils.getIdFromPath(path);
        return mFaceImageHandler.getFaceInfoByImageId(imageId);
    }
        
    public Cursor getTagedFaceInfoCursor() {
        return mFaceImageHandler.getTagedFaceInfoCursor();
    }
    
    public Cursor getFaceInfoCursorByContactID(long contact_id){
        return mFaceImageHandler.getFaceInfoCursorByContactID(contact_id);
    }

    public void tagContactToFaceInfo(long face_id,long contact_id){
        if(mFaceImageHandler.tagContactToFaceInfo(face_id, contact_id)){
        }
    }

    public boolean resetFaceContanctID(long contact_id){
        return mFaceImageHandler.resetFaceContanctID(contact_id);
    }

    /**
     * Converts the path to an image id and hands the face box, orientation and feature bytes to
     * the face handler unchanged.
     */
    public void setFaceInfoToDB(Path path,long face_top, long face_left,
            long face_bottom, long face_right, long orient,
            byte[] features){
        // Uses the same id conversion as every other path-based call, so face rows line up with
        // stamp and tag rows.
        long imageId = StampUtils.getIdFromPath(path);
        mFaceImageHandler.setFaceInfoToDB(imageId, face_top, face_left, face_bottom, face_right, orient, features);
        return;
    }
    
    
    /********************************************************************
     * Tag images
     ********************************************************************/

    public boolean isTagged(Path path) {
        long imageId = StampUtils.getIdFromPath(path);
        return mStampHandler.isTagged(imageId);
    }
    
    /**
     * Same state check as getImagesFavoriteState, but against the tag stamp table.
     */
    public int getImagesTagState(List<Path> pathList) {
        List<Long> imageIdList = StampUtils.getIdListFromPathList(pathList);
        return mStampHandler.getImagesStampState(StampImages.TagImage.CONTENT_URI, imageIdList);
    }
      
    public List<Path> getTaggedImageOrderByName() {
        return mStampHandler.getImagesOrderByName(StampImages.TagImage.CONTENT_URI);
    }
    
    public List<Path> getTaggedImageOrderByTimeIncrease() {
        return mStampHandler.getImagesOrderByTimeIncrease(StampImages.TagImage.CONTENT_URI);
    }

    public List<Path> getTaggedImageOrderByTimeDecrease() {
        return mStampHandler.getImagesOrderByTimeDecrease(StampImages.TagImage.CONTENT_URI);
    }
    
    /**
     * A stamp row for a tagged image must stay only while at least one tag map row for that image
     * remains; this prunes the rest after tag deletes.
     */
    private void updateTagedImagesAfterDeleted() {
        List<Long> imageIdList = mTagImageHandler.getAllTaggedImageId();
        // Any tagged-image stamp row whose image id is absent from the remaining map rows is
        // removed.
        mStampHandler.deleteTaggedImagesNotIn(imageIdList);
        
        mContentResolver.notifyChange(TagImage.CONTENT_URI, null);
        mContentResolver.notifyChange(TagImageMap.CONTENT_URI, null);
    }
    
    /**
     * Order matters: the cache and map rows must be gone before the prune step, which keeps only
     * images still present in the map.
     */
    private void deleteTagByTagId(long tagId) {
        mTagsCache.deleteTagByTagId(tagId);
        mTagImageHandler.deleteTaggedMapByTagId(tagId);
        updateTagedImagesAfterDeleted();
        
        mContentResolver.notifyChange(ImageTags.CONTENT_URI, null);
    }
    
    /**
     * Batch form of deleteTagByTagId, following the same cache, map, then prune order.
     */
    private void deleteMultiTagsByTagId(long[] tagIdArray) {
        mTagsCache.deleteMultiTagsByTagId(tagIdArray);
        mTagImageHandler.deleteTaggedMapByTagIdArray(tagIdArray);
        updateTagedImagesAfterDeleted();
        
        mContentResolver.notifyChange(ImageTags.CONTENT_URI, null);
    }
    
    /**
     * An unknown tag name yields whatever id the tags cache returns for it, so callers should
     * create the tag with addNewTag first.
     */
    public void addTagToImage(Path path, String caption, long date, String tagName) {
        long imageId = StampUtils.getIdFromPath(path);
        long tagId = getTagIdByName(tagName);
        // The count goes up only when a new map row was written, so re-tagging the same image with
        // the same tag leaves the count alone.
        if (mTagImageHandler.addTaggedMap(imageId, tagId) != INVALID) {
            mTagsCache.updateTagCount(tagId, false, 1);
            // One stamp row per image no matter how many tags it carries; it is added only for the
            // image's first tag.
            if(!mStampHandler.isTagged(imageId)) {
                mStampHandler.addTaggedImage(imageId, path, caption, date);
            }
        }
        mContentResolver.notifyChange(TagImage.CONTENT_URI, null);
        mContentResolver.notifyChange(ImageTags.CONTENT_URI, null);
        mContentResolver.notifyChange(TagImageMap.CONTENT_URI, null);
    }
    
    /**
     * Mirror of addTagToImage: the count is updated only if a map row was actually removed.
     */
    public void deleteTagfromImage(Path path, String name) {
        long imageId = StampUtils.getIdFromPath(path);
        long tagId = getTagIdByName(name);
        if (mTagImageHandler.deleteTaggedMapPair(imageId, tagId) > 0) {
            mTagsCache.updateTagCount(tagId, true, 1);
            // The stamp row is removed only once the image has no tag left, keeping the
            // one-row-while-tagged rule.
            if(!mTagImageHandler.isTaggedImage(imageId)) {
                mStampHandler.deleteImageFromUri(StampImages.TagImage.CONTENT_URI, imageId);
            }
        }
        
        mContentResolver.notifyChange(TagImage.CONTENT_URI, null);
        mContentResolver.notifyChange(ImageTags.CONTENT_URI, null);
        mContentResolver.notifyChange(TagImageMap.CONTENT_URI, null);
    }
    
    /**
     * As in setFavoriteWithMultiImages, every path must resolve to a MediaItem, since its name and
     * date are read through the DataManager.
     */
    public void addTagToMultiImages(List<Path> pathList, String name) {
        List<String> captionList = new ArrayList<String>();
        List<Long> dateList = new ArrayList<Long>();
        List<Long> imageIdList = new ArrayList<Long>();
        
        DataManager dm = mApplication.getDataManager();
        
        for (Path path : pathList) {
            MediaItem mediaItem = (MediaItem) dm.getMediaObject(path);
            captionList.add(mediaItem.getName());
            dateList.add(mediaItem.getDateInMs());
            imageIdList.add(StampUtils.getIdFromPath(path));
        }
        
        long tagId = getTagIdByName(name);
        // added is the number of map rows actually written and can be less than the number of
        // images.
        int added = mTagImageHandler.addMultiTaggedMap(imageIdList, tagId);
        // Stamp rows are added for every image in the list whatever the value of added.
        mStampHandler.addMultiImages(TagImage.CONTENT_URI, imageIdList, pathList, captionList, dateList);
        
        // The count rises by the rows actually written; for 4 images where 1 already had the tag,
        // added is 3 and the count goes up by 3.
        if (added > 0) {
            mTagsCache.updateTagCount(tagId, false, added);
        }
        
        mContentResolver.notifyChange(TagImage.CONTENT_URI, null);
        mContentResolver.notifyChange(ImageTags.CONTENT_URI, null);
        mContentResolver.notifyChange(TagImageMap.CONTENT_URI, null);
    }
    
    /**
     * Removes one tag from many images, drops the stamp row of each image left with no tag,
     * updates the count by the rows removed, then refreshes that tag album's covers.
     */
    public void deleteTagFromMultiImages(List<Path> pathList, String name) {
        List<Long> imageIdList = StampUtils.getIdListFromPathList(pathList);
        long tagId = getTagIdByName(name);
        int deleted = mTagImageHandler.deleteMultiTaggedMap(imageIdList, tagId);
        
        // Each image is checked after the batch delete, so an image keeping another tag keeps its
        // stamp row.
        for (long imageId : imageIdList) {
            if(!mTagImageHandler.isTaggedImage(imageId)) {
                mStampHandler.deleteImageFromUri(StampImages.TagImage.CONTENT_URI, imageId);
            }
        }
        
        // deleted counts only map rows that existed, so images that never had the tag do not
        // change the count.
        if (deleted > 0) {
            mTagsCache.updateTagCount(tagId, true, deleted);
        }
        
        // update album cover
        mCoverCache.restoreMultiCoverImage(StampSource.TAG_ALBUM_PATH_PREFIX+name, imageIdList);
        
        mContentResolver.notifyChange(TagImage.CONTENT_URI, null);
        mContentResolver.notifyChange(ImageTags.CONTENT_URI, null);
        mContentResolver.notifyChange(TagImageMap.CONTENT_URI, null);
    }
    
    public List<String> getTagNameListByImageId(Path path) {
        long imageId = StampUtils.getIdFromPath(path);
        return mTagImageHandler.getTagNameListByImageId(imageId);
    }
    
    public List<String> getTagNameListByMultiImages(List<Path> pathList) {
        List<Long> imageIdList = StampUtils.getIdListFromPathList(pathList);
        return mTagImageHandler.getTagNameListByMultiImages(imageIdList);
    }
    
    
    /**
     * Unknown names are skipped while building the id array; orderBy is passed unchanged to the
     * handler, so it must name columns of the query it runs.
     */
    private List<Path> getImagePathListByMultiTags(String[] tagNameArray, 
            String orderBy) {
        long[] tagIdArray = getTagIdArray(tagNameArray);
        return mTagImageHandler.getImageIdListByMultiTags(tagIdArray, orderBy);
    }
    
    
    /**
     * Oldest first by image_date; the two wrappers below only change the order string.
     */
    public List<Path> getImagesByMultiTagsOrderByTimeIncrease(String[] tagNameArray) {
        return getImagePathListByMultiTags(tagNameArray, "image_date ASC");
    }
    
    public List<Path> getImagesByMultiTagsOrderByTimeDecrease(String[] tagNameArray) {
        return getImagePathListByMultiTags(tagNameArray, "image_date DESC");
    }
    
    
    /**
     * Orders by the stored image_name column.
     */
    public List<Path> getImagePathListByMultiTagsOrderByName(String[] tagNameArray) {
          return getImagePathListByMultiTags(tagNameArray, "image_name");
    }
 
    
    /**
     * Maps every given path to its tag count; paths with no tagged rows appear with 0, so the map
     * always holds at least every path in pathList.
     */
    public HashMap<Path, Integer> getTagCountOfImages(List<Path> pathList) {
        List<Long> imageIdList = StampUtils.getIdListFromPathList(pathList);
        Cursor cursor = mTagImageHandler.getCursorOfImagesTagCount(imageIdList);
        
        HashMap<Path, Integer> imageCountMap = new HashMap<Path, Integer>();
        List<Long> idList = new ArrayList<Long>();
        List<Integer> countList = new ArrayList<Integer>();
        
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    int index_id = cursor.getColumnIndex("image_id");
                    int index_count = cursor.getColumnIndex("count");
                    do {
                        idList.add(cursor.getLong(index_id));
                        countList.add(cursor.getInt(index_count));
                    } while(cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        // Entry i of results is put with entry i of countList, so the handler must return paths in
        // the same order as idList.
        List<Path> results = mStampHandler.getTagImagePath(idList);
        for (int i=0; i < results.size(); i++) {
            imageCountMap.put(results.get(i), countList.get(i));
        }
        
        // Fills in the zero entries for paths the tag query did not return.
        for (Path path : pathList) {
            if (!imageCountMap.containsKey(path)) {
                imageCountMap.put(path, 0);
            }
        }
        
        return imageCountMap;
    }
    
     
    /**
     * Answered by the tags cache without a database query.
     */
    public boolean isTagExisted(String name) {
        return mTagsCache.isTagExisted(name);
    }
    
    public int getNumOfTags() {
        return mTagsCache.size();
    }
    
    public void addNewTag(String name) {
        mTagsCache.addNewTag(name);
        mContentResolver.notifyChange(ImageTags.CONTENT_URI, null);
    }
    
    public Cursor getAllTagsCursor() {
        return mTagsCache.getAllTagsCursor();
    }
    
    public Cursor getTagsCursor(String[] selectionArgs) {
        return mTagsCache.getTagsCursor(selectionArgs);
    }
    
    
    public List<String> getAllTagsName() {
        return mTagsCache.getAllTagsName();
    }
    

    /**
     * -1 means no tag with this name is in the cache, as getTagIdArray checks.
     */
    private long getTagIdByName(String name) {
        return mTagsCache.getTagIdByName(name);
    }
    
    /**
     * Resolved ids are packed from the front in name order; slots after the last resolved id keep
     * Java's default 0. Example: names {a, missing, b} with ids 4 and 9 give {4, 9, 0}.
     */
    private long[] getTagIdArray(String[] tagNameArray) {
        long[] tagIdArray = new long[tagNameArray.length];
        int i=0;
        for (String tagName : tagNameArray) {
            long tagId = getTagIdByName(tagName);
            if (tagId != -1) {
                tagIdArray[i] = tagId;
                i++;
            }
        }
        return tagIdArray;
    }
    
    /**
     * The id is looked up and passed on without checking for -1.
     */
    public void deleteTag(String name) {
        long tagId = getTagIdByName(name);
        deleteTagByTagId(tagId);
    }
    
    /**
     * The id array from getTagIdArray is passed to the batch delete as built.
     */
    public void deleteMultiTags(String[] nameArray) {
        long[] tagIdArray = getTagIdArray(nameArray);
        deleteMultiTagsByTagId(tagIdArray);
    }
    
    /**
     * The id must be read by the old name before the tags cache renames it, because after that the
     * old name no longer resolves.
     */
    public void renameTag(String oldName, String newName) {
        updateAlbumPath(oldName, newName);
        // The cover path update above does not touch the tags cache, so the old name still
        // resolves here.
        long tagId = getTagIdByName(oldName);
        renameTag(tagId,newName);
        
        mContentResolver.notifyChange(ImageTags.CONTENT_URI, null);
    }
    
    /**
     * Changes only the tags cache; unlike the name-based overload, it neither moves cover entries
     * nor notifies observers.
     */
    public void renameTag(long tagId, String newName){
        mTagsCache.renameTag(tagId, newName);
    }
    
    /******************************************************
     * Home page image
     ******************************************************/
    public boolean isMostHaveData() {
        // When the app setting hides the most-viewed section, it reports no data without querying.
        if (!mApplication.isShowMostViewed()) {
            return false;
        }
        return mHomePageImageHandler
                .isMostHaveData(mApplication.isMostShowDevicePhotos(), mApplication.isMostShowCloudPhotos());
    }
    
    /**
     * Same gate as isMostHaveData, but for the recent section and its device and cloud settings.
     */
    public boolean isRecentHaveData() {
        if (!mApplication.isShowRecent()) {
            return false;
        }
        return mHomePageImageHandler
                .isRecentHaveData(mApplication.isRecentShowDevicePhotos(), mApplication.isRecentShowCloudPhotos());
       
    }
    
    public List<Path> getMostViewPathList() {
        return mHomePageImageHandler.getMostViewPathList();
    }
    
    /**
     * Ranks the image by its path string and id through the home-page handler, then notifies
     * most-viewed observers.
     */
    public void addMostViewRank(Path imagePath, String caption, 
            long date, int mediaType, boolean isCloud) {
        String path = imagePath.toString();
        long imageId = StampUtils.getIdFromPath(imagePath);
        mHomePageImageHandler.addMostViewRank(path, imageId, caption,
                date, mediaType, isCloud);
        mContentResolver.notifyChange(MostViewImage.CONTENT_URI, null);
    }
    
    /**
     * No change is notified here; deleteImage notifies its own set of URIs afterwards.
     */
    public void deleteMostView(Path path){
    	mHomePageImageHandler.deleteMostView(path.toString());
    }
    
    public void clearMostFriendsItem() {
        mHomePageImageHandler.clearMostFriendsItem();
    }
    
    public void clearAllMostView() {
        mHomePageImageHandler.clearAllMostView();
        mContentResolver.notifyChange(MostViewImage.CONTENT_URI, null);
    }
    
    /***********************************************
     * PinFolder
     ***********************************************/
    public int getPinFolderCount() {
        return mHomePageImageHandler.getPinFolderCount();
    }
    
    public boolean addPinFolder(PinFolderData folderData){
        return mHomePageImageHandler.addPinFolder(folderData);
    }
    
    public boolean deletePinFolder(Path folderPath) {
        String path = folderPath.toString();
        return mHomePageImageHandler.deletePinFolder(path);
    }
    
    
    /**
     * The path's last segment must be a decimal bucket id; Long.parseLong throws
     * NumberFormatException otherwise.
     */
    public void deletePinFolderIfNeed(Path path) {
    	long bucketId = Long.parseLong(path.getSuffix());
    	mHomePageImageHandler.deletePinFolderIfNeed(bucketId, path.toString());
    }
    
    public List<PinFolderData> getPinFolderList() {
        return mHomePageImageHandler.getPinFolderList();
    }
    
    /**
     * Pins are looked up by the folder's full path string.
     */
    public boolean isFolerPin(Path folderPath) {
        String path = folderPath.toString();
        return mHomePageImageHandler.isFolderPin(path);
    }
    
    public void clearAllPinFolder(){
        mHomePageImageHandler.clearAllPinFolder();
        mContentResolver.notifyChange(PinFolder.CONTENT_URI, null);
    }
    
    /***********************************************
     * PinFriend
     ***********************************************/
    
    public int getPinFriendCount() {
        return mHomePageImageHandler.getPinFriendCount();
    }
    
    public boolean addPinFriend(PinFriendData friendData){
        return mHomePageImageHandler.addPinFriend(friendData);
    }
    
    public boolean deletePinFriend(long friendId) {
        return mHomePageImageHandler.deletePinFriend(friendId);
    }
    
    public boolean deleteAllPinFriend() {
        return mHomePageImageHandler.deleteAllPinFriend();
    }
    
    public List<PinFriendData> getPinFriendList() {
        return mHomePageImageHandler.getPinFriendList();
    }
    
    public boolean isFriendPin(long friendId) {
        return mHomePageImageHandler.isFriendPin(friendId);
    }

    // Pinned friends kept per friend type (the other version's pin list)
    public List<PinFriendData> getPinFriendList(int friendType, int sortOrder) {
        // Served by the pin handler, while the overloads above use the home-page handler.
        return mPinImageHandler.getPinFriendList(friendType, sortOrder);
    }

    public boolean deletePinFriend(long friendType, long friendId) {
        return mPinImageHandler.deletePinFriend(friendType, friendId);
    }
    
    /**
     * Runs the home-page handler's sync of pinned folders with the provider.
     */
    public void pinFolderSyncWithProvider() {
    	mHomePageImageHandler.pinFolderSyncWithProvider();
    }
    
    /***********************************************
     * Home page tag cover
     ***********************************************/
    public MediaItem getHomePageTagCoverMediaItem() {
        // Columns are read by position, so idIndex and pathIndex must follow the order of
        // projection.
        Cursor cursor;
        MediaItem resultItem = null;
        int idIndex = 0;
        int pathIndex = 1;
        String[] projection = new String[] {"image_id",
                "image_path"};
        // Appending LIMIT 1 to the ORDER BY clause makes SQLite return only the row with the
        // highest _id, the most recently inserted stamp.
        String sortOrder = BaseColumns._ID + " DESC LIMIT 1";
        //first query FavoriteImage table, if there is no Favorite items then query TagImage table
        cursor  = mContentResolver.query(
                StampImages.FavoriteImage.CONTENT_URI, projection, null, null, sortOrder);
        
        // A null or empty favorite cursor is closed before falling back to the tag table, so only
        // one cursor is open at a time.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = mContentResolver.query(
                    StampImages.TagImage.CONTENT_URI, projection, null, null, sortOrder);
            
        }
        
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // The stored path string is parsed back into a Path and turned into a media
                    // item with the row's image id.
                    Path path = Path.fromString(cursor.getString(pathIndex));
                    MediaItem item = loadOrUpdateItem(path, cursor.getInt(idIndex));
                    resultItem = item;
                }
            } finally {
                cursor.close();
            }
        }
        return resultItem;
    }
    /***********************************************
     * Home page favorite cover
     ***********************************************/
   public MediaItem getHomePageFavoriteCoverMediaItem() {
       // Same single-row query as the tag cover method but without the fallback, so it returns
       // null when no favorite exists.
       Cursor cursor;
       MediaItem resultItem = null;
       int idIndex = 0;
       int pathIndex = 1;
       String[] projection = new String[] {"image_id",
               "image_path"};
       String sortOrder = BaseColumns._ID + " DESC LIMIT 1";
       //query the latest record on favorite image table
       cursor  = mContentResolver.query(
               StampImages.FavoriteImage.CONTENT_URI, projection, null, null, sortOrder);
       
       // A null cursor or an empty result leaves resultItem null.
       if (cursor != null) {
           try {
               if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                   Path path = Path.fromString(cursor.getString(pathIndex));
                   MediaItem item = loadOrUpdateItem(path, cursor.getInt(idIndex));
                   resultItem = item;
               }
           } finally {
               cursor.close();
           }
       }
       return resultItem;
   }
   
  /***********************************************
   * Home page Tag cover with tag cover only
   ***********************************************/
  public MediaItem getHomePageTagOnlyCoverMediaItem() {
      // Tag-table-only form of the cover lookup; null when nothing is tagged.
      Cursor cursor;
      MediaItem resultItem = null;
      int idIndex = 0;
      int pathIndex = 1;
      String[] projection = new String[] {"image_id",
              "image_path"};
      String sortOrder = BaseColumns._ID + " DESC LIMIT 1";
      //query the latest record on tag image table
      cursor  = mContentResolver.query(
              StampImages.TagImage.CONTENT_URI, projection, null, null, sortOrder);
      
      if (cursor != null) {
          try {
              if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                  Path path = Path.fromString(cursor.getString(pathIndex));
                  MediaItem item = loadOrUpdateItem(path, cursor.getInt(idIndex));
                  resultItem = item;
              }
          } finally {
              cursor.close();
          }
      }
      return resultItem;
  }
   
   
    /**
     * Reuses the DataManager's cached object when present, which must be a LocalMediaItem for the
     * cast to pass; otherwise a new local image or video is built with the given id.
     */
    private MediaItem loadOrUpdateItem(Path childPath, int Id) {
       LocalMediaItem item = (LocalMediaItem)
               mApplication.getDataManager().peekMediaObject(childPath);
       if (item == null) {
           // getSuffix(2) picks the path segment naming the media kind; anything other than
           // "image" is treated as video.
           if (isImage(childPath.getSuffix(2))) {
               item = new LocalImage(childPath, mApplication, Id);
           } else {
               item = new LocalVideo(childPath, mApplication, Id);
           }
       }
       
       return item;
    }
    
    /**
     * Case-insensitive, so "IMAGE" and "image" both match; a null s throws NullPointerException.
     */
    private boolean isImage(String s) {
        return s.equalsIgnoreCase("image");
    }  
}
