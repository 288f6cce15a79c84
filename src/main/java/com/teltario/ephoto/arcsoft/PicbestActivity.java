/*
 * Merges a series of photos of the same scene so that each detected face can come from whichever
 * shot the user prefers, then saves the merged picture as a JPEG. onCreate takes the frames either
 * as file paths from a camera burst intent or as content URIs, shows the first frame, and starts a
 * worker thread that holds the static lock while it initializes the engine, hands it the paths and
 * runs face detection. The worker posts DISMISS_LOADING_DIALOG to mHandler, which draws the
 * composed image and one box per face on the UI thread. Tapping a box fills the bottom strip with
 * candidate faces, and clicking one recomposes the picture. Done writes the file on another
 * thread, adds it to the media store, deletes the burst folder and posts DISMISS_SAVING_DIALOG.
 * onDestroy takes the same lock before releasing the engine.
 */
package com.teltario.ephoto.arcsoft;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.AsusSystemProperties;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.ephoto.util.EPhotoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Face data lives in parallel arrays indexed by face number: mFaceObjRect columns,
 * mFaceObjImageView, mSelectFaceObj, mBestFaceIndex and mReplaceFaceIndex all use the same index
 * i.
 */
public class PicbestActivity extends Activity
{
    public static String TAG = PicbestActivity.class.getSimpleName();
    /**
     * Static, so the receiver and the helper methods can reach the data manager and the
     * application context; assigned on every onCreate.
     */
    private static EPhotoApp mApp;

    /**
     * The save name is SAVE_PREFIX + timestamp + SAVE_MODE_POSTFIX + ".jpg", in the form
     * P_<yyyyMMdd_HHmmss>_AS.jpg.
     */
    private static final String SAVE_MODE_POSTFIX = "_AS";
    private static final String SAVE_PREFIX = "P_";

    private ImageView mBackground;
    private MenuItem mDoneMenu;

    private RelativeLayout mBackgroundRelativeLayout;
    private FrameLayout mBackgroundFrameLayout;
    private HorizontalScrollView mPeopleFaceScrollView;
    private LinearLayout mPeopleFaceLinearLayout;
    /**
     * Exactly five slots are created in onCreate, so a face may offer at most five candidates.
     */
    private ImageView mPeopleFaceImageView[];
    private ProgressDialog loading_dialog;
    /**
     * One overlay view per detected face; the array is rebuilt in showFaceObj and the views are
     * positioned in calculateFaceObjectRect.
     */
    private ImageView mFaceObjImageView[];
    // Rows: top, bottom, left, right of each face on screen
    private int mFaceObjRect[][] = new int[4][];
    /**
     * Selection flag per face; after a tap that hits a face, only that face is true.
     */
    private boolean mSelectFaceObj[];
    /**
     * Copy of the engine's best-candidate index for each face, refreshed each time the overlay
     * rectangles are recomputed.
     */
    private int[] mBestFaceIndex;
    /**
     * For face i, the index of the candidate that supplies that face; the whole array is passed to
     * resultPicbestManual on every recomposition.
     */
    private int mReplaceFaceIndex[];
    /**
     * Stays 0 until showFaceObj runs, so the touch loop visits no faces before the face arrays
     * exist.
     */
    private int mNumFaceObj = 0;
    /**
     * Latest composed image in NV21 form; when it is null at save time, the first source frame is
     * saved instead.
     */
    private PicbestResultImage mResultImageManual;
    private PicbestFaceObject mFaceObject;
    private ArcSoftPicbest mArcSoftPicbest;
    /**
     * Static and set by the worker thread; while it is true, configuration changes skip relayout
     * because the face data is not ready yet.
     */
    private static boolean mProcessing = false;
    /**
     * Default only; both intent paths overwrite it with the number of frames received.
     */
    private int mSrcImageNum = 5;
    /**
     * Number of candidate thumbnails currently shown; it sets the strip width in
     * UpdatePeopleFaceBar.
     */
    private int mPeopleFaceNum = 5;
    private int mSrcImageWidth;
    private int mSrcImageHeight;
    /**
     * Directory the result is written to, always ending in "/".
     */
    private String mSavePath;
    private int mRotation;
    private TextView mTextView;
    /**
     * Set only by the burst intent path; while it is null, deleteBurstFolder does nothing.
     */
    private String mBurstFolder;
    private String mRealPath[];
    private double mLatitude = 0.0;
    private double mLongitude = 0.0;
    /**
     * -1 means no capture time is known; insertContent replaces it with the save time.
     */
    private long mDateTaken = -1;
    private String mSaveTitle;
    private int mDstWidth;
    private int mDstHeight;
    /**
     * Screen pixels per source pixel for the fitted picture, recomputed on each layout pass.
     */
    private float mScaleRatio;

    /**
     * Message codes for mHandler; the three UI codes below form a separate set that is kept in
     * mUIStatus.
     */
    private static final int DISMISS_LOADING_DIALOG = 1;
    private static final int DISMISS_SAVING_DIALOG = 2;
    private static final int SHOW_ACTIONBAR = 0;
    private static final int SHOW_PEOPLEBAR = 1;
    private static final int HIDE_ALL = 2;

    /**
     * Free-space floor checked before saving: 10 × 1024 × 1024 bytes.
     */
    private static final int PHOTO_MAX_SIZE = 10485760; // 10485760 bytes
    private int mUIStatus = SHOW_ACTIONBAR;
    /**
     * True when the burst folder lies on the removable card; this picks the volume checked for
     * space and makes the receiver toggle the Done item.
     */
    private boolean mIsMicroSD = false;
    /**
     * Mount point read from a system property with a fallback; it is compared with the burst
     * folder prefix and with the path in mount broadcasts.
     */
    private static String SDPath = AsusSystemProperties.get("ro.epad.mount_point.microsd", "/Removable/MicroSD");

    /**
     * These indexes must match the column order of IMAGE_PROJECTION.
     */
    private static final int INDEX_DATE_TAKEN = 0;
    private static final int INDEX_LATITUDE = 1;
    private static final int INDEX_LONGITUDE = 2;
    private static final String[] IMAGE_PROJECTION = new String[] {
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.LATITUDE,
            MediaStore.Images.ImageColumns.LONGITUDE,
    };

    /**
     * Static, so every instance of the activity shares it; it keeps onDestroy from releasing the
     * engine while the worker is still calling it.
     */
    private static Object lock = new Object();

    /**
     * Created while the activity is being built, so it is bound to the main thread's looper;
     * worker threads post here to change views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DISMISS_LOADING_DIALOG:
                    if (loading_dialog != null && loading_dialog.isShowing()) {
                        loading_dialog.dismiss();
                    }
                    // Clearing the flag here, rather than on the worker, means rotation handling
                    // resumes only once face data is about to be drawn.
                    mProcessing = false;
                    showFaceObj(mFaceObject);
                    break;

                case DISMISS_SAVING_DIALOG:
                    if (loading_dialog != null && loading_dialog.isShowing()) {
                        loading_dialog.dismiss();
                    }
                    // arg1 is 1 once the picture is saved. Otherwise the edit stays open to try again.
                    if (msg.arg1 != 0) {
                        finish();
                    } else {
                        Toast.makeText(PicbestActivity.this, R.string.err_writefile, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Hit-tests a press against the on-screen face boxes and otherwise cycles the UI chrome; only
     * ACTION_DOWN is handled.
     */
    private View.OnTouchListener imageCapture_temp = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    float x = event.getX();
                    float y = event.getY();

                    boolean bTouchObject = false;
                    PicbestPeopleFaceArray pFaceArray = null;
                    // While everything is hidden, a tap can never pick a face; it only brings the
                    // action bar back.
                    if (mUIStatus != HIDE_ALL) {
                        // The loop resets every face and selects the first one whose box strictly
                        // contains the point. For a box with left 100, right 200, top 50 and
                        // bottom 150, a tap at (150,100) hits it, while a tap at (100,100) on the
                        // edge misses.
                        for (int i = 0; i < mNumFaceObj; i++) {
                            mSelectFaceObj[i] = false;
                            if (bTouchObject == false &&
                                x > mFaceObjRect[2][i] && x < mFaceObjRect[3][i] &&
                                y > mFaceObjRect[0][i] && y < mFaceObjRect[1][i]) {
                                pFaceArray = mArcSoftPicbest.getPicbestAllFace(i);
                                if (pFaceArray == null) {
                                    // Returning false here reports the event as not handled, and
                                    // the loop stops before later faces are visited.
                                    return false;
                                }
                                bTouchObject = true;
                                mSelectFaceObj[i] = true;
                                mFaceObjImageView[i].setBackgroundResource(R.drawable.asus_people_detection_select);
                                Log.e(TAG, "i=" + i + ", select:" + mSelectFaceObj[i] + ", ReplaceFaceIndex:" + mReplaceFaceIndex[i]);
                                UpdatePeopleFace(pFaceArray);
                                mUIStatus = SHOW_PEOPLEBAR;
                                UpdateUIStatus(mUIStatus);
                            } else {
                                mSelectFaceObj[i] = false;
                                mFaceObjImageView[i].setBackgroundResource(R.drawable.asus_people_detection);
                            }
                        }
                    }

                    // A tap outside every face cycles the chrome: people bar goes to action bar,
                    // action bar goes to hidden, and hidden goes back to action bar.
                    if (!bTouchObject) {
                        if (mUIStatus == SHOW_PEOPLEBAR) {
                            mUIStatus = SHOW_ACTIONBAR;
                            UpdateUIStatus(mUIStatus);
                        } else if (mUIStatus == SHOW_ACTIONBAR) {
                            mUIStatus = HIDE_ALL;
                            UpdateUIStatus(mUIStatus);
                        } else if (mUIStatus == HIDE_ALL) {
                            mUIStatus = SHOW_ACTIONBAR;
                            UpdateUIStatus(mUIStatus);
                        }
                    }
                }
                break;
            }
            // Returning true for the press claims the gesture.
            return true;
        }
    };

    /**
     * Sizes the candidate strip as n thumbnails plus n+1 grips. With 100-pixel thumbnails,
     * 10-pixel grips and 5 faces, the content is 560 pixels wide. On a 1280-pixel screen the
     * scroll view spans the screen and the row is centred; on a 480-pixel screen the view is 560
     * wide and the row scrolls.
     */
    private void UpdatePeopleFaceBar(int faceNum) {
        // The view is removed and added again so the new params take effect and the strip is
        // stacked above the face overlays.
        mBackgroundRelativeLayout.removeView(mPeopleFaceScrollView);
        Display display = getWindowManager().getDefaultDisplay();
        int dWidth = display.getWidth();
        int dHeight = display.getHeight();
        int content_width = getResources().getDimensionPixelSize(R.dimen.filmstrip_thumb_size);
        int grip_width = getResources().getDimensionPixelSize(R.dimen.filmstrip_grip_size);
        int linearLayout_width = (content_width * faceNum) + (faceNum + 1) * grip_width;
        int linearLayout_height = getResources().getDimensionPixelSize(R.dimen.filmstrip_content_size) +
                getResources().getDimensionPixelSize(R.dimen.filmstrip_bar_size);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((linearLayout_width > dWidth) ? linearLayout_width : dWidth, linearLayout_height);
        // The top margin places the strip flush with the bottom of the screen.
        params.topMargin = dHeight - linearLayout_height;
        params.bottomMargin = 0;
        mPeopleFaceScrollView.setLayoutParams(params);

        FrameLayout.LayoutParams linear_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        int padding = dWidth - linearLayout_width;
        if (padding > 0) {
            linear_params.gravity = Gravity.CENTER;
        } else {
            linear_params.gravity = Gravity.CENTER_VERTICAL;
        }
        mPeopleFaceLinearLayout.setLayoutParams(linear_params);

        mBackgroundRelativeLayout.addView(mPeopleFaceScrollView, params);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        setContentView(R.layout.asus_arcsoft_picbest_activity);

        mApp = (EPhotoApp) getApplication();
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        mBackgroundFrameLayout = (FrameLayout) findViewById(R.id.framelayout);
        mBackgroundRelativeLayout = (RelativeLayout) findViewById(R.id.relativelayout);
        // Inflated without a parent; UpdatePeopleFaceBar attaches it to the relative layout.
        View view = getLayoutInflater().inflate(R.layout.asus_arcsoft_picbest_people_face_bar, null);
        mPeopleFaceScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalscrollview);
        mPeopleFaceLinearLayout = (LinearLayout) view.findViewById(R.id.linearlayout);
        mPeopleFaceImageView = new ImageView[5];
        mPeopleFaceImageView[0] = (ImageView) view.findViewById(R.id.people_face_0);
        mPeopleFaceImageView[1] = (ImageView) view.findViewById(R.id.people_face_1);
        mPeopleFaceImageView[2] = (ImageView) view.findViewById(R.id.people_face_2);
        mPeopleFaceImageView[3] = (ImageView) view.findViewById(R.id.people_face_3);
        mPeopleFaceImageView[4] = (ImageView) view.findViewById(R.id.people_face_4);
        // Hidden until a face is tapped, which switches to SHOW_PEOPLEBAR.
        mPeopleFaceScrollView.setVisibility(View.GONE);

        UpdatePeopleFaceBar(mPeopleFaceNum);

        mArcSoftPicbest = new ArcSoftPicbest();
        boolean mhasArcSoftPicbest = mArcSoftPicbest.linkLib();
        // Without the native library nothing can be composed, so the activity closes at once.
        if (mhasArcSoftPicbest == false) {
            finish();
            return;
        }

        Bitmap bmp = null;
        Intent intent = getIntent();
        // A camera burst passes plain file paths plus the size, rotation and location of the
        // frames.
        if (intent.getAction() != null && intent.getAction().equals("com.teltario.camera.burst.action")) {
            mBurstFolder = intent.getStringExtra("BurstFolder");
            if (mBurstFolder.startsWith(SDPath)) {
                mIsMicroSD = true;
            }
            mRealPath = intent.getStringArrayExtra("ImageArrayPath");
            mSrcImageNum = mRealPath.length;
            mRotation = intent.getIntExtra("orientation", 0);
            // 1024 is used for either dimension when the sender leaves it out.
            mSrcImageWidth = intent.getIntExtra("width", 1024);
            mSrcImageHeight = intent.getIntExtra("height", 1024);
            mLatitude = intent.getDoubleExtra("latitude", 0.0);
            mLongitude = intent.getDoubleExtra("longitude", 0.0);
            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            // The preview is decoded with a sample size derived from the source size, to avoid
            // loading the full frame.
            bitmapFactoryOptions.inSampleSize = ArcSoftUtils.getScaleRatio(mSrcImageWidth, mSrcImageHeight);
            bmp = BitmapFactory.decodeFile(mRealPath[0], bitmapFactoryOptions);
            // Builds the parent of the folder holding the frames. For
            // "/sdcard/DCIM/Burst/img0.jpg" the split gives five parts, the loop copies parts 1
            // and 2, and the result is "/sdcard/DCIM/".
            String[] paths = mRealPath[0].split("/");
            mSavePath = "/";
            for (int i = 1; i < (paths.length - 2); i++) {
                mSavePath += (paths[i] +"/");
            }
            if (bmp == null) {
                finish();
                return;
            }
            // Turns the preview so it matches how the frames are shown later.
            if(mRotation != 0) {
                bmp = BitmapUtils.rotateBitmap(bmp, mRotation, true);
            }
        } else {
            // Any other intent must carry content URI strings, the first of which supplies the
            // preview and the metadata.
            String[] UriArray = intent.getStringArrayExtra("UriArray");
            if(UriArray == null) {
                finish();
                return;
            }
            mSrcImageNum = UriArray.length;

            Uri background_uri = Uri.parse(UriArray[0]);
            ContentResolver contentResolver = getContentResolver();
            Cursor cursor = null;
            try {
                // Capture time and location come from the first image only; any query failure is
                // swallowed and the defaults (-1, 0.0, 0.0) stay.
                cursor = contentResolver.query(background_uri, IMAGE_PROJECTION, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        mDateTaken = cursor.getLong(INDEX_DATE_TAKEN);
                        mLatitude = cursor.getDouble(INDEX_LATITUDE);
                        mLongitude = cursor.getDouble(INDEX_LONGITUDE);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Results from this path go to the Camera folder on primary external storage.
            mSavePath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
            bmp = new com.teltario.ephoto.photoeditor.BitmapUtils(this).getBitmap(background_uri, 1024, 1024);
            if (bmp == null) {
                finish();
            }
            // The engine takes file paths, so each URI is turned into a real path.
            mRealPath = new String[mSrcImageNum];
            for (int i = 0; i < mSrcImageNum; i++) {
                Uri uri = Uri.parse(UriArray[i]);
                mRealPath[i] = EPhotoUtils.getRealPathFromURI(uri);
                // Only the first item supplies rotation and size; the engine is later given this
                // one width and height for every frame.
                if (i == 0) {
                   Path path = mApp.getDataManager().findPathByUri(uri);
                   MediaItem mediaItem = (MediaItem) mApp.getDataManager().getMediaObject(path);
                   mRotation = mediaItem.getRotation();
                   // The detail values are parsed as decimal strings; a non-numeric value throws
                   // NumberFormatException.
                   int width = Integer.parseInt((String)mediaItem.getDetails().getDetail(7));
                   int height = Integer.parseInt((String)mediaItem.getDetails().getDetail(8));

                   mSrcImageWidth = width;
                   mSrcImageHeight = height;
                   Log.e(TAG, "mSrcImageWidth:" + mSrcImageWidth + ", mSrcImageHeight:" + mSrcImageHeight);
                }
            }
        }
        Log.d(TAG, "mSrcImageWidth:" + mSrcImageWidth + ", mSrcImageHeight:" + mSrcImageHeight);
        Log.d(TAG, "mRotation = " + mRotation);

        mBackground = (ImageView) findViewById(R.id.picbest_background);
        mTextView = (TextView) findViewById(R.id.picbest_message);
        // The first frame stays on screen until the composed image replaces it.
        mBackground.setImageBitmap(bmp);

        mBackgroundFrameLayout.setOnTouchListener(imageCapture_temp);
        // The spinner blocks the screen until the worker's DISMISS_LOADING_DIALOG arrives.
        createLoadingDialog();

        // The three engine calls must run in this order: init with the frame size, hand over the
        // paths, then detect. Holding the lock makes onDestroy wait until they return.
        new Thread() {
            public void run() {
                synchronized (lock) {
                    mProcessing = true;
                    mArcSoftPicbest.picbestInit(mSrcImageWidth, mSrcImageHeight);
                    sendImagePath(mRealPath, mSrcImageWidth, mSrcImageHeight, mRotation);
                    inPicbestManual(mSrcImageNum, mSrcImageWidth, mSrcImageHeight);
                }
            }
        }.start();

        // Paired with unregisterStorageEvent in onDestroy.
        registerStorageEvent();
    }

    /**
     * Recomputes face boxes and strip size for the new screen size. It is skipped while the worker
     * runs, since mFaceObject and the face arrays are not set yet.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mProcessing == false) {
            calculateFaceObjectRect(mFaceObject);
            UpdatePeopleFaceBar(mPeopleFaceNum);
        }
    }

    /**
     * Shows the candidates for one face as thumbnails; clicking a thumbnail makes it that face's
     * source and recomposes the picture.
     */
    private void UpdatePeopleFace(final PicbestPeopleFaceArray picbestPeopleFaceArray) {
        int faceNum = picbestPeopleFaceArray.faceNum;
        final int faceIndex = picbestPeopleFaceArray.faceIndex;
        mPeopleFaceNum = faceNum;
        // Highlights the candidate already chosen for this face before the thumbnails load.
        ResetPeopleFaceImageView(mReplaceFaceIndex[faceIndex]);
        // All five slots are hidden first, so slots left over from a face with more candidates
        // disappear.
        for(int idx = 0; idx < mPeopleFaceImageView.length; idx++) {
            mPeopleFaceImageView[idx].setVisibility(View.GONE);
        }
        // faceNum must not exceed five, the number of slots.
        for (int i = 0; i < faceNum; i++) {
            mPeopleFaceImageView[i].setVisibility(View.VISIBLE);
            PicbestPeopleFace peopleFace = picbestPeopleFaceArray.peopleFaceArray[i];
            // Filling stops at the first missing candidate.
            if (peopleFace == null) {
                return;
            }
            Bitmap bm = null;
            byte[] yuvBuffer = peopleFace.imgBuffer;
            int w = peopleFace.w;
            int h = peopleFace.h;
            // A final copy of i, so each click listener keeps its own candidate number.
            final int replaceIndex = i;
            Rect rect = new Rect(0, 0, w, h);
            // BitmapFactory cannot read NV21, so the buffer is turned into a JPEG at quality 80
            // and decoded back into a Bitmap.
            YuvImage img = new YuvImage(yuvBuffer, ImageFormat.NV21, w, h, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (img.compressToJpeg(rect, 80, baos)) {
                BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
                bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmapFactoryOptions.inSampleSize = ArcSoftUtils.getScaleRatio(w, h);
                byte[] data = baos.toByteArray();
                bm = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapFactoryOptions);
            }
            mPeopleFaceImageView[i].setImageBitmap(bm);
            // Recomposition runs on the UI thread with the full choice array, so faces chosen
            // earlier are kept.
            mPeopleFaceImageView[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mReplaceFaceIndex[faceIndex] = replaceIndex;
                    ResetPeopleFaceImageView(mReplaceFaceIndex[faceIndex]);
                    mResultImageManual = mArcSoftPicbest.resultPicbestManual(mReplaceFaceIndex);
                    showResultImage(mResultImageManual);
                }
            });
        }
        // The strip is resized to the new candidate count.
        UpdatePeopleFaceBar(mPeopleFaceNum);
    }

    /**
     * Gives the chosen slot a coloured background and wider padding, which shows as a border;
     * every other slot gets white and the default padding. An index outside 0–4 leaves all slots
     * white.
     */
    private void ResetPeopleFaceImageView(int replaceIndex){
        for(int idx = 0; idx < mPeopleFaceImageView.length; idx++) {
            if (replaceIndex == idx) {
                mPeopleFaceImageView[idx].setBackgroundColor(Color.parseColor("#33b5e5"));
                int padding = mApp.getAndroidContext().getResources()
                        .getDimensionPixelOffset(R.dimen.post_like_margin);
                mPeopleFaceImageView[idx].setPadding(padding, padding, padding, padding);
            }
            else {
                mPeopleFaceImageView[idx].setBackgroundColor(Color.WHITE);
                int padding = mApp.getAndroidContext().getResources()
                        .getDimensionPixelOffset(R.dimen.picbest_face_default_margin);
                mPeopleFaceImageView[idx].setPadding(padding, padding, padding, padding);
            }
        }
    }

    /**
     * Maps each UI state to what is visible: action bar mode shows the bar and overlays, people
     * bar mode swaps the action bar for the strip, and hidden mode shows only the picture.
     */
    private void UpdateUIStatus(int status){
        switch(status) {
            case SHOW_ACTIONBAR:
                getActionBar().show();
                if(mTextView != null) {
                    mTextView.setVisibility(View.VISIBLE);
                }
                mBackgroundRelativeLayout.setVisibility(View.VISIBLE);
                mPeopleFaceScrollView.setVisibility(View.GONE);
                break;
            case SHOW_PEOPLEBAR:
                getActionBar().hide();
                if(mTextView != null) {
                    mTextView.setVisibility(View.VISIBLE);
                }
                mBackgroundRelativeLayout.setVisibility(View.VISIBLE);
                mPeopleFaceScrollView.setVisibility(View.VISIBLE);
                break;
            case HIDE_ALL:
                getActionBar().hide();
                if(mTextView != null) {
                    mTextView.setVisibility(View.GONE);
                }
                mBackgroundRelativeLayout.setVisibility(View.GONE);
                mPeopleFaceScrollView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses an existing menu resource and relabels its items as OK and Cancel.
        getMenuInflater().inflate(R.menu.asus_piclear, menu);
        menu.findItem(R.id.piclear_done).setTitle(android.R.string.ok);
        menu.findItem(R.id.piclear_cancel).setTitle(android.R.string.cancel);
        // Kept so the storage receiver can disable or enable Done when the card is removed or
        // returned.
        mDoneMenu = menu.findItem(R.id.piclear_done);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.piclear_cancel:
                showCancelDialog();
                break;
            case R.id.piclear_done:
                // Saves whatever is composed now, or the first frame if nothing was composed.
                saveYUVtoJpeg(mResultImageManual);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Passes the rotation to the engine widened to long.
     */
    private void sendImagePath(String[] path, int width, int height, long rotate) {
        mArcSoftPicbest.sendImagePath(path, width, height, rotate);
    }

    /**
     * Decodes each URI, copies its ARGB pixels into one buffer allocated from the requested size
     * and reused for every frame, and sends them with the frame's index. The width and height
     * passed on are those of the decoded bitmap.
     */
    private void sendImage(String[] uriArray, int width, int height) {
        int src_pix[];
        src_pix = new int [width * height];

        for(int i = 0; i < uriArray.length; i++) {
            Uri uri = Uri.parse(uriArray[i]);
            Bitmap bmp = new com.teltario.ephoto.photoeditor.BitmapUtils(this).getBitmap(uri, width, height);
            width = bmp.getWidth();
            height = bmp.getHeight();

            Log.e(TAG, "bmp " + i + " width=" + width + ", height=" + height);
            bmp.getPixels(src_pix, 0, width, 0, 0, width, height);
            if(bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            mArcSoftPicbest.sendImage(src_pix, width, height, i);
        }
    }

    /**
     * Asks the engine for an automatic composition and signals completion with the same message as
     * the manual path.
     */
    private void resultPicbestAuto(int imageNum, int width, int height) {
        mResultImageManual = mArcSoftPicbest.resultPicbestAuto(imageNum, width, height);
        Message message = mHandler.obtainMessage(DISMISS_LOADING_DIALOG);
        mHandler.sendMessage(message);
    }

    /**
     * Runs on the worker. It starts each face on the engine's best candidate, and the composition
     * left by the last iteration has every best index in place. A null result means no faces; the
     * handler then shows the no-object message.
     */
    private void inPicbestManual(int imageNum, int width, int height) {
        mFaceObject = mArcSoftPicbest.inPicbestManual(imageNum, width, height);
        if (mFaceObject != null) {
            mReplaceFaceIndex = new int[mFaceObject.faceNum];
            for (int i = 0; i < mFaceObject.faceNum; i++) {
                Log.d(TAG, "mFaceObject.bestArray[" + i + "]=" + mFaceObject.bestArray[i]);
                mReplaceFaceIndex[i] = mFaceObject.bestArray[i];
                mResultImageManual = mArcSoftPicbest.resultPicbestManual(mReplaceFaceIndex);
            }
        }

        // Posted in both cases so the loading dialog always closes.
        Message message = mHandler.obtainMessage(DISMISS_LOADING_DIALOG);
        mHandler.sendMessage(message);
    }

    /**
     * Saving is refused with a toast when the target volume has less than PHOTO_MAX_SIZE
     * available. Otherwise encoding and writing run on a new thread, and the outcome is reported
     * through DISMISS_SAVING_DIALOG.
     */
    private void saveYUVtoJpeg(final PicbestResultImage obj) {
        Log.d(TAG, "saveYUVtoJpeg");
        if (mIsMicroSD) {
            String SDPath = AsusSystemProperties.get("ro.epad.mount_point.microsd", "/Removable/MicroSD");
            StatFs statFs = new StatFs(SDPath);
            // blockSize is long, so each product is computed in long. With 4096-byte blocks and
            // 2000 available blocks, 8,192,000 is below 10,485,760 and the save is refused.
            long blockSize = statFs.getBlockSize();
            long totalSize = statFs.getBlockCount() * blockSize;
            long availableSize = statFs.getAvailableBlocks() * blockSize;
            long freeSize = statFs.getFreeBlocks() * blockSize;
            Log.i(TAG, "MicroSD blockSize=" + blockSize + ", totalSize=" + totalSize + ", availableSize=" + availableSize +
                    ", freeSize=" +freeSize);
            if(availableSize < PHOTO_MAX_SIZE)
            {
                Toast.makeText(this, getString(R.string.sd_full), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            String InternalPath =  Environment.getExternalStorageDirectory().toString();
            StatFs statFs = new StatFs(InternalPath);
            long blockSize = statFs.getBlockSize();
            long totalSize = statFs.getBlockCount() * blockSize;
            long availableSize = statFs.getAvailableBlocks() * blockSize;
            long freeSize = statFs.getFreeBlocks() * blockSize;
            Log.i(TAG, "Internal Storage blockSize=" + blockSize + ", totalSize=" + totalSize + ", availableSize=" + availableSize +
                    ", freeSize=" +freeSize);
            if(availableSize < PHOTO_MAX_SIZE)
            {
                Toast.makeText(this, getString(R.string.internal_full), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Shown before the thread starts; the handler dismisses it when the save message arrives.
        createLoadingDialog();
        Thread myThread = new Thread()
        {
            @Override
            public void run()
            {
                Bitmap bm = null;
                boolean saved = false;
                Date date = new Date();
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                // Stored in a field because insertContent reads it for the title column.
                mSaveTitle = SAVE_PREFIX + dateFormat.format(date) + SAVE_MODE_POSTFIX;
                File file = new File(mSavePath + mSaveTitle + ".jpg");
                FileOutputStream outptutStream;
                try {
                    outptutStream = new FileOutputStream(file);
                    // With no composition, the first frame is re-encoded; it is turned only for
                    // 90, 180 or 270 degrees.
                    if(obj == null) {
                        bm = BitmapFactory.decodeFile(mRealPath[0]);
                        if (mRotation == 90 || mRotation == 180 || mRotation == 270) {
                            bm = BitmapUtils.rotateBitmap(bm, mRotation, true);
                        }
                    } else {
                        // The composition goes NV21 → JPEG at quality 100 → Bitmap, and is then
                        // compressed again below.
                        byte[] yuvBuffer = obj.imgBuffer;
                        int w = obj.w;
                        int h = obj.h;
                        Rect rect = new Rect(0, 0, w, h);
                        YuvImage img = new YuvImage(yuvBuffer, ImageFormat.NV21, w, h, null);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        if (img.compressToJpeg(rect, 100, baos)) {
                            bm = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
                        }
                    }
                    // A failed compress becomes an IOException. Every exception is caught, so
                    // saved stays false and the activity stays open.
                    if (!bm.compress(Bitmap.CompressFormat.JPEG, 100, outptutStream)) {
                        throw new IOException("cannot write " + file);
                    }
                    outptutStream.close();
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                    // The media store row is added and the burst frames are removed only after the
                    // file is closed; saved is set after both.
                    insertContent(file);
                    deleteBurstFolder();
                    saved = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message message = mHandler.obtainMessage(DISMISS_SAVING_DIALOG, saved ? 1 : 0, 0);
                mHandler.sendMessage(message);
            }
        };
        myThread.start();
    }

    /**
     * Replaces the preview with a composition, using the same NV21-to-JPEG round trip; a null
     * image leaves the current picture unchanged.
     */
    private void showResultImage(final PicbestResultImage obj) {
        Log.d(TAG, "showResultImage");
        if (obj != null) {
            Bitmap bm = null;
            byte[] yuvBuffer = obj.imgBuffer;
            int w = obj.w;
            int h = obj.h;
            Log.i(TAG, "w=" + w + ",h=" + h);
            Rect rect = new Rect(0, 0, w, h);
            YuvImage img = new YuvImage(yuvBuffer, ImageFormat.NV21, w, h, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (img.compressToJpeg(rect, 80, baos)) {
                BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
                bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmapFactoryOptions.inSampleSize = ArcSoftUtils.getScaleRatio(w, h);
                byte[] data = baos.toByteArray();
                bm = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapFactoryOptions);
            }
            mBackground.setImageBitmap(bm);
        }
    }

    /**
     * Shows the first composition and builds fresh per-face arrays sized to the detected count,
     * which also clears any earlier selection. It then places the boxes; a null object only sets
     * the message text.
     */
    private void showFaceObj(final PicbestFaceObject obj) {
        Log.d(TAG, "showFaceObj");
        if (obj == null) {
            mTextView.setText(R.string.picbest_no_object);
        } else {
            Bitmap bm = null;
            byte[] yuvBuffer = mResultImageManual.imgBuffer;
            int w = mResultImageManual.w;
            int h = mResultImageManual.h;
            Rect rect = new Rect(0, 0, w, h);
            YuvImage img = new YuvImage(yuvBuffer, ImageFormat.NV21, w, h, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (img.compressToJpeg(rect, 80, baos)) {
                BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
                bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmapFactoryOptions.inSampleSize = ArcSoftUtils.getScaleRatio(w, h);
                byte[] data = baos.toByteArray();
                bm = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapFactoryOptions);
            }
            mBackground.setImageBitmap(bm);

            mNumFaceObj = obj.faceNum;
            mFaceObjRect = new int[4][mNumFaceObj];
            mFaceObjImageView = new ImageView[mNumFaceObj];
            mSelectFaceObj = new boolean[mNumFaceObj];
            mBestFaceIndex = new int[mNumFaceObj];
            for (int i = 0; i < mNumFaceObj; i++) {
                mFaceObjImageView[i] = new ImageView(this);
            }

            calculateFaceObjectRect(obj);
        }
    }

    /**
     * Maps each face box from source pixels to the screen with a fit-centre scale. For a 4000x3000
     * source on a 1280x750 screen, the ratios are 0.32 and 0.25, so the scale is 0.25. The picture
     * is 1000 wide and offset 140 from the left, so a face at left 1000, top 400, right 1600,
     * bottom 1000 becomes left 390, top 100, right 540, bottom 250.
     */
    private void calculateFaceObjectRect(PicbestFaceObject obj) {
        if (obj != null) {
            Display display = getWindowManager().getDefaultDisplay();
            display.getOrientation();
            int dWidth = display.getWidth();
            int dHeight = display.getHeight();
            int w = mSrcImageWidth;
            int h = mSrcImageHeight;
            // For 90 or 270 degrees the shown picture is turned, so width and height swap before
            // fitting.
            if (mRotation == 90 || mRotation == 270) {
                w = mSrcImageHeight;
                h = mSrcImageWidth;
            }
            float ratio1 = ((float) dWidth / ((float)w));
            float ratio2 = ((float) dHeight / ((float)h));
            mScaleRatio = Math.min(ratio1, ratio2);
            for (int i = 0; i < mNumFaceObj; i++) {
                // Removing the view first lets this run again on rotation; adding a view that
                // already has a parent throws IllegalStateException.
                mBackgroundRelativeLayout.removeView(mFaceObjImageView[i]);
                mDstWidth = (int) (((float)(obj.rightArray[i] - obj.leftArray[i])) * mScaleRatio);
                mDstHeight = (int) (((float)(obj.bottomArray[i] - obj.topArray[i])) * mScaleRatio);

                if (mSelectFaceObj[i] == true) {
                    mFaceObjImageView[i].setBackgroundResource(R.drawable.asus_people_detection_select);
                } else {
                    mFaceObjImageView[i].setBackgroundResource(R.drawable.asus_people_detection);
                }

                // Half the unused space on each axis centres the picture, matching how the
                // background image is fitted.
                int left_pixels = Math.abs((dWidth - (int)(w * mScaleRatio)) / 2);
                int top_pixels = Math.abs((dHeight - (int)(h * mScaleRatio)) / 2);
                mFaceObjRect[0][i] = ((int) (obj.topArray[i] * mScaleRatio)) + top_pixels;
                mFaceObjRect[1][i] = mFaceObjRect[0][i] + mDstHeight;
                mFaceObjRect[2][i] = ((int) (obj.leftArray[i] * mScaleRatio)) + left_pixels;
                mFaceObjRect[3][i] = mFaceObjRect[2][i] + mDstWidth;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mDstWidth, mDstHeight);
                params.leftMargin = mFaceObjRect[2][i];
                params.topMargin = mFaceObjRect[0][i];
                mBackgroundRelativeLayout.addView(mFaceObjImageView[i], params);

                Log.d(TAG, "top mFaceObjRect[0][" + i + "] " + mFaceObjRect[0][i]);
                Log.d(TAG, "bottom mFaceObjRect[1][" + i + "] " + mFaceObjRect[1][i]);
                Log.d(TAG, "left mFaceObjRect[2][" + i + "] " + mFaceObjRect[2][i]);
                Log.d(TAG, "right mFaceObjRect[3][" + i + "] " + mFaceObjRect[3][i]);
                mBestFaceIndex[i] = obj.bestArray[i];
            }
        }
    }

    /**
     * Makes a new spinner each call and replaces the field; the system alert window type and
     * non-cancelable setting keep it up until the handler dismisses it.
     */
    protected void createLoadingDialog() {
        loading_dialog = new ProgressDialog(this);
        loading_dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        loading_dialog.setCancelable(false);
        loading_dialog.setMessage(getString(R.string.dialog_please_wait));
        loading_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading_dialog.show();
    }

    /**
     * Confirms leaving; OK discards the burst frames and closes, and the dialog ignores back
     * presses and outside taps.
     */
    private void showCancelDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AsusThemeUtility.AlertDialogTheme)
        .setTitle(getString(R.string.asus_pic_cancel_title))
        .setMessage(getString(R.string.asus_pic_cancel_message))
        .setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        deleteBurstFolder();
                        finish();
                    }
                })
        .setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
        AlertDialog exitDialog = builder.create();
        exitDialog.setCancelable(false);
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.show();
    }

    /**
     * Removes each frame's media store row when a URI is found, deletes the file, then removes the
     * folder's row and the folder itself. Any exception, including a null list from a missing
     * folder, is printed and the rest is skipped.
     */
    private void deleteBurstFolder(){
        if(mBurstFolder != null){
            try{
                File fileOrDirectory = new File(mBurstFolder);
                for (File child : fileOrDirectory.listFiles()){
                    Log.d(TAG, "burst child path=" + child.getPath());
                    Uri childUri = EPhotoUtils.getImageUriFromPath(child.getPath());
                    if(childUri != null) {
                        Log.d(TAG, "burst child uri=" + childUri.toString());
                        mApp.getAndroidContext().getContentResolver().delete(childUri, null, null);
                    } else  {
                        Log.d(TAG, "burst child uri is null");
                    }
                    child.delete();
                }
                Uri dirUri = MediaStore.Files.getContentUri("external");
                mApp.getAndroidContext().getContentResolver().delete(dirUri,
                        MediaStore.Files.FileColumns.DATA + " = ?",
                        new String[] { String.valueOf(fileOrDirectory.getAbsolutePath()) });
                fileOrDirectory.delete();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the saved JPEG in the media store, using the capture time and location read
     * earlier. Orientation is recorded as 0, so viewers apply no further turn.
     */
    private Uri insertContent(File file) {
        long now = System.currentTimeMillis();
        // Without a known capture time, the save time is used for DATE_TAKEN.
        if (mDateTaken == -1) mDateTaken = now;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, mSaveTitle);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, mDateTaken);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        values.put(MediaStore.MediaColumns.DATE_ADDED, now);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        values.put(MediaStore.Images.ImageColumns.LATITUDE, mLatitude);
        values.put(MediaStore.Images.ImageColumns.LONGITUDE, mLongitude);
        Uri resultUri = null;
        try {
            resultUri = getContentResolver().insert(
                   MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalStateException e) {
            String message = getString(R.string.err_writefile);
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        return resultUri;
    }

    /**
     * Widens each signed byte to 0–255, so -1 becomes 255; every 10000th value is logged.
     */
    private int[] unsignedTobyte(byte[] bArray)
    {
        int result[] = new int[bArray.length];
        for(int i = 0; i < bArray.length; i++) {
            result[i] = bArray[i] & 0xFF;
            if ((i % 10000) == 0) {
                Log.e(TAG, "" + i + ", bArray=" + bArray[i] + ", result=" + result[i]);
            }
        }
        return result;
    }

    @Override
    public void onBackPressed(){
        showCancelDialog();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();

        mBackgroundFrameLayout.removeAllViews();
        // Taking the lock makes teardown wait for a running worker before the engine is released.
        synchronized (lock) {
            mArcSoftPicbest.picbestUninit();
            mArcSoftPicbest.closeLib();
        }
        try{
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, as when onCreate finished early; the catch covers that.
            unregisterStorageEvent();
            if(loading_dialog != null && loading_dialog.isShowing()) {
                loading_dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "e:" + e);
        }
    }

    /**
     * Reacts only to mount and unmount of the card path. When the frames came from the card, Done
     * is disabled and dimmed to alpha 76 of 255 on unmount, and enabled at full alpha on mount.
     */
    BroadcastReceiver mStorageEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri intentUri = intent.getData();
            String intentPath = intentUri.getPath();
            if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) &&
                    intentPath.equals(SDPath)){
                Log.d(TAG, "MicroSD ACTION_MEDIA_UNMOUNTED");

                if(mIsMicroSD){
                    mDoneMenu.setEnabled(false);
                    Drawable contentSelected = getResources().getDrawable(R.drawable.asus_sys_done);
                    contentSelected.mutate().setAlpha(76);
                    mDoneMenu.setIcon(contentSelected);
                    Toast.makeText(mApp.getAndroidContext(), getString(R.string.sd_unavailable), Toast.LENGTH_SHORT).show();
                }
            }
            else if(intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED) &&
                    intentPath.equals(SDPath)){
                Log.d(TAG, "MicroSD ACTION_MEDIA_MOUNTED");
                if(mIsMicroSD){
                    mDoneMenu.setEnabled(true);
                    Drawable contentSelected = getResources().getDrawable(R.drawable.asus_sys_done);
                    contentSelected.mutate().setAlpha(255);
                    mDoneMenu.setIcon(contentSelected);
                }
            }
        }
    };

    private void registerStorageEvent(){
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media mount broadcasts carry file: URIs, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("file");
        registerReceiver(mStorageEventReceiver , filter);
    }

    private void unregisterStorageEvent(){
        unregisterReceiver(mStorageEventReceiver);
    }
}
