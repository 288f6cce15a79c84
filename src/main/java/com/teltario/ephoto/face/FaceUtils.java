/*
 * Runs face work for the gallery: a background pass decodes a thumbnail of each local image not
 * yet marked detected, finds its faces and stores a feature per face through the stamp manager.
 * Feature matching then suggests contacts for a face and other images of the same person, and tags
 * them. A shared detector serves the pass and the matching; its engines are set up on demand and
 * released under FACELIB_LOCK only while no pass is running. detectFace instead keeps one detector
 * per thread and caches face centres as percentages. setLoadLib must precede initialize, which
 * must precede any detection.
 */
package com.teltario.ephoto.face;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhoto;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.ImageCacheService;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.provider.FaceImageMap;
import com.teltario.ephoto.provider.StampUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaceUtils {

    public final static boolean FACE_FUNCTION = true;
    private static final String TAG = "FaceUtils";
    private static boolean DEBUG = false;
    /**
     * Shared detector used by getFaceInfo, extractFeature, hasFace, the detection pass and the
     * matching methods; it is created by initialize, so initialize must run before any of those.
     */
    public static ArcSoftFace arcsoftface;
    /**
     * Set through setLoadLib. initialize reads it to choose between ArcSoftFace and
     * FrameworkFaceDetector, so it must be set before initialize; detectFace reads it again when
     * it creates per-thread detectors.
     */
    private static boolean LOAD_LIB_SUCCESS = false;
    /**
     * Result of linkLib on the detector chosen by initialize, reported by IsSoFileExist;
     * detectFace yields (0, 0) whenever it is false.
     */
    private static boolean LINK_LIB_SUCCESS = false;
    /**
     * Pairs of image path and face id from the last getRecommendPhotoMediaSetPath call, consumed
     * by tagContactIDByPaths; each call to the former clears and refills it.
     */
    private static ArrayList<FaceInfoCache> mFaceInfoCache = new ArrayList<FaceInfoCache>();
    /**
     * Contact id those matches were computed for; a value of 0 makes tagContactIDByPaths do
     * nothing.
     */
    private static int mFaceContactIdCache = 0;
    /**
     * Whether the shared detector's detection and recognition engines are set up; it keeps
     * initArcsoftFace from repeating setup and uninitArcsoftFace from repeating release.
     */
    private static boolean INITIALIZED_FACELIB = false;
    /**
     * True while startDetect runs its pass, which makes uninitArcsoftFace leave the engines in
     * place when a matching method finishes during the pass.
     */
    private static boolean FACE_DETECTION_PROCESSING = false;
    private static final Object FACELIB_LOCK = new Object();
 
    /**
     * When false, startDetect stores features without notifying observers of
     * FaceImageMap.CONTENT_URI; set by setFaceAlbumNotifyStatus.
     */
    private static boolean FACE_NOTIFY_STATUS = true;
    
    /**
     * Whether a detection thread is running, as the start methods see it. It changes only when the
     * handler processes the start and end messages, on the thread that ran initialize.
     */
    private static boolean FaceDetecting = false;
    
    /**
     * Built with the no-argument constructor in initialize, so its messages are handled on the
     * looper of the thread that called initialize.
     */
    private static Handler mHandler;
    private static EPhoto mEPhoto = null;
    /**
     * Request flag: the start methods set it, startDetect clears it before walking the items, and
     * faceDetect repeats scan and pass while it is set, so a request arriving during a pass earns
     * one more round.
     */
    private static boolean DETECT_AGAIN = true;
    
    public final static int TYPE_THUMBNAIL_MAX_LENGTH = 640;
    
    /**
     * A match confidence must be strictly above this to count as the same person.
     */
    private final static float RECOGNITION_THRESHOLD = (float) 0.6;
    
    /**
     * Message code that sets FaceDetecting; FACEDETECT_END clears it.
     */
    private final static int FACEDETECT_START = 0;
  
    private final static int FACEDETECT_END = 1;
    
    /**
     * Per-thread detectors for detectFace, keyed by thread id and guarded by the map's own
     * monitor.
     */
    public static HashMap<Long,ArcSoftFace> mArcSoftFacePoor = new HashMap<Long,ArcSoftFace>();
    
    /**
     * Builds the shared detector, falling back to FrameworkFaceDetector unless setLoadLib(true)
     * ran first, and records whether it linked. It keeps ephoto for StartFaceDetectForService and
     * creates the handler that tracks FaceDetecting.
     */
    public static void initialize(EPhoto ephoto) {
        arcsoftface = new ArcSoftFace();
        if (LOAD_LIB_SUCCESS)
        	LINK_LIB_SUCCESS = arcsoftface.linkLib();
        else {
            // No vendor library here: the framework's detector finds the faces.
            arcsoftface = new FrameworkFaceDetector();
            LINK_LIB_SUCCESS = arcsoftface.linkLib();
        }
        mEPhoto = ephoto;
        
        mHandler = new Handler() {
        	public void handleMessage(Message msg) {
        		switch (msg.what) {
        		case FACEDETECT_START:			
                    FaceDetecting = true;
                    break;
        		case FACEDETECT_END:
                    FaceDetecting = false;
        			break;
        			
        		}
        	};
        };
    }
    
    public static void setLoadLib(boolean status) {
        LOAD_LIB_SUCCESS = status;
    }
    
    /**
     * Copies the bitmap's pixels into a w*h int array with row stride w, so a 640x480 bitmap needs
     * 307200 ints, and returns the detector's result. startDetect reads that result as five ints
     * per face, with a one-element array meaning no face. Any exception from the detector gives
     * null.
     */
    public static int[] getFaceInfo(Bitmap bitmap) {// get information of
                                                    // rectangle & point
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] mfaceinfo = null;
        int[] src_pix = new int[w * h];
        bitmap.getPixels(src_pix, 0, w, 0, 0, w, h);
        try {
            mfaceinfo = arcsoftface.getFaceInfo(src_pix, w, h);
        } catch (Exception e) {
        }
        return mfaceinfo;
    }
    
    /**
     * Sets up both engines of the shared detector once. Later calls do nothing until
     * uninitArcsoftFace clears the flag, which keeps the per-row calls in the matching loops
     * cheap.
     */
    public static void initArcsoftFace() {
        if (!INITIALIZED_FACELIB) {
            arcsoftface.initArcsoftFaceDetection();
            arcsoftface.initArcsoftFaceRecognition();
            INITIALIZED_FACELIB = true;
        }
    }
    
    /**
     * Releases both engines only when they are set up and no pass is marked running. Check and
     * release happen under FACELIB_LOCK, and startDetect marks its pass under the same lock, so a
     * pass cannot begin between them.
     */
    public static void uninitArcsoftFace() {
        synchronized (FACELIB_LOCK) {
            if (INITIALIZED_FACELIB && !FACE_DETECTION_PROCESSING) {
                arcsoftface.uninitArcsoftFaceDetection();
                arcsoftface.uninitArcsoftFaceRecognition();
                INITIALIZED_FACELIB = false;
            }
        }
    }
    
    /**
     * Feature bytes for one face of the bitmap, FaceRes being one five-int group taken from
     * getFaceInfo's result; null when the detector throws.
     */
    public static byte[] extractFeature(Bitmap bitmap, int[] FaceRes) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] src_pix = new int[w * h];
        byte[] mfeature = null;
        bitmap.getPixels(src_pix, 0, w, 0, 0, w, h);
        try {
            mfeature = arcsoftface.extractFRFeature(src_pix, FaceRes, w, h);
        } catch (Exception e) {
        }
        return mfeature;
    }
    
    /**
     * Reports the linkLib result recorded by initialize.
     */
    public static boolean IsSoFileExist() {
        return LINK_LIB_SUCCESS;
    }
    
    /**
     * Counts faces with hasface and reports whether there is at least one. After a successful
     * count the bitmap is recycled, so the caller must not use it again; when the detector throws,
     * it returns false and leaves the bitmap alone.
     */
    public static boolean hasFace(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] src_pix = new int[w * h];
        int facenumber = 0;
        boolean hasFace = false;
        bitmap.getPixels(src_pix, 0, w, 0, 0, w, h);
        try {
            facenumber = arcsoftface.hasface(src_pix, w, h);
        } catch (Exception e) {
            return hasFace;
        }
        
        bitmap.recycle();
        if (facenumber > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Static synchronized, so only one detection loop runs at a time and a second thread waits
     * here. Each round rescans and then runs a pass, and it repeats while DETECT_AGAIN was set
     * again during that pass.
     */
    private synchronized static void faceDetect(EPhotoApp mApp) {
    	do {
            scanAllPhoto(mApp);
            startDetect(mApp);		
        } while (DETECT_AGAIN);		
    }
    
    /**
     * Reloads the combined local set, then hands the stamp manager the paths of every item in its
     * sub-sets that is not yet marked detected.
     */
    private synchronized static void scanAllPhoto(EPhotoApp mApp) {
    	MediaSet mMediaSet = mApp.getDataManager().getMediaSet(
                "/local/all");
        // The reload runs under DataManager.LOCK so it is serialised with other work that takes
        // that lock.
        synchronized (DataManager.LOCK) {
            mMediaSet.reload();
        }
        MediaItem mediaItem;
        ArrayList<MediaItem> mItems = new ArrayList<MediaItem>();
        // Each sub-set's items are fetched in one call covering its whole item count.
        for (int i = 0; i < mMediaSet.getSubMediaSetCount(); i++) {
            MediaSet currentSet = mMediaSet.getSubMediaSet(i);
            ArrayList<MediaItem> mItemlist = currentSet.getMediaItem(0,
            		currentSet.getMediaItemCount());
            for (int j = 0; j < mItemlist.size(); j++) {
                mediaItem = mItemlist.get(j);
                
	            	Path mpath = mediaItem.getPath();
	                boolean isdetected = mApp.getEPhotoStampManager()
	                        .isFaceDetectedByPath(mpath);
	                if (isdetected) {
	                	if (DEBUG)
	                		Log.d(TAG,"path: "+mpath+" is detected");
	                } else {
	                	mItems.add(mediaItem);
	                }
            }
        }
        // Converts the collected items to paths; when every item is already detected, an empty
        // array is passed on.
        Path[] paths = new Path[mItems.size()];
        for (int i = 0; i < mItems.size(); i++) {
            paths[i] = mItems.get(i).getPath();
        }
        mApp.getEPhotoStampManager().setUndetectWithImagePathArray(paths);
    }
    
    /**
     * One detection pass over all local items. It marks the pass running and sets up the engines
     * under FACELIB_LOCK. For each undetected item it decodes a thumbnail, finds faces, stores a
     * feature per face and marks the image detected. At the end it clears the mark and tries to
     * release the engines.
     */
    private synchronized static void startDetect(EPhotoApp mApp) {
    	if (DEBUG) {
            Log.d(TAG, "FaceDetection start");
        }
    	
        synchronized (FACELIB_LOCK) {
            FACE_DETECTION_PROCESSING = true;
            initArcsoftFace();
        }
        
        MediaSet mMediaSet = mApp.getDataManager().getMediaSet(
                "/local/all");
        synchronized (DataManager.LOCK) {
            mMediaSet.reload();
        }
        MediaItem mediaItem;
        // Cleared before the loop, so a start request that arrives during the pass sets it again
        // and faceDetect runs another round.
        DETECT_AGAIN = false;
        for (int i = 0; i < mMediaSet.getSubMediaSetCount(); i++) {
            MediaSet currentSet = mMediaSet.getSubMediaSet(i);
            ArrayList<MediaItem> mItemlist = currentSet.getMediaItem(0,
                    currentSet.getMediaItemCount());
            for (int j = 0; j < mItemlist.size(); j++) {
            	// Checked before each item, so switching detection off ends the pass at the next
            	// item.
            	if (mApp.isOpenFaceDetection() == false) {
                    return;
                }
                mediaItem = mItemlist.get(j);
                boolean isdetected = mApp.getEPhotoStampManager()
                        .isFaceDetectedByPath(mediaItem.getPath());
                if (isdetected) {
                	if (DEBUG)
                		Log.d(TAG,"path: "+mediaItem.getPath()+" is detected");
                	continue;
                }
                // A null MIME type becomes empty so the GIF comparison below works on a string.
                String mimeType = mediaItem.getMimeType();
                if (mimeType == null) {
                    mimeType = "";
                }
            	
                // Items of media type 4, GIFs, and items whose getBurstBucketId is not -1 are never
                // decoded. They are marked as detected with no face, but only if their file still
                // exists.
                if (mediaItem.getMediaType() != MediaItem.MEDIA_TYPE_VIDEO
                        && !mimeType.equalsIgnoreCase("image/gif")
                        && mediaItem.getBurstBucketId() == -1) {
                    ThreadPool mThreadPool = mApp.getThreadPool();
                    // The thumbnail is decoded on the app's thread pool while this thread blocks
                    // on get; a null bitmap leaves the item unmarked, so a later pass tries it
                    // again.
                    Future<Bitmap> mFuture = mThreadPool.submit(mediaItem
                            .requestImage(MediaItem.TYPE_THUMBNAIL));
                    Bitmap tempBitmap = mFuture.get();
                    if (tempBitmap != null) {
                        int[] faceinfo = FaceUtils.getFaceInfo(tempBitmap);
                        // A one-element or null result is treated as "no face". The image is still
                        // marked as detected, so later passes skip it.
                        if (faceinfo == null || faceinfo.length == 1) {// hasn't face
                            // The mark is written only if the file behind the content URI still
                            // exists; otherwise the item stays unmarked.
                            boolean isexist = checkImageExist(mApp,
                                    mediaItem.getContentUri());
                            if (isexist) {
                                mApp.getEPhotoStampManager()
                                        .setDetectWithImagePath(
                                                mediaItem.getPath(), false,true);
                            }
                        } else {// detected face, next step detect pose.
                            // Buffer reused for each face's five values.
                            int[] FaceRes = new int[5];
                            // The image is marked detected with faces before any feature is
                            // extracted; feature rows are written only when this call returned 1.
                            int update = mApp.getEPhotoStampManager()
                                    .setDetectWithImagePath(mediaItem.getPath(),
                                            true,true);
                            // Walks the array in steps of five: a ten-element result gives faces
                            // at offsets 0 and 5.
                            for (int faceinfo_index = 0; faceinfo_index < faceinfo.length; faceinfo_index = faceinfo_index + 5) {
                                FaceRes[0] = faceinfo[faceinfo_index];
                                FaceRes[1] = faceinfo[faceinfo_index + 1];
                                FaceRes[2] = faceinfo[faceinfo_index + 2];
                                FaceRes[3] = faceinfo[faceinfo_index + 3];
                                FaceRes[4] = faceinfo[faceinfo_index + 4];
                                byte[] feature = FaceUtils.extractFeature(
                                        tempBitmap, FaceRes);
                                if (feature != null && checkImageExist(mApp,
                                        mediaItem.getContentUri())) {// detected
                                                                     // pose.
                                    if (update == 1) {
                                        // The values are passed with each leading pair swapped:
                                        // index 1, 0, 3, 2, then 4.
                                        mApp.getEPhotoStampManager()
                                                .setFaceInfoToDB(
                                                        mediaItem.getPath(),
                                                        FaceRes[1], FaceRes[0],
                                                        FaceRes[3], FaceRes[2],
                                                        FaceRes[4], feature);
                                    }
                                    // Each stored feature notifies observers of
                                    // FaceImageMap.CONTENT_URI unless notifications were switched
                                    // off.
                                    if (FACE_NOTIFY_STATUS){
                                    	// call resume face album.
                                        mApp.getContentResolver().notifyChange(
                                                FaceImageMap.CONTENT_URI, null);                                	
                                    }
                                } else if (DEBUG) {
                                    Log.d(TAG, " extractFeature fail !!! ");
                                }
                            }
                        }
                        // The thumbnail is recycled only after every face of this image has been
                        // handled, since extractFeature reads its pixels.
                        tempBitmap.recycle();
                    }
                } else {
                    // Skipped kinds are marked detected with no face, again only when the file
                    // still exists.
                    boolean isexist = checkImageExist(mApp,
                            mediaItem.getContentUri());
                    if (isexist) {
                        mApp.getEPhotoStampManager().setDetectWithImagePath(
                                mediaItem.getPath(), false,true);
                    }
                }
            }
        }
        // Clearing the flag first lets the uninitArcsoftFace call below release the engines.
        FACE_DETECTION_PROCESSING = false;
        uninitArcsoftFace();
        if (DEBUG) {
            Log.d(TAG, "FaceDetection done");
        }
    }
    
    /**
     * Reads the _data column for the content URI and checks that path on disk. A null or empty
     * cursor gives false, and the cursor is closed before returning.
     */
    public static boolean checkImageExist(EPhotoApp mApp, Uri contentUri) {
        boolean isImageExist = false;
        ContentResolver cr = mApp.getAndroidContext().getContentResolver();
        String[] proj = {
                "_data"
        };
        Cursor cursor = cr.query(contentUri, proj, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                String filePath = cursor.getString(0);
                File file = new File(filePath);
                if (file.exists()) {
                    isImageExist = true;
                }
            }
            cursor.close();
        }
        return isImageExist;
    }
    
    /**
     * Returns the display name of the contact with this id, or an empty string when there is no
     * row or the name is null. The id is concatenated into the selection; if several rows came
     * back, the last row's name would be the one returned.
     */
    public static String getDisplayNameByContactID(Activity activity,
            long contact_id) {
        String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
        };
        String result = "";
        ContentResolver cr = activity.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                projection, ContactsContract.Contacts._ID + "=" + contact_id,
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int displayNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    if (cursor.getString(displayNameColumn) == null){
                    	result= "";
                    } else {
                    	result = cursor.getString(displayNameColumn);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }
    
    /**
     * Suggests up to three distinct contact ids whose tagged faces match refFeature above
     * RECOGNITION_THRESHOLD, in cursor order; unused slots stay 0. It stops at the third distinct
     * match or after 101 rows, because the counter is pre-incremented after each row and the loop
     * goes on only while it is at most 100.
     */
    public static long[] getRecommendContactIdByFeature(EPhotoApp mApp,
            byte[] refFeature) {
        long[] recommendID = new long[3];
        for (int i = 0; i < recommendID.length; i++) {
            recommendID[i] = 0;
        }

        final int SEARCH_THRESHOLD = 100;
        int counter = 0;
        Cursor cursor = mApp.getEPhotoStampManager().getTagedFaceInfoCursor();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int featureColumn = cursor
                            .getColumnIndex("feature");
                    byte[] probeFeature = cursor.getBlob(featureColumn);
                    initArcsoftFace();
                    float confidence = arcsoftface.FacePairMatching(refFeature,
                            probeFeature);
                    if (confidence > RECOGNITION_THRESHOLD) {
                        int idColumn = cursor
                                .getColumnIndex("contact_id");
                        long rId = cursor.getLong(idColumn);
                        // Slot filling example: matches A, A, B, A, C give [A, B, C]. The repeated
                        // A's fall through every branch, since each branch needs its slot empty
                        // and rId different from the filled slots.
                        if (recommendID[0] == 0) {
                            recommendID[0] = rId;
                        } else if (recommendID[1] == 0
                                && recommendID[0] != rId) {
                            recommendID[1] = rId;
                        } else if (recommendID[2] == 0
                                && (recommendID[0] != rId)
                                && recommendID[1] != rId) {
                            recommendID[2] = rId;
                            break;
                        }
                    }
                } while (++counter <= SEARCH_THRESHOLD && cursor.moveToNext());
            }
            cursor.close();
        }
        // Releases the engines afterwards, unless a detection pass is marked running.
        uninitArcsoftFace();
        return recommendID;
    }
    
    /**
     * Takes the feature of the first face in path tagged with contact_id and returns, once each,
     * the images whose untagged faces (contact id 0) match it above RECOGNITION_THRESHOLD. As a
     * side effect it replaces the static cache with (path, face id) pairs for those images plus
     * the contact id, which tagContactIDByPaths needs, so it must run first. With no face tagged
     * with that contact, the list and the cache are empty.
     */
    public static ArrayList<Path> getRecommendPhotoMediaSetPath(EPhotoApp mApp,
            Path path, int contact_id) {
        mFaceInfoCache.clear();
        mFaceContactIdCache = contact_id;
        ArrayList<Path> mPath = new ArrayList<Path>();
        byte[] mfeature = null;

        Cursor cursor = mApp.getEPhotoStampManager().getFaceInfoByImagePath(
                path);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int tagColumn = cursor
                            .getColumnIndex("contact_id");
                    long tag_id = cursor.getLong(tagColumn);
                    if (tag_id == contact_id) {
                        int featureColumn = cursor
                                .getColumnIndex("feature");
                        mfeature = cursor.getBlob(featureColumn);
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            if (mfeature != null) {
                // faces that are not yet tagged with a contact
                Cursor fcursor = mApp.getEPhotoStampManager()
                        .getFaceInfoCursorByContactID(0L);

                if (fcursor != null) {
                    if (fcursor.moveToFirst()) {
                        do {
                            int featureColumn = fcursor
                                    .getColumnIndex("feature");
                            byte[] probeFeature = fcursor.getBlob(featureColumn);
                            initArcsoftFace();
                            float confidence = arcsoftface.FacePairMatching(
                                    mfeature, probeFeature);
                            if (confidence > RECOGNITION_THRESHOLD) {
                                int idColumn = fcursor.getColumnIndex("image_id");
                                Path p = StampUtils.getImagePathFromId(fcursor.getLong(idColumn));
                                // Deduplicating by path keeps only the first matching face of each
                                // image; other matching faces in the same image are not cached.
                                if (!mPath.contains(p)) {
                                    mPath.add(p);
                                    int faceIdIndex = fcursor.getColumnIndex("face_id");
                                	FaceInfoCache faceinfo = new FaceInfoCache(p,fcursor.getLong(faceIdIndex));
                                    mFaceInfoCache.add(faceinfo);
                                }
                            }
                        } while (fcursor.moveToNext());
                    }
                    fcursor.close();
                }
            }

        }
        uninitArcsoftFace();
        return mPath;
    }
    
    /**
     * Tags the cached face of each given path with the cached contact id, then marks every given
     * path as all tagged. A path with no cached face gets no tag but is still marked by the second
     * loop. Nothing happens when the cache is empty or the cached contact id is 0.
     */
    public static void tagContactIDByPaths(EPhotoApp mApp,
            ArrayList<Path> paths) {
        if (mFaceInfoCache.isEmpty()) {
        	return;
        }
        if (mFaceContactIdCache == 0) {
        	return;
        }
        for (int i = 0; i < paths.size(); i++) {
            // getID returns 0 for a path that is not in the cache, so 0 means skip.
            if (getID(paths.get(i)) != 0) {
                mApp.getEPhotoStampManager().tagContactToFaceInfo(
						getID(paths.get(i)), mFaceContactIdCache);
            }
        }
        for (Path path : paths) {
            mApp.getEPhotoStampManager()
                    .setFaceAllTaggedByPath(path, true);
        }
    }
    
	/**
	 * Linear search of the cache that compares paths by their string form; it returns the first
	 * match's face id, or 0.
	 */
	private static long getID(Path path) {
		for (int i = 0; i < mFaceInfoCache.size(); i++) {
			if (mFaceInfoCache.get(i).containPath(path)) {
				return mFaceInfoCache.get(i).getFaceIdByPath(path);
			}
		}
		return 0;
	}
	
    /**
     * Reads HAS_PHONE_NUMBER for the contact as a string and parses it, so "1" gives true; with no
     * row the result is false.
     */
    public static boolean hasPhoneNumber(EPhotoApp mApp, long contact_id) {
        boolean isPhone = false;
        Cursor cursor = mApp
                .getAndroidContext()
                .getContentResolver()
                .query(ContactsContract.Contacts.CONTENT_URI, null,
                        ContactsContract.Contacts._ID + "=" + contact_id, null,
                        null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor
                        .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                String IsPhone = cursor.getString(index);
                if (Integer.parseInt(IsPhone) > 0) {
                    isPhone = true;
                }
            }
            cursor.close();
        }

        return isPhone;
    }
    
    /**
     * Returns null when the contact has no phone number; otherwise a list, possibly empty, holding
     * number, type and label for each phone row, ready for SimpleContact's display text.
     */
    public static ArrayList<SimpleContact> getPhoneCallInfos(EPhotoApp mApp,
            long contact_id) {
        ArrayList<SimpleContact> list = null;
        if (hasPhoneNumber(mApp, contact_id)) {
            ArrayList<SimpleContact> data = new ArrayList<SimpleContact>();
            Cursor cursor = mApp
                    .getAndroidContext()
                    .getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + "=" + contact_id, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int index = cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String number = cursor.getString(index);
                        index = cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                        int type = cursor.getInt(index);
                        index = cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
                        String label = cursor.getString(index);
                        SimpleContact tmp = new SimpleContact(mApp, number,
                                type, label);
                        data.add(tmp);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            list = data;
        }
        return list;
    }
    
    /**
     * Like getPhoneCallInfos for email rows, but with no rows the result is an empty list rather
     * than null; canSendMail relies on that.
     */
    public static ArrayList<SimpleContact> getMailInfos(EPhotoApp mApp,
            long contact_id) {
        ArrayList<SimpleContact> data = new ArrayList<SimpleContact>();
        Cursor cursor = mApp
                .getAndroidContext()
                .getContentResolver()
                .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + "="
                                + contact_id, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int index = cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
                    String number = cursor.getString(index);
                    index = cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
                    int type = cursor.getInt(index);
                    index = cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL);
                    String label = cursor.getString(index);
                    SimpleContact tmp = new SimpleContact(mApp, number, type,
                            label);
                    data.add(tmp);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return data;
    }
    
    /**
     * One phone number or mail address with its type and label, formatted as a localized type
     * name, a colon and the value.
     */
    public static class SimpleContact {

        private String mData = null;
        private int mType = 0;
        private String mLabel = null;
        EPhotoApp mApp;

        public SimpleContact() {
        }

        public SimpleContact(EPhotoApp app, String data, int type, String label) {
            mData = data;
            mType = type;
            mLabel = label;
            mApp = app;
        }

        public String getData() {
            return mData;
        }

        /**
         * Custom types use the stored label; home, mobile and work map to their strings; other and
         * any unlisted type use face_other. A mobile number gives the face_mobile text, then ": ",
         * then the number.
         */
        public String getPhoneDisplayListItem() {
            String phoneType = "";
            switch (mType) {
            case CommonDataKinds.Phone.TYPE_CUSTOM:
                phoneType = mLabel;
                break;
            case CommonDataKinds.Phone.TYPE_HOME:
                phoneType = mApp.getResources()
                        .getString(R.string.face_home);
                break;
            case CommonDataKinds.Phone.TYPE_MOBILE:
                phoneType = mApp.getResources()
                        .getString(R.string.face_mobile);
                break;
            case CommonDataKinds.Phone.TYPE_WORK:
                phoneType = mApp.getResources()
                        .getString(R.string.face_work);
                break;
            case CommonDataKinds.Phone.TYPE_OTHER:
            default:
                phoneType = mApp.getResources()
                        .getString(R.string.face_other);
                break;
            }
            return phoneType + ": " + mData;
        }

        /**
         * Same formatting with the email type constants; unlisted types also fall back to
         * face_other.
         */
        public String getMailDisplayListItem() {
            String mailType = "";
            switch (mType) {
            case CommonDataKinds.Email.TYPE_CUSTOM:
                mailType = mLabel;
                break;
            case CommonDataKinds.Email.TYPE_HOME:
                mailType = mApp.getResources()
                        .getString(R.string.face_home);
                break;
            case CommonDataKinds.Email.TYPE_MOBILE:
                mailType = mApp.getResources()
                        .getString(R.string.face_mobile);
                break;
            case CommonDataKinds.Email.TYPE_OTHER:
                mailType = mApp.getResources()
                        .getString(R.string.face_other);
                break;
            case CommonDataKinds.Email.TYPE_WORK:
                mailType = mApp.getResources()
                        .getString(R.string.face_work);
                break;
            default:
                mailType = mApp.getResources()
                        .getString(R.string.face_other);
                break;
            }
            return mailType + ": " + mData;
        }
    }
    
    public static void PhoneCall(Activity activity, String number) {
        Uri localUri = Uri.parse("tel:" + number);
        // DIAL opens the dialer with the number filled in; it does not place the call.
        Intent localIntent = new Intent("android.intent.action.DIAL", localUri);
        activity.startActivity(localIntent);
    }
    
    public static void SendMessage(AbstractEPhotoActivity activity, String number,
            Path path) {
        Uri mUri = activity.getDataManager().getContentUri(path);
        Intent intent = new Intent(Intent.ACTION_SEND,
                Uri.parse("mmsto:" + number));
        intent.putExtra("address", number);
        intent.putExtra("subject", "");
        intent.putExtra(Intent.EXTRA_STREAM, mUri);
        intent.setType("image/*");
        String mActivityPackageName = null;
        if (FaceUtils.checkAPExist(Intent.ACTION_SEND,
                "com.android.mms", activity)) {
            mActivityPackageName = "com.android.mms";
        } else if (FaceUtils.checkAPExist(Intent.ACTION_SEND,
                "com.teltario.message", activity)) {
            mActivityPackageName = "com.teltario.message";
        }
        if (mActivityPackageName != null) {
            String mActivityInfoName = getActivityInfoName(activity,
                    mActivityPackageName);
            ComponentName component = new ComponentName(mActivityPackageName,
                    mActivityInfoName);
            intent.setComponent(component);
            ((Activity) activity).startActivity(intent);
        }
    }
    
    public static String getActivityInfoName(AbstractEPhotoActivity activity,
            String string) {
        PackageManager mPM = ((ContextWrapper) activity).getPackageManager();
        List<ResolveInfo> ResolveInfos = mPM.queryIntentActivities(
                new Intent(Intent.ACTION_SEND).setType("image/*"), 0);
        String mActivityInfoName = null;
        for (int i = 0; i < ResolveInfos.size(); i++) {
            if (ResolveInfos.get(i).activityInfo.packageName.equals(string)) {
                mActivityInfoName = ResolveInfos.get(i).activityInfo.name;
                break;
            }
        }
        return mActivityInfoName;
    }
    
    public static void SendMail(AbstractEPhotoActivity activity, String mail, Path path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String mActivityInfoName = getActivityInfoName(activity,
                "com.google.android.gm");
        if (mActivityInfoName == null) {
            return;
        }
        ComponentName component = new ComponentName(
                "com.google.android.gm", mActivityInfoName);
        intent.setComponent(component);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
            mail
        });
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(android.content.Intent.EXTRA_STREAM,
                activity.getDataManager().getContentUri(path));
        intent.setType("image/*");
        ((Activity) activity).startActivity(intent);
    }
    
    public static boolean isVoiceCapable(AbstractEPhotoActivity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getAndroidContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // False when no telephony service is available.
        return tm != null && tm.isVoiceCapable();
    }

    public static boolean canSendMail(AbstractEPhotoActivity activity, long contact_id) {
        // True when the contact has at least one email row.
        return !getMailInfos(activity.getEPhotoApplication(), contact_id).isEmpty();
    }

    public static boolean canSendMessage(AbstractEPhotoActivity activity, long contact_id) {
        // Whether a message can be sent is judged only by the contact's HAS_PHONE_NUMBER value.
        return hasPhoneNumber(activity.getEPhotoApplication(), contact_id);
    }

    public static void setFaceAlbumNotifyStatus(boolean status) {
        FACE_NOTIFY_STATUS = status;
    }
    
    /**
     * Requests detection. DETECT_AGAIN is set even when no thread starts, so a running loop does
     * another round. A thread starts only when FaceDetecting is false and detection is on, and the
     * end message in finally clears the flag even when the pass throws. Needs the handler created
     * by initialize.
     */
    public static void StartFaceDetect(final EPhotoApp app) {
    	DETECT_AGAIN = true;
    	if (FaceDetecting == false && app.isOpenFaceDetection() == true) {
    		Thread thread = new Thread() {
    			public void run() {    				
    				try {
    					mHandler.sendEmptyMessage(FACEDETECT_START);
    					faceDetect(app);
    				} catch(Exception e) {
    					e.printStackTrace();
    				} finally {
    					mHandler.sendEmptyMessage(FACEDETECT_END);    					
    				}
    			}
    		};
    		thread.start();
    	}
    }
  
	/**
	 * Same as StartFaceDetect, using the app from the EPhoto saved by initialize; does nothing if
	 * initialize has not run.
	 */
	public static void StartFaceDetectForService() {
		DETECT_AGAIN = true;
		if (mEPhoto != null) {
			if (FaceDetecting == false
					&& mEPhoto.getEPhotoApplication()
							.isOpenFaceDetection() == true) {
				Thread thread = new Thread() {
					public void run() {
						try {
							mHandler.sendEmptyMessage(FACEDETECT_START);
							faceDetect(mEPhoto.getEPhotoApplication());
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							mHandler.sendEmptyMessage(FACEDETECT_END);
						}
					}
				};
				thread.start();
			}
		}
	} 
    
    public static boolean checkAPExist(String action, String apName,
            AbstractEPhotoActivity activity) {
        boolean hasAP = false;
        PackageManager mPM = ((ContextWrapper) activity).getPackageManager();
        List<ResolveInfo> ResolveInfos = mPM.queryIntentActivities(new Intent(
                action).setType("image/*"), 0);
        for (int i = 0; i < ResolveInfos.size(); i++) {
            String mPackageName = ResolveInfos.get(i).activityInfo.packageName;
            if (mPackageName.equals(apName)) {
                return true;
            }
        }
        return hasAP;
    }
    
    // The face centre in pixels of the bitmap, or (0, 0) when no face is found.
    public static Point detectFace(Bitmap bitmap) {
        PointF p = new PointF();
        detectFace(bitmap, p);
        // The two-argument detectFace returns at once on null and leaves p at (0, 0), so this
        // check after the call still yields (0, 0).
        if (bitmap == null) return new Point();
        return new Point((int) (p.x * bitmap.getWidth()), (int) (p.y * bitmap.getHeight()));
    }

    /**
     * Writes the centre of the first detected face into p as fractions of width and height, or (0,
     * 0) when there is no face, the library did not link, or detection throws; a null bitmap
     * leaves p untouched. It uses a detector owned by the calling thread, created and linked on
     * first use with the same choice as initialize, and its thread-safe entry point.
     */
    public static void detectFace(Bitmap bitmap, PointF p) {
        if (bitmap == null) {
            return;
        }

        if (FaceUtils.IsSoFileExist()) {
            long thread_id = Thread.currentThread().getId();
            // one detector instance per thread
            ArcSoftFace arcsoftface;
            // Holding the map's monitor keeps two threads from racing between get and put.
            synchronized (mArcSoftFacePoor) {
            arcsoftface = mArcSoftFacePoor.get(new Long(thread_id));
            if( arcsoftface == null ) {           	
                arcsoftface = LOAD_LIB_SUCCESS ? new ArcSoftFace() : new FrameworkFaceDetector();
            	arcsoftface.linkLib();
            	mArcSoftFacePoor.put(new Long(thread_id), arcsoftface);
            }
            }
            int[] mfaceinfo = null;
            int[] src_pix;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            src_pix = new int[w * h];
            bitmap.getPixels(src_pix, 0, w, 0, 0, w, h);
            try {            	            	
                mfaceinfo = arcsoftface.getFaceInfoThreadSafe(src_pix, w, h);
            } catch (Exception e) {
                // A detector exception becomes a one-element array, which the length check below
                // reads as no face.
                mfaceinfo = new int[] {
                    0
                };
            }
            // Only the first face is used. Example: 100, 50, 300, 250 on a 400x500 bitmap give
            // ((100+300)/2)/400 = 0.5 and ((50+250)/2)/500 = 0.3; each sum is halved in integer
            // arithmetic before the float division.
            if (mfaceinfo.length >= 5) {
                p.x = (float) (((mfaceinfo[0] + mfaceinfo[2]) / 2)) / w;
                p.y = (float) (((mfaceinfo[1] + mfaceinfo[3]) / 2)) / h;
            } else {
                p.x = 0;
                p.y = 0;
            }
        } else {
            p.x = 0;
            p.y = 0;
        }
    }
    
    /**
     * Face centre in bitmap pixels for path. It uses the cached percentage position when the image
     * cache has one; otherwise it detects on bitmap and caches the result. With no service, no
     * bitmap or a cancelled future it returns (0, 0), and cancellation is checked again before the
     * slower detection.
     */
    public static Point getFaceInfo(Future<Bitmap> f, EPhotoApp app, Path path, Bitmap bitmap) {
        ImageCacheService service = app.getImageCacheService();
        PointF p = null;
        if (service == null || bitmap == null) {
            return new Point(0, 0);
        }       
        if (f.isCancelled() == true) {
            return new Point(0, 0);
        }       
        ImageCacheService.ImageFaceXY xy = service.getImageFaceData(path);
        if (xy != null) {
            // cached position is stored in percent of the image size
            float ox = ((float) xy.x) / 100;
            float oy = ((float) xy.y) / 100;
            // Example: a cached x of 50 on an 800-pixel-wide bitmap gives 0.5 × 800 = 400.
            return new Point((int) (ox * (float) bitmap.getWidth()),
                    (int) (oy * (float) bitmap.getHeight()));
        }
        if (f.isCancelled() == true) {
            return new Point(0, 0);
        }
        
        p = new PointF(0, 0);       
        
        detectFace(bitmap, p);
        // put to database
        if (p.x != 0 && p.y != 0) {
            // Both coordinates must be nonzero for a position to be stored. Percentages are
            // truncated, so a centre at 0.337 is stored as 33 and read back as 0.33.
            int x = (int) (p.x * 100);
            int y = (int) (p.y * 100);
            service.putImageFaceXY(path, x, y);
            return new Point((int) (p.x * (float) bitmap.getWidth()),
                    (int) (p.y * (float) bitmap.getHeight()));
        } else {
            service.putImageFaceXY(path, 0, 0);
            return new Point(0, 0);
        }
    }
    
    /**
     * Pairs an image path with one face id for tagContactIDByPaths; paths are matched by their
     * string form.
     */
    private static class FaceInfoCache {
        private Path mPath;
        private long faceID;

        public FaceInfoCache(Path path,long id) {
            mPath = path;
            faceID = id;
        }

        public boolean containPath(Path path) {
            return mPath.toString().equals(path.toString());
        }
        
        /**
         * Returns the stored id whatever path is given; getID calls it only after containPath has
         * matched.
         */
        public long getFaceIdByPath(Path path) {
        	return faceID;
        }
    }
    
    /**
     * Same as the Future overload, but without the cancellation checks.
     */
    public static Point getFaceInfo(EPhotoApp app, Path path, Bitmap bitmap) {
        ImageCacheService service = app.getImageCacheService();
        PointF p = null;
        if (service == null || bitmap == null) {
            return new Point(0, 0);
        }
        ImageCacheService.ImageFaceXY xy = service.getImageFaceData(path);
        if (xy != null) {
            // cached position is stored in percent of the image size
            float ox = ((float) xy.x) / 100;
            float oy = ((float) xy.y) / 100;
            return new Point((int) (ox * (float) bitmap.getWidth()),
                    (int) (oy * (float) bitmap.getHeight()));
        }
        p = new PointF(0, 0);
        detectFace(bitmap, p);
        // put to database
        if (p.x != 0 && p.y != 0) {
            // Example: a centre at 0.25 is stored as 25 and later scaled back by the width of
            // whatever bitmap is passed.
            int x = (int) (p.x * 100);
            int y = (int) (p.y * 100);
            service.putImageFaceXY(path, x, y);
            return new Point((int) (p.x * (float) bitmap.getWidth()),
                    (int) (p.y * (float) bitmap.getHeight()));
        } else {
            service.putImageFaceXY(path, 0, 0);
            return new Point(0, 0);
        }
    }
    
}
