/*
 * Builds a photo collage editor from the media-store image ids passed in the launching intent. A
 * template file from assets gives each photo a block, and SetupViewsTask turns those blocks into
 * positioned, clipped image views. The bottom panels switch the ratio, template, background colour
 * and corner radius, and every layout change goes through setViews: the template for the current
 * ratio is parsed in onPreExecute, the views are built in doInBackground and attached in
 * onPostExecute. The composed view mImageBackgroundLayout is captured as a JPEG by saveToLocal for
 * saving and for sharing through an explicit component remembered in the static ShareHistory.
 * Per-photo pan and zoom are kept in mMatrix so a recreated activity can rebuild the same collage.
 */
package com.teltario.simplecollage.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.ui.MenuExecutor;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.ShareHistory;
import com.teltario.simplecollage.CollageBlockInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * The activity is its own listener for three event sources: clicks on the panel and ratio buttons,
 * picks from CollageTemplateLayout (templates or colours), and changes on the corner seek bar.
 */
public class CollageActivity extends FragmentActivity implements View.OnClickListener,
        CollageTemplateLayout.OnClickTemplateListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Extra key for the long[] of media-store image ids to arrange. Without it, and without ids in
     * saved state, onCreate closes the activity at once.
     */
    public static final String INTENT_GALLERY = "CollageIdLongArray";
    /**
     * The bundle keys below are written in onSaveInstanceState and read back in onCreate; a key
     * missing from the bundle leaves its field at the default.
     */
    public static final String RETURNID_KEY = "returnid";
    public static final String CURRENT_TEMPLATEID_KEY = "template_id";
    public static final String CURRENT_COLORID_KEY = "color_id";
    public static final String CURRENT_CORNER_KEY = "corner";
    public static final String RATIO_TYPE_KEY = "ratio_type";
    public static final String TAPIMAGEID_KEY = "tapimageid";
    public static final String RATIO_VISIBLE_KEY = "ratio_visible";
    public static final String TEMPLATE_VISIBLE_KEY = "template_visible";
    public static final String BACKGROUND_VISIBLE_KEY = "background_visible";
    public static final String CORNER_VISIBLE_KEY = "corner_visible";
    public static final String SQUARE_HEIGHT_KEY = "square_height";
    public static final String MATRIX_KEY = "matrix";
    /**
     * The ratio names are compared with equals in the UI and with String.matches in
     * TemplateLoader. They hold no regex metacharacters, so both comparisons agree.
     */
    public static final String WIDE_RATIO_TYPE = "collage_4_3";
    public static final String SQUARE_RATIO_TYPE = "collage_1_1";
    public static final String TALL_RATIO_TYPE = "collage_3_4";
    /**
     * Results for REQUEST_PHOTO_PICKER are ignored in onActivityResult. A REQUEST_REPLACE_PHOTO
     * result replaces the photo of the block at mTapImageId.
     */
    public static final int REQUEST_PHOTO_PICKER = 1;
    public static final int REQUEST_REPLACE_PHOTO = 2;
    /**
     * These are compared with String.matches against the trimmed, lowercased Build.DEVICE, so the
     * whole device name must match.
     */
    public static final String ME560CG_DEVICE_NAME = "k00g";
    public static final String A90_DEVICE_NAME = "asus-t00d";
    public static final String A12_DEVICE_NAME = "asus_t00e";
    private static final String TAG = "CollageActivity";
    private static final boolean DEBUG = false;
    /**
     * Paths are appended to the external storage root: saves go under ROOT_DIR + COLLAGE_DIR, and
     * share captures go under ROOT_DIR + "/share".
     */
    private static final String ROOT_DIR = "/Gallery";
    private static final String COLLAGE_DIR = "/Collage";
    /**
     * Template ids are INITIAL_ID + 100 * photoCount plus an offset within the category. For
     * example, the default template for three photos is 301, read from
     * collage_1_1/template_301.txt.
     */
    private static final int INITIAL_ID = 1;
    /**
     * Used as raw pixels when trimming mDisplayWidth, and multiplied by display density for the
     * per-block padding in doInBackground.
     */
    private static final int PADDING_SIZE = 6;
    /**
     * Real full-screen metrics, filled only on the portrait paths with a non-default display id in
     * onCreate and init.
     */
    private static DisplayMetrics dm;

    /**
     * Its only message is sent at the end of onPostExecute; it invalidates the main collage layout
     * once the new views are attached.
     */
    private Handler mHandler;
    private int displayId;
    public ActionBar mActionBar;
    public LinearLayout mButtonLayout;
    public LinearLayout mBottomLayout;
    private FrameLayout mBlockContainer;
    private HorizontalScrollView mHorizontalScrollView;
    private ScrollView mScrollView;
    private RelativeLayout mCornerLayout;
    private LayoutInflater mInflater;
    private SetupViewsTask mSetupViewsTask;
    private DisplayMetrics mDisplayMetrics;
    public LinearLayout mRatioLayout;
    /**
     * Pixel height of the default square template when its width is mDisplayWidth. The tall ratio
     * scales by this value, so a tall collage is as high as the square one.
     */
    private int mSquareHeight;
    /**
     * Set to 1 while the template strip is shown and to 2 while the colour strip is shown;
     * onClickTemplate receives the state back from the container.
     */
    private int mCurrentPagerState;
    private int mTotalTemplateCount;
    private int mTotalColorCount;
    /**
     * One view per photo, in the same order as mReturnIds. Each SetupViewsTask run replaces the
     * array in onPreExecute and fills it in doInBackground.
     */
    private CollageImageView[] mImageView = null;
    private ArrayList<CollageBlockInfo> mBlockList = new ArrayList<CollageBlockInfo>();
    private SeekBar mCornerSeekBar;
    private VerticalSeekBar mCornerVerticalSeekBar;
    private Uri mShareUri = null;
    private int mCornerRadius = 0;
    private int mCurrentTemplateId = 0;
    private int mCurrentColorId = 0;
    /**
     * Mode 0 is normal editing. Mode 2 is the only value that changes how the back key behaves and
     * that leaves the normal chrome untouched in setCurrentTouchMode.
     */
    private int mTouchMode = 0;
    /**
     * Seek bar progress, kept so it can be saved. mCornerRadius is always derived from it as
     * progress * 0.75.
     */
    private int mCornerProgress;
    private String mRatioType = SQUARE_RATIO_TYPE;
    private FrameLayout mImageBackgroundLayout;
    private LinearLayout mBackgroundLayout;
    /**
     * Saved visibilities of the four panel indicators. onCreate reopens the first one found
     * VISIBLE, checking ratio, template, background and corner in that order.
     */
    private int mRatioVisible;
    private int mTemplateVisible;
    private int mBackGroundVisible;
    private int mCornerVisible;
    /**
     * Path segments of a replacement photo picked while SetupViewsTask was running. onPostExecute
     * applies them when mUpdatePhoto is set.
     */
    private List<String> mList;
    /**
     * Pixel edge length of the square collage area. init sets it, and every template-to-pixel
     * conversion starts from it.
     */
    private int mDisplayWidth;
    /**
     * Five floats per photo: the three values from getMatrixValue, the scale value and the saved
     * scale value. The array starts as zeros from the intent, is refilled in onSaveInstanceState,
     * and is read when views are rebuilt with firstTime false.
     */
    private float[] mMatrix;
    /**
     * Media-store ids of the photos, one per template block; an id of 0 shows the default
     * placeholder. Swaps and replacements edit this array in place.
     */
    private long[] mReturnIds = null;
    /**
     * Index of the block whose photo a REQUEST_REPLACE_PHOTO result replaces; other classes set it
     * through setTapImageId.
     */
    private int mTapImageId;
    /**
     * Pixel width and height of each block from the last layout. updatePhotoView reuses them to
     * sample replacement bitmaps at the right size.
     */
    private int[] mWidthList = null;
    private int[] mHeightList = null;
    /**
     * The share targets are held in static lists shared by every instance. initializeMenuItems
     * clears and refills them together, and share menu item ids index into them.
     */
    private static ArrayList<Drawable> mItemListIcon = new ArrayList<Drawable>();
    private static ArrayList<String> mInfoName = new ArrayList<String>();
    private static ArrayList<String> mInfoPackageName = new ArrayList<String>();
    /**
     * Remembers the last share target across instances; onCreate hands it the current activity as
     * its context.
     */
    private static ShareHistory mShareHistory = new ShareHistory();
    /**
     * Set by any saveToLocal call, or by declining the save dialog. While it is false, the back
     * key first asks whether to save.
     */
    private boolean isSharedOrSaved = false;
    private boolean mUpdatePhoto = false;
    /**
     * Number of entries in the share submenu. onOptionsItemSelected treats item ids from 0 up to
     * this count minus one as share targets.
     */
    private int mNumberOfShareItems = 0;
    private ShareActionProvider mShareActionProvider;
    public Menu mMenu;
    private String mMimeType = null;
    /**
     * Passed to updateShareURI2 to reuse the remembered target instead of an index into the share
     * lists. Submenu ids start at 0, so -1 never collides with one.
     */
    private static final int SHARE_RECORD = -1;
    private final int ASUS_FACEBOOK_ID = 999;
    private int actionBarHeight;
    /**
     * Zero-based index of the chosen template within its photo-count category (see onCreate) and
     * of the chosen colour. Both are reset to 0 in onDestroy.
     */
    private int sCurrentSelectId = 0;
    private int sCurrentSelectColorId = 0;
    /**
     * Background colours, indexed by the id the colour panel reports. Their count is the colour
     * item total set in init.
     */
    private int[] mColorArray =
    {Color.WHITE, Color.BLACK, 0xFFFCF1C4, 0xFF9AD8E9, 0xFFFEABAB, 0xFF563718, 0xFF505050};

    public int getCurrentSelectTemplateId() {
        return sCurrentSelectId;
    }

    public int getCurrentColorId() {
        return sCurrentSelectColorId;
    }

    public void setCurrentSelectTemplateId(int id) {
        sCurrentSelectId = id;
    }

    public void setCurrentColorId(int id) {
        sCurrentSelectColorId = id;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.asus_collage_activity);
        // The history is static, so its context is reset here to refer to the live instance.
        mShareHistory.setContext(this);

        // Resolves the theme's action bar height in pixels; it stays 0 if the attribute does not
        // resolve. This must run before init, whose size arithmetic subtracts it.
        actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
                    .getDisplayMetrics());
        }

        // Per-device layout sizing runs before init measures the collage. Each branch applies only
        // when the device name matches, and it resizes main_collage_layout for the current
        // orientation.
        if (Build.DEVICE.trim().toLowerCase().matches(ME560CG_DEVICE_NAME)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                displayId = getWindowManager().getDefaultDisplay().getDisplayId();
                dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                // With a non-default display id, the collage area is the real screen height minus
                // half the selected-photo strip, the button bar and the action bar. The strip and
                // the three ratio buttons also shrink to half their dimension sizes. init uses the
                // same half-strip formula for mDisplayWidth.
                if (displayId != 0) {
                    View view = findViewById(R.id.main_collage_layout);
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height =
                            dm.heightPixels
                                    - (int) (getResources().getDimensionPixelSize(
                                            R.dimen.collage_photo_selected_height) * 0.5)
                                    - getResources().getDimensionPixelSize(
                                            R.dimen.collage_button_layout_height) - actionBarHeight;
                    view.setLayoutParams(params);
                    view = findViewById(R.id.bottom_layout);
                    params = view.getLayoutParams();
                    params.height =
                            (int) (getResources().getDimensionPixelSize(
                                    R.dimen.collage_photo_selected_height) * 0.5);
                    view.setLayoutParams(params);
                    view = findViewById(R.id.square_ratio_button);
                    params = view.getLayoutParams();
                    params.width =
                            (int) (getResources().getDimensionPixelSize(
                                    R.dimen.collage_photo_selected_item_icon_width) * 0.5);
                    params.height =
                            (int) (getResources().getDimensionPixelSize(
                                    R.dimen.collage_photo_selected_item_icon_height) * 0.5);
                    view.setLayoutParams(params);
                    view = findViewById(R.id.wide_ratio_button);
                    params = view.getLayoutParams();
                    params.width =
                            (int) (getResources().getDimensionPixelSize(
                                    R.dimen.collage_photo_selected_item_icon_width) * 0.5);
                    params.height =
                            (int) (getResources().getDimensionPixelSize(
                                    R.dimen.collage_photo_selected_item_icon_shortedge) * 0.5);
                    view.setLayoutParams(params);
                    view = findViewById(R.id.tall_ratio_button);
                    params = view.getLayoutParams();
                    params.width =
                            (int) (getResources().getDimensionPixelSize(
                                    R.dimen.collage_photo_selected_item_icon_shortedge) * 0.5);
                    params.height =
                            (int) (getResources().getDimensionPixelSize(
                                    R.dimen.collage_photo_selected_item_icon_height) * 0.5);
                    view.setLayoutParams(params);
                }
                else {
                    View view = findViewById(R.id.main_collage_layout);
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height =
                            getResources().getDimensionPixelSize(
                                    R.dimen.collage_layout_height_with_navigationbar);
                    view.setLayoutParams(params);
                }
            }
            else {
                View view = findViewById(R.id.main_collage_layout);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width =
                        getResources().getDimensionPixelSize(
                                R.dimen.collage_layout_width_with_navigationbar);
                view.setLayoutParams(params);
            }
        }
        else if (Build.DEVICE.trim().toLowerCase().matches(A90_DEVICE_NAME)) {
            // The layout is adjusted only for the two listed display sizes, one per orientation;
            // any other size keeps the XML layout.
            if ((getResources().getDisplayMetrics().widthPixels == 1080 && getResources()
                    .getDisplayMetrics().heightPixels == 1776)
                    || (getResources().getDisplayMetrics().widthPixels == 1794 && getResources()
                            .getDisplayMetrics().heightPixels == 1080)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    View view = findViewById(R.id.main_collage_layout);
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height =
                            getResources().getDimensionPixelSize(
                                    R.dimen.collage_layout_height_with_navigationbar);
                    view.setLayoutParams(params);
                }
                else {
                    View view = findViewById(R.id.main_collage_layout);
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.width =
                            getResources().getDimensionPixelSize(
                                    R.dimen.collage_layout_width_with_navigationbar);
                    view.setLayoutParams(params);
                }
            }
        }
        else if (Build.DEVICE.trim().toLowerCase().matches(A12_DEVICE_NAME)) {
            // For these two sizes, the collage area takes whatever the strip and button bar leave:
            // the height in portrait, the width in landscape.
            if ((getResources().getDisplayMetrics().widthPixels == 480 && getResources()
                    .getDisplayMetrics().heightPixels == 800)
                    || (getResources().getDisplayMetrics().widthPixels == 800 && getResources()
                            .getDisplayMetrics().heightPixels == 480)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    View view = findViewById(R.id.main_collage_layout);
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height =
                            getResources().getDisplayMetrics().heightPixels
                                    - getResources().getDimensionPixelSize(
                                            R.dimen.collage_photo_selected_height)
                                    - getResources().getDimensionPixelSize(
                                            R.dimen.collage_button_layout_height) - actionBarHeight;
                    view.setLayoutParams(params);
                }
                else {
                    View view = findViewById(R.id.main_collage_layout);
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.width =
                            getResources().getDisplayMetrics().widthPixels
                                    - getResources().getDimensionPixelSize(
                                            R.dimen.collage_photo_selected_width)
                                    - getResources().getDimensionPixelSize(
                                            R.dimen.collage_button_layout_width);
                    view.setLayoutParams(params);
                }
            }
        }

        // The action bar and init must be ready before setViews. init computes mDisplayWidth and
        // looks up the containers that SetupViewsTask fills.
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        init();
        if (getIntent().hasExtra(INTENT_GALLERY)) {
            // Copies the ids and allocates five zeroed matrix slots per photo; for example, 3
            // photos give 15 floats.
            long[] array = getIntent().getExtras().getLongArray(INTENT_GALLERY);
            mReturnIds = new long[array.length];
            mMatrix = new float[array.length * 5];
            for (int i = 0; i < array.length; i++) {
                mReturnIds[i] = array[i];
            }
            for (int i = 0; i < mMatrix.length; i++) {
                mMatrix[i] = 0;
            }
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(RATIO_TYPE_KEY)) {
                mRatioType = savedInstanceState.getString(RATIO_TYPE_KEY);
            }
            if (savedInstanceState.containsKey(CURRENT_TEMPLATEID_KEY)) {
                mCurrentTemplateId = savedInstanceState.getInt(CURRENT_TEMPLATEID_KEY);
            }
            if (savedInstanceState.containsKey(CURRENT_COLORID_KEY)) {
                mCurrentColorId = savedInstanceState.getInt(CURRENT_COLORID_KEY);
            }
            if (savedInstanceState.containsKey(CURRENT_CORNER_KEY)) {
                mCornerProgress = savedInstanceState.getInt(CURRENT_CORNER_KEY);
                // The radius is derived the same way as in setIndicator: a saved progress of 25
                // gives (int) 18.75 = 18.
                mCornerRadius = (int) (mCornerProgress * 0.75);
            }
            if (savedInstanceState.containsKey(RATIO_VISIBLE_KEY)) {
                mRatioVisible = savedInstanceState.getInt(RATIO_VISIBLE_KEY);
            }
            if (savedInstanceState.containsKey(TEMPLATE_VISIBLE_KEY)) {
                mTemplateVisible = savedInstanceState.getInt(TEMPLATE_VISIBLE_KEY);
            }
            if (savedInstanceState.containsKey(BACKGROUND_VISIBLE_KEY)) {
                mBackGroundVisible = savedInstanceState.getInt(BACKGROUND_VISIBLE_KEY);
            }
            if (savedInstanceState.containsKey(CORNER_VISIBLE_KEY)) {
                mCornerVisible = savedInstanceState.getInt(CORNER_VISIBLE_KEY);
            }
            if (savedInstanceState.containsKey(RETURNID_KEY)) {
                mReturnIds = savedInstanceState.getLongArray(RETURNID_KEY);
            }
            if (savedInstanceState.containsKey(TAPIMAGEID_KEY)) {
                mTapImageId = savedInstanceState.getInt(TAPIMAGEID_KEY);
            }
            // The saved floats are copied element by element into the array sized from the intent,
            // so the saved array must be at least that long.
            if (savedInstanceState.containsKey(MATRIX_KEY)) {
                for (int i = 0; i < mMatrix.length; i++) {
                    mMatrix[i] = savedInstanceState.getFloatArray(MATRIX_KEY)[i];
                }
            }
        }

        // With no photo ids the activity closes through the superclass, which skips the save
        // prompt in this class's onBackPressed.
        if (mReturnIds == null) {
            super.onBackPressed();
            return;
        }
        // The square default template is read here only to measure it. Every block of a square
        // layout carries the same totals, so block 0 suffices. For example, totalX 100, totalY 100
        // and mDisplayWidth 1000 give unit 10 and mSquareHeight 1000.
        TemplateLoader loader = new TemplateLoader(SQUARE_RATIO_TYPE);
        int id = (INITIAL_ID) + (100 * (mReturnIds.length)) + 0;
        mBlockList = loader.parseTemplateFile(id, this);

        float totalX = mBlockList.get(0).getBlockPosition()[0];
        float totalY = mBlockList.get(0).getBlockPosition()[1];

        float unit = (float) mDisplayWidth / totalX;
        mSquareHeight = (int) (totalY * unit);

        // With saved state, the views are rebuilt from mMatrix (firstTime false); otherwise each
        // image starts from its initial fit.
        if (mReturnIds.length != 0) {
            // The category is the photo count minus one, so 3 photos count the entries of the 300
            // template array.
            mTotalTemplateCount = getCurrentTemplateCount(mReturnIds.length - 1);
            if (savedInstanceState != null) {
                setViews(mReturnIds, mCurrentTemplateId, mCornerRadius, false);
            }
            else {
                setViews(mReturnIds, mCurrentTemplateId, mCornerRadius, true);
            }
        }
        else {
            super.onBackPressed();
        }

        if (SQUARE_RATIO_TYPE.equals(mRatioType)) {
            setButtonState(true, false, false);
        }
        else if (WIDE_RATIO_TYPE.equals(mRatioType)) {
            setButtonState(false, true, false);
        }
        else if (TALL_RATIO_TYPE.equals(mRatioType)) {
            setButtonState(false, false, true);
        }
        // execute() runs onPreExecute synchronously, so mCurrentTemplateId already holds the full
        // id here. Subtracting the category base leaves the zero-based index; for example, 302
        // with 3 photos gives 1.
        setCurrentSelectTemplateId(mCurrentTemplateId - 1 - (100 * (mReturnIds.length)));
        setCurrentColorId(mCurrentColorId);
        // Restores the background colour, using the colour id as an index into mColorArray.
        mImageBackgroundLayout.setBackgroundColor(mColorArray[mCurrentColorId]);

        // Reopens the panel that was showing, matching what onClick does for the same button. The
        // ratio panel only needs its indicator, because init already left the ratio layout
        // visible.
        if (mRatioVisible == View.VISIBLE) {
            findViewById(R.id.indicate_ratio).setVisibility(View.VISIBLE);
        }
        else if (mTemplateVisible == View.VISIBLE) {
            mCurrentPagerState = 1;
            setSelectButton(false, true, false, false);
            setLayoutState(View.GONE, View.VISIBLE, View.GONE);
            // Unlike the button path, the strip here is built with the current template id rather
            // than the category's base id.
            CollageTemplateLayout container =
                    new CollageTemplateLayout(this, getResources(), mCurrentTemplateId);
            container.setTotalSize(mTotalTemplateCount);
            container.setCurrentTemplateCategory(mReturnIds.length - 1);
            container.setCurrentState(mCurrentPagerState);
            container.setOnClickTemplateListener(this);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mHorizontalScrollView.removeAllViews();
                mHorizontalScrollView.addView(container.getView());
            }
            else {
                mScrollView.removeAllViews();
                mScrollView.addView(container.getView());
            }
            setCurrentScrollPosition(container);
            findViewById(R.id.indicate_template).setVisibility(View.VISIBLE);
        }
        else if (mBackGroundVisible == View.VISIBLE) {
            mCurrentPagerState = 2;
            setSelectButton(false, false, true, false);
            setLayoutState(View.GONE, View.VISIBLE, View.GONE);
            CollageTemplateLayout container = new CollageTemplateLayout(this, getResources(), 0);
            container.setTotalSize(mTotalColorCount);
            // Category 6 selects the colour drawable array, the last entry in
            // getCurrentTemplateCount's table.
            container.setCurrentTemplateCategory(6);
            container.setCurrentState(mCurrentPagerState);
            container.setOnClickTemplateListener(this);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mHorizontalScrollView.removeAllViews();
                mHorizontalScrollView.addView(container.getView());
            }
            else {
                mScrollView.removeAllViews();
                mScrollView.addView(container.getView());
            }
            setCurrentScrollPosition(container);
            findViewById(R.id.indicate_background).setVisibility(View.VISIBLE);
        }
        else if (mCornerVisible == View.VISIBLE) {
            setLayoutState(View.GONE, View.GONE, View.VISIBLE);
            setSelectButton(false, false, false, true);
            findViewById(R.id.indicate_corner).setVisibility(View.VISIBLE);
        }

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                findViewById(R.id.main_collage_layout).invalidate();
            }
        };
        EPhotoUtils.checkIfShowTutorial(this, "PREF_TUTORIAL_COLLAGE");
    }

    /**
     * Computes mDisplayWidth and wires the buttons and seek bar. In the default-display portrait
     * case, suppose a height of 1920 minus a 300 strip, a 150 button bar and a 168 action bar:
     * that leaves 1302. This is at least a width of 1080, so the collage is 1080 wide; with only
     * 1000 left, it would be 994.
     */
    private void init() {
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDisplayMetrics = getResources().getDisplayMetrics();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            displayId = getWindowManager().getDefaultDisplay().getDisplayId();
            if (displayId != 0) {
                dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                mDisplayWidth =
                        dm.heightPixels
                                - (int) (getResources().getDimensionPixelSize(
                                        R.dimen.collage_photo_selected_height) * 0.5)
                                - getResources().getDimensionPixelSize(
                                        R.dimen.collage_button_layout_height) - actionBarHeight
                                - PADDING_SIZE;
            }
            else {
                int height =
                        getResources().getDisplayMetrics().heightPixels
                                - getResources().getDimensionPixelSize(
                                        R.dimen.collage_photo_selected_height)
                                - getResources().getDimensionPixelSize(
                                        R.dimen.collage_button_layout_height) - actionBarHeight;
                if (height >= mDisplayMetrics.widthPixels) {
                    mDisplayWidth = mDisplayMetrics.widthPixels;
                }
                else {
                    mDisplayWidth = height - PADDING_SIZE;
                }
            }
        }
        else {
            // In landscape, the collage edge is bounded by the screen height less the action bar
            // and padding.
            mDisplayWidth = mDisplayMetrics.heightPixels - actionBarHeight - PADDING_SIZE;
        }
        ((Button) findViewById(R.id.ratioButton)).setSelected(true);
        ((Button) findViewById(R.id.square_ratio_button)).setSelected(true);

        ((Button) findViewById(R.id.ratioButton)).setOnClickListener(this);
        ((Button) findViewById(R.id.templateButton)).setOnClickListener(this);
        ((Button) findViewById(R.id.backgroundButton)).setOnClickListener(this);
        ((Button) findViewById(R.id.cornerButton)).setOnClickListener(this);
        mButtonLayout = (LinearLayout) findViewById(R.id.button_layout);
        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scrollview);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mRatioLayout = (LinearLayout) findViewById(R.id.ratio_layout);
        mCornerLayout = (RelativeLayout) findViewById(R.id.seekBar_layout);

        // Only the seek bar for the current orientation is looked up, so every later use of either
        // bar branches on orientation in the same way.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCornerSeekBar = (SeekBar) findViewById(R.id.seekBar);
            mCornerSeekBar.setOnSeekBarChangeListener(this);
        }
        else {
            mCornerVerticalSeekBar = (VerticalSeekBar) findViewById(R.id.verticalSeekBar);
            mCornerVerticalSeekBar.setOnSeekBarChangeListener(this);
        }
        mBlockContainer = (FrameLayout) findViewById(R.id.frame_layout_container);
        mImageBackgroundLayout = (FrameLayout) findViewById(R.id.block_container_outside);
        mBackgroundLayout = (LinearLayout) findViewById(R.id.block_container_outside_layout);

        ((Button) findViewById(R.id.wide_ratio_button)).setOnClickListener(this);
        ((Button) findViewById(R.id.tall_ratio_button)).setOnClickListener(this);
        ((Button) findViewById(R.id.square_ratio_button)).setOnClickListener(this);

        mRatioLayout.setVisibility(View.VISIBLE);

        // The colour strip's item count comes from the colour table, not from a resource array.
        mTotalColorCount = mColorArray.length;
    }

    /**
     * Saves the selections and writes each photo's current pan and zoom into mMatrix, five floats
     * per photo. If a view cannot report them (for instance, mImageView not built yet), that photo
     * gets the defaults 1, 0, 0, 1, 1.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(RATIO_TYPE_KEY, mRatioType);
        outState.putInt(CURRENT_TEMPLATEID_KEY, mCurrentTemplateId);
        outState.putInt(CURRENT_COLORID_KEY, getCurrentColorId());
        outState.putInt(CURRENT_CORNER_KEY, mCornerProgress);
        // The indicator visibilities record which panel was open, so onCreate can reopen it.
        outState.putInt(RATIO_VISIBLE_KEY,
                findViewById(R.id.indicate_ratio).getVisibility());
        outState.putInt(TEMPLATE_VISIBLE_KEY,
                findViewById(R.id.indicate_template).getVisibility());
        outState.putInt(BACKGROUND_VISIBLE_KEY,
                findViewById(R.id.indicate_background).getVisibility());
        outState.putInt(CORNER_VISIBLE_KEY,
                findViewById(R.id.indicate_corner).getVisibility());
        outState.putInt(TAPIMAGEID_KEY, mTapImageId);
        outState.putLongArray(RETURNID_KEY, mReturnIds);
        for (int i = 0; i < mReturnIds.length; i++) {
            try {
                mMatrix[i * 5 + 0] = mImageView[i].getMatrixValue()[0];
                mMatrix[i * 5 + 1] = mImageView[i].getMatrixValue()[1];
                mMatrix[i * 5 + 2] = mImageView[i].getMatrixValue()[2];
                mMatrix[i * 5 + 3] = mImageView[i].getScaleValue();
                mMatrix[i * 5 + 4] = mImageView[i].getSaveScaleValue();
            } catch (Exception e) {
                mMatrix[i * 5 + 0] = 1;
                mMatrix[i * 5 + 1] = 0;
                mMatrix[i * 5 + 2] = 0;
                mMatrix[i * 5 + 3] = 1;
                mMatrix[i * 5 + 4] = 1;
            }

        }
        outState.putFloatArray(MATRIX_KEY, mMatrix);
    }

    /**
     * In touch mode 2, the back key only returns to mode 0. Otherwise, if nothing has been saved
     * or shared yet, a dialog offers to save before leaving. Both answers end by calling the
     * superclass, and a failed save leaves without a message.
     */
    @Override
    public void onBackPressed() {
        if (getCurrentTouchMode() == 2) {
            setCurrentTouchMode(0);
        }
        else {
            if (isSharedOrSaved == false) {
            new AlertDialog.Builder(this).setTitle(R.string.save)
                    .setMessage(R.string.save_collage_dialog_context)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // kk is the 1 to 24 hour field, so each file name is "Collage"
                            // followed by 14 digits.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddkkmmss");
                            String now = formatter.format(new Date());
                            String savePath =
                                    Environment.getExternalStorageDirectory() + ROOT_DIR
                                            + COLLAGE_DIR;
                            String savedPath =
                                    saveToLocal(mImageBackgroundLayout, "Collage" + now, savePath);
                            if (savedPath == null) {
                                CollageActivity.super.onBackPressed();
                                return;
                            }
                            // The scan registers the new JPEG with the media store; its result is
                            // only logged here.
                            MediaScannerConnection.scanFile(CollageActivity.this,
                                    new String[] {savedPath}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            Log.i("ExternalStorage", "Scanned " + path + ":");
                                            Log.i("ExternalStorage", "-> uri=" + uri);
                                        }
                                    });
                            Toast.makeText(CollageActivity.this,
                                    getString(R.string.saved_to_collage), Toast.LENGTH_SHORT).show();
                            CollageActivity.super.onBackPressed();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        // Declining marks the collage as handled before the activity leaves.
                        public void onClick(DialogInterface dialog, int which) {
                            isSharedOrSaved = true;
                            CollageActivity.super.onBackPressed();
                        }
                    }).show();
            }
            else {
                super.onBackPressed();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mImageView = null;
        mReturnIds = null;
        sCurrentSelectId = 0;
        sCurrentSelectColorId = 0;
        if (mSetupViewsTask != null) {
            mSetupViewsTask.cancel(true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(mShareHistory.isShareHistoryEmpty()){
            mMenu.findItem(R.id.action_share_record).setVisible(false);
        }else{
            mMenu.findItem(R.id.action_share_record).setVisible(true);
            MenuItem mShareHistoryItem = mMenu.findItem(R.id.action_share_record);
            if(mShareHistory.isToAsusFacebook()){
                mShareHistoryItem.setIcon(EPhotoUtils.bitmap_resize(R.mipmap.ic_launcher_ephoto));
            }else{
                PackageManager packageManager = getPackageManager();
                MenuExecutor.setMimeType(mShareHistory.getMimeType());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND).setType(mShareHistory.getMimeType());
                List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
                for(ResolveInfo info:infos){
                    if(info.activityInfo.packageName.equalsIgnoreCase(mShareHistory.getPackageName())
                            && info.activityInfo.name.equalsIgnoreCase(mShareHistory.getName())){
                        mShareHistoryItem.setIcon(EPhotoUtils.bitmap_resize(info.loadIcon(packageManager)));
                    }
                }
            }
        }    
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.asus_collage_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int action = item.getItemId();
        if (action >= 0 && action < mNumberOfShareItems) {
            boolean isToAsusFacebook = false;
            if(item.getTitle().toString().equalsIgnoreCase(
                    getResources().getString(R.string.facebook_for_gallery)))
                isToAsusFacebook = true;
            updateShareURI2( action, isToAsusFacebook);
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                CollageActivity.this.onBackPressed();
                break;
            case R.id.share:
                // Each time the share item opens, the submenu is rebuilt from the current
                // ACTION_SEND resolvers. The in-app target is appended unless CloudUtils.isCNSku
                // or isCTA is true, the list is sorted with EPhotoUtils, and items are numbered by
                // position.
                SubMenu mShareMenu = item.getSubMenu();
                mShareMenu.clear();
                ArrayList<String> mItemList = new ArrayList<String>();
                mItemList = initializeMenuItems(item);
                mItemListIcon = getItemListIcon();

                    mNumberOfShareItems = 0;

                    ArrayList<String> infoNameList = getInfoNameList();
                    ArrayList<String> packageNameList = getInfoPackageNameList();
                    
                    if(!CloudUtils.isCNSku()&&!CloudUtils.isCTA()) {
                        mItemList.add(getResources().getString(R.string.facebook_for_gallery));
                        mItemListIcon.add(getResources().getDrawable(R.mipmap.ic_launcher_ephoto));
                        infoNameList.add("com.teltario.gallerynet.cloud.facebook.FacebookForAsusStudio");
                        packageNameList.add("com.teltario.gallerynet");
                    }

                    // Item ids become positions in the sorted lists, and the icons are taken from
                    // the matching sorted icon list.
                    mItemList = EPhotoUtils.getSortedShareItemList(
                            mItemList, mItemListIcon, infoNameList, packageNameList);
                    mItemListIcon = EPhotoUtils.getSortedShareItemListIcon();

                    for (String mitem : mItemList) {
                        mShareMenu.add(0, mNumberOfShareItems, 0, mitem).setIcon(
                                mItemListIcon.get(mNumberOfShareItems));
                        mNumberOfShareItems++;
                    }
                return false;
            case R.id.action_share_record:
                // For a record share, the in-app target is recognised by the remembered package
                // name instead of a title.
                boolean isToAsusFacebook = false;
                if(mShareHistory != null){
                    if(mShareHistory.getPackageName().equalsIgnoreCase("com.teltario.gallerynet"))
                    isToAsusFacebook = true;
                }
                updateShareURI2(SHARE_RECORD, isToAsusFacebook);
                return true;
            // Uses the same capture as the save dialog, but the activity stays open; on failure
            // nothing is shown.
            case R.id.save_to_local:{
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddkkmmss");
                String now = formatter.format(new java.util.Date());
                String savePath = Environment.getExternalStorageDirectory() + ROOT_DIR + COLLAGE_DIR;
                String savedPath = saveToLocal(mImageBackgroundLayout, "Collage" + now, savePath);
                if (savedPath == null) {
                    break;
                }
                MediaScannerConnection.scanFile(this, new String[] {savedPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                Toast.makeText(this, getString(R.string.saved_to_collage), Toast.LENGTH_SHORT).show();
            }
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Static accessors for the share lists that initializeMenuItems fills.
     */
    public static ArrayList<Drawable> getItemListIcon() {
        return mItemListIcon;
    }

    public static ArrayList<String> getInfoNameList() {
        return mInfoName;
    }

    public static ArrayList<String> getInfoPackageNameList() {
        return mInfoPackageName;
    }
    
    /**
     * Captures the collage to ROOT_DIR/share under the current millisecond count, then waits for
     * the media scan so it can share the scanned content Uri. The intent is explicit: either the
     * remembered component (SHARE_RECORD) or the one at itemId in the static lists, and that
     * choice is written back to the share history. The in-app target uses its own custom action
     * instead of ACTION_SEND.
     */
    private void updateShareURI2(final int itemId , final boolean isToAsusFacebook) {
        String savePath = Environment.getExternalStorageDirectory() + ROOT_DIR
                + "/share";
        String savedPath = saveToLocal(mImageBackgroundLayout,
                String.valueOf(System.currentTimeMillis()), savePath);
        if (savedPath == null) {
            return;
        }

        MediaScannerConnection.scanFile(this, new String[] { savedPath }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                        Intent intent = new Intent();
                        if(isToAsusFacebook){
                            intent.setAction("facebookforasusstudio.share.single");
                        }else{
                            intent.setAction(Intent.ACTION_SEND);
                        }
                        mShareHistory.setMimeType("image/*");
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        if(itemId == SHARE_RECORD){
                            String record_packageName = mShareHistory.getPackageName();
                            String record_name = mShareHistory.getName();
                            ComponentName component = new ComponentName(record_packageName, record_name);
                            intent.setComponent(component);
                            mShareHistory.setShareHistory(record_packageName,record_name,isToAsusFacebook);
                        }else{
                            ComponentName component = new ComponentName(mInfoPackageName.get(itemId),
                                    mInfoName.get(itemId));
                            intent.setComponent(component);
                            mShareHistory.setShareHistory(
                                    mInfoPackageName.get(itemId),mInfoName.get(itemId),isToAsusFacebook);
                            // The scan callback is not assumed to run on the UI thread, so the
                            // menu refresh that updates the record icon is posted there.
                            CollageActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CollageActivity.this.invalidateOptionsMenu();
                                }
                            });
                        }
                        startActivity(intent);
                    }
                });
    }

    public ArrayList<String> initializeMenuItems(MenuItem mShareMenu) {
        mItemListIcon.clear();
        mInfoName.clear();
        mInfoPackageName.clear();

        String mimeType = "image/*";

        mMimeType = mimeType;
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> infos = packageManager.queryIntentActivities(
                new Intent(Intent.ACTION_SEND).setType(mimeType), 0);
        Drawable icon;
        String label;
        ArrayList<String> mItemList = new ArrayList<String>();
        for (ResolveInfo info : infos) {
            icon = info.loadIcon(packageManager);
            label = info.loadLabel(packageManager).toString();
            mItemList.add(label);
            mItemListIcon.add(icon);
            mInfoName.add(info.activityInfo.name);
            mInfoPackageName.add(info.activityInfo.packageName);
        }

        return mItemList;
    }

    /**
     * Renders beCapturedView through its drawing cache and writes it as a quality-100 JPEG at
     * savePath/fileName.jpg, creating the folder first. The collage is flagged as saved before
     * anything is written, and the cache is turned off on both exit paths so the next capture
     * redraws.
     */
    public String saveToLocal(View beCapturedView, String fileName, String savePath) {
        isSharedOrSaved = true;
        File rootFile = new File(savePath);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        beCapturedView.setDrawingCacheEnabled(true);
        Bitmap bitmap = beCapturedView.getDrawingCache();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(rootFile + "/" + fileName + ".jpg");
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            beCapturedView.setDrawingCacheEnabled(false);
            return null;
        } finally {
            // The stream is closed in finally, whether or not compression ran.
            Utils.closeSilently(fos);
        }
        beCapturedView.setDrawingCacheEnabled(false);
        // The path is returned only when the file could be written; otherwise null is returned.
        return rootFile + "/" + fileName + ".jpg";
    }

    /**
     * Hides all four panel indicators first, then shows only the one belonging to the pressed
     * button, so one indicator stays visible after each handled click.
     */
    @Override
    public void onClick(View v) {
        findViewById(R.id.indicate_ratio).setVisibility(View.GONE);
        findViewById(R.id.indicate_template).setVisibility(View.GONE);
        findViewById(R.id.indicate_background).setVisibility(View.GONE);
        findViewById(R.id.indicate_corner).setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.ratioButton:
                setSelectButton(true, false, false, false);
                setLayoutState(View.VISIBLE, View.GONE, View.GONE);
                findViewById(R.id.indicate_ratio).setVisibility(View.VISIBLE);
                break;
            case R.id.templateButton:
                if (mReturnIds != null) {
                    mCurrentPagerState = 1;
                    setSelectButton(false, true, false, false);
                    setLayoutState(View.GONE, View.VISIBLE, View.GONE);
                    // The template strip opens at the category's base id (for example, 301 for 3
                    // photos); setCurrentScrollPosition then scrolls it.
                    int templateId = (INITIAL_ID) + (100 * (mReturnIds.length)) + 0;
                    CollageTemplateLayout container =
                            new CollageTemplateLayout(this, getResources(), templateId);
                    container.setTotalSize(mTotalTemplateCount);
                    container.setCurrentTemplateCategory(mReturnIds.length - 1);
                    container.setCurrentState(mCurrentPagerState);
                    container.setOnClickTemplateListener(this);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        mHorizontalScrollView.removeAllViews();
                        mHorizontalScrollView.addView(container.getView());
                    }
                    else {
                        mScrollView.removeAllViews();
                        mScrollView.addView(container.getView());
                    }
                    setCurrentScrollPosition(container);
                    findViewById(R.id.indicate_template).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.backgroundButton:
                mCurrentPagerState = 2;
                setSelectButton(false, false, true, false);
                setLayoutState(View.GONE, View.VISIBLE, View.GONE);
                CollageTemplateLayout container =
                        new CollageTemplateLayout(this, getResources(), 0);
                container.setTotalSize(mTotalColorCount);
                container.setCurrentTemplateCategory(6);
                container.setCurrentState(mCurrentPagerState);
                container.setOnClickTemplateListener(this);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mHorizontalScrollView.removeAllViews();
                    mHorizontalScrollView.addView(container.getView());
                }
                else {
                    mScrollView.removeAllViews();
                    mScrollView.addView(container.getView());
                }
                setCurrentScrollPosition(container);
                findViewById(R.id.indicate_background).setVisibility(View.VISIBLE);
                break;
            case R.id.cornerButton:
                setLayoutState(View.GONE, View.GONE, View.VISIBLE);
                setSelectButton(false, false, false, true);
                findViewById(R.id.indicate_corner).setVisibility(View.VISIBLE);
                break;
            case R.id.square_ratio_button:
                // The collage is rebuilt only when the ratio actually changes; the current
                // template id and corner radius carry over.
                if (!SQUARE_RATIO_TYPE.equals(mRatioType)) {
                    mRatioType = SQUARE_RATIO_TYPE;
                    setButtonState(true, false, false);
                    setViews(mReturnIds, mCurrentTemplateId, mCornerRadius, false);
                }
                findViewById(R.id.indicate_ratio).setVisibility(View.VISIBLE);
                break;
            case R.id.wide_ratio_button:
                if (!WIDE_RATIO_TYPE.equals(mRatioType)) {
                    mRatioType = WIDE_RATIO_TYPE;
                    setButtonState(false, true, false);
                    setViews(mReturnIds, mCurrentTemplateId, mCornerRadius, false);
                }
                findViewById(R.id.indicate_ratio).setVisibility(View.VISIBLE);
                break;
            case R.id.tall_ratio_button:
                if (!TALL_RATIO_TYPE.equals(mRatioType)) {
                    mRatioType = TALL_RATIO_TYPE;
                    setButtonState(false, false, true);
                    setViews(mReturnIds, mCurrentTemplateId, mCornerRadius, false);
                }
                findViewById(R.id.indicate_ratio).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls do not reach setIndicator through here; onPostExecute
        // calls setIndicator directly after setting the progress.
        if (fromUser == true) {
            setIndicator(seekBar, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Stores the progress and applies radius = progress * 0.75 to every photo view; for example,
     * progress 40 gives 30. It needs mImageView to be built for every id.
     */
    private void setIndicator(SeekBar seekBar, int progress) {
        int radius = (int) (progress * 0.75);
        mCornerProgress = progress;
        mCornerRadius = radius;
        for (int i = 0; i < mReturnIds.length; i++) {
            mImageView[i].setCornerRadius(radius);
        }
    }

    private void setSelectButton(boolean ratioState, boolean templateState,
            boolean backgroundState, boolean cornerState) {
        ((Button) findViewById(R.id.ratioButton)).setSelected(ratioState);
        ((Button) findViewById(R.id.templateButton)).setSelected(templateState);
        ((Button) findViewById(R.id.backgroundButton)).setSelected(backgroundState);
        ((Button) findViewById(R.id.cornerButton)).setSelected(cornerState);
    }

    /**
     * Only the scroll strip for the current orientation is toggled, matching where the template
     * and colour containers are added.
     */
    private void setLayoutState(int ratioVisibility, int viewPagerVisibility, int cornerVisibility) {
        mRatioLayout.setVisibility(ratioVisibility);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mHorizontalScrollView.setVisibility(viewPagerVisibility);
        }
        else {
            mScrollView.setVisibility(viewPagerVisibility);
        }

        mCornerLayout.setVisibility(cornerVisibility);
    }

    /**
     * The main ratio button's background follows the first true flag, so callers pass exactly one
     * true flag.
     */
    private void setButtonState(boolean isSquare, boolean isWide, boolean isTall) {
        ((Button) findViewById(R.id.square_ratio_button)).setSelected(isSquare);
        ((Button) findViewById(R.id.wide_ratio_button)).setSelected(isWide);
        ((Button) findViewById(R.id.tall_ratio_button)).setSelected(isTall);
        if (isSquare) {
            ((Button) findViewById(R.id.ratioButton))
                    .setBackgroundResource(R.drawable.asus_collage_ratio_button_1_1);
        }
        else if (isWide) {
            ((Button) findViewById(R.id.ratioButton))
                    .setBackgroundResource(R.drawable.asus_collage_ratio_button_4_3);
        }
        else if (isTall) {
            ((Button) findViewById(R.id.ratioButton))
                    .setBackgroundResource(R.drawable.asus_collage_ratio_button_3_4);
        }
    }

    /**
     * After 50 ms, scrolls the strip so the item reported by the layout is centred on the collage
     * width: offset = item position - mDisplayWidth / 2 + half the item size. For example, x 900,
     * width 1080 and half icon 60 give 420. When the strip already sits at that offset, the check
     * is posted again after another 50 ms.
     */
    private void setCurrentScrollPosition(final CollageTemplateLayout layout) {
        final int halfTemplateWidth =
                getResources().getDimensionPixelSize(R.dimen.collage_photo_selected_item_icon_width) / 2;
        final int halfTemplateHeight =
                getResources().getDimensionPixelSize(R.dimen.collage_photo_selected_item_icon_height) / 2;
        int timeDelay = 50;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                int scrollX;
                int scrollY;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int x = layout.getChildPositionX(mCurrentPagerState);
                    scrollX = x - mDisplayWidth / 2 + halfTemplateWidth;
                    if (mHorizontalScrollView.getScrollX() != scrollX) {
                        mHorizontalScrollView.scrollTo(scrollX, 0);
                    }
                    else {
                        new Handler().postDelayed(this, 50);
                    }
                }
                else {
                    int y = layout.getChildPositionY(mCurrentPagerState);
                    scrollY = y - mDisplayWidth / 2 + halfTemplateHeight;
                    if (mScrollView.getScrollY() != scrollY) {
                        mScrollView.scrollTo(0, scrollY);
                    }
                    else {

                        new Handler().postDelayed(this, 50);
                    }
                }
            }
        }, timeDelay);
    }

    /**
     * For a replacement pick, the last path segment of the returned Uri is taken as the media id,
     * so ".../57" gives 57. While a setup task is running, the segments are parked in mList and
     * applied by onPostExecute, because mImageView and the block sizes are being rebuilt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PHOTO_PICKER:
                break;
            case REQUEST_REPLACE_PHOTO:
                if (resultCode == RESULT_OK) {
                    List<String> list = data.getData().getPathSegments();
                    if(list == null || list.isEmpty()) {
                        return;
                    }
                    if(mSetupViewsTask.getStatus() != AsyncTask.Status.RUNNING) {
                        int size = list.size();
                        mReturnIds[mTapImageId] = Long.parseLong(list.get(size - 1));
                        updatePhotoView(false, mTapImageId, 0, mReturnIds[mTapImageId], 0);
                    }else {
                        if(list != null && !list.isEmpty()){
                            mList = data.getData().getPathSegments();
                            mUpdatePhoto = true;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Looks up the image's file path and orientation column in MediaStore by _id, reads only the
     * bounds first, and picks a sample size for the block. It then decodes and rotates by the
     * stored orientation. Returns null when the query does not match exactly one row or decoding
     * fails.
     */
    private static Bitmap decodeSampledBitmapFromResource(Context context, long imageId,
            int reqWidth, int reqHeight) {
        Cursor c;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                "_id = ?", new String[] {String.valueOf(imageId)}, null);
        if (c.getCount() != 1) {
            Log.e(TAG, "Can not query image path for image id = " + imageId);
            c.close();
            return null;
        }
        c.moveToFirst();
        String path = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        int orientation = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
        c.close();
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        if (bmp != null && orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }
        return bmp;
    }

    /**
     * Divides the shorter image side by the matching requested side and rounds. For example, a
     * 4000x3000 image for an 800x600 block gives round(3000/600) = 5. An image within both limits
     * keeps 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            }
            else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * The category indexes the table: photo count minus one picks a template array, and 6 picks
     * the colour array. The result is the number of entries in that resource array.
     */
    public int getCurrentTemplateCount(int category) {
        TypedArray templateArray;
        int[] templateType =
                {R.array.ic_template_drawable_100, R.array.ic_template_drawable_200,
                        R.array.ic_template_drawable_300, R.array.ic_template_drawable_400,
                        R.array.ic_template_drawable_500, R.array.ic_template_drawable_600,
                        R.array.ic_color_drawable};
        templateArray = getResources().obtainTypedArray(templateType[category]);
        return templateArray.length();
    }

    public int getCurrentTemplateId() {
        return mCurrentTemplateId;
    }

    /**
     * Parses a whitespace-separated template asset into CollageBlockInfo entries and scales the
     * square layout to the requested ratio. A loader keeps adding to one list, so each layout uses
     * a new loader.
     */
    private static class TemplateLoader {
        private static final String TAG = "TemplateLoader";
        private InputStream inputStream = null;
        private String mRatioType;
        private ArrayList<CollageBlockInfo> mList = new ArrayList<CollageBlockInfo>();

        public TemplateLoader(String ratioType) {
            mRatioType = ratioType;
        }

        /**
         * Throws instead of returning null when the asset cannot be opened. The stream is kept in
         * a field so that parseTemplateFile can close it.
         */
        private Scanner createTemplateScanner(int templateId, Context context) {
            AssetManager assetManager = context.getAssets();
            inputStream = null;
            try {
                inputStream = assetManager.open(getTemplateFileName(templateId));
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (inputStream == null) {
                throw new RuntimeException("Can't open template id: " + templateId);
            }

            return new Scanner(inputStream);
        }

        static Pattern getIntegerPattern() {
            return Pattern.compile("^\\d+$");
        }

        /**
         * Token order: version, id, type, block count, total X, total Y, layout width and height.
         * Then each block has an index, X and Y position, X and Y size, left, top, right and
         * bottom padding factors, and a shape token ("none" for a plain rectangle). Reading stops
         * early when tokens run out, so the list can hold fewer entries than the count. A
         * malformed number throws NumberFormatException.
         */
        private ArrayList<CollageBlockInfo> parseTemplateFile(int templateId, Context context) {
            Scanner scanner = createTemplateScanner(templateId, context);
            if (scanner != null) {
                Pattern intPattern = getIntegerPattern();
                @SuppressWarnings("unused")
                int collage_version = getNextInt(scanner, intPattern);
                @SuppressWarnings("unused")
                int template_id = getNextInt(scanner, intPattern);
                @SuppressWarnings("unused")
                String template_type = scanner.next();
                // layout info
                int block_counts = getNextInt(scanner, intPattern);
                float all_sizeX = getNextFloat(scanner, intPattern);
                float all_sizeY = getNextFloat(scanner, intPattern);
                @SuppressWarnings("unused")
                float layout_width = getNextFloat(scanner, intPattern);
                @SuppressWarnings("unused")
                float layout_height = getNextFloat(scanner, intPattern);
                // For tall, the total width is narrowed once before the loop, and each block's X
                // position and width get the same 0.75 below, so a square layout becomes 3 wide by
                // 4 tall.
                if (mRatioType.matches(TALL_RATIO_TYPE)) {
                    all_sizeX = (float) (all_sizeX * 0.75);
                }
                for (int i = 0; i < block_counts; i++) {
                    if (!scanner.hasNext()) {
                        break;
                    }
                    @SuppressWarnings("unused")
                    float block_index = getNextFloat(scanner, intPattern);
                    float posX = getNextFloat(scanner, intPattern);
                    float posY = getNextFloat(scanner, intPattern);
                    float sizeX = getNextFloat(scanner, intPattern);
                    float sizeY = getNextFloat(scanner, intPattern);
                    float left = getNextFloat(scanner, intPattern);
                    float top = getNextFloat(scanner, intPattern);
                    float right = getNextFloat(scanner, intPattern);
                    float bottom = getNextFloat(scanner, intPattern);
                    String irregularPath = scanner.next();
                    // For wide, Y positions and heights shrink to 0.75, turning a square block
                    // layout into a 4 by 3 one.
                    if (mRatioType.matches(WIDE_RATIO_TYPE)) {
                        posY = (float) (posY * 0.75);
                        sizeY = (float) (sizeY * 0.75);
                        all_sizeY = (float) (all_sizeY * 0.75);
                    }
                    else if (mRatioType.matches(TALL_RATIO_TYPE)) {
                        posX = (float) (posX * 0.75);
                        sizeX = (float) (sizeX * 0.75);
                    }
                    // Layout of the position array read by SetupViewsTask: indexes 0 and 1 hold
                    // the totals, 2 to 5 the padding factors, 6 and 7 the position, and 8 and 9
                    // the size. All values are still in template units.
                    float[] info = new float[] {all_sizeX, all_sizeY, left, top, right, bottom,
                            posX, posY, sizeX, sizeY};
                    CollageBlockInfo blockInfo = new CollageBlockInfo();
                    blockInfo.setBlockPosition(info);
                    // Any shape token other than "none" is handed to the block together with the
                    // ratio type.
                    if (!irregularPath.matches("none")) {
                        blockInfo.setBlockShape(irregularPath, mRatioType);
                    }
                    mList.add(blockInfo);
                }

                scanner.close();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return mList;
        }

        // All ratios share the square template files; other ratios are scaled while parsing.
        private String getTemplateFileName(int templateId) {
            return SQUARE_RATIO_TYPE + "/" + "template_" + templateId + ".txt";
        }

        static int getNextInt(Scanner scanner, Pattern intPattern) {
            return Integer.valueOf(scanner.next());
        }

        static float getNextFloat(Scanner scanner, Pattern intPattern) {
            return Float.valueOf(scanner.next());
        }
    }

    /**
     * Rebuilds the whole collage for one template. onPreExecute runs on the UI thread inside
     * execute; it parses the template and inflates one layout per photo. doInBackground sizes,
     * clips and fills each block and decodes its bitmap. onPostExecute swaps the finished frames
     * into the containers and reapplies the corner radius.
     */
    private class SetupViewsTask extends AsyncTask<Void, Void, FrameLayout[]> {
        private long[] mIds;
        private int mId = 0;
        private int mRadius = 0;
        private int mLength = 0;
        private View[] mInBlockLayout = null;
        private FrameLayout[] mFrameArray = null;
        private ProgressDialog mProgressDialog;
        private boolean mFirstTime;

        /**
         * Takes the photo ids, the template id (0 means the category default), the corner radius,
         * and whether to start from the initial fit instead of mMatrix.
         */
        public SetupViewsTask(long[] ids, int id, int radius, boolean firstTime) {
            mFirstTime = firstTime;
            mIds = ids;
            mId = id;
            mRadius = radius;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog =
                    ProgressDialog.show(CollageActivity.this, "",
                            getString(R.string.loading), true);
            mLength = mIds.length;
            int category = mLength - 1;
            // Template id 0 means the default for this photo count (for example, 4 photos give
            // 401); the result is published to mCurrentTemplateId for the rest of the activity.
            if (mId == 0) {
                mId = (INITIAL_ID) + (100 * (category + 1)) + 0;
            }
            mWidthList = new int[mIds.length];
            mHeightList = new int[mIds.length];
            mCurrentTemplateId = mId;
            TemplateLoader loader = new TemplateLoader(mRatioType);
            mBlockList = loader.parseTemplateFile(mId, CollageActivity.this);
            mImageView = new CollageImageView[mLength];
            mInBlockLayout = new View[mLength];
            // Each layout is inflated with a null parent because its root is attached later, to
            // its CollageImageLayout in doInBackground.
            for (int i = 0; i < mLength; i++) {
                mInBlockLayout[i] =
                        mInflater
                                .inflate(R.layout.asus_collage_image_layout, null);
            }
            mFrameArray = new FrameLayout[mLength];
        }

        @Override
        protected FrameLayout[] doInBackground(Void... params) {
            // The template's padding factors are multiples of this density-scaled unit: with
            // density 2 the unit is 12 px, so a factor of 0.5 gives 6 px.
            int padding = (int) (PADDING_SIZE * mDisplayMetrics.density);
            for (int i = 0; i < mLength; i++) {
                RelativeLayout imageLayout =
                        (RelativeLayout) (mInBlockLayout[i]
                                .findViewById(R.id.imageview_container));
                long imageId = mIds[i];
                CollageBlockInfo blockInfo = mBlockList.get(i);

                float totalX = blockInfo.getBlockPosition()[0];
                float totalY = blockInfo.getBlockPosition()[1];

                float left = blockInfo.getBlockPosition()[2];
                float top = blockInfo.getBlockPosition()[3];
                float right = blockInfo.getBlockPosition()[4];
                float bottom = blockInfo.getBlockPosition()[5];

                // Converts template units to pixels. Square and wide fit the width to
                // mDisplayWidth; tall fits the height to mSquareHeight, so its narrowed width ends
                // up 0.75 of the square's. For example, totalY 100 and mSquareHeight 1000 give 10
                // px per unit, so a block at posX 37.5 lands at 375 px.
                float unit;
                if (!TALL_RATIO_TYPE.equals(mRatioType)) {
                    unit = (float) mDisplayWidth / totalX;
                }
                else {
                    unit = (float) mSquareHeight / totalY;
                }

                int startX = (int) (blockInfo.getBlockPosition()[6] * unit);
                int startY = (int) (blockInfo.getBlockPosition()[7] * unit);
                int width = (int) (blockInfo.getBlockPosition()[8] * unit);
                int height = (int) (blockInfo.getBlockPosition()[9] * unit);

                mWidthList[i] = width;
                mHeightList[i] = height;

                Path path = blockInfo.getBlockShape();
                if (path != null) {
                    imageLayout.setPadding(0, 0, 0, 0);
                    // This method runs off the UI thread, so clearing the outer background padding
                    // for shaped blocks is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mImageBackgroundLayout.setPadding(0, 0, 0, 0);
                        }
                    });

                    // The path is scaled into pixels, then shrunk about the block centre so a
                    // collage_border_gap band is left on each side. For example, width 300 and gap
                    // 6 give ratioX 1 - 12/300 = 0.96. Template 410 uses a fixed 0.95 instead.
                    Matrix matrix = new Matrix();
                    matrix.setScale(unit, unit);
                    if (getCurrentTemplateId() != 410) {
                        float gap =
                                (float) getResources()
                                        .getDimensionPixelSize(R.dimen.collage_border_gap);
                        float ratioX = 1 - (2 * gap) / width;
                        float ratioY = 1 - (2 * gap) / height;
                        matrix.postScale(ratioX, ratioY, width / 2, height / 2);
                    }
                    else {
                        matrix.postScale(0.95f, 0.95f, width / 2, height / 2);
                    }
                    path.transform(matrix);
                }

                CollageImageLayout blkLayout =
                        new CollageImageLayout(CollageActivity.this, null, i);
                FrameLayout.LayoutParams paramsIn =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                blkLayout.setLayoutParams(paramsIn);

                imageLayout.setPadding((int) (padding * left), (int) (padding * top),
                        (int) (padding * right), (int) (padding * bottom));

                CollageImageView img = (CollageImageView) mInBlockLayout[i].findViewById(R.id.img);
                img.setVisibility(View.VISIBLE);
                img.setTag(Integer.valueOf(1));
                if (path != null) {
                    img.setPath(path);
                }

                img.setMaxZoom(3.f);
                if (mFirstTime) {
                    img.setInitial(true);
                }
                else {
                    img.setInitial(false);
                }
                img.setCornerRadius(mRadius);

                // Bitmaps are decoded at the block's pixel size; an id of 0 shows the default
                // placeholder.
                if (imageId != 0) {
                    Bitmap bm =
                            decodeSampledBitmapFromResource(CollageActivity.this, imageId, width, height);
                    img.setImageBitmap(bm);
                }
                else {
                    img.setImageResource(R.drawable.photo_default);
                }
                mImageView[i] = img;

                blkLayout.addView(mInBlockLayout[i]);
                // A first build lets the layout compute its initial fit. A rebuild restores the
                // saved zoom, the saved offset divided by the scale value, and the saved scale,
                // all from the photo's five floats in mMatrix.
                if (mFirstTime) {
                    blkLayout.initLayout();
                }
                else {
                    blkLayout.setLayout(mMatrix[i * 5 + 0], new PointF(mMatrix[i * 5 + 1]
                            / mMatrix[i * 5 + 3], mMatrix[i * 5 + 2] / mMatrix[i * 5 + 3]),
                            mMatrix[i * 5 + 4]);
                }
                // Each block sits in its own frame, sized to the block and placed by margins
                // inside the shared FrameLayout container.
                FrameLayout.LayoutParams paramsBlkOut = new FrameLayout.LayoutParams(width, height);
                paramsBlkOut.leftMargin = startX;
                paramsBlkOut.topMargin = startY;
                FrameLayout blkLayoutOut = new FrameLayout(CollageActivity.this);
                blkLayoutOut.setLayoutParams(paramsBlkOut);
                blkLayoutOut.addView(blkLayout);
                mFrameArray[i] = blkLayoutOut;
            }
            return mFrameArray;
        }

        @Override
        protected void onPostExecute(FrameLayout[] result) {
            super.onPostExecute(result);

            mFrameArray = null;
            mInBlockLayout = null;
            mBlockContainer.removeAllViews();
            mImageBackgroundLayout.removeAllViews();
            mBackgroundLayout.removeAllViews();

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;

            for (int i = 0; i < result.length; i++) {
                mBlockContainer.addView(result[i]);
            }

            mImageBackgroundLayout.addView(mBlockContainer);

            mBackgroundLayout.setLayoutParams(params);
            mBackgroundLayout.addView(mImageBackgroundLayout);

            setCurrentTouchMode(0);

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // A first build starts the corners at progress 25 (radius 18); later builds reapply
            // mCornerProgress to the new views.
            if (mFirstTime) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mCornerSeekBar.setProgress(25);
                    setIndicator(mCornerSeekBar, 25);
                }
                else {
                    mCornerVerticalSeekBar.setProgress(25);
                    setIndicator(mCornerVerticalSeekBar, 25);
                }
            }
            else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mCornerSeekBar.setProgress(mCornerProgress);
                    setIndicator(mCornerSeekBar, mCornerProgress);
                }
                else {
                    mCornerVerticalSeekBar.setProgress(mCornerProgress);
                    setIndicator(mCornerVerticalSeekBar, mCornerProgress);
                }
            }
            if (mUpdatePhoto) {
                int size = mList.size();
                // Apply the photo picked while the views were being set up
                mReturnIds[mTapImageId] = Long.parseLong(mList.get(size - 1));
                updatePhotoView(false, mTapImageId, 0, mReturnIds[mTapImageId], 0);
                mUpdatePhoto = false;
            }
            // Asks the handler to invalidate the main layout once the new views are in place.
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onClickTemplate(int state, int templateId) {
        mCurrentPagerState = state;
        if (state != 2) {
            mCurrentTemplateId = templateId;
            setViews(mReturnIds, mCurrentTemplateId, mCornerRadius, false);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mCornerSeekBar.setProgress(mCornerProgress);
            }
            else {
                mCornerVerticalSeekBar.setProgress(mCornerProgress);
            }
        }
        else {
            mImageBackgroundLayout.setBackgroundColor(mColorArray[templateId]);
        }
    }

    /**
     * A new SetupViewsTask is made on every call, because an AsyncTask instance can run only once;
     * a finished earlier task is released first. The loading dialog opens at once, because execute
     * runs onPreExecute synchronously.
     */
    private void setViews(long[] ids, int id, int radius, boolean firstTime) {
        if (mSetupViewsTask != null && mSetupViewsTask.getStatus() == AsyncTask.Status.FINISHED) {
            mSetupViewsTask.cancel(true);
            mSetupViewsTask = null;
        }
        mSetupViewsTask = new SetupViewsTask(ids, id, radius, firstTime);
        mSetupViewsTask.execute();
    }

    /**
     * Swaps two blocks' media ids and reloads both views; callers pass block indexes, not media
     * ids.
     */
    public void swapPhotos(int beforeId, int afterId) {
        long beforeImageId = mReturnIds[beforeId];
        long afterImageId = mReturnIds[afterId];

        mReturnIds[beforeId] = afterImageId;
        mReturnIds[afterId] = beforeImageId;
        updatePhotoView(true, beforeId, afterId, afterImageId, beforeImageId);
    }

    /**
     * Reloads one block (bViewId gets aImageId) or, for a swap, two blocks with their new ids,
     * sampling at the sizes stored by the last layout. Each reloaded view resets its matrix, which
     * drops its pan and zoom, and the touch mode returns to 0.
     */
    public void updatePhotoView(boolean isSwap, int bViewId, int aViewId, long aImageId,
            long bImageId) {
        int[] viewId;
        long[] imageId;

        if (isSwap) {
            viewId = new int[2];
            imageId = new long[2];
            viewId[0] = bViewId;
            viewId[1] = aViewId;
            imageId[0] = aImageId;
            imageId[1] = bImageId;
        }
        else {
            viewId = new int[1];
            imageId = new long[1];
            viewId[0] = bViewId;
            imageId[0] = aImageId;
        }

        for (int i = 0; i < imageId.length; i++) {
            int vId = viewId[i];
            if (imageId[i] != 0) {
                Bitmap bm =
                        decodeSampledBitmapFromResource(this, imageId[i], mWidthList[vId], mHeightList[vId]);
                mImageView[vId].setImageBitmap(bm);
            }
            else {
                mImageView[vId].setImageResource(R.drawable.photo_default);
            }

            mImageView[vId].resetMatrix(true);
            mImageView[vId].setScaleType(ImageView.ScaleType.MATRIX);
            mImageView[vId].setVisibility(View.VISIBLE);
            mImageView[vId].setMaxZoom(3f);
            mImageView[vId].setMatrixValue(true, Float.MIN_NORMAL, new PointF(Float.MIN_NORMAL,
                    Float.MIN_NORMAL));

            setCurrentTouchMode(0);
        }
    }

    /**
     * Must be set before a REQUEST_REPLACE_PHOTO result arrives, because onActivityResult applies
     * the result to this index.
     */
    public void setTapImageId(int id) {
        mTapImageId = id;
    }

    /**
     * Any mode other than 2 restores the normal screen: the title, the hidden swap hint, the
     * visible button and bottom bars, the share and save items (and the record item only when a
     * history exists), and full opacity on every photo. Setting 2 only records the mode here.
     */
    public void setCurrentTouchMode(int mode) {
        mTouchMode = mode;
        if (mode != 2) {
            mActionBar.setTitle(R.string.collage_title_name);
            ((TextView) findViewById(R.id.swap_text)).setVisibility(View.GONE);
            mButtonLayout.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
            if (mMenu != null) {
                mMenu.findItem(R.id.share).setVisible(true);
                mMenu.findItem(R.id.save_to_local).setVisible(true);
                if(mShareHistory.isShareHistoryEmpty()){
                    mMenu.findItem(R.id.action_share_record).setVisible(false);
                }else{
                    mMenu.findItem(R.id.action_share_record).setVisible(true);
                }
            }
            if (mReturnIds != null && mImageView != null) {
                for (int i = 0; i < mReturnIds.length; i++) {
                    if (mImageView[i] != null) {
                        mImageView[i].setAlpha(1.0f);
                    }
                }
            }
        }
    }

    public int getCurrentTouchMode() {
        return mTouchMode;
    }

}
