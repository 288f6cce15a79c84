/*
 * Builds a photo collage from images passed in the starting intent, as media-store ids (Long) or
 * file paths and content URIs (String), and saves the result as a JPEG. onCreate reads the ids and
 * any saved state, then setViews starts a SetupViewsTask, which parses a template text file from
 * assets through TemplateLoader, decodes one scaled bitmap per block and places each in a sized,
 * offset frame. The ratio, template, background and corner buttons change shared fields
 * (mRatioType, mCurrentTemplateId, mCornerRadius) and rebuild or restyle the views. mReturnIds,
 * mImageView and the per-block size arrays are shared by the task, the swap and replace paths and
 * state saving, so they are only valid once a task has filled them. Saving writes the drawing
 * cache of the background layout, runs a media scan, then opens the completion screen and
 * finishes.
 */
package com.teltario.ephoto.collage.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.simplecollage.ui.CollageImageView;
import com.teltario.simplecollage.ui.VerticalSeekBar;
import com.teltario.ephoto.GoogleAnalytics.AsusTracker;
import com.teltario.ephoto.app.CompleteAndShareActivity;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.collage.CollageBlockInfo;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.util.EPhotoUtils;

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
 * Handles its own button clicks, both corner seek bars and the template/color strip callbacks, so
 * a single instance is registered as the listener for all of them.
 */
public class CollageActivity extends FragmentActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,
CollageTemplateLayout.OnClickTemplateListener{
	
	/**
	 * Zero-based position of the selected template inside the current photo-count category;
	 * onCreate derives it from the encoded template id and onDestroy resets it to 0.
	 */
	private int sCurrentSelectId = 0;
	/**
	 * Index into mColorArray of the background color; read back through getCurrentColorId when
	 * state is saved.
	 */
	private int sCurrentSelectColorId = 0;
	private FrameLayout mBlockContainer;
	private FrameLayout mImageBackgroundLayout;
	/**
	 * One image view per photo, in the same order as mReturnIds; each SetupViewsTask allocates a
	 * new array, so older references become stale.
	 */
	private CollageImageView [] mImageView = null;
	private LayoutInflater mInflater;
	/**
	 * Blocks of the last parsed template in file order; block i hosts photo i.
	 */
	private ArrayList<CollageBlockInfo> mBlockList = new ArrayList<CollageBlockInfo>();
	/**
	 * Pixel width a 1:1 collage is scaled to, set by init from the screen size and orientation.
	 */
	private int mDisplayWidth;
	/**
	 * Corner radius in pixels, always derived as progress * 0.75 from mCornerProgress.
	 */
	private int mCornerRadius = 0;
	private int mCornerProgress;
	private LinearLayout mBackgroundLayout;
	/**
	 * Encoded template id: photo count * 100 + template number, so 0 means "use the first
	 * template" and SetupViewsTask turns it into count*100+1.
	 */
	private int mCurrentTemplateId = 0;
	private int mCurrentColorId = 0;
	/**
	 * Which strip the scroll views show: 1 for layout templates, 2 for background colors.
	 */
	private int mCurrentPagerState;
	private DisplayMetrics mDisplayMetrics;
	private int mTotalTemplateCount;
	private int mTotalColorCount;
	/**
	 * 0 is the normal mode and 2 the swap mode; setCurrentTouchMode restores the normal screen for
	 * any value other than 2.
	 */
	private int mTouchMode = 0;
	/**
	 * Ratio key; matched against "collage_1_1", "collage_4_3" and "collage_3_4" and passed to
	 * TemplateLoader, which rescales the template for it.
	 */
	private String mRatioType = "collage_1_1";
	private HorizontalScrollView mHorizontalScrollView;
	private ScrollView mScrollView;
	public LinearLayout mRatioLayout;
	private RelativeLayout mCornerLayout;
	/**
	 * One entry per block, either a Long media id or a String path/URI; a null entry shows the
	 * add-photo placeholder instead of a bitmap.
	 */
	private Object [] mReturnIds = null;
	private static String SAVE_DIR_NAME = "Gallery/Collage";
	/**
	 * Output folder under external storage; saveToLocal creates it on first save.
	 */
	private static File SAVE_PATH = new File(Environment.getExternalStorageDirectory() + "/" + SAVE_DIR_NAME);
	/**
	 * Pixel size of each block from the last layout pass, reused as the decode target when a photo
	 * is swapped or replaced.
	 */
	private int [] mWidthList = null;
	private int [] mHeightList = null;
	/**
	 * Index of the block whose photo is replaced by the picker result in onActivityResult.
	 */
	private int mTapImageId;
	public ActionBar mActionBar;
	public Menu mMenu;
	private boolean isSaved = false;
	/**
	 * Height of the 1:1 layout in pixels, computed in onCreate; the 3:4 layout scales to it so its
	 * height matches the square one.
	 */
	private int mSquareHeight;
	/**
	 * Set when a picked photo arrives while a layout task runs; onPostExecute then applies mList
	 * and clears it.
	 */
	private boolean mUpdatePhoto = false;
	private List<String> mList;
	/**
	 * Static, so it outlives a recreated activity; onDestroy dismisses its dialog and cancels it.
	 */
	private static SetupViewsTask setupViewsTask;
	/**
	 * Visibility values of the four option panels, captured in onSaveInstanceState and used by
	 * onCreate to reopen the same panel.
	 */
	private int mRatioVisible;
	private int mTemplateVisible;
	private int mBackGroundVisible;
	private int mCornerVisible;
	/**
	 * Action bar height in pixels, subtracted from the screen height when sizing the collage and
	 * centering the vertical strip.
	 */
	private int actionBarHeight;
	/**
	 * ARGB background colors; the background strip passes an index into this array and its length
	 * sets the number of color blocks shown.
	 */
	private int[] mColorArray = {
	    				0xffffffff       ,
	    				0xff000000		 ,
	    				0xfffcf1c4 		 ,
	    				0xff9ad8e9       ,    				
	    				0xfffeabab 		 ,
	    				0xff563718 		 ,
	    				0xff505050 		 ,
	    				};

	public LinearLayout mButtonLayout;
	public LinearLayout mBottomLayout;
	private VerticalSeekBar mCornerVerticalSeekBar;
	private SeekBar mCornerSeekBar;
	private int displayId;
	/**
	 * Five floats per image: three matrix values from getMatrixValue, then the scale and the saved
	 * scale; -1e8f in slot 0 marks the whole array as unusable.
	 */
	private float[] mMatrix;
	/**
	 * Created in onCreate; onPostExecute posts message 0 to it to invalidate the collage view once
	 * the new blocks are attached.
	 */
	private Handler mHandler;
	/**
	 * Real display metrics, refreshed by setCurrentScrollPosition before each centering pass.
	 */
	private static DisplayMetrics dm;
	
	public int getCurrentSelectTemplateId(){
		return sCurrentSelectId;
	}
	
	public int getCurrentColorId(){
		return sCurrentSelectColorId;
	}
	
	public void setCurrentSelectTemplateId(int id){
		sCurrentSelectId = id;
	}

	public void setCurrentColorId(int id){
		sCurrentSelectColorId = id;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_collage);
		mActionBar = getActionBar();
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setTitle(R.string.collage_label);
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_background));
		mActionBar.setLogo(R.drawable.ic_callarge_home_ori);
		mActionBar.setDisplayUseLogoEnabled(true);
		actionBarHeight = 0;
		TypedValue tv = new TypedValue();
        // Resolves the theme's action bar size into pixels; it stays 0 when the attribute is
        // missing.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)){
        	actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }   
 
		// The metrics and action bar height must be known before init, which reads both to compute
		// mDisplayWidth.
		displayId = this.getWindowManager().getDefaultDisplay().getDisplayId();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		// On a display other than the default one, the ratio and tab buttons are set to half their
		// dimension-resource sizes.
		if(displayId != Display.DEFAULT_DISPLAY){
			View v = findViewById(R.id.bt_1_1);
			ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
			layoutParams.width = (int) (0.5*getResources().getDimensionPixelSize(R.dimen.tab_btn_width));
			layoutParams.height = (int) (0.5*getResources().getDimensionPixelSize(R.dimen.tab_btn_height));
			v.setLayoutParams(layoutParams);
			View v1 = findViewById(R.id.bt_4_3);
			ViewGroup.LayoutParams layoutParams1 = v1.getLayoutParams();
			layoutParams1.width = (int) (0.5*getResources().getDimensionPixelSize(R.dimen.tab_btn_width));
			layoutParams1.height = (int) (0.5*getResources().getDimensionPixelSize(R.dimen.tab_btn_height_43));
			v1.setLayoutParams(layoutParams1);
			View v2 = findViewById(R.id.bt_3_4);
			ViewGroup.LayoutParams layoutParams2 = v2.getLayoutParams();
			layoutParams2.width = (int) (0.5*getResources().getDimensionPixelSize(R.dimen.tab_btn_height_43));
			layoutParams2.height = (int) (0.5*getResources().getDimensionPixelSize(R.dimen.tab_btn_height));
			v2.setLayoutParams(layoutParams2);
			Button selectRatio = (Button)findViewById(R.id.select_ratio);
			ViewGroup.LayoutParams layoutParams3 = selectRatio.getLayoutParams();
			layoutParams3.width = (int) (0.5*getResources().getDimensionPixelSize(R.dimen.tab_btn_select_ratio_width));
			layoutParams3.height = (int) (0.5*getResources().getDimensionPixelSize(R.dimen.tab_btn_select_ratio_height));
			selectRatio.setLayoutParams(layoutParams3);
			Button selectTemplate = (Button)findViewById(R.id.select_template);
			ViewGroup.LayoutParams layoutParams4 = selectTemplate.getLayoutParams();
			layoutParams4.width = (int) (0.5*getResources().getDimensionPixelSize(R.dimen.tab_btn_select_ratio_width));
			layoutParams4.height = (int) (0.5*getResources().getDimensionPixelSize(R.dimen.tab_btn_select_ratio_height));
			selectTemplate.setLayoutParams(layoutParams4);
			Button background = (Button)findViewById(R.id.background);
			ViewGroup.LayoutParams layoutParams5 = background.getLayoutParams();
			layoutParams5.width = (int) (0.5*getResources().getDimensionPixelSize(R.dimen.tab_btn_select_ratio_width));
			layoutParams5.height = (int) (0.5*getResources().getDimensionPixelSize(R.dimen.tab_btn_select_ratio_height));
			background.setLayoutParams(layoutParams5);
			Button corner = (Button)findViewById(R.id.corner);
			ViewGroup.LayoutParams layoutParams6 = corner.getLayoutParams();
			layoutParams6.width = (int) (0.5*getResources().getDimensionPixelSize(R.dimen.tab_btn_select_ratio_width));
			layoutParams6.height = (int) (0.5*getResources().getDimensionPixelSize(R.dimen.tab_btn_select_ratio_height));
			corner.setLayoutParams(layoutParams6);
		}
		
		// Runs after actionBarHeight and dm are set, since init computes mDisplayWidth from them.
		init();
		
		// Photos come either as media-store ids or as path/URI strings; mMatrix gets five slots
		// per photo to hold the saved transforms.
		if(getIntent().hasExtra("CollageIdLongArray")){
			long[] array = getIntent().getExtras().getLongArray("CollageIdLongArray");
			mReturnIds = new Object[array.length];
			mMatrix = new float[array.length*5];
			for(int i = 0; i < array.length; i++){
				mReturnIds[i] = array[i];
			}
			for (int i = 0; i < mMatrix.length; i++) {
				mMatrix[i] = 0;
			}
		}else if(getIntent().hasExtra("CollageStringPathArray")){
			String[] array = getIntent().getExtras().getStringArray("CollageStringPathArray");
			mReturnIds = new Object[array.length];
			mMatrix = new float[array.length*5];
			for(int i = 0; i < array.length; i++){
				mReturnIds[i] = array[i];
			}
			for (int i = 0; i < mMatrix.length; i++) {
				mMatrix[i] = 0;
			}
		}
		
		// Restores the editing state; the "returnid" branch walks mReturnIds, so it needs the
		// intent extras above to have created that array with the same length.
		if(savedInstanceState != null){
			if (savedInstanceState.containsKey("ratio_type")) {
				mRatioType = savedInstanceState.getString("ratio_type");
			}
			if (savedInstanceState.containsKey("template_id")) {
				mCurrentTemplateId = savedInstanceState.getInt("template_id");
			}
			if (savedInstanceState.containsKey("color_id")) {
				mCurrentColorId = savedInstanceState.getInt("color_id");
			}
			if (savedInstanceState.containsKey("corner")) {
				mCornerProgress = savedInstanceState.getInt("corner");
				// Same progress-to-radius rule as setIndicator, e.g. progress 20 gives radius 15.
				mCornerRadius = (int) (mCornerProgress*0.75);
			}
			if (savedInstanceState.containsKey("ratio_visible")) {
				mRatioVisible = savedInstanceState.getInt("ratio_visible");
			}
			if (savedInstanceState.containsKey("template_visible")) {
				mTemplateVisible = savedInstanceState.getInt("template_visible");
			}
			if (savedInstanceState.containsKey("background_visible")) {
				mBackGroundVisible = savedInstanceState.getInt("background_visible");
			}
			if (savedInstanceState.containsKey("corner_visible")) {
				mCornerVisible = savedInstanceState.getInt("corner_visible");
			}
			// "returnid" holds a type tag per slot; two separate counters read the next long or
			// the next string, so the packed arrays written by onSaveInstanceState line up again.
			if (savedInstanceState.containsKey("returnid")) {
				int ii = 0;
				int jj = 0;
				for (int i = 0; i < mReturnIds.length; i++) {
					if (savedInstanceState.getStringArray("returnid")[i].equals("Long")) {
						mReturnIds[i] = savedInstanceState.getLongArray("returnlongid")[ii];
						ii++;
					}else if (savedInstanceState.getStringArray("returnid")[i].equals("String")) {
						mReturnIds[i] = savedInstanceState.getStringArray("returnstringid")[jj];
						jj++;
					}
				}
			}
			if (savedInstanceState.containsKey("tapimageid")) {
				mTapImageId = savedInstanceState.getInt("tapimageid");
			}
			if (savedInstanceState.containsKey("matrix")) {
				for (int i = 0; i < mMatrix.length; i++) {
					mMatrix[i] = savedInstanceState.getFloatArray("matrix")[i];
				}
			}
		}
		
		// Without either intent extra there is nothing to lay out, so the screen is closed before
		// any template is parsed.
		if(mReturnIds == null){
			super.onBackPressed();
			return;
		}
		// Always parses the first 1:1 template for the photo count, e.g. 3 photos give id 301, to
		// get the square's total size.
		TemplateLoader templateLoader = new TemplateLoader("collage_1_1");
		int collageId = mReturnIds.length*100+0+1;
		mBlockList = templateLoader.parseTemplateFile(collageId, this);
		float all_sizeX = mBlockList.get(0).getBlockPosition()[0];
		float all_sizeY = mBlockList.get(0).getBlockPosition()[1];
		// With a 1000-unit square and mDisplayWidth 1080, scale is 1.08 and mSquareHeight becomes
		// 1080.
		float scale = mDisplayWidth / all_sizeX;
		mSquareHeight = (int) (all_sizeY*scale);
			
		// An empty id array closes the screen; otherwise the layout task starts, with first-time
		// defaults only when there is no saved state.
		if(mReturnIds.length == 0){
			super.onBackPressed();
		}else{
			mTotalTemplateCount = getCurrentTemplateCount(mReturnIds.length);
			if(savedInstanceState!=null){
				setViews(mReturnIds, mCurrentTemplateId, mCornerRadius, false);
			}else{
				setViews(mReturnIds, mCurrentTemplateId, mCornerRadius, true);
			}
		}
		
		// restore button state
		if("collage_1_1".equals(mRatioType)){
			setButtonState(true, false, false);
		}else if("collage_4_3".equals(mRatioType)){
			setButtonState(false, true, false);
		}else if("collage_3_4".equals(mRatioType)){
			setButtonState(false, false, true);
		}
		
		// Turns the encoded id into a zero-based index, e.g. template 302 with 3 photos gives
		// 302-1-300 = 1.
		setCurrentSelectTemplateId(mCurrentTemplateId-1-mReturnIds.length*100);
		setCurrentColorId(mCurrentColorId);
		// Applies the saved or default color right away, before the layout task finishes.
		mImageBackgroundLayout.setBackgroundColor( mColorArray[mCurrentColorId]);
		
		//restore visibility
		if(mRatioVisible == View.VISIBLE){
			findViewById(R.id.layout_ratio_text).setVisibility(View.VISIBLE);
		}else if(mTemplateVisible == View.VISIBLE){
			// pager state 1: layout templates
			mCurrentPagerState = 1;
			setSelectButton(false,true,false,false);
			setLayoutState(View.GONE, View.VISIBLE, View.GONE);
			// Passes the encoded template id, unlike the click path, which passes the category's
			// first template id.
			CollageTemplateLayout templateLayout = new CollageTemplateLayout(this,getResources(), mCurrentTemplateId);
			templateLayout.setTotalSize(mTotalTemplateCount);
			templateLayout.setCurrentTemplateCategory(mReturnIds.length);
			templateLayout.setCurrentState(mCurrentPagerState);
			templateLayout.setOnClickTemplateListener(this);
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				mHorizontalScrollView.removeAllViews();
				mHorizontalScrollView.addView(templateLayout.getView());
			}else{
				mScrollView.removeAllViews();
				mScrollView.addView(templateLayout.getView());
			}
			setCurrentScrollPosition(templateLayout);	
			findViewById(R.id.layout_template).setVisibility(View.VISIBLE);
		}else if(mBackGroundVisible == View.VISIBLE){
			// pager state 2: background colors
			mCurrentPagerState = 2;
			setSelectButton(false,false,true,false);
			setLayoutState(View.GONE, View.VISIBLE, View.GONE);
			// Color blocks need no template id, so 0 is passed and the category is 0.
			CollageTemplateLayout templateLayout = new CollageTemplateLayout(this, getResources(), 0);
			templateLayout.setTotalSize(mTotalColorCount);
			templateLayout.setCurrentTemplateCategory(0);
			templateLayout.setCurrentState(mCurrentPagerState);
			templateLayout.setOnClickTemplateListener(this);
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				mHorizontalScrollView.removeAllViews();
				mHorizontalScrollView.addView(templateLayout.getView());
			}else{
				mScrollView.removeAllViews();
				mScrollView.addView(templateLayout.getView());
			}
			setCurrentScrollPosition(templateLayout);	
			findViewById(R.id.layout_background).setVisibility(View.VISIBLE);
		}else if(mCornerVisible == View.VISIBLE){
			setLayoutState(View.GONE, View.GONE, View.VISIBLE);
			setSelectButton(false,false,false,true);
			findViewById(R.id.layout_corner).setVisibility(View.VISIBLE);
		}
		
		// Forces a redraw of the whole collage after a layout pass attaches its frames.
		mHandler = new Handler(){
			public void handleMessage(Message msg){
				findViewById(R.id.collage_main).invalidate();
			}
			
		};
		// Shows the collage tutorial when EPhotoUtils decides it is due for the
		// "PREF_TUTORIAL_COLLAGE" preference.
		EPhotoUtils.checkIfShowTutorial(this, "PREF_TUTORIAL_COLLAGE");
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        EPhotoAppImpl.activityStarted(this);
        AsusTracker.sendView(EPhotoAppImpl.getAppContext(), "/CollageActivity");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        EPhotoAppImpl.activityStopped(this);
    }

	/**
	 * Looks up the views and wires the listeners; only the seek bar for the current orientation is
	 * found and wired, so the other one stays null for this instance.
	 */
	private void init(){
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDisplayMetrics = getResources().getDisplayMetrics();
		// Portrait on the default display uses 70% of the height below the action bar, capped at
		// the screen width: height 1920, action bar 168 gives 1226, which is at least 1080, so the
		// width is 1080.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			displayId = this.getWindowManager().getDefaultDisplay().getDisplayId();
			if(displayId != Display.DEFAULT_DISPLAY){
				// On another display, 60% of the real height below the action bar, less 6 pixels.
				mDisplayWidth = (int) ((dm.heightPixels-actionBarHeight)*0.6-6);
			}else{
				int height = (int) ((getResources().getDisplayMetrics().heightPixels-actionBarHeight)*0.7);
				if(height >= mDisplayMetrics.widthPixels){
					mDisplayWidth =  mDisplayMetrics.widthPixels;
				}else{
					mDisplayWidth = height - 6;
				}
				
			}
		}else{
			// In landscape the collage fills the height below the action bar, less 6 pixels.
			mDisplayWidth = mDisplayMetrics.heightPixels - actionBarHeight - 6;
		}
		
		((Button)findViewById(R.id.select_ratio)).setSelected(true);
		((Button)findViewById(R.id.bt_1_1)).setSelected(true);
		((Button)findViewById(R.id.select_ratio)).setOnClickListener(this);
		((Button)findViewById(R.id.select_template)).setOnClickListener(this);
		((Button)findViewById(R.id.background)).setOnClickListener(this);
		((Button)findViewById(R.id.corner)).setOnClickListener(this);
		mButtonLayout = (LinearLayout)findViewById(R.id.button_layout);
		mBottomLayout = (LinearLayout)findViewById(R.id.bottom_bar);
		mHorizontalScrollView = (HorizontalScrollView)findViewById(R.id.select_template_scrollview);
		mScrollView = (ScrollView)findViewById(R.id.select_template_scroll_view);
		mRatioLayout = (LinearLayout)findViewById(R.id.layout_ratio);
		mCornerLayout = (RelativeLayout)findViewById(R.id.corner_layout);
		
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			mCornerSeekBar = (SeekBar)findViewById(R.id.corner_bar);
			mCornerSeekBar.setOnSeekBarChangeListener(this);
		}else{
			mCornerVerticalSeekBar = (VerticalSeekBar) findViewById(R.id.corner_vertical_bar);
			mCornerVerticalSeekBar.setOnSeekBarChangeListener(this);
		}

		mBlockContainer = (FrameLayout) findViewById(R.id.block_container);
		mImageBackgroundLayout = (FrameLayout)findViewById(R.id.bk_color_layout);
		mBackgroundLayout = (LinearLayout) findViewById(R.id.bk_container);
		((Button)findViewById(R.id.bt_3_4)).setOnClickListener(this);
		((Button)findViewById(R.id.bt_4_3)).setOnClickListener(this);
		((Button)findViewById(R.id.bt_1_1)).setOnClickListener(this);
        mRatioLayout.setVisibility(View.VISIBLE);
		// The number of background color blocks equals the number of entries in mColorArray.
		mTotalColorCount = mColorArray.length ;	
	}
	
	/**
	 * Writes the ratio, template, color, corner progress, panel visibilities, tapped block, photo
	 * ids and the per-image transforms so onCreate can rebuild the same collage.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ratio_type", mRatioType);
		outState.putInt("template_id", mCurrentTemplateId);
		outState.putInt("color_id", getCurrentColorId());
		outState.putInt("corner", mCornerProgress);
		outState.putInt("ratio_visible", findViewById(R.id.layout_ratio_text).getVisibility());
		outState.putInt("template_visible", findViewById(R.id.layout_template).getVisibility());
		outState.putInt("background_visible", findViewById(R.id.layout_background).getVisibility());
		outState.putInt("corner_visible", findViewById(R.id.layout_corner).getVisibility());
		outState.putInt("tapimageid", mTapImageId); 
		// Bundles cannot hold a mixed Object array, so the ids are split: ids [5L, "/a.jpg", 7L]
		// give tags [Long, String, Long], longs [5, 7, 0] and strings ["/a.jpg", null, null].
		String [] temp = new String[mReturnIds.length];
		long [] templong = new long [mReturnIds.length];
		String [] tempString = new String [mReturnIds.length];
		
		int ii = 0;
		int jj =0;
		for (int i = 0; i < mReturnIds.length; i++) {
			if (mReturnIds[i] instanceof Long) {
				temp [i]= "Long";
				templong [ii]= (Long)mReturnIds[i];
				ii++;
			}else {
				temp [i]= "String";
				tempString [jj]= (String)mReturnIds[i];
				jj++;
			}
		}
		outState.putStringArray("returnid", temp);
		outState.putLongArray("returnlongid", templong);
		outState.putStringArray("returnstringid", tempString);
		
		// Copies each image's pan and zoom into five slots; if any view cannot supply them, slot 0
		// gets the sentinel and SetupViewsTask falls back to initLayout for every block.
		for (int i = 0; i < mReturnIds.length; i++) {
			try {
				mMatrix[i*5+0] = mImageView[i].getMatrixValue()[0];
				mMatrix[i*5+1] = mImageView[i].getMatrixValue()[1];
				mMatrix[i*5+2] = mImageView[i].getMatrixValue()[2];
				mMatrix[i*5+3] = mImageView[i].getScaleValue();
				mMatrix[i*5+4] = mImageView[i].getSaveScaleValue();
			} catch (Exception e) {
				// marks the saved matrices as unusable
				mMatrix[0] = -1e8f;
				break;
			}
		}
		outState.putFloatArray("matrix", mMatrix);
	}

	/**
	 * In swap mode back only leaves that mode; unsaved work gets a confirm dialog whose OK closes
	 * the screen; after a save it closes at once.
	 */
	public void onBackPressed() {
		// touch mode 2 is the swap mode, 0 the full mode
		if(getCurrentTouchMode()==2){
			setCurrentTouchMode(0);
		}else if(!isSaved){
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			
			TextView tv = new TextView(this);
			tv.setText(getResources().getString(R.string.back_alert, 
					getResources().getString(R.string.collage_label))
					+ "\n"
					+ getResources().getString(R.string.back_alert_menu_item));
			tv.setPadding(30, 30, 30, 30);
			
			builder.setMessage(tv.getText())
			.setTitle(R.string.save_alert_title);
		
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Calls the platform behaviour directly, since calling onBackPressed here
					// would show the dialog again.
					CollageActivity.super.onBackPressed();
					return;
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					return;
				}
			});
		    builder.show();
		}else{
			CollageActivity.super.onBackPressed();
		}
	}
	
    /**
     * Clears the per-instance arrays and selection, then stops the shared static task so its
     * progress dialog does not outlive this activity.
     */
    protected void onDestroy() {
      super.onDestroy();
      mImageView = null;
      mReturnIds = null;
      sCurrentSelectId = 0;
      sCurrentSelectColorId = 0;
      if (setupViewsTask == null) {
        return;
      }
      if (setupViewsTask.mProgressDialog != null && setupViewsTask.mProgressDialog.isShowing()) {
        setupViewsTask.mProgressDialog.dismiss();
      }
      setupViewsTask.cancel(true);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		getMenuInflater().inflate(R.menu.collage, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each handled item breaks out of the switch, so super.onOptionsItemSelected still runs
		// for every item.
		switch (item.getItemId()) {
		case android.R.id.home:
			AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Button Press", "BackHome", "backhome", null);
			onBackPressed();
			break;
		case R.id.menu_back:
			onBackPressed();
			break;
		case R.id.menu_save:
			AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Button Press", "Collage", "save", null);
			// The file name is the current day as yyyyMMdd; saveToLocal adds a counter when that
			// name is taken.
			SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd");
			String date = dataFormat.format(new Date());
			final String path = saveToLocal(mImageBackgroundLayout, date, SAVE_PATH);
			// A null path means the file could not be opened, so no scan or share screen follows.
			if (path == null) {
				break;
			}
			
			// The share screen is only opened after the media scanner has indexed the file,
			// because it needs the content URI the scan returns.
			MediaScannerConnection.scanFile(
					this,
					new String[] { path },
					null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							Log.i("ExternalStorage", "Scanned " + path + ":");
							Log.i("ExternalStorage", "-> uri=" + uri);
							Intent intent = new Intent();
							intent.setClass(CollageActivity.this, CompleteAndShareActivity.class);
							intent.putExtra("extra_type", 1);
							intent.putExtra("extra_directory", SAVE_DIR_NAME);
							intent.putExtra("extra_image_uri", uri.toString());
							// The share screen gets the date formatted as MM.dd.yyyy, unlike the
							// yyyyMMdd file name.
							SimpleDateFormat dataFormat = new SimpleDateFormat("MM.dd.yyyy");
							String date = dataFormat.format(new Date());
							intent.putExtra("extra_date", date);
							startActivity(intent);
							CollageActivity.this.finish();
						}
					});
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Captures the view's drawing cache as a 100-quality JPEG in the given folder and returns the
	 * written path, or null when the file cannot be opened.
	 */
	public String saveToLocal(View beCapturedView, String fileName, File SAVE_PATH) {
		String rootPath = SAVE_PATH.toString();
		String savePath = rootPath + "/" + fileName + ".jpg";
		File targetFile = new File(savePath);
		if (!SAVE_PATH.exists()) {
			SAVE_PATH.mkdirs();
		}
		// Picks the first free name: name.jpg, then name(2).jpg, name(3).jpg and so on.
		int count = 2;
		while (targetFile.exists()) {
			savePath = rootPath + "/" + fileName + "(" + count + ")" +".jpg";
			targetFile = new File(savePath);
			count++;
		}
		FileOutputStream fout = null;
		beCapturedView.setDrawingCacheEnabled(true);
		Bitmap bmp = beCapturedView.getDrawingCache();
		try {
			fout = new FileOutputStream(savePath);
			// A null drawing cache still leaves an empty file, and the path is still returned with
			// isSaved set.
			if (null != bmp) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			beCapturedView.setDrawingCacheEnabled(false);
			return null;
		} finally {
			Utils.closeSilently(fout);
		}
		beCapturedView.setDrawingCacheEnabled(false);
		// Once set, onBackPressed no longer asks for confirmation.
		isSaved = true;
		return savePath;
	}
	
	 @Override
	    public void onClick(View v) {
	           // Every click first hides all four text panels; each case then shows the one it
	           // belongs to.
	           findViewById(R.id.layout_ratio_text).setVisibility(View.GONE);
	           findViewById(R.id.layout_template).setVisibility(View.GONE);
	           findViewById(R.id.layout_background).setVisibility(View.GONE);
	           findViewById(R.id.layout_corner).setVisibility(View.GONE);
	        switch(v.getId()){
	        case R.id.bt_1_1:
	        	// Ratio changes are ignored while a layout task runs, since they would start a
	        	// second task over the shared arrays.
	        	if (!isAsyncTaskRunning()) {
	        		AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Screen Tap", "Collage", "Radio_1:1", null);
		        	if(mRatioType!="collage_1_1"){
		        		mRatioType="collage_1_1";
		                setButtonState(true,false,false);
		                setViews(mReturnIds, mCurrentTemplateId, mCornerRadius, false);
		        	}
		        	findViewById(R.id.layout_ratio_text).setVisibility(View.VISIBLE);
				}
	        	break;
	        case R.id.bt_4_3:
	        	if (!isAsyncTaskRunning()) {
	        		AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Screen Tap", "Collage", "Radio_4:3", null);
		        	if(mRatioType !="collage_4_3"){
		        		mRatioType = "collage_4_3";
		                setButtonState(false,true,false);           
		                setViews(mReturnIds, mCurrentTemplateId, mCornerRadius, false);
		        	}
		        	findViewById(R.id.layout_ratio_text).setVisibility(View.VISIBLE);
				}
		            break;
	        case R.id.bt_3_4:
	        	if (!isAsyncTaskRunning()) {
	        		AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Screen Tap", "Collage", "Radio_3:4", null);
		        	if(mRatioType!="collage_3_4"){
		        		mRatioType = "collage_3_4";
		        		setButtonState(false,false,true);           	           
		                setViews(mReturnIds, mCurrentTemplateId, mCornerRadius, false);
		        	}
		        	findViewById(R.id.layout_ratio_text).setVisibility(View.VISIBLE);
				}
	                break;
	        // Only switches the visible panel; the ratio itself changes through the three ratio
	        // buttons.
	        case R.id.select_ratio:
	        	AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Screen Tap", "Collage", "Ratio", null);
	        	setSelectButton(true,false,false,false);
	        	setLayoutState(View.VISIBLE, View.GONE, View.GONE);
	        	findViewById(R.id.layout_ratio_text).setVisibility(View.VISIBLE);
	        	break;
	        case R.id.select_template:
	        	AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Screen Tap", "Collage", "Layouttemplate", null);
	        	// show the layout templates
	        	if(mReturnIds != null){
		        	mCurrentPagerState = 1;
		        	setSelectButton(false,true,false,false);
		        	setLayoutState(View.GONE, View.VISIBLE, View.GONE);
		        	// The strip is built for the first template of this photo count, e.g. 401 for
		        	// four photos.
		        	int collageId = mReturnIds.length*100+0+1;
		        	CollageTemplateLayout templateLayout = new CollageTemplateLayout(this,getResources(), collageId);
		        	templateLayout.setTotalSize(mTotalTemplateCount);
		        	templateLayout.setCurrentTemplateCategory(mReturnIds.length);
		        	templateLayout.setCurrentState(mCurrentPagerState);
		        	templateLayout.setOnClickTemplateListener(this);
		        	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
		        		mHorizontalScrollView.removeAllViews();
		        		mHorizontalScrollView.addView(templateLayout.getView());
		        	}else{
		        		mScrollView.removeAllViews();
		        		mScrollView.addView(templateLayout.getView());
		        	}
					// Scrolls the strip so the selected entry sits in the middle once the strip is
					// laid out.
					setCurrentScrollPosition(templateLayout);
		        	findViewById(R.id.layout_template).setVisibility(View.VISIBLE);
	        	}
	        	break;
	        case R.id.background:
	        	AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Screen Tap", "Collage", "background", null);
	        	// show the background color blocks
	        	mCurrentPagerState = 2;
	        	setSelectButton(false,false,true,false);
	        	setLayoutState(View.GONE, View.VISIBLE, View.GONE);
	        	CollageTemplateLayout colorblockLayout = new CollageTemplateLayout(this, getResources(), 0); //color block don't need to transfer collageId
	        	colorblockLayout.setTotalSize(mTotalColorCount);
	        	colorblockLayout.setCurrentTemplateCategory(0);
	        	colorblockLayout.setCurrentState(mCurrentPagerState);
	        	colorblockLayout.setOnClickTemplateListener(this);
	        	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	        		mHorizontalScrollView.removeAllViews();
	        		mHorizontalScrollView.addView(colorblockLayout.getView());
	        	}else{
	        		mScrollView.removeAllViews();
	        		mScrollView.addView(colorblockLayout.getView());
	        	}
				setCurrentScrollPosition(colorblockLayout);
	        	findViewById(R.id.layout_background).setVisibility(View.VISIBLE);
	        	break;
	        case R.id.corner:
	        	AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Screen Tap", "Collage", "corners", null);
	        	setLayoutState(View.GONE, View.GONE, View.VISIBLE);
	        	setSelectButton(false,false,false,true);
	        	findViewById(R.id.layout_corner).setVisibility(View.VISIBLE);
	        	break;
	        }
	    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags change the radius; programmatic setProgress calls in onPostExecute apply
		// it through setIndicator themselves.
		if(fromUser){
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
	 * Stores the progress and radius so later layout passes and saved state reuse them, and pushes
	 * the radius to every existing image view, e.g. progress 40 gives radius 30.
	 */
	private void setIndicator(SeekBar seekBar , int progress){
		int radius = (int) (progress*0.75); //0.75 = (255/340)
		mCornerProgress = progress;
		mCornerRadius = radius;
		for (int i = 0; i < mReturnIds.length; i++) {
			if(mImageView[i] != null){
				mImageView[i].setCornerRadius(radius);
			}
		}
	}
	
	private void setSelectButton(boolean ratioSelected, boolean templateSelected, boolean backgroundSelected, boolean cornerSelected){
		   ((Button)findViewById(R.id.select_ratio)).setSelected(ratioSelected);
	       ((Button)findViewById(R.id.select_template)).setSelected(templateSelected);
	       ((Button)findViewById(R.id.background)).setSelected(backgroundSelected);
	       ((Button)findViewById(R.id.corner)).setSelected(cornerSelected);
	}
	
	/**
	 * The template and color strips share one scroll view, horizontal in portrait and vertical in
	 * landscape, so only the one for the current orientation is toggled.
	 */
	private void setLayoutState(int ratioVisibility, int templateVisibility, int cornerVisibility){
		mRatioLayout.setVisibility(ratioVisibility);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				mHorizontalScrollView.setVisibility(templateVisibility);
			} else {
				mScrollView.setVisibility(templateVisibility);
			}
		mCornerLayout.setVisibility(cornerVisibility);
	}
	
	/**
	 * Marks the chosen ratio button and sets the ratio tab's icon to match; with all three false
	 * the icon stays unchanged.
	 */
	private void setButtonState(boolean is_1_1 , boolean is_4_3, boolean is_3_4){
    	((Button)findViewById(R.id.bt_1_1)).setSelected(is_1_1);
    	((Button)findViewById(R.id.bt_4_3)).setSelected(is_4_3);
        ((Button)findViewById(R.id.bt_3_4)).setSelected(is_3_4);
        if(is_1_1){
        	((Button)findViewById(R.id.select_ratio)).setBackgroundResource(R.drawable.ic_ratio_square);
        }else if(is_4_3){
        	((Button)findViewById(R.id.select_ratio)).setBackgroundResource(R.drawable.ic_ratio_horizontal);
        }else if(is_3_4){
        	((Button)findViewById(R.id.select_ratio)).setBackgroundResource(R.drawable.ic_ratio_vertical);
        }
	}

	/**
	 * Posts a centering pass 50 ms later, after the strip has been laid out and its child
	 * positions are known.
	 */
	private void setCurrentScrollPosition(final CollageTemplateLayout collageTemplate){
		final int templateLayoutMidWidth = getResources().getDimensionPixelSize(R.dimen.tab_btn_width)/2;
		final int templateLayoutMidHeight = getResources().getDimensionPixelSize(R.dimen.tab_btn_height)/2;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getRealMetrics(dm);
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					int childPositionX = collageTemplate.getChildPositionX(mCurrentPagerState);
					// Puts the selected entry's middle at the screen center: child at 900, screen
					// 1080, half button 60 gives 900 - 540 + 60 = 420.
					int scrollX = childPositionX - dm.widthPixels/2 + templateLayoutMidWidth;
					try {
						if(mHorizontalScrollView.getScrollX() != scrollX){
							mHorizontalScrollView.scrollTo(scrollX,0);
						}else{
							// When the view already sits at the target offset, the runnable
							// reposts itself after another 50 ms; otherwise it scrolls once and
							// stops.
							new Handler().postDelayed(this, 50);
						}	
					} catch (Exception e) {

					}
				}else{
					int childPositionY = collageTemplate.getChildPositionY(mCurrentPagerState);
					// The vertical strip also adds half the action bar height, since the strip
					// sits below the bar.
					int scrollY = childPositionY - dm.heightPixels/2 + actionBarHeight/2 + templateLayoutMidHeight;
					try {
						if(mScrollView.getScrollY() != scrollY){
							mScrollView.scrollTo(0,scrollY);
						}else{
							new Handler().postDelayed(this, 50);
						}
					} catch (Exception e) {

					}
					
				}
			}
		}, 50);
		
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Request 2 returns a picked image whose last URI path segment is parsed as its media id.
        case 2:
        	if (resultCode == Activity.RESULT_OK) {
        		List<String> m_list = data.getData().getPathSegments();
        		// While a layout task runs, the pick is stored and onPostExecute applies it after
        		// the new views exist.
        		if(m_list == null || m_list.isEmpty() || isAsyncTaskRunning()){
        			if(m_list!=null && !m_list.isEmpty()){
        				mList = m_list;
        				mUpdatePhoto = true;
        			}
        			
        		}else{
        			int imageIndex = m_list.size();
        			// Replaces the id of the tapped block and redraws only that block.
        			mReturnIds[mTapImageId] = Long.parseLong(m_list.get(imageIndex-1));
        			updatePhotoView(false,mTapImageId, 0, mReturnIds[mTapImageId],0);
        		}
             }
        	 break;
        }
    }
    
    /**
     * Decodes the image for one id at roughly the requested size; Long ids go through the media
     * store and are rotated by their stored orientation, String ids are read as content URIs or
     * file paths. Returns null when the image cannot be found or read.
     */
    private static Bitmap decodeSampledBitmapFromResource(Context context,
             Object ids, int reqWidth, int reqHeight) {
    	Bitmap croppedBitmap = null;
    	if(ids instanceof Long){
    		
    		final BitmapFactory.Options options = new BitmapFactory.Options();
    		// The first decode of each branch only reads the dimensions, which
    		// calculateInSampleSize needs before the real decode.
    		options.inJustDecodeBounds = true;
    		
    		Cursor cursor = null;
    		String path = null;
    		boolean result = true;
    		int rotation = 0;
    		try{
    			cursor = context.getContentResolver().query(
    	        		MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
    	        		"_id = ?", new String[] {String.valueOf(ids)}, null);
    			if(cursor != null){
    				if(cursor.getCount() != 1){
    					Log.e("CollageActivity", "Can not query image path for image id = " + ids);
    					result = false;
    				}else{
    					cursor.moveToFirst();
    					// Both the file path and the orientation column must be present; a missing
    					// one makes the method return null.
    					if(cursor.getColumnIndex(MediaStore.MediaColumns.DATA) != -1){
    						path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
    						if(path == null){
    							result = false;
    						}
    					}else{
    						result = false;
    					}
    					
    					if(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION) != -1){
    						rotation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
    					}else{
    						result = false;
    					}
    				}
    			}
    		}catch(Throwable e){
    			// With a cursor open, the error is rethrown when no lookup step had failed yet;
    			// otherwise null is returned.
    			if(cursor != null){
    				cursor.close();
    				if(result){
    					throw e;
    				}
    			}
    			return null;
    		}
    		
    		if(cursor == null){
    			return null;
    		}
    		cursor.close();
    		
    		if(!result){
    			return null;
    		}
    		
    		BitmapFactory.decodeFile(path, options);
    		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
    		options.inJustDecodeBounds = false;
    		croppedBitmap = BitmapFactory.decodeFile(path, options);
    		
    		// A 90-degree orientation rotates the decoded bitmap into a new one with width and
    		// height swapped.
    		if(croppedBitmap != null && rotation != 0){
    			Matrix matrix = new Matrix();
    			matrix.postRotate((float)rotation);
    			croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, true);
    		}
    	}else if(ids instanceof String){
    		final BitmapFactory.Options options = new BitmapFactory.Options();
    		options.inJustDecodeBounds = true;
	   		if(ids != null){
	   			// A content URI is opened twice, once for the bounds and once for the pixels,
	   			// because the first stream has already been consumed.
	   			if (((String) ids).startsWith("content://")) {
	   				try {
	   					final Uri uri = Uri.parse((String) ids);
	   					InputStream is = context.getContentResolver().openInputStream(uri);
	   					if (is != null) {
	   						BitmapFactory.decodeStream(is, null, options);
	   						is.close();
	   						options.inSampleSize = CollageActivity.calculateInSampleSize(options, reqWidth, reqHeight);
	   						options.inJustDecodeBounds = false;

							is = context.getContentResolver().openInputStream(uri);
							if (is != null) {
								croppedBitmap = BitmapFactory.decodeStream(is, null, options);
								is.close();
							}
	   					}
	   				} catch (Exception e) {
	   					Log.e("CollageActivity", e.toString(), e);
	   				}

	   			} else {
		    		// Any other string is treated as a file path.
		    		BitmapFactory.decodeFile(ids.toString(), options);
        	        options.inSampleSize = CollageActivity.calculateInSampleSize(options, reqWidth, reqHeight);
        	        options.inJustDecodeBounds = false;
		            croppedBitmap = BitmapFactory.decodeFile(ids.toString(), options);
	   			}
	   		}
    	}
	    return croppedBitmap;
    }
 
    /**
     * Returns the factor of the smaller rounded side ratio, so both sides stay at least about the
     * requested size: 4000x3000 for 1000x800 gives min(4, 4) = 4, and images already within bounds
     * give 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
             int reqWidth, int reqHeight) {
         
         final int height = options.outHeight;
         final int width = options.outWidth;
         int inSampleSize = 1;

         if (height > reqHeight || width > reqWidth) {

             final int heightRatio = Math.round((float) height / (float) reqHeight);
             final int widthRatio = Math.round((float) width / (float) reqWidth);
             inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
         }
         return inSampleSize;
    }
    
    /**
     * Counts the entries of the resource array selected by using the photo count as an index into
     * this list; a count of 8 or more falls outside it.
     */
    public int getCurrentTemplateCount(int photoCount){
    	TypedArray allTemplateArray = null;
    	int[] templateArrayIds = {R.array.collageLayoutsIds1_1,R.array.collageLayoutsIds3_4,
    			R.array.collageLayoutsIds4_3,R.array.collageLayoutsIds1_2,
    			R.array.collageLayoutsIds2_1,R.array.collageLayoutsIds1_3,
    			R.array.collageLayoutsIds3_1,R.array.collageLayoutsIds2_2};
    	allTemplateArray = getResources().obtainTypedArray(templateArrayIds[photoCount]);
    	int count = allTemplateArray.length();
    	allTemplateArray.recycle();
    	return count;
    }
    
    public int getCurrentTemplateId(){
    	return mCurrentTemplateId;
    }
    
    /**
     * Starts a new layout task each time; the previous task is only dropped from the field once it
     * has finished.
     */
    private void setViews(Object[] ids, int id, int radius, boolean isInitial) {
    	if(setupViewsTask != null && setupViewsTask.getStatus() == AsyncTask.Status.FINISHED){
    		setupViewsTask.cancel(true);
    		setupViewsTask = null;
    	}
        setupViewsTask = new SetupViewsTask(ids, id , radius, isInitial);
        setupViewsTask.execute();
    }
    
    /**
     * Lays out a template: onPreExecute parses the blocks and inflates one view per photo on the
     * UI thread, doInBackground sizes, clips and fills them, and onPostExecute swaps them into the
     * view tree and reapplies the corner radius.
     */
    private class SetupViewsTask extends AsyncTask<Void, Void, FrameLayout[]>{
		private ProgressDialog mProgressDialog;
		/**
		 * These fields are set by the constructor and by onPreExecute, and read later by
		 * doInBackground and onPostExecute.
		 */
		private Object[] mIds;
		private int mId = 0;
		private int mRadius = 0;
		private int mLength = 0;
		private View[] mInBlockLayout = null;
		private FrameLayout[] mFrameArray = null;
		private boolean mFirstTime;
		
		public SetupViewsTask(Object[] ids, int id, int radius, boolean isInitial) {
			mFirstTime = isInitial;
			mIds = ids;
			mId = id;
			mRadius = radius;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(CollageActivity.this, "", getString(R.string.loading_text), true);
			mLength = mIds.length;
			int collageId = mLength - 1;
			// Template id 0 means the first template for this photo count, e.g. 3 photos give 301.
			if(mId==0){
				mId=(collageId+1)*100+0+1;
			}
			
			mWidthList = new int[mIds.length];
			mHeightList = new int [mIds.length];
			// The shared size arrays, block list and image view array are replaced here, before
			// the background work reads them.
			mCurrentTemplateId=mId;
			TemplateLoader templateLoader = new TemplateLoader(mRatioType);
			mBlockList = templateLoader.parseTemplateFile(mId, CollageActivity.this);
			mImageView = new CollageImageView[mLength];
			mInBlockLayout = new View[mLength];
			for (int i = 0; i < mLength; ++i) {
				mInBlockLayout[i] = mInflater.inflate(R.layout.collage_single_image_layout, null);
			}
			mFrameArray = new FrameLayout[mLength];
		}
		
		@Override
		protected FrameLayout[] doInBackground(Void... params) {
	        // Block padding unit: 6 dp, e.g. 18 pixels at density 3.
	        int margin = (int) (6 * mDisplayMetrics.density);
	        for (int i = 0; i < mLength; ++i) {
	        	RelativeLayout collageImageLayout = (RelativeLayout) mInBlockLayout[i]
	        			.findViewById(R.id.image_container);
	        	Object imageId = mIds[i];
	        	CollageBlockInfo mCollageBlockInfo = mBlockList.get(i);
	        	// Position array order: total width, total height, the four padding factors, block
	        	// x, block y, block width, block height.
	        	float all_sizeX = mCollageBlockInfo.getBlockPosition()[0];
	        	float all_sizeY = mCollageBlockInfo.getBlockPosition()[1];
	        	float left = mCollageBlockInfo.getBlockPosition()[2];
	        	float top = mCollageBlockInfo.getBlockPosition()[3];
	        	float right = mCollageBlockInfo.getBlockPosition()[4];
	        	float bottom = mCollageBlockInfo.getBlockPosition()[5];
	        	float scale = (float) 1.0;
	        	// Layouts other than 3:4 scale to the display width; 3:4 scales to the square's
	        	// height: total 750x1000 with mSquareHeight 1080 gives scale 1.08, so the collage
	        	// is 810 wide and 1080 high.
	        	if(!"collage_3_4".equals(mRatioType)){
	        		scale = mDisplayWidth / all_sizeX;
	        	}else{
	        		scale = mSquareHeight / all_sizeY;
	        	}
	        	int width = (int) (mCollageBlockInfo.getBlockPosition()[8]*scale);
	        	int height = (int) (mCollageBlockInfo.getBlockPosition()[9]*scale);
		        int srcX = (int) (mCollageBlockInfo.getBlockPosition()[6]*scale);
		        int srcY = (int) (mCollageBlockInfo.getBlockPosition()[7]*scale);

	        	mWidthList[i] = width;
	        	mHeightList[i] = height;
	        	
	        	Path block = mCollageBlockInfo.getBlockShape();
	        	// Shaped blocks drop the paddings and get their path scaled into view pixels and
	        	// then shrunk around the block center.
	        	if( block != null){
	        		collageImageLayout.setPadding(0, 0, 0, 0);
	        		runOnUiThread(new Runnable() {
	        			@Override
	        			public void run() {
	        				mImageBackgroundLayout.setPadding(0, 0, 0, 0);
	        			}
	        		});
	        		// This local Matrix lives only inside this if block; later uses of mMatrix in
	        		// the loop refer to the float array field.
	        		Matrix mMatrix = new Matrix();
	        		mMatrix.setScale(scale, scale);
	        		if(getCurrentTemplateId()!=410){
	        			float gap = getResources().getDimensionPixelSize(R.dimen.block_gap);
	        			// Shrinks the shape so a gap is left on each side: gap 10 with width 500
	        			// gives 1 - 20/500 = 0.96.
	        			float fscale_x = 1-(gap*2)/width;
	        			float fscale_y = 1-(gap*2)/height;
	        			mMatrix.postScale(fscale_x, fscale_y, width/2, height/2);
	        		}else{
	        			// Template 410 uses a fixed 95% shrink instead of the gap-based one.
	        			mMatrix.postScale((float)(0.95), (float)(0.95), width/2, height/2);	        			
	        		}
	        		block.transform(mMatrix);
	        	}
	        	
	        	CollageImageLayout mOneLayout = new CollageImageLayout(CollageActivity.this, null, i);
	            FrameLayout.LayoutParams paramIn = new FrameLayout.LayoutParams(
	                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	            mOneLayout.setLayoutParams(paramIn); 
	            // Padding factors from the template multiply the 6 dp unit, e.g. factor 2 at 18
	            // pixels gives 36.
	            collageImageLayout.setPadding((int)(margin * left), (int)(margin * top), (int)(margin * right), (int)(margin * bottom));
	            

	            CollageImageView imageView = (CollageImageView) mInBlockLayout[i]
	                    .findViewById(R.id.collage_image);
	            imageView.setVisibility(View.VISIBLE);
		        imageView.setTag(1);
	            if(block !=null){
		            imageView.setPath(block);
	            }
		        imageView.setMaxZoom(3.0f);
		        if(mFirstTime){
		        	imageView.setInitial(true);
		        }else{
		        	imageView.setInitial(false);
		        }
		        imageView.setCornerRadius(mRadius);
		        // Each bitmap is decoded at this block's own pixel size, so later swaps reuse
		        // mWidthList and mHeightList for the same target.
		        if (imageId != null) {
		            Bitmap bm = decodeSampledBitmapFromResource(CollageActivity.this, 
		            		imageId, width, height);
		            imageView.setImageBitmap(bm);
		        } else {
		            imageView.setImageResource(R.drawable.ic_add_photo);
		        }
		        mImageView[i] = imageView;
		        
	            mOneLayout.addView(mInBlockLayout[i]);
		        
	            // A first layout starts each image at its default placement; later ones restore
	            // the saved pan and zoom unless the sentinel marks them unusable.
	            if(mFirstTime){
					mOneLayout.initLayout();
	    	       }else if(!mFirstTime && mMatrix[0]!=-1e8f){
				   // The offsets are divided by the stored scale before being handed over together
				   // with the saved scale.
				   mOneLayout.setLayout(mMatrix[i*5+0], new PointF(mMatrix[i*5+1]/mMatrix[i*5+3], mMatrix[i*5+2]/mMatrix[i*5+3]), mMatrix[i*5+4]);
	    	        }else{
			   		mOneLayout.initLayout();
			        }

	            // Each block frame is sized to the scaled block and placed by left and top margins
	            // inside the shared container.
	            FrameLayout.LayoutParams mFrameOut = new FrameLayout.LayoutParams(
	                    width,height);
	            mFrameOut.leftMargin = srcX;
	            mFrameOut.topMargin = srcY;
	            FrameLayout tempFrameLayout = new FrameLayout(CollageActivity.this);
	            tempFrameLayout.setLayoutParams(mFrameOut);
	            tempFrameLayout.addView(mOneLayout);
		        mFrameArray[i] = tempFrameLayout;
	        }
			return mFrameArray;
		}
		
		@Override
		protected void onPostExecute(FrameLayout[] result) {
			super.onPostExecute(result);
	        // Clears the rebuilt parents first, so blocks from the previous template are removed
	        // before the new frames are attached.
	        mFrameArray = null;
	        mInBlockLayout = null;
	        mBlockContainer.removeAllViews();
	        mImageBackgroundLayout.removeAllViews();
	        mBackgroundLayout.removeAllViews();
	        LinearLayout.LayoutParams bkParams = new LinearLayout.LayoutParams(
	                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        bkParams.gravity = Gravity.CENTER;
	        for (int i = 0; i < result.length; ++i) {
	        	mBlockContainer.addView(result[i]);
	        }
	        mImageBackgroundLayout.addView(mBlockContainer);
	        mBackgroundLayout.setLayoutParams(bkParams);
	        mBackgroundLayout.addView(mImageBackgroundLayout);
	        setCurrentTouchMode(0);
			if(mProgressDialog !=null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			// A first layout starts the corner bar at 20, which is radius 15; later layouts keep
			// the user's progress.
			if(mFirstTime){
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					mCornerSeekBar.setProgress(20);
					setIndicator(mCornerSeekBar, 20);
				}else{
					mCornerVerticalSeekBar.setProgress(20);
					setIndicator(mCornerVerticalSeekBar, 20);
				}
			}else{
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					mCornerSeekBar.setProgress(mCornerProgress);
					setIndicator(mCornerSeekBar, mCornerProgress);
				}else{
					mCornerVerticalSeekBar.setProgress(mCornerProgress);
					setIndicator(mCornerVerticalSeekBar, mCornerProgress);
				}
			}
			
			// Applies a photo picked while this task was running, now that the image views exist.
			if(mUpdatePhoto){
				int imageIndex = mList.size();
    			mReturnIds[mTapImageId] = Long.parseLong(mList.get(imageIndex-1));
    			updatePhotoView(false,mTapImageId, 0, mReturnIds[mTapImageId], 0);
    			mUpdatePhoto = false;
			}
			mHandler.sendEmptyMessage(0);
		}
    }
    
	@Override
	public void onClickTemplate(int position, int key) {
		mCurrentPagerState = position;
		// pager state 2 is the background color selection
        if(mCurrentPagerState != 2){
        	mCurrentTemplateId=key;
        	setViews(mReturnIds, key, mCornerRadius, false);
    		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
    			mCornerSeekBar.setProgress(mCornerProgress);
    		}else{
    			mCornerVerticalSeekBar.setProgress(mCornerProgress);
    		}
        }else{
        	mImageBackgroundLayout.setBackgroundColor(mColorArray[key]);
        }
         
	}

	/**
	 * Reads the shared static task, so it expects setViews to have created one.
	 */
	public static boolean isAsyncTaskRunning(){
		return (setupViewsTask.getStatus() == AsyncTask.Status.RUNNING);
	}
	
	/**
	 * Exchanges two slots in mReturnIds, then redraws both views: the view at beforeId shows the
	 * image that was at afterId and the other way round.
	 */
	public void swapPhotos(int beforeId, int afterId) {
		Object tempReturnids = mReturnIds[beforeId];
		Object fromImageId = mReturnIds[afterId];
		mReturnIds[beforeId] = fromImageId;
		mReturnIds[afterId] = tempReturnids;
		updatePhotoView(true,beforeId,afterId,fromImageId,tempReturnids);
	}
	
	/**
	 * In swap mode view bViewId gets aImageId and view aViewId gets bImageId; otherwise only
	 * bViewId changes to aImageId. It needs mImageView and the size arrays from a finished layout
	 * pass.
	 */
	public void updatePhotoView(boolean isSwap, int bViewId, int aViewId, Object aImageId, Object bImageId) {
        int[] viewIds;
        Object[] imageIds;
        if(isSwap){
        	viewIds = new int[2];
        	imageIds = new Object[2];

            viewIds[0] = bViewId;
            viewIds[1] = aViewId;

            imageIds[0] = aImageId;
            imageIds[1] = bImageId;
            
        }else{
        	viewIds = new int[1];
        	imageIds = new Object[1];
        	
        	viewIds[0] = bViewId;
            imageIds[0] = aImageId;
        }
        
        for (int i = 0; i < imageIds.length; ++i) {
            // replace image
            int vId = viewIds[i];
            if (imageIds[i] != null) {
                Bitmap bm = decodeSampledBitmapFromResource(CollageActivity.this, imageIds[i], mWidthList[vId], mHeightList[vId]);
                mImageView[vId].setImageBitmap(bm);
            } else {
                mImageView[vId].setImageResource(R.drawable.ic_add_photo);
            }
            // The old pan and zoom belong to the previous image, so the matrix is reset and set to
            // minimal values before the new one is shown.
            mImageView[vId].resetMatrix(true);
            mImageView[vId].setScaleType(ImageView.ScaleType.MATRIX);
            mImageView[vId].setVisibility(View.VISIBLE);
            mImageView[vId].setMaxZoom(3.0f);
            mImageView[vId].setMatrixValue(true, Float.MIN_NORMAL, new PointF(Float.MIN_NORMAL,
            		Float.MIN_NORMAL));
            // Any swap or replace ends swap mode and restores the normal screen.
            setCurrentTouchMode(0);
        }
    }
	
	public void setTapImageId(int imageId){
		mTapImageId = imageId;
	}
	
	/**
	 * Leaving swap mode restores the title, bars, menu items and full opacity of every image.
	 */
	public void setCurrentTouchMode(int mode) {
		mTouchMode = mode;
		// any mode but the swap mode (2) restores the normal screen
		if(mode != 2){
			mActionBar.setTitle(R.string.collage_label);
			((TextView) findViewById(R.id.collage_mode)).setVisibility(View.GONE);
			
			
			mButtonLayout.setVisibility(View.VISIBLE);
			mBottomLayout.setVisibility(View.VISIBLE);
			// The menu may not be created yet, e.g. during the first layout pass.
			if(mMenu != null){
				mMenu.findItem(R.id.menu_save).setVisible(true);
				mMenu.findItem(R.id.menu_back).setVisible(true);
			}
			
			if(mReturnIds != null && mImageView != null){
				for(int i=0;i<mReturnIds.length;i++){
					if(mImageView[i]!=null){
						mImageView[i].setAlpha(1f);
					}
				}
			}
		}
	}
	
	public int getCurrentTouchMode(){
		return mTouchMode;
	}

	/**
	 * Reads a template text file from assets into CollageBlockInfo objects, rescaling positions
	 * and sizes for the 3:4 and 4:3 ratios.
	 */
	private static class TemplateLoader {
	    private String mRatioType;
	    private InputStream inputStream = null;
	    /**
	     * Accumulates across calls on one loader; each caller creates a new loader, so every parse
	     * starts empty.
	     */
	    private ArrayList<CollageBlockInfo> mList = new ArrayList<CollageBlockInfo>();
		
	    public TemplateLoader(String ratio) {
	    	mRatioType = ratio;
	    }
	
	    /**
	     * Opens the asset for the id and throws a RuntimeException when it cannot be opened; the
	     * stream is kept so parseTemplateFile can close it.
	     */
	    private Scanner createTemplateScanner(int templateId, Context context) {
	        AssetManager am = context.getAssets();
	        InputStream is = null;
	        inputStream = null;
			try {
				is = am.open(getTemplateFileName(templateId));
				inputStream = is;
			} catch (IOException e) {
				e.printStackTrace();
			}
	        if (is == null) {
	            throw new RuntimeException("Can't open template id: " + templateId);
	        }
	        return new Scanner(inputStream);
	    }
	    
	    static Pattern getIntegerPattern() {
	        return Pattern.compile("^\\d+$");
	    }
	    
	    /**
	     * Reads the next whitespace-separated token as an int; a non-numeric token throws
	     * NumberFormatException.
	     */
	    static int getNextInt(Scanner fin, Pattern pattern) {
	        return Integer.valueOf(fin.next());
	    }
	
	    static float getNextFloat(Scanner fin, Pattern pattern) {
	        return Float.valueOf(fin.next());
	    }
	
		/**
		 * Reads the header, then one record per block until the count or the input runs out, and
		 * returns the block list.
		 */
		private ArrayList<CollageBlockInfo> parseTemplateFile(int templateId, Context context) {
	        Scanner fin = createTemplateScanner(templateId, context);
	        if (fin != null) {
		        Pattern intPattern = getIntegerPattern();
		        // header: two ints, a tag, the block count, the total size and two unused values
		        getNextInt(fin, intPattern);
		        getNextInt(fin, intPattern);
		        fin.next();
		        int block_num = getNextInt(fin, intPattern);
				float all_sizeX = getNextFloat(fin, intPattern);
				float all_sizeY = getNextFloat(fin, intPattern);
				getNextFloat(fin, intPattern);
				getNextFloat(fin, intPattern);
				// For 3:4 the total width shrinks to three quarters once. Block x and width are
				// scaled to match inside the loop. For 4:3 the total height does the same.
				if(mRatioType.matches("collage_3_4")){
					all_sizeX = (float) (all_sizeX*0.75);
				}else if(mRatioType.matches("collage_4_3")){
					all_sizeY = (float) (all_sizeY*0.75);
				}
				
		        for(int i=0;i<block_num && fin.hasNext();i++){
		        	// one block: index, position, size, paddings and shape path
		        	getNextFloat(fin, intPattern);
		        	float left_x = getNextFloat(fin, intPattern);
		        	float top_y = getNextFloat(fin, intPattern);
		        	float w = getNextFloat(fin, intPattern);
		        	float h = getNextFloat(fin, intPattern);
		        	float left = getNextFloat(fin, intPattern);
		        	float top = getNextFloat(fin, intPattern);
		        	float right = getNextFloat(fin, intPattern);
		        	float bottom = getNextFloat(fin, intPattern);
		        	String path = fin.next();
		        	
		        	// Applies the same 0.75 factor to the block's y and height for 4:3, or to its
		        	// x and width for 3:4, so blocks stay inside the reduced total.
		        	if(mRatioType.matches("collage_4_3")){
		        		top_y = (float) (top_y*0.75);
		        		h = (float) (h*0.75);
		        	}else if(mRatioType.matches("collage_3_4")){
		        		left_x = (float) (left_x*0.75);
		        		w = (float) (w*0.75);
		        	}
		        	float [] temp = new float[] {all_sizeX, all_sizeY, left, top, right, bottom, left_x, top_y, w, h};
		        	CollageBlockInfo mInfo = new CollageBlockInfo();
		        	mInfo.setBlockPosition(temp);
		        	
		        	// The literal "none" means a rectangular block; any other token is handed to
		        	// setBlockShape with the ratio.
		        	if(!path.matches("none")){
		        		mInfo.setBlockShape(path, mRatioType);
		        	}
		        	mList.add(mInfo);
		        }
		        fin.close();
	        }
			if (inputStream!=null) {
		    	  try{
		    		  inputStream.close();
		    	  	}catch (IOException e){
		    		  e.printStackTrace();
		    	  	}
		    }
            return mList;
		}
	
	    /**
	     * Every ratio reads from the "collage_1_1" folder; the other ratios come from the scaling
	     * done in parseTemplateFile.
	     */
	    private String getTemplateFileName(int templateId) {
	        return "collage_1_1/template_" + templateId + ".txt";
	    }
	}
}
