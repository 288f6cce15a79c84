/*
 * Lets the user erase moving objects from a series of shots of one scene. onCreate reads the
 * source paths, size, rotation and location from the launching intent and shows the first shot. A
 * worker thread then passes the images to the engine, which finds the moving objects and builds a
 * merged NV21 result. The handler draws that result with one mask overlay per object. A tap is
 * mapped back to image coordinates so the engine can toggle that object and return a new result.
 * Done writes the result as a JPEG, adds it to the media store and deletes the burst folder; a
 * static lock keeps engine work apart from engine shutdown.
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
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Flow runs onCreate, then the worker thread, then the DISMISS_LOADING_DIALOG message, then
 * showMovingObj; after that, taps and the Done or Cancel actions drive the screen.
 */
public class PiclearActivity extends Activity {
	public static String TAG = PiclearActivity.class.getSimpleName();

	private static EPhotoApp mApp;
	private static final int DISMISS_LOADING_DIALOG = 1;
	private static final int DISMISS_SAVING_DIALOG = 2;
	/**
	 * Static and shared between the worker thread and the UI thread: true from engine start until
	 * the handler receives DISMISS_LOADING_DIALOG. While it is true, onConfigurationChanged skips
	 * the layout pass.
	 */
	private static boolean mProcessing = false;
	/**
	 * Filesystem paths of the source shots; index 0 is the background shot, the file decoded when
	 * nothing was processed, and the base for the save folder.
	 */
	private String[] mRealPath;
	/**
	 * Four rows indexed by object: top, bottom, left and right edges scaled to screen pixels. They
	 * are rebuilt in calculateMovingObjectRect and only logged there.
	 */
	private int[][] mMovingObjRect = new int[4][];
	private ProgressDialog loading_dialog;
	private PiclearMovingObject mMovingObject;
	private PiclearResultImage mResultImageManual;
	private Bitmap mMaskBitmap;
	private Bitmap mMaskBitmapSelect;
	private FrameLayout mFrameLayout;
	private RelativeLayout mRelativeLayout;
	private ImageView[] mImageViewObj;
	private ImageView mBackground;
	/**
	 * Per-object flags sized to the engine's object count. mRemovedMovObj starts all true; each
	 * tap on an object flips its entry.
	 */
	private boolean[] mSelectMovObj;
	private boolean[] mRemovedMovObj;
	private int mLeftPixels;
	private int mTopPixels;
	private int mDstWidth;
	private int mDstHeight;
	/**
	 * Screen-to-image scale used both to place overlays and to map touches back. Example: a
	 * 1200x800 display and a 600x500 image give min(2.0, 1.6) = 1.6.
	 */
	private float mScaleRatio;
	private int mNumMovingObj = 0;
	private int mSrcImageNum;
	private int mSrcImageWidth;
	private int mSrcImageHeight;
	private int mRotation;
	private ArcSoftPiclear mArcSoftPiclear;
	private String mSaveTitle;
	private String mSavePath;
	private double mLatitude = 0;
	private double mLongitude = 0;
	/**
	 * -1 means no date was read from the media store; insertContent then uses the save time
	 * instead.
	 */
	private long mDateTaken = -1;
	/**
	 * True when the burst folder lies under the microSD mount point. It picks which volume's free
	 * space is checked before a save and whether mount events change the Done item.
	 */
	private boolean mIsMicroSD = false;

	private static final int INDEX_DATE_TAKEN = 0;
	private static final int INDEX_LATITUDE = 1;
	private static final int INDEX_LONGITUDE = 2;

	/**
	 * Column order here must match the INDEX_ constants above, because the cursor is read by
	 * position.
	 */
	private static final String[] IMAGE_PROJECTION = new String[] {
			ImageColumns.DATE_TAKEN, ImageColumns.LATITUDE,
			ImageColumns.LONGITUDE };

	private static final String SAVE_PREFIX = "P_";
	private static final String SAVE_MODE_POSTFIX = "_SR";
	/**
	 * Static, so every instance of this activity shares one monitor. The worker holds it during
	 * engine start and processing, and onDestroy takes it before ending the engine, so teardown
	 * waits for a running job.
	 */
	private static Object lock = new Object();
	private boolean mShowBars = true;
	private TextView mTextView;
	private String mBurstFolder;
	private MenuItem mDoneMenu;

	private static String SDPath = AsusSystemProperties.get("ro.epad.mount_point.microsd", "/Removable/MicroSD");
	/**
	 * Minimum free space, 10 MiB, that the target volume must have before a save is started.
	 */
	private static final int PHOTO_MAX_SIZE = 10*1024*1024;

	/**
	 * Runs on the UI thread. Both worker threads report here because dialogs and views may only be
	 * touched from that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DISMISS_LOADING_DIALOG:
				if (loading_dialog != null && loading_dialog.isShowing()) {
					loading_dialog.dismiss();
				}
				// Cleared before the overlays are built, so a configuration change after this
				// point recomputes the layout.
				mProcessing = false;
				showMovingObj(mMovingObject);
				break;
			case DISMISS_SAVING_DIALOG:
				if (loading_dialog != null && loading_dialog.isShowing()) {
					loading_dialog.dismiss();
				}
				// arg1 is 1 once the picture is saved. Otherwise the edit stays open to try again.
				if (msg.arg1 != 0) {
					finish();
				} else {
					Toast.makeText(PiclearActivity.this, R.string.err_writefile, Toast.LENGTH_SHORT).show();
				}
			break;
			}
		}
	};

	/**
	 * Asks for an overlaid action bar and full screen so the image fills the display under the
	 * bar. Window features must be requested before setContentView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

		setContentView(R.layout.asus_arcsoft_piclear_activity);
		mApp = (EPhotoApp) this.getApplication();

		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);

		mFrameLayout = (FrameLayout) findViewById(R.id.framelayout);
		mRelativeLayout = new RelativeLayout(this);
		mFrameLayout.addView(mRelativeLayout);

		mBackground = (ImageView) findViewById(R.id.piclear_background);
		mTextView = (TextView) findViewById(R.id.piclear_message);
		mArcSoftPiclear = new ArcSoftPiclear();
		// If the engine library cannot be linked, the activity finishes at once. The storage
		// receiver is then never registered, which is why onDestroy catches
		// IllegalArgumentException from unregisterReceiver.
		boolean mhasArcSoftPiclear = mArcSoftPiclear.linkLib();
		if (mhasArcSoftPiclear == false) {
			finish();
		} else {

			final Intent intent = getIntent();
			Bitmap bmp=null;
			// Burst launch: the paths, orientation, size and location all come as extras, and the
			// defaults (1024x1024, 0 degrees, 0,0) apply when an extra is missing.
			if (intent.getAction() != null && intent.getAction().equals("com.teltario.camera.burst.action"))
			{
				mBurstFolder = intent.getStringExtra("BurstFolder");
				// Throws if the BurstFolder extra is absent, because startsWith is called on the
				// returned value.
				if (mBurstFolder.startsWith(SDPath)) {
					mIsMicroSD = true;
				}
				mRealPath = intent.getStringArrayExtra("ImageArrayPath");
				mSrcImageNum = mRealPath.length;

                mRotation = intent.getIntExtra("orientation", 0);
                mSrcImageWidth = intent.getIntExtra("width", 1024);
                mSrcImageHeight = intent.getIntExtra("height", 1024);
                mLatitude = intent.getDoubleExtra("latitude", 0);
                mLongitude = intent.getDoubleExtra("longitude", 0);

				Options bitmapFactoryOptions = new BitmapFactory.Options();
				// The preview is decoded subsampled; the factor comes from the full size in the
				// extras, so a large shot is not loaded at full resolution.
				bitmapFactoryOptions.inSampleSize = ArcSoftUtils.getScaleRatio(mSrcImageWidth, mSrcImageHeight);
				bmp = BitmapFactory.decodeFile(mRealPath[0], bitmapFactoryOptions);
	            // The save folder is the source path with the file name and its parent folder
	            // dropped. Example: "/a/b/c/d.jpg" splits into five parts and the loop keeps parts
	            // 1 and 2, giving "/a/b/".
	            String[] paths = mRealPath[0].split("/");
	            mSavePath = "/";
	            for (int i=1;i<paths.length-2;i++) {
	                mSavePath = mSavePath+paths[i]+"/";
	            }
	            if(bmp == null) {
	                finish();
	                return;
	            }

				// Only the on-screen preview is rotated here; the engine gets the rotation
				// separately through sendImagePath.
				if(mRotation!=0) {
					bmp = BitmapUtils.rotateBitmap(bmp,mRotation,true);
				}


			}
			else {
				// Gallery launch: content URIs arrive as strings, and the first one serves as the
				// background and as the source of date and location.
				String[] UriArray = intent
						.getStringArrayExtra("UriArray");
				if (UriArray == null) {
					finish();
					return;
				}

				mSrcImageNum = UriArray.length;
				Uri background_uri = Uri.parse(UriArray[0]);
				ContentResolver contentResolver = getContentResolver();

				Cursor cursor = null;
		        // A failed query leaves date, latitude and longitude at their defaults, and
		        // loading goes on.
		        try {
		            cursor = contentResolver.query(
		            		background_uri, IMAGE_PROJECTION, null, null, null);

		            if ((cursor != null) && cursor.moveToNext()) {
		                mDateTaken = cursor.getLong(INDEX_DATE_TAKEN);
		                mLatitude = cursor.getDouble(INDEX_LATITUDE);
		                mLongitude = cursor.getDouble(INDEX_LONGITUDE);
		            }
		        } catch (Exception e) {
		            // Do nothing
		        } finally {
		            if (cursor != null) {
		                cursor.close();
		            }
		        }

		        // Gallery results always go to the primary external storage camera folder,
		        // whatever volume the source came from.
		        mSavePath = android.os.Environment.getExternalStorageDirectory()+ "/DCIM/Camera/";

				com.teltario.ephoto.photoeditor.BitmapUtils bitmapUtils = new com.teltario.ephoto.photoeditor.BitmapUtils(this);
				// The preview is bounded to 1024x1024. When it is null the activity finishes, but
				// the rest of this branch still runs before the activity closes.
				bmp = bitmapUtils.getBitmap(background_uri, 1024, 1024);
				if ( bmp == null ) {
					finish();
				}

				mRealPath = new String[mSrcImageNum];
				for ( int i = 0 ; i < mSrcImageNum ; i++) {
					Uri uri = Uri.parse(UriArray[i]);
					mRealPath[i] = EPhotoUtils.getRealPathFromURI(uri);
					// Rotation and size come from the media item of the first URI only; the
					// details at keys 7 and 8 are parsed as integers and used as width and height.
					if(i==0) {
						Path path = mApp.getDataManager().findPathByUri(uri);
					    MediaItem mediaItem = (MediaItem) mApp.getDataManager().getMediaObject(path);

					    mRotation = mediaItem.getRotation();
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
			mBackground.setImageBitmap(bmp);

            // One listener on the frame handles both object taps and the tap that shows or hides
            // the bars.
            mFrameLayout.setOnTouchListener(imageCapture_temp);

			createLoadingDialog();

			// Engine start, image hand-off and detection run off the UI thread. The call order
			// matters: the engine must be started before paths are sent, and paths must be sent
			// before detection.
			new Thread() {
				@Override
				public void run() {
					synchronized (lock) {
						mProcessing = true;
						mArcSoftPiclear.EngineStart();
						sendImagePath(mRealPath, mSrcImageWidth, mSrcImageHeight,mRotation);
						inPiclearManual(mSrcImageNum, mSrcImageWidth, mSrcImageHeight);
					}

				}

			}.start();

			registerStorageEvent();

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The overlays depend on display size, so they are laid out again after rotation, but only
		// once detection has finished and mMovingObject is set.
		if (!mProcessing) {
			calculateMovingObjectRect(mMovingObject);
		}
	}

	/**
	 * Re-adding the overlay layout brings the object masks back; hideBars removes it, so all masks
	 * vanish while the bars are hidden.
	 */
	private void showBars() {
		if (!mShowBars) {
			mShowBars = true;
			getActionBar().show();
			mFrameLayout.addView(mRelativeLayout);
			if ( mTextView != null ) {
				mTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void hideBars() {
		if (mShowBars) {
			mShowBars = false;
			getActionBar().hide();
			mFrameLayout.removeView(mRelativeLayout);
			if ( mTextView != null ) {
				mTextView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A tap on empty space toggles between the editing view, with the bar, masks and message, and
	 * a clean full-screen view.
	 */
	public void onUserInteractionTap() {
		if (mShowBars)
			hideBars();
		else
			showBars();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.asus_piclear, menu);

		// The titles are overridden with the platform OK and Cancel strings.
		menu.findItem(R.id.piclear_done).setTitle(android.R.string.ok);
		menu.findItem(R.id.piclear_cancel).setTitle(android.R.string.cancel);

		// Kept so the storage receiver can disable and re-enable Done when the microSD card is
		// removed and mounted again.
		mDoneMenu = menu.findItem(R.id.piclear_done);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.piclear_cancel:
			showCancelDialog();
			break;
		case R.id.piclear_done:
			saveYUVtoJpeg(mResultImageManual);
			break;
		}
		return true;
	}

	private void sendImagePath(String[] path, int width, int height ,long rotate)
	{
		mArcSoftPiclear.sendImagePath(path, width, height ,rotate);
	}

	/**
	 * Decodes each URI bounded to the given size and sends its ARGB pixels to the engine with its
	 * index. width and height are updated from each decoded bitmap, but the pixel buffer keeps the
	 * size it was given at the start.
	 */
	private void sendImage(String[] uriArray, int width, int height) {
		int[] src_pix = new int[width * height];
		for ( int i = 0 ; i < uriArray.length ; i++) {
			Uri uri = Uri.parse(uriArray[i]);
			com.teltario.ephoto.photoeditor.BitmapUtils bitmapUtils = new com.teltario.ephoto.photoeditor.BitmapUtils(this);
			Bitmap bmp = bitmapUtils.getBitmap(uri, width, height);
			width = bmp.getWidth();
			height = bmp.getHeight();
            bmp.getPixels(src_pix, 0, width, 0, 0, width, height);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
			mArcSoftPiclear.sendImage(src_pix, width, height, i);
		}

	}

	/**
	 * Stores the engine's automatic result and then takes the same handler path as manual
	 * detection.
	 */
	private void resultPiclearAuto(int imageNum, int width, int height) {
		mResultImageManual = mArcSoftPiclear.resultPiclearAuto(imageNum, width, height);
		Message message = mHandler.obtainMessage(DISMISS_LOADING_DIALOG);
		mHandler.sendMessage(message);
	}

	/**
	 * Asks the engine for the moving objects, then requests the manual result for each index in
	 * turn, so mResultImageManual ends up holding the result for the last index. A null object set
	 * still sends the message; the handler then shows the no-object text.
	 */
	private void inPiclearManual(int imageNum, int width, int height) {
		mMovingObject = mArcSoftPiclear.inPiclearManual(imageNum, width, height);

		if (mMovingObject != null) {
			for (int i = 0; i < mMovingObject.nObject; i++) {
				mResultImageManual = mArcSoftPiclear.resultPiclearManualByIndex(mSrcImageNum, i);
			}
		}
		Message message = mHandler.obtainMessage(DISMISS_LOADING_DIALOG);
		mHandler.sendMessage(message);
	}

	/**
	 * Checks free space on the target volume before anything else, so a full volume only shows a
	 * toast and leaves the edit open. The encode and write run on a new thread behind a progress
	 * dialog.
	 */
	private void saveYUVtoJpeg(final PiclearResultImage obj) {

		Log.d(TAG, "saveYUVtoJpeg");
		if (mIsMicroSD) {
			String SDPath = AsusSystemProperties.get("ro.epad.mount_point.microsd", "/Removable/MicroSD");
			StatFs fs = new StatFs(SDPath);
			long blockSize = fs.getBlockSize();
			// Block counts are multiplied as long values; available blocks, not free blocks,
			// decide the check, since free blocks can include space reserved by the system.
			long totalSize = fs.getBlockCount() * blockSize;
			long availableSize = fs.getAvailableBlocks() * blockSize;
			long freeSize = fs.getFreeBlocks() * blockSize;
			Log.i(TAG, "MicroSD blockSize=" + blockSize + ", totalSize=" + totalSize
					+ ", availableSize=" + availableSize + ", freeSize=" + freeSize);
			if (availableSize < PHOTO_MAX_SIZE) {
				Toast.makeText(this, getString(R.string.sd_full), Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			String InternalPath = android.os.Environment.getExternalStorageDirectory().toString();
			StatFs fs = new StatFs(InternalPath);
			long blockSize = fs.getBlockSize();
			long totalSize = fs.getBlockCount() * blockSize;
			long availableSize = fs.getAvailableBlocks() * blockSize;
			long freeSize = fs.getFreeBlocks() * blockSize;
			Log.i(TAG, "Internal Storage blockSize=" + blockSize + ", totalSize=" + totalSize
					+ ", availableSize=" + availableSize + ", freeSize=" + freeSize);
			if (availableSize < PHOTO_MAX_SIZE) {
				Toast.makeText(this, getString(R.string.internal_full), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		createLoadingDialog();
		Thread myThread = new Thread() {
			@Override
			public void run() {
				Bitmap bm = null;
				boolean saved = false;
				Date date = new Date();
				DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
				// The name is P_ plus the save time in yyyyMMdd_HHmmss plus _SR, with ".jpg" added
				// below, inside the folder chosen in onCreate.
				mSaveTitle = SAVE_PREFIX+dateFormat.format(date)+SAVE_MODE_POSTFIX;
				File file = new File(mSavePath+mSaveTitle+".jpg");
				try {
					FileOutputStream outputStream = new FileOutputStream(file);
                    // With no engine result, the first source shot is saved at full size, rotated
                    // by the stored orientation. Otherwise the NV21 result goes through a
                    // quality-100 JPEG, is decoded to a bitmap, and is encoded again into the
                    // file.
                    if (obj==null) {
						bm = BitmapFactory.decodeFile(mRealPath[0]);
						if(mRotation==90 || mRotation==180 || mRotation==270){
							bm = BitmapUtils.rotateBitmap(bm,mRotation,true);
						}
					}
					else
					{
						byte[] yuvBuffer = obj.imgBuffer;
						int w = obj.w;
						int h = obj.h;
						Rect rect = new Rect(0, 0, w, h);
						YuvImage img = new YuvImage(yuvBuffer,ImageFormat.NV21, w, h, null);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        if (img.compressToJpeg(rect,100, baos))
                            bm = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
					}
					// Any failure from here on is caught below: a null bitmap, an encode failure
					// or a write error. saved then stays false, so the handler shows an error and
					// the screen stays open.
					if (!bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
						throw new IOException("cannot write " + file);
					}
					outputStream.close();
					if (bm != null && !bm.isRecycled())
					{
                        bm.recycle();
                    }
					// The media store row is added only after the stream is closed, so the SIZE it
					// records is the final file length.
					insertContent(file);
					// Source shots are deleted only after a successful write, so a failed save
					// leaves them in place for another try.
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
	 * Shows a new engine result after a tap. The NV21 frame is compressed to a quality-80 JPEG and
	 * decoded with the same subsampling as the first preview; a failed compression sets a null
	 * bitmap, which clears the view.
	 */
	private void showResultImage(PiclearResultImage obj) {
		Log.d(TAG, "showResultImage");
		if (obj != null) {
			Bitmap bm = null;
			byte[] yuvBuffer = obj.imgBuffer;
			int w = obj.w;
			int h = obj.h;
			Log.i(TAG, "w=" + w + ",h=" + h);
			Rect rect = new Rect(0, 0, w, h);
			YuvImage img = new YuvImage(yuvBuffer,ImageFormat.NV21, w, h, null);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (img.compressToJpeg(rect,80, baos)) {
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
	 * Builds the editing view once detection is done: the merged result as background, two mask
	 * bitmaps scaled to the result size, and one ImageView per object.
	 */
	private void showMovingObj(PiclearMovingObject obj) {
		Log.d(TAG, "showMovingObj");
		if (obj == null)
		{
			mTextView.setText(R.string.piclear_no_object);
		}
		else
		{
			Bitmap bm = null;
			byte[] yuvBuffer = mResultImageManual.imgBuffer;
			int w = mResultImageManual.w;
			int h = mResultImageManual.h;
			Log.i(TAG, "w=" + w + ",h=" + h);
			Rect rect = new Rect(0, 0, w, h);
			YuvImage img = new YuvImage(yuvBuffer,ImageFormat.NV21, w, h, null);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (img.compressToJpeg(rect,80, baos)) {
                BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
                bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmapFactoryOptions.inSampleSize = ArcSoftUtils.getScaleRatio(w, h);
                byte[] data = baos.toByteArray();
                bm = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapFactoryOptions);
            }

			int[] maskBuffer = createMask(obj.maskBuffer);
			int maskW = obj.maskWidth;
			int maskH = obj.maskHeight;
			// The engine mask is at its own resolution. Both variants are scaled to the result's w
			// x h so each object's box, given in result coordinates, can be cut straight out of
			// them.
			mMaskBitmap = Bitmap.createBitmap(maskBuffer, maskW, maskH, Config.ARGB_8888);

			mMaskBitmap = Bitmap.createScaledBitmap(mMaskBitmap, w, h, true);

			maskBuffer = createMaskSelect(obj.maskBuffer);
			Bitmap maskbm = Bitmap.createBitmap(maskBuffer, maskW, maskH, Config.ARGB_8888);
			mMaskBitmapSelect = Bitmap.createScaledBitmap(maskbm, w, h, true);
            if (maskbm != null && !maskbm.isRecycled())
            {
                maskbm.recycle();
            }

			mBackground.setImageBitmap(bm);

			mNumMovingObj = obj.nObject;
			// Array.newInstance with {4, n} builds a 4 x n int array, so each edge row has one
			// entry per object.
			int[] dimensions = { 4, mNumMovingObj };
			mMovingObjRect = (int[][]) Array.newInstance(int.class, dimensions);

			mImageViewObj = new ImageView[mNumMovingObj];
			mSelectMovObj = new boolean[mNumMovingObj];
			mRemovedMovObj = new boolean[mNumMovingObj];
			for (int i = 0; i < mNumMovingObj; i++) {
				mImageViewObj[i] = new ImageView(this);
				mRemovedMovObj[i]=true;
			}

			calculateMovingObjectRect(obj);
		}
	}

	/**
	 * Fits the result image into the display, keeping its aspect ratio and centring it. Each
	 * object's mask is cut out by its box, scaled by the same ratio, and placed at its scaled box
	 * position plus the centring margins.
	 */
	private void calculateMovingObjectRect(PiclearMovingObject obj) {
		if (obj != null) {
			Display display = getWindowManager().getDefaultDisplay();
			// The return value is ignored; width and height are read from the display directly
			// below.
			display.getOrientation();
			int dWidth = display.getWidth();
			int dHeight = display.getHeight();
			Log.d(TAG, "window.w "+ dWidth);
			Log.d(TAG, "window.h "+ dHeight);

			int w = mResultImageManual.w;
			int h = mResultImageManual.h;
			float ratio1 = (float)dWidth / (float)w;
			float ratio2 = (float)dHeight / (float)h;

			mScaleRatio = Math.min(ratio1, ratio2);
			Log.d(TAG, "ratio "+ mScaleRatio);

			for (int i = 0; i < mNumMovingObj; i++) {
				// Each view is removed before it is added again, so repeated calls after rotation
				// do not add a view twice.
				mRelativeLayout.removeView(mImageViewObj[i]);
				mDstWidth = (int)((obj.rightArray[i] - obj.leftArray[i])* mScaleRatio);
				mDstHeight = (int)((obj.bottomArray[i] - obj.topArray[i])* mScaleRatio);

				Bitmap objBmp;
				if (mRemovedMovObj[i] !=true) {
					objBmp = Bitmap.createBitmap(mMaskBitmapSelect, obj.leftArray[i], obj.topArray[i], ((obj.rightArray[i] - obj.leftArray[i])),
							(obj.bottomArray[i] - obj.topArray[i]));
				}
				else {
					objBmp = Bitmap.createBitmap(mMaskBitmap, obj.leftArray[i], obj.topArray[i], ((obj.rightArray[i] - obj.leftArray[i])),
							(obj.bottomArray[i] - obj.topArray[i]));
				}
				Bitmap scaledobjBitmap = Bitmap.createScaledBitmap(objBmp, (int)(objBmp.getWidth() * mScaleRatio), (int)(objBmp.getHeight() * mScaleRatio), true);
	            if (objBmp != null && !objBmp.isRecycled())
	            {
	                objBmp.recycle();
	            }
				mImageViewObj[i].setImageBitmap(scaledobjBitmap);

				// Centring offsets. Example: a 600x500 result on a 1200x800 display at ratio 1.6
				// becomes 960x800, giving a left margin of 120 and a top margin of 0.
				mLeftPixels =Math.abs((dWidth - (int) (w * mScaleRatio)) / 2);
				mTopPixels = Math.abs((dHeight - (int) (h * mScaleRatio)) / 2);
				mMovingObjRect[0][i] = (int) (obj.topArray[i] * mScaleRatio);
				mMovingObjRect[1][i] = (int) (obj.bottomArray[i] * mScaleRatio) + mTopPixels;
				mMovingObjRect[2][i] = (int) (obj.leftArray[i] * mScaleRatio);
				mMovingObjRect[3][i] = (int) (obj.rightArray[i] * mScaleRatio) + mLeftPixels;

				LayoutParams params = new LayoutParams(mDstWidth,mDstHeight);
				params.leftMargin = mLeftPixels + (int) (obj.leftArray[i] * mScaleRatio);
				params.topMargin =  mTopPixels + (int) (obj.topArray[i] *mScaleRatio);
				mRelativeLayout.addView(mImageViewObj[i], params);

				Log.d(TAG, "top mMovingObjRect[0][" + i + "] "+ mMovingObjRect[0][i]);
				Log.d(TAG, "bottom mMovingObjRect[1][" + i + "] "+ mMovingObjRect[1][i]);
				Log.d(TAG, "left mMovingObjRect[2][" + i + "] "+ mMovingObjRect[2][i]);
				Log.d(TAG, "right mMovingObjRect[3][" + i + "] "+ mMovingObjRect[3][i]);
			}
			mFrameLayout.bringChildToFront(mTextView);
		}
	}

    /**
     * Each call makes a new dialog and replaces the reference, so the handler dismisses only the
     * latest one. The dialog cannot be cancelled, so it blocks input until the worker reports
     * back.
     */
    protected void createLoadingDialog() {
        loading_dialog = new ProgressDialog(PiclearActivity.this);
        loading_dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        loading_dialog.setCancelable(false);
        loading_dialog.setMessage(getString(R.string.dialog_please_wait));
        loading_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading_dialog.show();
    }

    private View.OnTouchListener imageCapture_temp = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x,y;
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x= event.getX();
                y= event.getY();
                boolean bTouchObject = false;

                // Touches are treated as object taps only while the bar is showing, because the
                // overlays are detached whenever the bar is hidden.
                if (getActionBar().isShowing() == true) {//if the bar has been close, don't touch
                	// Reverses the centring and scaling done in calculateMovingObjectRect.
                	// Example: with a left margin of 120 and ratio 1.6, x = 280 maps to image x =
                	// 100.
                	int newX = (int) ((x - mLeftPixels) / mScaleRatio);
    				int newY = (int) ((y - mTopPixels) / mScaleRatio);
    				int removedObject = mArcSoftPiclear.getObjectResultByPoint(mSrcImageNum, newX, newY);

    				// Every object's overlay is redrawn on each tap, not only the one that was
    				// hit. The engine returns the index of the tapped object, and any value that
    				// matches no index counts as a miss.
    				for (int i = 0; i < mNumMovingObj; i++) {
    					if (removedObject == i) {
    						bTouchObject = true;
    			        	mRemovedMovObj[i] = !mRemovedMovObj[i];
    			        	mSelectMovObj[i] = true;
    						mResultImageManual = mArcSoftPiclear.getResultImage();
    						showResultImage(mResultImageManual);
    					}
    					else
    					{
    						mSelectMovObj[i]=false;
    					}

    					Bitmap objBitmap;

    					PiclearMovingObject obj = mMovingObject;
    					if (mRemovedMovObj[i]!= true) {
    						objBitmap = Bitmap.createBitmap(mMaskBitmapSelect, obj.leftArray[i], obj.topArray[i],
    								(obj.rightArray[i] - obj.leftArray[i]), (obj.bottomArray[i] - obj.topArray[i]));
    					}
    					else {
    						objBitmap = Bitmap.createBitmap(mMaskBitmap, obj.leftArray[i], obj.topArray[i],
    								 ((obj.rightArray[i] - obj.leftArray[i])), (obj.bottomArray[i] - obj.topArray[i]));
    					}
    	                Bitmap scaledobjBitmap = Bitmap.createScaledBitmap(objBitmap, (int)(objBitmap.getWidth() * mScaleRatio), (int)(objBitmap.getHeight() * mScaleRatio), true);
    					if (objBitmap != null && !objBitmap.isRecycled())
    	                {
    	                   objBitmap.recycle();
    	                }

    	                mImageViewObj[i].setImageBitmap(scaledobjBitmap);
    				}
                }
                // A touch that hits no object, or any touch while the bars are hidden, toggles the
                // bars.
                if ( !bTouchObject ) {
                	onUserInteractionTap();
				}
                break;
            default:
                break;
            }

            return true;
        }
    };

	/**
	 * The dialog cannot be dismissed from outside. Confirming deletes the burst folder and closes
	 * the activity; the back key also goes through this dialog.
	 */
	private void showCancelDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AsusThemeUtility.AlertDialogTheme);
		builder.setTitle(getString(R.string.asus_pic_cancel_title))
				.setMessage(getString(R.string.asus_pic_cancel_message))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
                        deleteBurstFolder();
						finish();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
					@Override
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
	 * Only the burst launch sets mBurstFolder. Each child file's media store row is deleted before
	 * the file itself, and then the folder's own row and the folder. Any exception stops the
	 * cleanup and is only logged.
	 */
	private void deleteBurstFolder() {
		if (mBurstFolder!=null) {
			try {
				File file = new File(mBurstFolder);
				for(File childfile : file.listFiles()) {
					Log.d(TAG,"burst child path="+childfile.getPath());
					Uri uri = EPhotoUtils.getImageUriFromPath(childfile.getPath());
					if(uri!=null) {
						Log.d(TAG,"burst child uri="+uri.toString());
						mApp.getAndroidContext().getContentResolver().delete(uri, null,null);
					} else {
						Log.d(TAG,"burst child uri is null");
					}
					childfile.delete();
				}

				Uri uriTargetDirectory = MediaStore.Files.getContentUri("external");
				mApp.getAndroidContext().getContentResolver().delete(uriTargetDirectory,
						MediaColumns.DATA + " = ?",
						new String[]{file.getAbsolutePath()});
				file.delete();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds the saved JPEG to the media store with the source's date taken and location. The
	 * orientation is recorded as 0, so viewers apply no further rotation. A null return means the
	 * insert failed with IllegalStateException and a toast was shown.
	 */
	private Uri insertContent(File file) {
		long now = System.currentTimeMillis();

		if (mDateTaken == -1) mDateTaken = now;

		ContentValues values = new ContentValues();
		values.put(ImageColumns.TITLE, mSaveTitle);
		values.put(ImageColumns.DISPLAY_NAME, file.getName());
		values.put(ImageColumns.MIME_TYPE, "image/jpeg");
		values.put(ImageColumns.DATE_TAKEN, mDateTaken);
		values.put(ImageColumns.DATE_MODIFIED, now);
		values.put(ImageColumns.DATE_ADDED, now);
		values.put(ImageColumns.ORIENTATION, 0);
		values.put(ImageColumns.DATA, file.getAbsolutePath());
		values.put(ImageColumns.SIZE, file.length());
		values.put(ImageColumns.LATITUDE, mLatitude);
		values.put(ImageColumns.LONGITUDE, mLongitude);

		Uri uri;
        try {
            uri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalStateException e) {
            String errormsg = getString(R.string.err_writefile);
            Toast errorToast = Toast.makeText(this, errormsg, Toast.LENGTH_SHORT);
            errorToast.setGravity(Gravity.CENTER,0,0);
            errorToast.show();
            uri = null;
        }
        return uri;
    }

    /**
     * Copies each mask byte into all four ARGB channels, so a value of 0 is fully transparent and
     * 0x80 becomes 0x80808080, a half-transparent gray.
     */
    private int[] createMask(byte[] bArray){

    	int[] iArray = new int[bArray.length];
    	for(int i=0; i<bArray.length; i++){
    		int value = ((bArray[i] & 0xff) << 24) | ((bArray[i] & 0xff) << 16) | ((bArray[i] & 0xff)<< 8) | (bArray[i] & 0xff);
    		iArray[i] = value;
    	}
    	return iArray;
    }

    /**
     * Uses the mask byte only as alpha over one fixed RGB value, so the select overlay keeps the
     * mask's shape in a single color.
     */
    private int[] createMaskSelect(byte[] bArray){
    	int[] iArray = new int[bArray.length];
    	for(int i=0; i<bArray.length; i++){
    		int value = ((bArray[i] & 0xff) << 24)|0xE60000 | 0x5500 | 0xC9;
    		iArray[i] = value;
    	}
    	return iArray;
    }

	@Override
    public void onBackPressed() {
		showCancelDialog();
    }

	/**
	 * The engine is ended and its library closed while holding the shared lock, so this waits for
	 * a detection job still running on the worker thread.
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		mFrameLayout.removeAllViews();
		synchronized (lock) {
			mArcSoftPiclear.EngineEnd();
			mArcSoftPiclear.closeLib();
		}

		// unregisterReceiver throws IllegalArgumentException when the receiver was never
		// registered, as on the early-finish path in onCreate.
		try {
			unregisterStorageEvent();
			if (loading_dialog != null && loading_dialog.isShowing()) {
				loading_dialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "e:"+e);
		}
	}

	/**
	 * Mount events come with file: data URIs, so the file scheme must be added or the filter
	 * matches nothing.
	 */
	private void registerStorageEvent() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addDataScheme("file");
		registerReceiver(mStorageEventReceiver, filter);
	}

	private void unregisterStorageEvent() {
		unregisterReceiver(mStorageEventReceiver);
	}

	/**
	 * Reacts only to events for the microSD mount point and only when saving targets that card:
	 * Done is greyed out with a lower alpha on unmount and restored on mount.
	 */
	BroadcastReceiver mStorageEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			Uri uri = intent.getData();
			String path = uri.getPath();
			if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				if (path.equals(SDPath)) {
					Log.d(TAG, "MicroSD ACTION_MEDIA_UNMOUNTED");
					if (mIsMicroSD) {
						//1.Change Done icon to gray
						mDoneMenu.setEnabled(false);
						Drawable done = getResources().getDrawable(R.drawable.asus_sys_done);
						done.mutate().setAlpha(76);
						mDoneMenu.setIcon(done);
						//2.Show Toast msg
						Toast.makeText(mApp.getAndroidContext(),
								getString(R.string.sd_unavailable),
								Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				if (path.equals(SDPath)) {
					Log.d(TAG, "MicroSD ACTION_MEDIA_MOUNTED");
					if (mIsMicroSD) {
						// Restore the Done icon
						mDoneMenu.setEnabled(true);
						Drawable done = getResources().getDrawable(R.drawable.asus_sys_done);
						done.mutate().setAlpha(255);
						mDoneMenu.setIcon(done);
					}
				}
			}
		}
	};

}
