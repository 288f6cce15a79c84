/*
 * Lets the user lay a weather watermark over a photo picked from the media store, then saves the
 * framed result as a JPEG and opens a share screen. processIntent decodes the photo by media id,
 * crops it square, shows it and fills the weather fields through WeatherQuery; changeTemplate then
 * reads a template text asset through TemplateLoader and lays out a background, logo, icon and
 * four text blocks, all sized as fractions of the screen width. The selected template index in
 * sCurrentSelectId is shared by swipes, thumbnail clicks and the mode buttons. mPhotoTakenTime and
 * the weather fields must be filled before changeTemplate shows time or weather text.
 */
package com.teltario.ephoto.stamp;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.CompleteAndShareActivity;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.common.Typefaces;
import com.teltario.ephoto.util.WeatherQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Serves as the click listener for the stamp and crop buttons and for the template thumbnails, so
 * every selection path changes the same fields of this instance.
 */
public class StampActivity extends FragmentActivity implements View.OnClickListener, StampTemplateLayout.OnClickTemplateListener {

	//===============================================================
	//  Static Data
	//===============================================================

	private static DisplayMetrics dm;
	private LayoutInflater mInflater;
	private WeatherQuery mWeatherQuery;
	public ActionBar mActionBar;
	/**
	 * A single loader whose one info record is overwritten by each parse, so changeTemplate reads
	 * its values right after parsing and before any other parse.
	 */
	private TemplateLoader loader;
	/**
	 * Taken time as a decimal millisecond string; static, so it is shared by every instance of
	 * this activity.
	 */
	private static String mPhotoTakenTime;

	private static String SAVE_DIR_NAME = "Gallery/Weather Stamp";
	/**
	 * Built once when the class loads, from the external storage root plus SAVE_DIR_NAME; the same
	 * directory name is handed to the share screen after saving.
	 */
	private static File SAVE_PATH = new File(Environment.getExternalStorageDirectory() + "/" + SAVE_DIR_NAME);

	/**
	 * Both values are refilled on every call to the no-argument setContentView; actionBarHeight
	 * stays 0 when the theme does not resolve actionBarSize.
	 */
	private int displayId;
	private int actionBarHeight;

	public final String PACKAGE_NAME_WEATHER;

	//===============================================================
	//  Temp Data
	//===============================================================

	private int mTotalTemplateCount;
	/**
	 * Zero-based template index; changeTemplate turns it into an asset id with (index + 1) * 100 +
	 * 1, so index 2 reads template 301.
	 */
	private int sCurrentSelectId = 0;

	private RelativeLayout mImageTemplateLayout;
	/**
	 * The square-cropped decoded photo from processIntent; cropImage falls back to it when the
	 * image view has no drawing cache yet.
	 */
	private Bitmap tempBitmap;

	private HorizontalScrollView mHorizontalScrollView;
	private View mTemplateLayout;

	/**
	 * Down and up points of one touch, compared in onTouchEvent to tell a left swipe from a right
	 * one.
	 */
	private PointF mLast  = new PointF();
    private PointF mStart = new PointF();

    /**
     * Becomes true only after saveToLocal writes a file; while false, leaving the screen asks for
     * confirmation first.
     */
    private boolean isSaved;

 // load weather info
 	private int mPKG_WeatherCode;
 	private int mPKG_Temperature;
 	private String mPKG_TemperatureUnit;
 	private String mPKG_AdminAreaName;	
 	private String mPKG_CountryName;	
 	private String mPKG_CityName;
 	private String mPKG_WeatherText;

 	//===============================================================
 	//  Method
 	//===============================================================

	public StampActivity() {
		// Set up here rather than in onCreate because init parses a template through the loader
		// before anything else runs.
		isSaved = false;
		mWeatherQuery = new WeatherQuery();
        loader = new TemplateLoader();
        PACKAGE_NAME_WEATHER = "com.teltario.weathertime";
	}

	/**
	 * Order matters: init finds the views and creates the inflater, processIntent uses that
	 * inflater and loads the photo, time and weather, and only then can changeTemplate fill the
	 * text blocks with those values.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//not to show status bar
    	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.stamp_activity_main);

		// Action Bar
		mActionBar = getActionBar();
    	// Shows a title and logo on a custom background in the action bar; the home icon is
    	// handled in onOptionsItemSelected.
    	mActionBar.setDisplayShowTitleEnabled(true);
    	mActionBar.setTitle(R.string.stamp_set_watermark);
    	mActionBar.setDisplayShowHomeEnabled(true);
    	mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.gallery_action_bar_bg));
    	mActionBar.setLogo(R.drawable.ic_stamp_action_bar);
    	mActionBar.setDisplayUseLogoEnabled(true);

		//  Initialize
		init();

		//  Process Intent
		processIntent();

		// Button Border
		((Button)findViewById(R.id.btn_stampstamp)).setSelected(true);
		((Button)findViewById(R.id.btn_stamp_crop)).setSelected(false);

		// Initialize tempLayout
		View template = findViewById(R.id.id_fl_stampTemplate);
		// The template frame starts visible because the activity opens in stamp mode, matching the
		// button selection set just above.
		template.setVisibility(View.VISIBLE);

		// Builds the thumbnail strip; the same sequence recurs in onClick and in both swipe
		// branches of onTouchEvent.
		StampTemplateLayout tempLayout = new StampTemplateLayout(this, getResources(), 1);
		tempLayout.setTotalSize(mTotalTemplateCount);
		tempLayout.setCurrentTemplateCategory(0);
		tempLayout.setOnClickTemplateListener(this);

		// Only in portrait is the strip placed into the horizontal scroll view, replacing any
		// strip added before.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mHorizontalScrollView.removeAllViews();
			mHorizontalScrollView.addView(tempLayout.getView());
		}

		setCurrentScrollPosition(tempLayout);
		// Applies the template chosen by init, which resets the index to 0.
		changeTemplate(getCurrentSelectTemplateId());
		mTemplateLayout.setVisibility(View.VISIBLE);
		// Calls this class's no-argument overload, which resizes the preview area, not the
		// framework method that sets a layout.
		setContentView();
	}

	/**
	 * Looks up the views the other methods share, resets the selection and counts the templates;
	 * it expects the content view to be set already.
	 */
	private void init() {

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		((Button)findViewById(R.id.btn_stampstamp)).setOnClickListener(this);
		((Button)findViewById(R.id.btn_stamp_crop)).setOnClickListener(this);

		mImageTemplateLayout = (RelativeLayout) this.findViewById(R.id.id_fl_stampTemplate);
	    mHorizontalScrollView = (HorizontalScrollView)findViewById(R.id.id_hsv_scroll_select);
	    mTemplateLayout = findViewById(R.id.included_layout_scroll_select);

		// Parses template 101 while the index is still 0; these values are replaced when onCreate
		// calls changeTemplate.
		loader.parseTemplateFile(getCurrentSelectTemplateId() + 101, this);
        setCurrentSelectTemplateId(0);
		// The template count is the length of the name list resource; swipes keep the index
		// between 0 and this count minus one.
		mTotalTemplateCount = getCurrentTemplateCount(0);
        // Margin kept on each side when cropping: one eighth of the screen width, so a 1080 px
        // wide screen gives 135 px and an 810 px square crop.
        corp_region_border = (int) (getResources().getDisplayMetrics().widthPixels * 0.125);
	}

	/**
	 * Recomputes the action bar height and real display metrics, then in portrait on display 0
	 * gives the preview a weight of 0.7 while the template strip is visible and 0.88 when it is
	 * hidden; the height is 0 so the parent LinearLayout shares out the space by weight.
	 */
	private void setContentView() {
		actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
		    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}

        displayId = getWindowManager().getDefaultDisplay().getDisplayId();
        dm = new DisplayMetrics();
        // Real metrics include system decoration areas, unlike the resource display metrics used
        // elsewhere in this class.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        if (displayId == 0 && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ) {
        	LinearLayout.LayoutParams tPreviewViewParam;
        	View mView = findViewById(R.id.included_layout_stampPreviewView);

        		if( mTemplateLayout.getVisibility() == View.VISIBLE ) {
        			tPreviewViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.7f);
        		} else {
        			tPreviewViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.88f);
        		}
        		mView.setLayoutParams(tPreviewViewParam);
        }
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.stamp_menu_main, menu);

	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home and cancel both go through onBackPressed, so an unsaved stamp always gets the
		// confirmation dialog.
		int action = item.getItemId();

		switch (action) {
			case android.R.id.home :
	            onBackPressed();
	            break;
			case R.id.id_ac_mi_stamp_cancel:
				onBackPressed();

				break;
			case R.id.id_ac_mi_stamp_done:

				// Today's date as eight digits forms the file base name; saveToLocal adds a
				// counter when that name is already taken.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
				String dateString = formatter.format(new Date());
				// Copies the current crop into the stamp image first, so the captured frame holds
				// the cropped photo under the watermark.
				cropImage();
                String savedPath = saveToLocal(mImageTemplateLayout, dateString, SAVE_PATH);
                // A null path means writing failed; the activity stays open and nothing is
                // scanned.
                if (savedPath == null) {
                    break;
                }

                // Scanning adds the new file to the media store; the share screen opens only from
                // the callback, once a content uri exists for the file.
                MediaScannerConnection.scanFile(this, new String[] { savedPath }, null,
                        new OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                                /* add for continue working */
                                Intent intent = new Intent();
                                intent.setClass(StampActivity.this, CompleteAndShareActivity.class);
                                // Extra type 2 plus the directory, uri, a month.day.year date and
                                // a theme label are what the share screen receives.
                                intent.putExtra("extra_type", 2);
                                intent.putExtra("extra_directory", SAVE_DIR_NAME);
                                intent.putExtra("extra_image_uri", uri.toString());
                                SimpleDateFormat formatter = new SimpleDateFormat("MM.dd.yyyy");
                                String dateString = formatter.format(new Date());
                                intent.putExtra("extra_date", dateString);
                                intent.putExtra("extra_theme", "Weather Theme");
                                startActivity(intent);
                                // Closes this screen so going back from the share screen does not
                                // return to the editor.
                                finish();
                            }
                        }
                );

				break;
		}
		// Reached for every item, including done and cancel, after the switch has handled it.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
	    if(!isSaved){
	        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	        TextView tv = new TextView(this);
	        // The message is the title string formatted with the library name, a line break, then
	        // the content string.
	        tv.setText( getResources().getString(R.string.stamp_back_key_dialog_title_msg
	                    , getResources().getString(R.string.stamp_weather_library) )
	                    + "\n" + getResources().getString(R.string.stamp_back_key_dialog_content_msg) );
	        tv.setPadding(30, 30, 30, 30);
	        builder.setMessage(tv.getText())
	                .setTitle(R.string.common_dialog_warning);
	        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                // Calls the superclass method directly; calling this override would only show
	                // the dialog again.
	                StampActivity.super.onBackPressed();

	            }
	        });

	        // Cancel leaves everything unchanged; the dialog simply closes.
	        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            }
	        });
	        builder.show();
	        return;
	    }
	    super.onBackPressed();
	}

	/**
	 * Renders the given view through its drawing cache into a JPEG named from fileName in savePath
	 * and returns the full path, or null when an IOException occurs.
	 */
	public String saveToLocal(View beCapturedView, String fileName, File savePath) {

		File rootFile = savePath;
		String  savePathed = rootFile + "/" + fileName + ".jpg";
		File f = new File(savePathed);
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}

		int number = 2;
		// Probes for a free name: if name.jpg and name(2).jpg both exist, the loop stops at
		// name(3).jpg.
		while(f.exists())
		{
			// append a counter to the file name when it already exists
			savePathed = rootFile + "/" + fileName + "(" + number + ").jpg";
		    f = new File(savePathed);
		    number++;
		}

		// Enabling the drawing cache makes getDrawingCache render the view into a bitmap; the
		// cache is turned off again on both the success and the failure path.
		beCapturedView.setDrawingCacheEnabled(true);
		Bitmap bitmap = beCapturedView.getDrawingCache();

		try {
			FileOutputStream fos = new FileOutputStream(savePathed);
			try {
				if (null != bitmap) {
					// Quality 100 is the highest JPEG setting.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				}
			} finally {
				// Closing in finally releases the file even when compress throws.
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			beCapturedView.setDrawingCacheEnabled(false);
			return null;
		}
		beCapturedView.setDrawingCacheEnabled(false);
	    // Marks the work as saved so a later back press skips the confirmation.
	    isSaved = true;

	    return savePathed;
	}

	/**
	 * Hides the template frame, the strip and the excluded-area overlay first, then each branch
	 * shows only the views its mode needs.
	 */
	public void onClick(View view) {

		View template = findViewById(R.id.id_fl_stampTemplate);

		template.setVisibility(View.GONE);
		mTemplateLayout.setVisibility(View.GONE);
        findViewById(R.id.id_iv_stampExcludedArea).setVisibility(View.GONE);;

	    switch(view.getId()) {
	    case R.id.btn_stampstamp:
	    	// Leaving crop mode: the current framed area is copied into the stamp image before the
	    	// template and strip are rebuilt over it.
	    	cropImage();

	    	StampTemplateLayout tempLayout = new StampTemplateLayout(this, getResources(), 1);
			tempLayout.setTotalSize(mTotalTemplateCount);
			tempLayout.setCurrentTemplateCategory(0);
			tempLayout.setOnClickTemplateListener(this);

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				mHorizontalScrollView.removeAllViews();
				mHorizontalScrollView.addView(tempLayout.getView());
			}

			setCurrentScrollPosition(tempLayout);
			changeTemplate(getCurrentSelectTemplateId());
			mTemplateLayout.setVisibility(View.VISIBLE);
	        findViewById(R.id.id_fl_stampTemplate).setVisibility(View.VISIBLE);

	        ((Button)findViewById(R.id.btn_stampstamp)).setSelected(true);
			((Button)findViewById(R.id.btn_stamp_crop)).setSelected(false);

			setContentView();
	        break;
	    case R.id.btn_stamp_crop:
	    	// Crop mode shows the excluded-area overlay and the template preview inside the mask,
	    	// with the template frame itself hidden.
	    	findViewById(R.id.id_iv_stampExcludedArea).setVisibility(View.VISIBLE);;

	    	((Button)findViewById(R.id.btn_stampstamp)).setSelected(false);
			((Button)findViewById(R.id.btn_stamp_crop)).setSelected(true);
			showTemplateInCropView();
			setContentView();
	        break;
	    default:
	    	((Button)findViewById(R.id.btn_stampstamp)).setSelected(true);
			((Button)findViewById(R.id.btn_stamp_crop)).setSelected(false);
			mTemplateLayout.setVisibility(View.VISIBLE);

			setContentView();
	        break;
	    }
	}

	/**
	 * Crop inset in pixels, set in init to one eighth of the screen width.
	 */
	private int corp_region_border;
	/**
	 * Renders the photo view through its drawing cache and cuts out the square inside
	 * corp_region_border; with a 1080 px wide screen the inset is 135 px, so the crop is 810 x 810
	 * starting at (135, 135). The cached bitmap must reach at least width minus the inset in both
	 * directions, or createBitmap throws IllegalArgumentException.
	 */
	private void cropImage() {

		StampImageView imageShow = (StampImageView) findViewById(R.id.id_siv_stampImageView);
		imageShow.setDrawingCacheEnabled(true);
		Bitmap selectedBmp = imageShow.getDrawingCache();
		Bitmap bmp;
		// Before the view has drawn there is no cache, so the square photo from processIntent is
		// shown uncropped.
		if(selectedBmp == null){
		    bmp = tempBitmap;
		}else{
		    bmp = Bitmap.createBitmap( selectedBmp , corp_region_border , corp_region_border,
		            getResources().getDisplayMetrics().widthPixels-corp_region_border*2,
		            getResources().getDisplayMetrics().widthPixels-corp_region_border*2);
		}

		imageShow.setDrawingCacheEnabled(false);
		ImageView image = (ImageView) findViewById(R.id.id_iv_stampTempLayout);

		image.setImageBitmap(bmp);
	}

	/**
	 * Shows a snapshot of the template frame inside the mask so the user sees the watermark while
	 * adjusting the crop.
	 */
	private void showTemplateInCropView() {
		//set ImageView
        ImageView mStamp = (ImageView) findViewById(R.id.id_iv_stampTempLayout);
        // Clears the stamp image bitmap and background before the capture below.
        mStamp.setImageBitmap(null);
        mStamp.setBackgroundColor(Color.TRANSPARENT);

        //run to capture the image user seen
        View mTemplate = findViewById(R.id.id_fl_stampTemplate);
        mTemplate.setDrawingCacheEnabled(true);
        Bitmap img = Bitmap.createBitmap(mTemplate.getDrawingCache());
        mTemplate.setDrawingCacheEnabled(false);

        //show the capture in mask view
        ImageView mMask = (ImageView) findViewById(R.id.id_iv_stampUsedArea);
        // Mask side is three quarters of the width minus one pixel, close to the crop square: 1080
        // px gives 809 against an 810 px crop.
        int length = (int) (getResources().getDisplayMetrics().widthPixels * 0.75) - 1;
        mMask.setLayoutParams(new FrameLayout.LayoutParams(length, length, Gravity.CENTER));
        mMask.setImageBitmap(img);
        mMask.setVisibility(View.VISIBLE);
	}

	/**
	 * Acts only when the intent carries a data uri; the photo itself is then found by the IdLong
	 * extra and the taken time by the Time extra, so the extras bundle must be present.
	 */
	private void processIntent() {
		Intent intent = getIntent();
		Uri loadUri = intent.getData();

		if(null !=  loadUri) {
			startLoadingIndicator();
			StampImageView imageShow = (StampImageView) findViewById(R.id.id_siv_stampImageView);

			imageShow.setVisibility(View.INVISIBLE);
			// Decode target is a square of the screen width; sampling only shrinks by whole
			// factors, so the result may be larger.
			int length = getResources().getDisplayMetrics().widthPixels;
			Bitmap img = decodeSampledBitmapFromResource(this, intent.getExtras().getLong("IdLong"), length , length);
			imageShow.setImageBitmap(img);
			imageShow.setLayoutParams(new FrameLayout.LayoutParams(length, length, Gravity.CENTER));
			imageShow.setInitial(true);
			imageShow.setVisibility(View.VISIBLE);
			// shadow
			View shadow = findViewById(R.id.id_v_stampShadowView);
			shadow.setLayoutParams(new FrameLayout.LayoutParams(length, length, Gravity.CENTER));
			// Shadow is sized like the photo view and drawn at 70 percent opacity.
			shadow.setAlpha((float) 0.7);

			// Stored as decimal milliseconds. loadPKGInfo passes it to the weather query, and
			// setTimeFormat parses it back with Long.parseLong. It must be set before either of
			// them runs.
			mPhotoTakenTime = String.valueOf(intent.getExtras().getLong("Time"));

			// Runs after mPhotoTakenTime is set, since the weather query is made for that time.
			loadPKGInfo();

			View tSubView = new View(this);
			tSubView = mInflater.inflate( R.layout.stamp_template_layout, null);

			StampImageLayout blkLayout = new StampImageLayout(this, null);

			FrameLayout.LayoutParams paramsIn = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			blkLayout.setLayoutParams(paramsIn);
			blkLayout.addView(tSubView);
			blkLayout.initLayout();

			int width = getResources().getDisplayMetrics().widthPixels;
			int height = width;
			FrameLayout.LayoutParams paramsBlkOut = new FrameLayout.LayoutParams(width, height);
			paramsBlkOut.leftMargin = 0;
			paramsBlkOut.topMargin = 0;

			FrameLayout blkLayoutOut = new FrameLayout(this);
			blkLayoutOut.setLayoutParams(paramsBlkOut);
			blkLayoutOut.addView(blkLayout);

			// With no decodable photo there is nothing to stamp, so the loading screen is removed
			// and the activity closes.
			if (null == img) {
				stopLoadingIndicator();
				finish();
				return;
			}

			Bitmap bmp;
			// Side of the square is the shorter edge; a 1080 x 1440 photo keeps its top 1080 x
			// 1080 square, cut from the top-left corner.
			if( img.getWidth() >= img.getHeight() ){
				length = img.getHeight();
			}else{
				length = img.getWidth();
			}

			bmp = Bitmap.createBitmap(img , 0, 0, length, length);
			// Kept as cropImage's fallback when the photo view has no drawing cache yet.
			tempBitmap = bmp;

			ImageView image = (ImageView) findViewById(R.id.id_iv_stampTempLayout);
			image.setImageBitmap(bmp);

			// Stamp image is shown as a square of the screen width, whatever the bitmap size.
			RelativeLayout.LayoutParams params_stampView = new RelativeLayout.LayoutParams(
            getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels);
			image.setLayoutParams(params_stampView);

			stopLoadingIndicator();
		}
	}

	/**
	 * Finds the file path and rotation for a media store id, decodes bounds only, picks a sample
	 * size, decodes for real, then rotates by the stored angle; returns null when the query does
	 * not give exactly one row or the decode fails.
	 */
	private static Bitmap decodeSampledBitmapFromResource(Context context,
			Object imageId, int reqWidth, int reqHeight) {

		Bitmap bitmap;
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;

	    Cursor c = context.getContentResolver().query(
	        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	        null,
	        "_id = ?",
	        new String[]{ String.valueOf(imageId) },
	        null);
	    // Zero rows means an unknown id; more than one is also refused, since the id should be
	    // unique.
	    if(c.getCount() != 1){
	        Log.e("StampActivity", "Can not query image path for image id = " + imageId);
	        c.close();
	        return null;
	    }
	    c.moveToFirst();
	     // image path
	    String pathName = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
	     // get image angle
	    int orientation = c.getInt(c.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
	    c.close();

	    // With inJustDecodeBounds set this call returns no bitmap and only fills outWidth and
	    // outHeight.
	    BitmapFactory.decodeFile(pathName, options); //decode to just get width and height


	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;


	    bitmap = BitmapFactory.decodeFile(pathName, options);

	    //Correct image angle
	    if( bitmap != null ){

	        // Stored angle is in degrees; a 90 turn swaps width and height, so a 3000 x 4000
	        // decode comes out 4000 x 3000.
	        if( orientation != 0 ){
	            Matrix matrix = new Matrix();
	            matrix.postRotate(orientation);
	            bitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	        }
	    }
	    return bitmap;
	}

	/**
	 * Divides the shorter side by its required side and rounds: 4000 x 3000 against 1080 gives
	 * 3000 / 1080 = 2.78, rounded to 3, which BitmapFactory rounds down to the power of two 2,
	 * giving 2000 x 1500. Images already within both limits keep 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * The loading screen covers the editor while processIntent decodes and queries;
	 * stopLoadingIndicator hides it again.
	 */
	public void startLoadingIndicator() {

		View mShowProcess = findViewById(R.id.included_layout_stamp_loading_sceen);
		mShowProcess.setVisibility(View.VISIBLE);
	}

	public void stopLoadingIndicator() {
		View mShowProcess = findViewById(R.id.included_layout_stamp_loading_sceen);
		mShowProcess.setVisibility(View.GONE);
	}

	/*****************************************TEMPLATE LOADER*******************************************************/

	static private class TemplateLoader
	{
	    /**
	     * Held as a field so parseTemplateFile can close the stream opened by
	     * createTemplateScanner.
	     */
	    private InputStream inputStream = null;
        /**
         * One record, overwritten in place by each parse.
         */
        private StampTemplateInfo mInfo;

        public TemplateLoader() {
            mInfo = new StampTemplateInfo();
        }

		/**
		 * Opens the template asset for an id and wraps it in a Scanner; an open failure is logged
		 * and then turned into a RuntimeException, so it never returns null.
		 */
		private Scanner createTemplateScanner(int templateId, Context context)
		{
			AssetManager am = context.getAssets();
			inputStream = null;
			try {
				inputStream = am.open(getTemplateFileName(templateId));
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (inputStream == null) {
				throw new RuntimeException("Can't open template id: " + templateId);
			}

			return new Scanner(inputStream);
		}

        static Pattern getIntegerPattern()
        {
            return Pattern.compile("^\\d+$");
        }

		/**
		 * Reads 54 whitespace-separated tokens in a fixed order: ten for the template, five each
		 * for logo and icon, nine for location, eight each for temperature and description, and
		 * nine for time. The asset must follow exactly this order; a short file makes Scanner.next
		 * throw NoSuchElementException and a bad number throws NumberFormatException.
		 */
		private void parseTemplateFile(int templateId, Context context)
		{
			Scanner scanner = createTemplateScanner(templateId, context);
			if(scanner != null){
                Pattern intPattern = getIntegerPattern();
                mInfo.template_name = scanner.next();
                mInfo.template_id = getNextInt(scanner, intPattern);

                // template attrs
                mInfo.template_width = getNextFloat(scanner, intPattern);
                mInfo.template_height = getNextFloat(scanner, intPattern);
                mInfo.template_leftMargin = getNextFloat(scanner, intPattern);
                mInfo.template_topMargin = getNextFloat(scanner, intPattern);
                mInfo.template_alpha = getNextFloat(scanner, intPattern);
                mInfo.template_backgroundColor = getNextInt(scanner, intPattern);
                mInfo.template_enable = getNextBoolean(scanner, intPattern);
                mInfo.template_drawable = scanner.next();
                // The literal token null means no background drawable, so changeTemplate falls
                // back to the background color.
                if( mInfo.template_drawable.equals("null") ){
                    mInfo.template_drawable = null;
                }

                // template logo attrs
                mInfo.logo_width = getNextFloat(scanner, intPattern);
                mInfo.logo_height = getNextFloat(scanner, intPattern);
                mInfo.logo_leftMargin = getNextFloat(scanner, intPattern);
                mInfo.logo_topMargin = getNextFloat(scanner, intPattern);
                mInfo.logo_enable = getNextBoolean(scanner, intPattern);

                // template icon attrs
                mInfo.icon_width = getNextFloat(scanner, intPattern);
                mInfo.icon_height = getNextFloat(scanner, intPattern);
                mInfo.icon_leftMargin = getNextFloat(scanner, intPattern);
                mInfo.icon_topMargin = getNextFloat(scanner, intPattern);
                mInfo.icon_enable = getNextBoolean(scanner, intPattern);

                // location attrs
                mInfo.location_leftMargin = getNextFloat(scanner, intPattern);
                mInfo.location_topMargin = getNextFloat(scanner, intPattern);
                mInfo.location_textSize = getNextFloat(scanner, intPattern);
                // Format numbers and color fields are indexes, decoded later by setLocationFormat,
                // setTimeFormat and setColor.
                mInfo.location_format = getNextInt(scanner, intPattern);
                mInfo.location_backgroundColor = getNextInt(scanner, intPattern);
                mInfo.location_textColor = getNextInt(scanner, intPattern);
                mInfo.location_underline = getNextBoolean(scanner, intPattern);
                mInfo.location_middle = getNextBoolean(scanner, intPattern);
                mInfo.location_enable = getNextBoolean(scanner, intPattern);

                // temperature attrs
                mInfo.temperature_leftMargin = getNextFloat(scanner, intPattern);
                mInfo.temperature_topMargin = getNextFloat(scanner, intPattern);
                mInfo.temperature_textSize = getNextFloat(scanner, intPattern);
                mInfo.temperature_backgroundColor = getNextInt(scanner, intPattern);
                mInfo.temperature_textColor = getNextInt(scanner, intPattern);
                mInfo.temperature_underline = getNextBoolean(scanner, intPattern);
                mInfo.temperature_middle = getNextBoolean(scanner, intPattern);
                mInfo.temperature_enable = getNextBoolean(scanner, intPattern);

                // description attrs
                mInfo.description_leftMargin = getNextFloat(scanner, intPattern);
                mInfo.description_topMargin = getNextFloat(scanner, intPattern);
                mInfo.description_textSize = getNextFloat(scanner, intPattern);
                mInfo.description_backgroundColor = getNextInt(scanner, intPattern);
                mInfo.description_textColor = getNextInt(scanner, intPattern);
                mInfo.description_underline = getNextBoolean(scanner, intPattern);
                mInfo.description_middle = getNextBoolean(scanner, intPattern);
                mInfo.description_enable = getNextBoolean(scanner, intPattern);

                // time attrs
                mInfo.time_leftMargin = getNextFloat(scanner, intPattern);
                mInfo.time_topMargin = getNextFloat(scanner, intPattern);
                mInfo.time_textSize = getNextFloat(scanner, intPattern);
                mInfo.time_format = getNextInt(scanner, intPattern);
                mInfo.time_backgroundColor = getNextInt(scanner, intPattern);
                mInfo.time_textColor = getNextInt(scanner, intPattern);
                mInfo.time_underline = getNextBoolean(scanner, intPattern);
                mInfo.time_middle = getNextBoolean(scanner, intPattern);
                mInfo.time_enable = getNextBoolean(scanner, intPattern);

				// Scanner.close also closes its source stream.
				scanner.close();
			}
			if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
			}
		}

		/**
		 * Builds the asset path, so id 301 maps to stamp_1/template_301.txt.
		 */
		private String getTemplateFileName(int templateId)
		{
			return "stamp_1" + "/" + "template_" + templateId + ".txt";
		}

		/**
		 * Tokens must be plain decimal integers for Integer.valueOf.
		 */
		static int getNextInt(Scanner scanner, Pattern intPattern) {
		    return Integer.valueOf(scanner.next());
		}
        static float getNextFloat(Scanner scanner, Pattern intPattern) {
            String float_str = scanner.next();
            return Float.valueOf(float_str);
        }
        /**
         * Boolean.valueOf yields true only for the word true in any case; any other token reads as
         * false.
         */
        static boolean getNextBoolean(Scanner scanner, Pattern intPattern) {
            return Boolean.valueOf(scanner.next());
        }
	}

	//=========================================================================================================================
    //  Template Method
    //=========================================================================================================================

	private void loadPKGInfo() {
		boolean flag;
		flag = mWeatherQuery.queryWeather(this, mPhotoTakenTime);

		if( !flag ) { // Query failed
			return;
		}

		mPKG_WeatherCode = mWeatherQuery.getWeatherCode();
		mPKG_Temperature = mWeatherQuery.getTemperature();
		mPKG_AdminAreaName = mWeatherQuery.getAdminAreaName();
		mPKG_CountryName = mWeatherQuery.getCountryName();
		mPKG_CityName = mWeatherQuery.getCityName();
		mPKG_WeatherText = mWeatherQuery.getWeatherText();
		mPKG_TemperatureUnit = mWeatherQuery.getTempUnits();
	}

	/**
	 * Direction 1 slides in from one template width to the right, 2 from the left, and any other
	 * value, such as the 0 from onClickTemplate, only fades; the slide lasts 300 ms and the fade
	 * 800 ms.
	 */
	private void fadeInAnmation(int direct) {
		AnimationSet tAnmSet = null;
		TranslateAnimation tTranslateAnim = null;
		AlphaAnimation tAlphaAnim = null;
		tAnmSet = new AnimationSet(true);

		if (1 == direct) {
			tTranslateAnim = new TranslateAnimation(getResources().getDimension(R.dimen.stamp_template_width), 0, 0, 0);
			tTranslateAnim.setDuration(300);
			tAnmSet.addAnimation(tTranslateAnim);
		} else if (2 == direct) {
			tTranslateAnim = new TranslateAnimation(-getResources().getDimension(R.dimen.stamp_template_width), 0, 0, 0);
			tTranslateAnim.setDuration(300);
			tAnmSet.addAnimation(tTranslateAnim);
		}

		tAlphaAnim = new AlphaAnimation(0, 1);
		tAlphaAnim.setDuration(800);
		tAnmSet.addAnimation(tAlphaAnim);

		// Both views receive the same animation set, so background and logo move and fade
		// together.
		View mBgTemplate = findViewById(R.id.id_rl_stampBgTemplate);
		if (null != mBgTemplate)
			mBgTemplate.setAnimation(tAnmSet);

		View mLogoTemplate = findViewById(R.id.id_rl_stampLogoTemplate);
		if (null != mLogoTemplate)
			mLogoTemplate.setAnimation(tAnmSet);
	}

	/**
	 * Positions a text block and styles its text; when middle is set the block is centred
	 * horizontally and the left margin is ignored. Margins are truncated to whole pixels, and the
	 * text size is scaled by 1.5, so 0.04 of a 1080 px width gives 43.2 px, drawn at 64.8 px.
	 */
	private void setTextView(RelativeLayout tView, TextView tTextView, boolean middle, float tLeftMargin, float tTopMargin, int textColor, float textSize, boolean isUnderline) {

		RelativeLayout.LayoutParams layoutParam;
		layoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);;

		if(middle) {
			layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParam.topMargin = (int)tTopMargin;
		} else {
			layoutParam.leftMargin = (int)tLeftMargin;
			layoutParam.topMargin = (int)tTopMargin;
		}

		tView.setLayoutParams(layoutParam);
		tTextView.setTextColor(textColor);
		tTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.5f);
		tTextView.setTypeface(Typefaces.get(this, "fonts/RobotoCondensed-Bold.ttf"));

		if(isUnderline) {
			// The underline wraps the text already in the view, so callers must set the text
			// before calling this.
			SpannableString content = new SpannableString(tTextView.getText());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			tTextView.setText(content);
		}

		// Applied last, so any text attributes defined in that style replace the color, size and
		// typeface set above.
		tTextView.setTextAppearance(getApplicationContext(), R.style.font_item);

	}

	/**
	 * Format 0 gives the admin area and country joined by a comma; any other value gives the city
	 * name alone.
	 */
	private String setLocationFormat( int format )
	{
		String tLocation;

		switch( format )
		{
		case 0:
			tLocation = mPKG_AdminAreaName + ", " + mPKG_CountryName;
			break;
		case 1:
			tLocation = mPKG_CityName;
			break;
		default:
			tLocation = mPKG_CityName;
			break;
		}

		return tLocation;
	}

	/**
	 * Parses mPhotoTakenTime back into a calendar; it must hold a decimal millisecond value, as a
	 * null or non-numeric string makes Long.parseLong throw NumberFormatException. Formats 1 to 3
	 * pick other patterns and any other value matches format 0. Locale.US keeps month names in
	 * English whatever the device language.
	 */
	private String setTimeFormat( int format ) {
		String tTime = null;
		Calendar tCal = Calendar.getInstance();

		tCal.setTimeInMillis( Long.parseLong(mPhotoTakenTime) );

		switch( format )
		{
		case 0: {
			final SimpleDateFormat SDF = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
			tTime = SDF.format(tCal.getTime());
			break; }
		case 1: {
			final SimpleDateFormat SDF = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
			tTime = SDF.format(tCal.getTime());
			break;
		}
		case 2: {
			final SimpleDateFormat SDF = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
			tTime = SDF.format(tCal.getTime());
			break;
		}
		case 3: {
			final SimpleDateFormat SDF = new SimpleDateFormat("h:m a MMMM dd, yyyy", Locale.US);
			tTime = SDF.format(tCal.getTime());
			break;
		}
		default: {
			final SimpleDateFormat SDF = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
			tTime = SDF.format(tCal.getTime());
			break; }
		}

		return tTime;
	}

	/**
	 * Maps template color indexes: 0 transparent, 1 black, 2 white; any other index also yields 0,
	 * the same value as transparent.
	 */
	private int setColor( int index )
	{
		int color = 0;

		switch( index )
		{
            case 0:
                color = Color.TRANSPARENT;
                break;
            case 1:
                color = Color.BLACK;
                break;
            case 2:
                color = Color.WHITE;
                break;
            default:
                break;
		}

		return color;
	}

	/**
	 * Parses the asset for the given zero-based index, 0 giving 101 and 4 giving 501, then lays
	 * out each part. Every size and margin in the file is a fraction of the screen width, so a
	 * logo width of 0.5 on a 1080 px screen becomes 540 px.
	 */
	private void changeTemplate(int id) {
		float density = getResources().getDisplayMetrics().density;
		int cropLength = getResources().getDisplayMetrics().widthPixels;
		loader.parseTemplateFile((id+1)*100+1, this);

		// template info
		int template_backgroundColor = 0;
		boolean template_enable = loader.mInfo.template_enable;
		float template_width = loader.mInfo.template_width;
		float template_height = loader.mInfo.template_height;
		float template_leftMargin = loader.mInfo.template_leftMargin;
		float template_topMargin = loader.mInfo.template_topMargin;
		float template_alpha = loader.mInfo.template_alpha; // opacity

		// template background drawable
		Drawable template_drawable = null;
		if( loader.mInfo.template_drawable != null ) {
		    // getIdentifier returns 0 for an unknown name, and loading resource 0 throws
		    // Resources.NotFoundException, so the named drawable must exist in this package.
		    template_drawable = getResources().getDrawableForDensity(
		            getResources().getIdentifier(loader.mInfo.template_drawable , "drawable", getPackageName()),
		            getResources().getDisplayMetrics().densityDpi );
		}

		template_backgroundColor = setColor(loader.mInfo.template_backgroundColor);
		boolean logo_enable = loader.mInfo.logo_enable;
		float logo_width = loader.mInfo.logo_width;
		float logo_height = loader.mInfo.logo_height;
		float logo_leftMargin = loader.mInfo.logo_leftMargin;
		float logo_topMargin = loader.mInfo.logo_topMargin;

		boolean icon_enable = loader.mInfo.icon_enable;
		float icon_width = loader.mInfo.icon_width;
		float icon_height = loader.mInfo.icon_height;
		float icon_leftMargin = loader.mInfo.icon_leftMargin;
		float icon_topMargin = loader.mInfo.icon_topMargin;

		// location info
		boolean location_enable = loader.mInfo.location_enable;
		boolean location_middle = loader.mInfo.location_middle;
		float location_leftMargin = loader.mInfo.location_leftMargin;
		float location_topMargin = loader.mInfo.location_topMargin;
		float location_textSize = loader.mInfo.location_textSize;
		int location_format = loader.mInfo.location_format;
        boolean location_underline = loader.mInfo.location_underline;
		int location_backgroundColor = setColor(loader.mInfo.location_backgroundColor);
		int location_textColor = setColor(loader.mInfo.location_textColor);

		// temperature info
		boolean temperature_enable = loader.mInfo.temperature_enable;
		boolean temperature_middle = loader.mInfo.temperature_middle;
		float temperature_leftMargin = loader.mInfo.temperature_leftMargin;
		float temperature_topMargin = loader.mInfo.temperature_topMargin;
		float temperature_textSize = loader.mInfo.temperature_textSize;
		boolean temperature_underline = loader.mInfo.temperature_underline;
        int temperature_backgroundColor = setColor(loader.mInfo.temperature_backgroundColor);
		int temperature_textColor = setColor(loader.mInfo.temperature_textColor);

		// description info
		boolean description_enable = loader.mInfo.description_enable;
		boolean description_middle = loader.mInfo.description_middle;
		float description_leftMargin = loader.mInfo.description_leftMargin;
		float description_topMargin = loader.mInfo.description_topMargin;
		float description_textSize = loader.mInfo.description_textSize;
		boolean description_underline = loader.mInfo.description_underline;
	    int description_backgroundColor = setColor(loader.mInfo.description_backgroundColor);
		int description_textColor = setColor(loader.mInfo.description_textColor);

		// time info
		boolean time_enable = loader.mInfo.time_enable;
		boolean time_middle = loader.mInfo.time_middle;
		float time_leftMargin = loader.mInfo.time_leftMargin;
		float time_topMargin = loader.mInfo.time_topMargin;
		float time_textSize = loader.mInfo.time_textSize;
		boolean time_underline = loader.mInfo.time_underline;
		int time_format = loader.mInfo.time_format;
        int time_backgroundColor = setColor(loader.mInfo.time_backgroundColor);
		int time_textColor = setColor(loader.mInfo.time_textColor);

		RelativeLayout mTemplate;
		RelativeLayout.LayoutParams paramsTemplate;

		// template
		if(template_enable) {
            RelativeLayout mTemplateBackground = (RelativeLayout) findViewById(R.id.id_rl_stampBgTemplate);
            mTemplateBackground.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams paramsIn = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            paramsIn.leftMargin = (int)(cropLength * template_leftMargin);
            paramsIn.topMargin = (int)(cropLength * template_topMargin);
            paramsIn.width = (int)(cropLength * template_width);
            paramsIn.height = (int)(cropLength * template_height);

            mTemplateBackground.setLayoutParams(paramsIn);
            if(template_drawable != null) {
                mTemplateBackground.setBackground( template_drawable );
            } else {
            	mTemplateBackground.setBackgroundColor(template_backgroundColor);
            }
            mTemplateBackground.setAlpha(template_alpha);
		}else{
		    RelativeLayout mTemplateBackground = (RelativeLayout) findViewById(R.id.id_rl_stampBgTemplate);
		    mTemplateBackground.setVisibility(View.GONE);
		}

		// The logo container is laid out for every template, using the logo fractions read from
		// the file.
		mTemplate = (RelativeLayout) findViewById(R.id.id_rl_stampLogoTemplate);
		paramsTemplate = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		paramsTemplate.leftMargin = (int)(cropLength * logo_leftMargin);
		paramsTemplate.topMargin = (int)(cropLength * logo_topMargin);
		paramsTemplate.width = (int)(cropLength * logo_width);
		paramsTemplate.height = (int)(cropLength * logo_height);

		mTemplate.setLayoutParams(paramsTemplate);

		TextView mWeatherLogo = (TextView)mTemplate.findViewById(R.id.id_tv_stampLogoText);
		RelativeLayout.LayoutParams paramsLogo = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsLogo.leftMargin = 0;
        paramsLogo.topMargin = 0;
        mWeatherLogo.setLayoutParams(paramsLogo);
        // Logo text is 5 percent of the width, 54 px on a 1080 px screen.
        mWeatherLogo.setTextSize(TypedValue.COMPLEX_UNIT_PX, cropLength * 0.05f);

		if(icon_enable) {
            ImageView mWeatherIcon = (ImageView)mTemplate.findViewById(R.id.id_iv_stampLogoIcon);
            mWeatherIcon.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams paramsWeather = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            paramsWeather.leftMargin = (int)(cropLength * icon_leftMargin);
            paramsWeather.topMargin = (int)(cropLength * icon_topMargin);
            paramsWeather.width = (int)(cropLength * icon_width);
            paramsWeather.height = (int)(cropLength * icon_height);

			mWeatherIcon.setLayoutParams(paramsWeather);
			// Icon comes from WeatherQuery for the fetched weather and is set as the view's
			// background, so it stretches to the icon box.
			mWeatherIcon.setBackground(mWeatherQuery.getWeatherIcon(this, 0));
		}else{
		    ImageView mWeatherIcon = (ImageView)mTemplate.findViewById(R.id.id_iv_stampLogoIcon);
		    mWeatherIcon.setVisibility(View.GONE);
		}

        if (location_enable) {
            RelativeLayout mLocationLayout = (RelativeLayout) mTemplate.findViewById(R.id.id_rl_stampLocation);
            mLocationLayout.setVisibility(View.VISIBLE);
            mLocationLayout.setBackgroundColor(location_backgroundColor);
            TextView mLocation = (TextView) mTemplate.findViewById(R.id.id_tv_stampLogoLocaton);
            // Text is set before setTextView so an underline span covers it.
            mLocation.setText(	setLocationFormat(location_format) );

            setTextView(mLocationLayout, mLocation, location_middle, location_leftMargin * cropLength, location_topMargin * cropLength, location_textColor, location_textSize * cropLength, location_underline);
        } else {
            RelativeLayout mLocationLayout = (RelativeLayout) mTemplate.findViewById(R.id.id_rl_stampLocation);
            mLocationLayout.setVisibility(View.GONE);
        }

        if(temperature_enable) {
            RelativeLayout mTemperatureLayout = (RelativeLayout) mTemplate.findViewById(R.id.id_rl_stampTemperature);
            mTemperatureLayout.setVisibility(View.VISIBLE);
            mTemperatureLayout.setBackgroundColor(temperature_backgroundColor);
            TextView mTemperature = (TextView)mTemplate.findViewById(R.id.id_tv_stampTemperature);
            // Temperature, a degree sign, then the unit, so 23 with unit C reads 23°C.
            mTemperature.setText(String.valueOf(mPKG_Temperature) + (char) 0x00B0 +mPKG_TemperatureUnit);
            setTextView(mTemperatureLayout, mTemperature, temperature_middle, temperature_leftMargin * cropLength, temperature_topMargin * cropLength, temperature_textColor, temperature_textSize * cropLength, temperature_underline);
        } else {
            RelativeLayout mTemperatureLayout = (RelativeLayout) mTemplate.findViewById(R.id.id_rl_stampTemperature);
            mTemperatureLayout.setVisibility(View.GONE);
        }

        if(description_enable) {
            RelativeLayout mDescriptionLayout = (RelativeLayout) mTemplate.findViewById(R.id.id_rl_stampDescription);
            mDescriptionLayout.setVisibility(View.VISIBLE);
            mDescriptionLayout.setBackgroundColor(description_backgroundColor);
            TextView mDescription = (TextView)mTemplate.findViewById(R.id.id_tv_stampDescription);
            mDescription.setText(mPKG_WeatherText);
            setTextView(mDescriptionLayout, mDescription, description_middle, description_leftMargin*cropLength, description_topMargin*cropLength, description_textColor, description_textSize*cropLength, description_underline);
        } else {
            RelativeLayout mDescriptionLayout = (RelativeLayout) mTemplate.findViewById(R.id.id_rl_stampDescription);
            mDescriptionLayout.setVisibility(View.GONE);
        }

        if(time_enable) {
            RelativeLayout mTimeLayout = (RelativeLayout) mTemplate.findViewById(R.id.id_rl_stampTime);
            mTimeLayout.setVisibility(View.VISIBLE);
            mTimeLayout.setBackgroundColor(time_backgroundColor);
            TextView mTime = (TextView)mTemplate.findViewById(R.id.id_tv_stampTime);
            // Formatted from the photo's taken time, not from the current clock.
            mTime.setText(setTimeFormat(time_format));
            setTextView(mTimeLayout, mTime, time_middle, time_leftMargin*cropLength, time_topMargin*cropLength, time_textColor, time_textSize * cropLength, time_underline);
        } else {
            RelativeLayout mTimeLayout = (RelativeLayout) mTemplate.findViewById(R.id.id_rl_stampTime);
            mTimeLayout.setVisibility(View.GONE);
        }

	}

	public int getCurrentSelectTemplateId() {
		return sCurrentSelectId;
	}

	public void setCurrentSelectTemplateId(int value) {
		sCurrentSelectId = value;
	}

	/**
	 * The type indexes a one-entry array, so only 0 is valid; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getCurrentTemplateCount( int type ) {

		int count = 0;

		int[] templateType = new int[] {
				R.array.template_name_list
		};

		TypedArray typArray = getResources().obtainTypedArray(templateType[type]);
		count = typArray.length();

		return count;
	}

	/**
	 * Scrolls the strip so the selected thumbnail sits near the middle. Posted with a zero delay,
	 * the work runs on a later pass of the main looper after the current callback ends. In
	 * portrait the offset is childX minus half a template width plus half a thumbnail: 600 - 100 +
	 * 60 = 560.
	 */
	private void setCurrentScrollPosition(final StampTemplateLayout tSourceLayout) {

		final int tHalfImgThumbSizeWidth = getResources().getDimensionPixelSize(R.dimen.stamp_img_default_width) / 2;
		final int tHalfImgThumbSizeHeight = getResources().getDimensionPixelSize(R.dimen.stamp_img_default_width) / 2;

		Handler tHandler = new Handler();
		tHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					int tX = tSourceLayout.getChildPositionX();
					int tScrollX = tX - getResources().getDimensionPixelSize(R.dimen.stamp_template_width) / 2 + tHalfImgThumbSizeWidth;
					if (mHorizontalScrollView.getScrollX() != tScrollX) {
						mHorizontalScrollView.scrollTo(tScrollX, 0);
					}
				}
				else {
					int tY = tSourceLayout.getChildPositionY();
					int tScrollY = tY - getResources().getDimensionPixelSize(R.dimen.stamp_template_width) / 2 + tHalfImgThumbSizeHeight;
				}
			}
		}, 0);
	}

	/**
	 * A horizontal move of at least 2 px between down and up counts as a swipe: rightward goes to
	 * the previous template and leftward to the next, stopping at the first and last. Always
	 * returns true, marking every event as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int 	gestureViewOffset = 2;

		// getAction is not masked, so multi-touch pointer events carry other values and fall to
		// the default branch.
		int 	tTouchEvent = event.getAction();

	    switch(tTouchEvent) {
	        case MotionEvent.ACTION_DOWN:
	            mStart.set(event.getX(), event.getY());

	            break;

	        case MotionEvent.ACTION_UP:
	            mLast.set(event.getX(), event.getY());

	            if( (mLast.x - mStart.x) >= gestureViewOffset ) {
	            	/* Check current thumbnail id*/
	            	int tSourcelId = getCurrentSelectTemplateId();

	            	// At index 0 a rightward swipe does nothing.
	            	if( tSourcelId != 0 ) {

	            		tSourcelId = tSourcelId - 1;

	            		changeTemplate(tSourcelId);

	            		setCurrentSelectTemplateId(tSourcelId);
	            		StampTemplateLayout tempLayout = new StampTemplateLayout(this, getResources(), 1);
	            		tempLayout.setTotalSize(mTotalTemplateCount);
	            		tempLayout.setCurrentTemplateCategory(0);
	            		tempLayout.setOnClickTemplateListener(this);

	            		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	            			mHorizontalScrollView.removeAllViews();
	            			mHorizontalScrollView.addView(tempLayout.getView());
	            		}

	            		setCurrentScrollPosition(tempLayout);

	            		/* Fade in animation*/
	            		fadeInAnmation(2);
					}
	            } else if( (mLast.x - mStart.x) <= -gestureViewOffset ) {

	            	/* Check current thumbnail id*/
	            	int tSourcelId = getCurrentSelectTemplateId();

	            	// At the last index a leftward swipe does nothing.
	            	if( tSourcelId < mTotalTemplateCount - 1 ) {

	            		tSourcelId = tSourcelId + 1;

	            		changeTemplate(tSourcelId);

	            		setCurrentSelectTemplateId(tSourcelId);
	            		StampTemplateLayout tempLayout = new StampTemplateLayout(this, getResources(), 1);
	            		tempLayout.setTotalSize(mTotalTemplateCount);
	            		tempLayout.setCurrentTemplateCategory(0);
	            		tempLayout.setOnClickTemplateListener(this);

	            		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	            			mHorizontalScrollView.removeAllViews();
	            			mHorizontalScrollView.addView(tempLayout.getView());
	            		}

	            		setCurrentScrollPosition(tempLayout);

	            		/* Fade in animation*/
	            		fadeInAnmation(1);
					}
	            }
	            break;

	        default:
	            break;
	    }

	    return true;
	}

	/**
	 * Inverts the id scheme used by changeTemplate: resId 301 gives (301 - 101) / 100 = 2. The
	 * strip is not rebuilt here and the fade plays without a slide.
	 */
	@Override public void onClickTemplate(int resId) {
		/* Get current select template id*/
		setCurrentSelectTemplateId((resId - 101 ) / 100);

		changeTemplate(getCurrentSelectTemplateId());

		fadeInAnmation(0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports start and stop to the app-level tracker so it can follow which activities are
		// visible.
		EPhotoAppImpl.activityStarted(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EPhotoAppImpl.activityStopped(this);
	}
}
