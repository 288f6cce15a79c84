/*
 * Runs the painting screen: the user draws pen and eraser strokes over a copy of the photo, places
 * pictures, stickers and text, picks frames, then saves through ActivityFunctionShare or returns
 * the unpainted copy to the editor. Canvas touches go through onTouch to touchDown, touchMove and
 * touchUp, which smooth points into Bezier segments, draw them with the shared PenSetting and
 * record an undo step over the stroke's bounding box. Tool listeners keep BAR_STATUS, three
 * UserInputRecord objects and the static rotation record in step, and setPenStyle turns the active
 * record into canvas settings. onCreate's first-layout listener must load the photo and styles
 * before any touch.
 */
package com.teltario.ephoto.photoeditor.painter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.photoeditor.BitmapUtils;
import com.teltario.ephoto.photoeditor.painter.constant.ConstantValue;
import com.teltario.ephoto.photoeditor.painter.constant.MessageCode;
import com.teltario.ephoto.photoeditor.painter.constant.UIParameter;
import com.teltario.ephoto.photoeditor.painter.dialog.PainterEditText;
import com.teltario.ephoto.photoeditor.painter.manager.DrawingPath;
import com.teltario.ephoto.photoeditor.painter.manager.UserInputRecord;
import com.teltario.ephoto.photoeditor.painter.pressure.PressureSetting;
import com.teltario.ephoto.photoeditor.painter.style.IStyle;
import com.teltario.ephoto.photoeditor.painter.style.StylesFactory;
import com.teltario.ephoto.photoeditor.painter.ui.CanvasView;
import com.teltario.ephoto.photoeditor.painter.ui.ColorBlockView;
import com.teltario.ephoto.photoeditor.painter.ui.ColorPickerView;
import com.teltario.ephoto.photoeditor.painter.ui.IMediaComponent;
import com.teltario.ephoto.photoeditor.painter.ui.InsertPoint;
import com.teltario.ephoto.photoeditor.painter.ui.PainterInsertFrame;
import com.teltario.ephoto.photoeditor.painter.ui.PainterInsertPhoto;
import com.teltario.ephoto.photoeditor.painter.ui.PathF;
import com.teltario.ephoto.photoeditor.painter.ui.PenColorView;
import com.teltario.ephoto.photoeditor.painter.ui.PenSetting;
import com.teltario.ephoto.photoeditor.painter.ui.StickerTemplateUI;
import com.teltario.ephoto.photoeditor.painter.util.PainterUtil;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.ephoto.util.EPhotoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is also the canvas touch listener; the layout listener in onCreate registers it
 * once the canvas exists, so no stroke can start before the photo and pen styles are set up.
 */
public class PainterActivity extends Activity implements OnTouchListener {
	private static final String TAG = "PainterActivity";
	private static final boolean EXCEPTION_DBG_TAG = true;
	private static final boolean DBG_TAG = true;
	/**
	 * Minimum movement in pixels on either axis before the eraser-style path gets a new segment;
	 * from (0,0) a move to (3,3) adds nothing, while a move to (4,0) adds a quad ending at the
	 * midpoint (2,0).
	 */
	private static final float TOUCH_TOLERANCE = 4;
	// for animation
	public static final long durationMillis = 600;
	public static final float fromYDelta = 100;

	protected ViewGroup mCanvasParentView;
	// Drawing Tool Bar
	private View mActionBar;
	private View mToolMenuBar, mPenToolBar, mInsertToolBar, mEraserToolBar, mFrameToolBar;
	private View viewColorBar, viewColorPaletteBar, viewThicknessBar, viewColorThicknessSwitchBar;
	// top bar
	private Button mDone_btn;
	// pen bar
	private ImageButton mThickness01_btn, mThickness02_btn, mThickness03_btn,
			mThickness04_btn, mThickness05_btn, mThickness06_btn,
			mThickness_btn, mFrameBar_btn;
	ImageButton mColorSwitch;
	// insert bar
	private ImageButton mInsertBar_btn;
	private ImageButton mInsertFromGallery_btn, mInsertFromCamera_btn,
			mInsertFromText_btn, mInsertFromSticker_btn;
	// eraser bar
	private ImageButton mEraserBar_btn;
	ImageButton mClear, mEraserLarge, mEraserMedium, mEraserSmall;
	// choose pen bar
	private RadioButton pencilRadioBtn, brushRadioBtn, crayonRadioBtn,
			colorpenRadioBtn;
	private ImageButton mPenSwitch_btn;
	// color bar
	ImageButton mColorRed, mColorOrange, mColorYellow, mColorGreen,
			mColorBlue, mColorSky, mColorPurple, mColorBlack, mColorWhite,
			mColorBrown, mColorGray, mColorPick;
	ColorBlockView mColorBlockView, mColorSwitchPreview; // for bottom bar
	public RelativeLayout mMaskTop, mMaskBottom, mMaskRight, mMaskLeft = null;
	public RelativeLayout ColorPickLayout;
	// undo/redo bar
	ImageButton mUndoButton, mRedoButton;
	/**
	 * EMBED_PHOTO for a photo or sticker, EMBED_TEXT for text.
	 */
	public int EmbedType = 0;
	public PainterEditText paintText;
	public PainterInsertPhoto InsertPhoto = null;
	public PainterInsertFrame mFrameView = null;
	/**
	 * Held true while one undo or redo call runs; a click handled while it is true does nothing.
	 */
	boolean UndoRedoLock = false;
	private StickerTemplateUI mStickerTemplateUI = new StickerTemplateUI();
	private String mTag;

	// Drawing
	public static boolean LevelTwoToolsBarStatus = false;
	/**
	 * Static and set by findViews on every rebuild; onDestroy sets it to null, and
	 * restoreUserRecord calls restorePalette on it when UsingColorPicker is set.
	 */
	public static ColorPickerView mColorPickerView;
	public PenColorView mPenColorView;
	public RelativeLayout mNoteEditSpace;
	public RelativeLayout noteEditSpaceText;
	public CanvasView mCanvasView;
	public ViewGroup mPainterRoot;
	/**
	 * Created in onCreate and handed to each PainterInsertPhoto and PainterEditText; their
	 * EMBED_COMPONENT and REMOVE_COMPONENT messages end embed mode and bring the tool bars back.
	 */
	public Handler mInsertPhotoHandler; // call EditText
	public Handler mToastHandler;
	/**
	 * True while an inserted photo, sticker or text is being placed; it blocks new gallery or
	 * camera inserts, routes the back key and inner-space focus to the item, and is cleared by the
	 * handler or by cancelInsertPicture.
	 */
	public boolean EmbedMode = false;
	int vOrientation;
	public boolean DrawingToolBarShowed = false;

	InputMethodManager imm;
	private LayoutInflater inflater;

	/**
	 * Active tool record read by setPenStyle; while erasing its pen id is btn_eraser_bar, which is
	 * how setPenStyle tells the eraser apart from a pen.
	 */
	UserInputRecord mUserInputRecord = new UserInputRecord();
	/**
	 * Last pen, color, rank and eraser chosen outside eraser mode; the pen switch and
	 * setPreviousBarStatus copy it back into mUserInputRecord to leave eraser mode.
	 */
	UserInputRecord UserInputRecordKeeper = new UserInputRecord();
	/**
	 * Only its select_color is used, to find the swatch whose highlight must be cleared on the
	 * next color click.
	 */
	UserInputRecord mUserClickColor = new UserInputRecord();
	UserInputRecord mUserClickPen = new UserInputRecord();
	/**
	 * Static, so it survives activity recreation; each selection and each bar show or hide writes
	 * here, and restoreUserRecord replays it after a configuration change.
	 */
	public static UserInputRecord mRecordBeforeRotation = new UserInputRecord();

	/**
	 * Mutable ARGB_8888 copy of the photo; setOriginalPicBitmap recycles the previous one before
	 * replacing it, and onDestroy recycles it.
	 */
	private Bitmap mOriginalPicBitmap;
	protected ImageView mPhotoView;
	ImageView mBackgroundView;

	int[] iColorId;
	int marginLeft_P, marginLeft_L, marginTop_P, marginTop_L;
	int preSelectColor;

	private ViewGroup mSelectedFrameImage = null;

	/**
	 * True when the bottom tool bar is shown or scheduled to show; hideLevelOneToolsBar only hides
	 * and animates while it is true, so repeated hides do nothing.
	 */
	boolean isDone = true;
	Handler mHandler = new Handler();
	/**
	 * Most recent show runnable posted on mHandler; hideLevelOneToolsBar and hideTopBar remove it
	 * so a pending show does not fire after a hide.
	 */
	Runnable runAnimation;
	/**
	 * Current tool mode; INSERT and FRAME make onTouch skip down, move and up, so no stroke is
	 * drawn while those bars are in use.
	 */
	int BAR_STATUS = ConstantValue.BAR_STATUS_PEN;
	/**
	 * Last drawing mode, pen or eraser, that setPreviousBarStatus returns to when an insert or the
	 * frame bar ends.
	 */
	int PRE_BAR_STATUS = ConstantValue.BAR_STATUS_PEN;

	UIParameter UIParameter;
	IStyle mStyle;
	StylesFactory mPenStyleFactory = null;
	/**
	 * Touch size from MotionEvent.getSize stands in for pressure; mLastpressure keeps the previous
	 * sample so each segment blends from one to the other.
	 */
	float mCurrentpressure = 0.0f;
	float mLastpressure = 0.0f;
	boolean mMoveAction = false;
	/**
	 * Reused points for stroke smoothing: PLast is the last touch, PCurrentMid and PLastMid are
	 * midpoints between touches, and PLastMid at (-1,-1) means no segment has been drawn yet in
	 * this stroke.
	 */
	PointF PLast = null, PCurrent = null, PCurrentMid = null,
			PLastMid = null, CurrentMidMid = null;
	/**
	 * Holds only the latest curve segment; pathRecord collects every point of the whole stroke so
	 * touchUp can take its bounding box.
	 */
	PathF touchPath = null;
	InsertPoint mInsertPoint = null;
	final int NULLPOINT = -1;
	DrawingPath mDrawingPath;
	/**
	 * Last point added to the eraser-style path, compared against TOUCH_TOLERANCE in touchMove.
	 */
	private float mX, mY;

	// 筆刷的資訊
	PenSetting mPenSetting = null;
	int beValue = 10;
	/**
	 * Thickness level times the current pen's size unit; setPenStyle divides it by the style's
	 * scale interval to get the rank stored in the record.
	 */
	int scale_progress = ConstantValue.PEN_SCALE_PROGRESS_LEVEL_1;
	int mPaintSize = 10;
	/**
	 * Spacing of points along each Bezier segment, copied from the pen style's pattern interval by
	 * setPenStyle.
	 */
	float mInterval;
	int mColor = 0;
	/**
	 * Pattern resources for the current color and opacity level, filled by setPenPattern and
	 * passed to the canvas.
	 */
	int[] patternId = null;
	/**
	 * IMAGECOUNT pattern sizes, one per pressure step; allocated once in InitializePenStyle and
	 * refilled by setPenPattern.
	 */
	int[] scaleSize = null;
	//
	OnColorChangedListener colorListener;
	/**
	 * Color last chosen in the palette; 0 means nothing has been picked yet, which both the first
	 * color_pick click and ACTION_DOWN test.
	 */
	private int pickerColor = 0;
	PathF pathRecord = new PathF();

	// back to PhotoEditor
	private Uri mBackToEditorUri;
	/**
	 * Path, uri, size, favorite flag and tag come from setDrawing and go back to the editor
	 * unchanged, whether the user saves with Done or leaves without changes.
	 */
	private String mBackToEditorPath;
	private int mBackToEditorWidth, mBackToEditorHeight;
	private boolean mFavorite;

	// Capture PhotoUri
	Uri CapturePhotoUri;
	/**
	 * Set by onRestoreInstanceState, which runs before the first layout, and put back on the
	 * canvas by the layout listener in onCreate.
	 */
	private List<DrawingPath> mRestoreDrawStack;
	private boolean mRestoreUndoState, mRestoreRedoState;

	ActivityFunctionShare mActivityFunctionShare;

	boolean statusbarExist = true;

	private LinearLayout mScrollLinearLayout;
	/**
	 * Bitmaps created by FrameGallerySetting that recycleInsertFrame recycles once the frame bar
	 * has closed.
	 */
	private ArrayList<Bitmap> stashBitmapList = null;
	private Bitmap mFrameDemoBMP = null;
	/**
	 * Orientation locked in onCreate and the orientation seen then; onConfigurationChanged
	 * rebuilds the tool panel only when the new orientation equals the recorded one.
	 */
	private int mSetScreenOrientation, mRecordScreenOrientation;
	/**
	 * Set when leaving without changes; onTouch then returns false for every event so no stroke
	 * starts during the exit.
	 */
	private boolean mStopDrawing = false;

	/**
	 * Number of pattern size steps in scaleSize, and the divisor that spreads pressure sizes
	 * across them.
	 */
	public static final int IMAGECOUNT = 25;

	protected OnClickListener mFrameBarOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			BAR_STATUS = ConstantValue.BAR_STATUS_FRAME;
			// Toggling the frame bar also records its state for rotation; FRAME in BAR_STATUS
			// keeps canvas touches from drawing while frames are chosen.
			setFrameBarVisibility();
		}
	};

	protected OnClickListener mDoneButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Saves the painted result with the same uri, path, size, favorite flag and tag that
			// setDrawing read from the starting intent.
			mActivityFunctionShare.saveImageToPhotoEditor(mBackToEditorUri,
					mBackToEditorPath, mBackToEditorWidth, mBackToEditorHeight,
					mFavorite, mTag);
		}
	};

	protected OnClickListener mUndoRedoBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_undo:
				// After an undo, redo is always available, and undo stays enabled only while the
				// canvas reports more undo steps.
				if (!UndoRedoLock) {
					UndoRedoLock = true;

					mCanvasView.DrawUndoAction();
					if (!mCanvasView.hasMoreUndo()) {
						mUndoButton.setEnabled(false);
					}
					mRedoButton.setEnabled(true);

					UndoRedoLock = false;
				}
				break;

			case R.id.btn_redo:
				// Mirror of undo: after a redo, undo is always available again, and redo is
				// disabled once the canvas has no more redo steps.
				if (!UndoRedoLock) {
					UndoRedoLock = true;

					mCanvasView.DrawRedoAction();
					if (!mCanvasView.hasMoreRedo()) {
						mRedoButton.setEnabled(false);
					}

					mUndoButton.setEnabled(true);

					UndoRedoLock = false;
				}
				break;
			}
		}
	};

	protected OnClickListener mThicknessButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The id also goes to mRecordBeforeRotation, so setThicknessStyle can reapply it after
			// rotation and resetScaleProgress can reuse it when the pen changes.
			setThicknessStyle(v.getId());
			mRecordBeforeRotation.setselect_thickness(v.getId());
			hideThicknessBar(); // 粗細不做switch隱藏
		}
	};
	protected OnClickListener sticker_selected = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Stickers need a canvas of at least 200 by 200 pixels; a smaller canvas only shows a
			// toast and leaves the dialog open.
			if (mCanvasView.getHeight() >= 200 && mCanvasView.getWidth() >= 200) {
				Bitmap stickerBMP = BitmapFactory.decodeResource(getResources(),
						R.drawable.asus_photoeditor_sticker01);
				// The dialog closes before the clicked id is mapped to one of twenty sticker
				// drawables; an id outside sticker_1 to sticker_20 keeps the first sticker decoded
				// above.
				mDialog.cancel();
				switch (v.getId()) {
				case R.id.sticker_1:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker01);
					break;
				case R.id.sticker_2:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker02);
					break;
				case R.id.sticker_3:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker03);
					break;
				case R.id.sticker_4:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker04);
					break;
				case R.id.sticker_5:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker05);
					break;
				case R.id.sticker_6:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker06);
					break;
				case R.id.sticker_7:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker07);
					break;
				case R.id.sticker_8:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker08);
					break;
				case R.id.sticker_9:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker09);
					break;
				case R.id.sticker_10:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker10);
					break;
				case R.id.sticker_11:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker11);
					break;
				case R.id.sticker_12:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker12);
					break;
				case R.id.sticker_13:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker13);
					break;
				case R.id.sticker_14:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker14);
					break;
				case R.id.sticker_15:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker15);
					break;
				case R.id.sticker_16:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker16);
					break;
				case R.id.sticker_17:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker17);
					break;
				case R.id.sticker_18:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker18);
					break;
				case R.id.sticker_19:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker19);
					break;
				case R.id.sticker_20:
					stickerBMP = BitmapFactory.decodeResource(getResources(),
							R.drawable.asus_photoeditor_sticker20);
					break;
				}

				// Stickers share EMBED_PHOTO with photos; both go through InsertPhoto.
				EmbedMode = true;
				EmbedType = ConstantValue.EMBED_PHOTO;
				mNoteEditSpace.setVisibility(View.VISIBLE);
				noteEditSpaceText.setVisibility(View.VISIBLE);
				// AddImageView puts the bitmap in a new PainterInsertPhoto, gives it focus and
				// hides the tool bars; the mode flags are set first so the back key and focus
				// handling already treat it as a placed photo.
				AddImageView(stickerBMP);
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.canvas_too_small, Toast.LENGTH_SHORT).show();
			}
		}
	};

	Dialog mDialog;

	/**
	 * Static sticker buttons; setStickerListeners wires all twenty to sticker_selected after the
	 * dialog is built, so each must be assigned by then.
	 */
	public static ImageButton mSticker_1;

	public static ImageButton mSticker_2;

	public static ImageButton mSticker_3;

	public static ImageButton mSticker_4;

	public static ImageButton mSticker_5;

	public static ImageButton mSticker_6;

	public static ImageButton mSticker_7;

	public static ImageButton mSticker_8;

	public static ImageButton mSticker_9;

	public static ImageButton mSticker_10;

	public static ImageButton mSticker_11;

	public static ImageButton mSticker_12;

	public static ImageButton mSticker_13;

	public static ImageButton mSticker_14;

	public static ImageButton mSticker_15;

	public static ImageButton mSticker_16;

	public static ImageButton mSticker_17;

	public static ImageButton mSticker_18;

	public static ImageButton mSticker_19;

	public static ImageButton mSticker_20;

	protected OnClickListener mInsertButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Color and thickness bars close first. BAR_STATUS becomes INSERT even when this click
			// closes the insert bar, so canvas drawing stays off until setPreviousBarStatus runs.
			if (viewColorBar.getVisibility() == View.VISIBLE
					|| viewColorPaletteBar.getVisibility() == View.VISIBLE) {
				hideColorSelectionBar();
			}
			if (viewThicknessBar.getVisibility() == View.VISIBLE) {
				hideThicknessBar();
			}
			// BAR_STATUS_INSERT turns drawing off in onTouch.
			BAR_STATUS = ConstantValue.BAR_STATUS_INSERT;

			if (mInsertToolBar.getVisibility() == View.VISIBLE) {
				DrawingToolBarShowed = false;
				mRecordBeforeRotation.setInsertBarStatus(false);
				hideInsertToolsBar();
			} else {
				DrawingToolBarShowed = true;
				if (mPenToolBar.getVisibility() == View.VISIBLE) {
					hidePenToolsBar(); // 若有Pen打開就Auto關閉pen
				} else if (mEraserToolBar.getVisibility() == View.VISIBLE) {
					hideEraserToolsBar(); // 若有Eraser打開就Auto關閉Eraser
				}
				showInsertToolsBar();
				mRecordBeforeRotation.setInsertBarStatus(true);
			}
			// The canvas gets the kept pen settings from UserInputRecordKeeper whether the bar
			// opened or closed.
			setPenStyle(UserInputRecordKeeper);
		}
	};

	protected OnClickListener mEraserButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			hideColorSelectionBar();
			hideThicknessBar();

			switch (v.getId()) {
			case R.id.btn_eraser_bar:
				// BAR_STATUS_ERASER in PRE_BAR_STATUS lets setPreviousBarStatus bring the eraser back
				// after an insert or frame closes.
				PRE_BAR_STATUS = ConstantValue.BAR_STATUS_ERASER;
				BAR_STATUS = ConstantValue.BAR_STATUS_ERASER;

				// A second click only closes the eraser bar; the eraser stays the active tool
				// because BAR_STATUS remains ERASER.
				if (mEraserToolBar.getVisibility() == View.VISIBLE) {
					// 若已有打開，再次按button就關閉
					hideEraserToolsBar();
					DrawingToolBarShowed = false;
				} else {
					// 開啟Eraser的toolbar
					DrawingToolBarShowed = true;
					if (mInsertToolBar.getVisibility() == View.VISIBLE) {
						hideInsertToolsBar(); // 若有開Insert就Auto關閉Insert
					} else if (mPenToolBar.getVisibility() == View.VISIBLE) {
						hidePenToolsBar(); // 若有Pen打開就Auto關閉pen
					}

					showEraserToolsBar(); // 開啟eraser

					// The eraser level follows the highlighted size button: small 1, medium 2,
					// otherwise 3; setPenStyle multiplies the style's default size by it.
					if (mEraserSmall.isSelected()) {
						mUserInputRecord.setselect_eraser(1);
					} else if (mEraserMedium.isSelected()) {
						mUserInputRecord.setselect_eraser(2);
					} else {
						mUserInputRecord.setselect_eraser(3);
					}

					// btn_eraser_bar as the pen id is what makes setPenStyle size the eraser
					// instead of building a pen pattern.
					mUserInputRecord.setselect_pen(R.id.btn_eraser_bar);

					setPenStyle(mUserInputRecord);
				}
				break;
			default:
				break;
			}
		}
	};

	protected OnTouchListener mBarTwoSwitchOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (viewColorBar.getVisibility() == View.VISIBLE
					|| viewColorPaletteBar.getVisibility() == View.VISIBLE) {
				hideColorSelectionBar();
			}
			if (viewThicknessBar.getVisibility() == View.VISIBLE) {
				hideThicknessBar();
			}

			// 還原成使用者未點Eraser前的狀態
			setPenStyle(UserInputRecordKeeper);
			// These copies run for every touch event the switch receives, not only ACTION_DOWN, so
			// any touch on it leaves eraser mode.
			mUserInputRecord
					.setselect_color(UserInputRecordKeeper.getselect_color());
			mUserInputRecord
					.setselect_eraser(UserInputRecordKeeper.getselect_eraser());
			mUserInputRecord
					.setselect_rank(UserInputRecordKeeper.getselect_rank());
			mUserInputRecord
					.setselect_pen(UserInputRecordKeeper.getselect_pen());
			// Only ACTION_DOWN toggles the pen bar. BAR_STATUS_PEN turns canvas drawing back on.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				PRE_BAR_STATUS = ConstantValue.BAR_STATUS_PEN;
				BAR_STATUS = ConstantValue.BAR_STATUS_PEN;

				if (mPenToolBar.getVisibility() == View.VISIBLE) {
					DrawingToolBarShowed = false;
					hidePenToolsBar();
				} else {

					DrawingToolBarShowed = true;
					if (mInsertToolBar.getVisibility() == View.VISIBLE) {
						hideInsertToolsBar(); // 若有開Insert就Auto關閉Insert
					} else if (mEraserToolBar.getVisibility() == View.VISIBLE) {
						hideEraserToolsBar(); // 若有Eraser開啟就Auto關閉eraser
					}

					showPenToolsBar();
				}
			}

			// ACTION_UP clears the switch background; returning true keeps the whole gesture on
			// this button.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mPenSwitch_btn.setBackgroundResource(0);
			}
			return true;
		}
	};
	protected OnClickListener mEraserOnButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clear and the three sizes all make the eraser the active pen. The id goes to the
			// rotation record, and on restore a stored clear id reselects no size, because
			// setEraserStyle then runs with onRestore true.
			mUserInputRecord.setselect_pen(R.id.btn_eraser_bar);
			mRecordBeforeRotation.setselect_eraser(v.getId());
			setEraserStyle(v.getId(), false);
		}
	};

	protected OnClickListener mColorOnButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The swatch highlighted by the last click is looked up before any state changes, so
			// its highlight can be cleared below.
			View preColor_choice = findViewById(mUserClickColor
					.getselect_color());
			int color_choice = v.getId();
			int pen_color = Color.rgb(0, 0, 0);
			UsingColorPicker = false;

			// Each color_pick click toggles the palette, whichever branch follows.
			if (color_choice == R.id.color_pick) {
				UsingColorPicker = true;
				setColorPaletteVisibility();
			}
			// First pick ever: pickerColor becomes HSV hue 180, full saturation, half value, and
			// the code then continues through the general path below.
			if (pickerColor == 0 && color_choice == R.id.color_pick) {
				// 第一次點選colorpicker
				pickerColor = Color.HSVToColor(new float[] { 180, 1f, .5f });
				mColorPick.setSelected(true);

				mColorBlockView.setColor(Color.HSVToColor(new float[] { 180,
						1f, .5f }));

			} else if (color_choice == R.id.color_pick
					&& (mUserClickColor.getselect_color() == R.id.color_pick || pickerColor == 0)) {
				// 連續點選color picker
				preColor_choice.setSelected(false);
				// Clicking color_pick again while it is already the clicked swatch only moves the
				// highlight and returns, so the pen color is not recomputed.
				mUserClickColor.setselect_color(color_choice);
				findViewById(color_choice).setSelected(true);
				return;
			}

			// The swatch stored for rotation loses its highlight, then setPencolor maps the id to
			// an RGB value, highlights it and updates the switch preview and rotation pen color.
			findViewById(mRecordBeforeRotation.getselect_color()).setSelected(
					false);
			mRecordBeforeRotation.setselect_color(color_choice);
			pen_color = setPencolor(color_choice);
			mRecordBeforeRotation.setselect_color(color_choice);

			// Both the active record and the keeper get the new color, so leaving eraser mode
			// later keeps it.
			mUserInputRecord.setselect_color(color_choice);
			mUserInputRecord.setpen_color(pen_color);
			preColor_choice.setSelected(false);
			mUserClickColor.setselect_color(color_choice);
			findViewById(color_choice).setSelected(true);

			setPenStyle(mUserInputRecord);

			UserInputRecordKeeper.setpen_color(pen_color);
			UserInputRecordKeeper.setselect_color(color_choice);

			mPenColorView.setPenColorPreview(pen_color);
			hideColorBar(); // 顏色不做switch隱藏
		}
	};
	protected OnClickListener mInsertFromStickerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog must exist before the sticker backgrounds are set and listeners wired,
			// since both use views found in it.
			createStickerTemplateDialog();
			mStickerTemplateUI.setStickerBackgroudResources();
			setStickerListeners();
		}

		private void setStickerListeners() {
			mSticker_1.setOnClickListener(sticker_selected);
			mSticker_2.setOnClickListener(sticker_selected);
			mSticker_3.setOnClickListener(sticker_selected);
			mSticker_4.setOnClickListener(sticker_selected);
			mSticker_5.setOnClickListener(sticker_selected);
			mSticker_6.setOnClickListener(sticker_selected);
			mSticker_7.setOnClickListener(sticker_selected);
			mSticker_8.setOnClickListener(sticker_selected);
			mSticker_9.setOnClickListener(sticker_selected);
			mSticker_10.setOnClickListener(sticker_selected);
			mSticker_11.setOnClickListener(sticker_selected);
			mSticker_12.setOnClickListener(sticker_selected);
			mSticker_13.setOnClickListener(sticker_selected);
			mSticker_14.setOnClickListener(sticker_selected);
			mSticker_15.setOnClickListener(sticker_selected);
			mSticker_16.setOnClickListener(sticker_selected);
			mSticker_17.setOnClickListener(sticker_selected);
			mSticker_18.setOnClickListener(sticker_selected);
			mSticker_19.setOnClickListener(sticker_selected);
			mSticker_20.setOnClickListener(sticker_selected);
		}

		private void createStickerTemplateDialog() {
			mDialog = new Dialog(PainterActivity.this,
					AsusThemeUtility.DialogTheme);
			mDialog.setTitle(R.string.insert_select_sticker);
			mDialog.setContentView(R.layout.asus_photoeditor_painter_sticker_dialog);

			Window dialogWindow = mDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();

			lp.width = getResources().getDimensionPixelSize(
					R.dimen.sticker_dialog_width);//改sticker的dialgLayout
			lp.y = -80;

			// findviews_sticker runs before setAttributes and show, so the sticker buttons exist
			// when setStickerListeners runs.
			mStickerTemplateUI.findviews_sticker(mDialog);
			dialogWindow.setAttributes(lp);
			mDialog.show();

			int dialogScrollViewHeight = getResources()
					.getDimensionPixelSize(R.dimen.dialog_sticker_scroll_height);

			int screenHeight = PainterUtil.getDisplayMetrics().heightPixels;

			// When the scroll area's dimension is taller than the screen, the dialog root and
			// scroll view switch to WRAP_CONTENT; for example a 900 pixel scroll height on an 800
			// pixel screen.
			if (dialogScrollViewHeight > screenHeight) {
				ScrollView scrollView = (ScrollView) mDialog
						.findViewById(R.id.sticker_dialog_scrollview);

				View dialogRoot = mDialog.findViewById(R.id.sticker_dialog);

				FrameLayout.LayoutParams dialogRootLP = (FrameLayout.LayoutParams) dialogRoot
						.getLayoutParams();

				LinearLayout.LayoutParams scrollViewLP = (LinearLayout.LayoutParams) scrollView
						.getLayoutParams();
				
				dialogRootLP.height = LayoutParams.WRAP_CONTENT;
				scrollViewLP.height = LayoutParams.WRAP_CONTENT;
			}
		}
	};

	protected OnClickListener mPenOnButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hideColorBar();
			hideThicknessBar();
			
			// A pen pick closes the color and thickness bars and stores the pen in the rotation,
			// active, kept and clicked records before recomputing thickness for it.
			mRecordBeforeRotation.setselect_pen(v.getId());		
			int pen_choice = v.getId();
			hideColorSelectionBar();
			mPenSwitch_btn.setVisibility(View.VISIBLE);
			mUserInputRecord.setselect_pen(pen_choice);
			UserInputRecordKeeper.setselect_pen(pen_choice);
			mUserClickPen.setselect_pen(pen_choice);
			// resetScaleProgress must come after setselect_pen, because getPenUnitSize reads the
			// pen from mUserInputRecord; setPenStyle then uses the new scale_progress.
			resetScaleProgress();
			setPenStyle(mUserInputRecord);
		}
	};

	protected OnClickListener mInsertBarClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_insert_from_gallery:
				// Inserts need a canvas of at least 200 by 200 pixels and are ignored while
				// another item is being placed.
				if (mCanvasView.getHeight() >= 200
						&& mCanvasView.getWidth() >= 200) {
					if (!EmbedMode) {
						try {
							// A custom pick action is tried first. Only if nothing handles it is a
							// gallery3d GET_CONTENT component looked up. Both paths use request
							// code ACTION_REQUEST_PHOTO.
							Intent intentGetPhotoFromEPhoto = new Intent();
							intentGetPhotoFromEPhoto
									.setAction("android.intent.action.Painter");
							intentGetPhotoFromEPhoto.setType("image/*");
							intentGetPhotoFromEPhoto.putExtra(
									"android.intent.extra.LOCAL_ONLY", true);
							startActivityForResult(intentGetPhotoFromEPhoto, ConstantValue.ACTION_REQUEST_PHOTO);
						} catch (ActivityNotFoundException e) {
							Log.e(TAG, "ActivityNotFoundException: "
									+ "can't find EPhoto");
							String pkgName = null;
							String className = null;

							PackageManager pm = getPackageManager();
							Intent intent = new Intent(
									Intent.ACTION_GET_CONTENT).setType("image/*");
							final List<ResolveInfo> infos = pm
									.queryIntentActivities(intent, 0);

							// Package and class are matched separately across all entries; both
							// must be found for the fallback gallery intent to start, otherwise a
							// toast reports failure.
							for (ResolveInfo info : infos) {
								if (info.activityInfo.packageName
										.compareTo("com.android.gallery3d") == 0
										|| info.activityInfo.packageName
												.compareTo("com.google.android.gallery3d") == 0)
									pkgName = info.activityInfo.packageName;
								if (info.activityInfo.name
										.compareTo("com.android.gallery3d.app.Gallery") == 0
										|| info.activityInfo.name
												.compareTo("com.google.android.gallery3d.app.Gallery") == 0)
									className = info.activityInfo.name;
							}
							if (pkgName != null && className != null) {
								Intent newIntent = new Intent();
								ComponentName cn = new ComponentName(pkgName,
										className);
								Intent intent_FromGallery = new Intent(
										"android.intent.action.GET_CONTENT");
								intent_FromGallery.setComponent(cn);
								intent_FromGallery.setType("image/*");
								intent_FromGallery.putExtra(
										"extra_enable_edit", false);
								startActivityForResult(intent_FromGallery, ConstantValue.ACTION_REQUEST_PHOTO);
							} else {
								Toast.makeText(PainterActivity.this,
										R.string.fail_to_access_gallery,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.canvas_too_small, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.btn_insert_from_camera:
				if (mCanvasView.getHeight() >= 200
						&& mCanvasView.getWidth() >= 200) {
					if (!EmbedMode) {
						// The same hidden file path on external storage is used for every capture;
						// CapturePhotoUri remembers it for onActivityResult.
						String folder = ".ASUSGallery";
						String file_title = ".ASUSGalleryPainter.jpg";
						String savingPath = Environment
								.getExternalStorageDirectory()
								.getAbsolutePath() + "/" + folder;
						String savingCompletePath = savingPath + "/"
								+ file_title;
						mActivityFunctionShare.checkFileDir(savingPath);
						File file = new File(savingCompletePath);
						CapturePhotoUri = Uri.fromFile(file);

						// camera
						Intent intent_CapturePhoto = new Intent(
								"android.media.action.IMAGE_CAPTURE");
						intent_CapturePhoto.putExtra(MediaStore.EXTRA_OUTPUT,
								CapturePhotoUri);
						startActivityForResult(intent_CapturePhoto, ConstantValue.ACTION_TAKE_PHOTO);
					}
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.canvas_too_small, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.btn_insert_text:
				// Text insert has no size check; it flags the text state for rotation, centers a
				// new PainterEditText on the canvas parent and enters EMBED_TEXT mode.
				mRecordBeforeRotation.setInsertTextStatus(true);

				mNoteEditSpace.setVisibility(View.VISIBLE);
				noteEditSpaceText.setVisibility(View.VISIBLE);
				IMediaComponent com1 = AddEditText(null);
				LayoutParams lp = (LayoutParams) ((View) com1)
						.getLayoutParams();
				// Margins center the box on the parent: with a parent 1080 wide at left 0 the left
				// margin is (1080 - 342) / 2 = 369.
				lp.leftMargin = ((mCanvasParentView.getWidth() - 342) / 2)
						+ mCanvasParentView.getLeft();
				lp.topMargin = ((mCanvasParentView.getHeight() - 157) / 2)
						+ mCanvasParentView.getTop();
				((View) com1).setLayoutParams(lp);
				hideLevelOneToolsBar(false);
				EmbedType = ConstantValue.EMBED_TEXT;
				EmbedMode = true;
				break;
			}
		}
	};

	/**
	 * Recomputes scale_progress from the stored thickness level and the current pen's size unit;
	 * if a level were 3 and the unit 4, the result is 12. An id outside thickness_01 to
	 * thickness_06 leaves it unchanged.
	 */
	protected void resetScaleProgress() {

		switch (mRecordBeforeRotation.getselect_thickness()) {
		case R.id.thickness_01:
			scale_progress = ConstantValue.PEN_SCALE_PROGRESS_LEVEL_1;
			scale_progress *= getPenUnitSize();
			break;
		case R.id.thickness_02:
			scale_progress = ConstantValue.PEN_SCALE_PROGRESS_LEVEL_2;
			scale_progress *= getPenUnitSize();
			break;
		case R.id.thickness_03:
			scale_progress = ConstantValue.PEN_SCALE_PROGRESS_LEVEL_3;
			scale_progress *= getPenUnitSize();
			break;
		case R.id.thickness_04:
			scale_progress = ConstantValue.PEN_SCALE_PROGRESS_LEVEL_4;
			scale_progress *= getPenUnitSize();
			break;
		case R.id.thickness_05:
			scale_progress = ConstantValue.PEN_SCALE_PROGRESS_LEVEL_5;
			scale_progress *= getPenUnitSize();
			break;
		case R.id.thickness_06:
			scale_progress = ConstantValue.PEN_SCALE_PROGRESS_LEVEL_6;
			scale_progress *= getPenUnitSize();
			break;
		}
	}

	protected OnClickListener mPenBarClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.color_switch_btn:
				setColorBarVisibility();
				break;

			case R.id.thickness_btn:
				setThicknessBarVisibility();
				break;
			}
		}

		// Opening colors closes the insert, eraser and thickness bars. If the palette is open,
		// hideColorPaletteBar also hides the color bar, so the check below shows it again and the
		// color bar ends up shown.
		private void setColorBarVisibility() {

			if (mInsertToolBar.getVisibility() == View.VISIBLE) {
				hideInsertToolsBar(); // 若有開Insert就Auto關閉Insert
			}
			if (mEraserToolBar.getVisibility() == View.VISIBLE) {
				hideEraserToolsBar(); // 若有Eraser開啟就Auto關閉eraser
			}

			hideThicknessBar();

			if (viewColorPaletteBar.getVisibility() == View.VISIBLE) {
				showColorBar();
				hideColorPaletteBar();
			}

			if (viewColorBar.getVisibility() == View.VISIBLE) {
				hideColorBar();
			} else { // 開啟color bar
				showColorBar();
			}
		}

		// Thickness toggles on its own; opening it always closes the color bar and palette, plus
		// an open insert or eraser bar.
		private void setThicknessBarVisibility() {

			if (mInsertToolBar.getVisibility() == View.VISIBLE) {
				hideInsertToolsBar(); // 若有開Insert就Auto關閉Insert
			}
			if (mEraserToolBar.getVisibility() == View.VISIBLE) {
				hideEraserToolsBar(); // 若有Eraser開啟就Auto關閉eraser
			}

			hideColorBar();
			hideColorPaletteBar(); // 從顏色切換成粗細，自動收到三層

			if (viewThicknessBar.getVisibility() == View.VISIBLE) {
				hideThicknessBar();
			} else {
				showThicknessBar(); // 開啟thickness bar
			}
		}
	};

	protected OnClickListener mToolBarClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_insert_bar:
				setInserbarVisibility();
				break;
			}
		}

		// Resets the pen and eraser icons to normal, then toggles the insert bar without changing
		// BAR_STATUS.
		private void setInserbarVisibility() {

			mPenSwitch_btn
					.setImageResource(R.drawable.asus_photoeditor_tool_pen);
			mEraserBar_btn
					.setImageResource(R.drawable.asus_photoeditor_drawingtool_eraser_btn_normal);

			if (mInsertToolBar.getVisibility() == View.VISIBLE) {
				hideInsertToolsBar();
			} else {
				showInsertToolsBar();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Locks the orientation to the sensor variant of whatever orientation the activity starts
		// in, and records both for onConfigurationChanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			mSetScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		} else {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			mSetScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		}

		mRecordScreenOrientation = getResources().getConfiguration().orientation;

		// Palette callback: shows the color on both blocks and the pen preview and stores it as
		// pickerColor and the rotation pen color; the active pen takes it only at the next
		// ACTION_DOWN with color_pick selected.
		colorListener = new OnColorChangedListener() {

			@Override
			public void colorChanged(int color) {

				mColorBlockView.setColor(color);
				mColorSwitchPreview.setColor(color);
				mColorPick
						.setBackgroundResource(R.drawable.asus_photoeditor_color_block);
				pickerColor = color;
				mPenColorView.setPenColorPreview(color);
				mRecordBeforeRotation.setpen_color(color);
			}
		};

		setContentView(R.layout.asus_photoeditor_painter);

		PainterUtil.initialize(this);

		// Runs once, at the first layout: it removes itself, then wires the canvas and loads the
		// photo. It runs after the rest of onCreate and after onRestoreInstanceState, so
		// mPhotoView and mRestoreDrawStack are set by then.
		getWindow().getDecorView().findViewById(android.R.id.content)
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						Window window = getWindow();

						window.getDecorView()
								.findViewById(android.R.id.content)
								.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						Rect rectgle = new Rect();
						window.getDecorView().getWindowVisibleDisplayFrame(
								rectgle);

						// A visible frame starting below the top of the window means a status bar
						// is showing.
						if (rectgle.top > 0) {
							PainterUtil.mShowStatusBar = true;
						} else {
							PainterUtil.mShowStatusBar = false;
						}

						mCanvasView = (CanvasView) findViewById(R.id.canvas);
						mCanvasView.setClickable(true);
						mCanvasView.setOnTouchListener(PainterActivity.this);

						UIParameter = mCanvasView.mUIParameter;

						mActivityFunctionShare = new ActivityFunctionShare(
								PainterActivity.this, mCanvasView, mPhotoView);

						if (getIntent() != null) {
							if (DBG_TAG)
								Log.d(TAG,
										"this.getIntent().getAction() != null");
							// setDrawing loads and shrinks the photo; it needs
							// mActivityFunctionShare, created just above, and must run before the
							// pen styles are initialized.
							setDrawing(getIntent());

						}

						// Initialize all brush setting
						setScreenShotInitialize();

						// Restore UndoRedo Stack
						if (mRestoreDrawStack != null
								&& mRestoreDrawStack.get(0) != null) {
							// A non-null restored stack must have at least one element, since
							// element 0 is read first; undo and redo are re-enabled only if they
							// were enabled when saved.
							mCanvasView.putDrawStackBack(mRestoreDrawStack);
							if (mRestoreUndoState) {
								mUndoButton.setEnabled(true);
							}
							if (mRestoreRedoState) {
								mRedoButton.setEnabled(true);
							}
						}
					}
				});

		mPainterRoot = (ViewGroup) findViewById(R.id.painter_root);

		getApplicationContext();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		findViews();
		setListeners();
		mColorSwitchPreview.setBlockSize();
		// Defaults for a fresh screen: red swatch, medium eraser, first thickness and pencil; the
		// preview red rgb(230, 0, 18) is the value setPencolor gives color_red.
		mRecordBeforeRotation.setselect_color(R.id.color_red);
		mRecordBeforeRotation.setselect_eraser(R.id.eraser_medium);
		mRecordBeforeRotation.setselect_thickness(R.id.thickness_01);
		mColorSwitchPreview.setColor(Color.rgb(230, 0, 18));

		mThickness01_btn.setSelected(true);
		mEraserMedium.setSelected(true);
		mColorRed.setSelected(true);
		mUserClickPen.setselect_pen(R.id.pencil);
		mUserClickColor.setselect_color(R.id.color_red);

		mPhotoView = (ImageView) findViewById(R.id.painter_photo);
		mCanvasParentView = (ViewGroup) findViewById(R.id.canvas_parent);
		mFrameView = (PainterInsertFrame) findViewById(R.id.painter_frame);
		

		// Twelve swatch ids in palette order, with the block view last.
		int[] ColorID_temp = { R.id.color_red, R.id.color_orange,
				R.id.color_yellow, R.id.color_green, R.id.color_sky,
				R.id.color_blue, R.id.color_purple, R.id.color_brown,
				R.id.color_white, R.id.color_grey, R.id.color_black,
				R.id.color_block };
		iColorId = ColorID_temp;
		
		// Messages from inserted items. EMBED_COMPONENT commits the item, then records an undo
		// step over a square of side PointXYW[2] from (PointXYW[0], PointXYW[1]); for [100, 50,
		// 30] that is (100,50) to (130,80).
		mInsertPhotoHandler = new Handler() {

			public void handleMessage(Message msg) {

				switch (msg.what) {
				case MessageCode.EMBED_COMPONENT:
					EmbedMode = false;
					mNoteEditSpace.setVisibility(View.INVISIBLE);
					noteEditSpaceText.setVisibility(View.INVISIBLE);
					mCanvasView.invalidate();
					showLevelOneToolsBar();
					hideMask();

					int[] PointXYW = msg.getData().getIntArray("PointXYW");
					PointF undo_start = new PointF(PointXYW[0], PointXYW[1]);
					PointF undo_end = new PointF(undo_start.x + PointXYW[2],
							undo_start.y + PointXYW[2]);
					addDrawing(undo_start, undo_end);

					// Returning to pen or eraser mode lets canvas touches draw again.
					setPreviousBarStatus();
					break;

				// REMOVE_COMPONENT discards the item without adding an undo step.
				case MessageCode.REMOVE_COMPONENT:
					EmbedMode = false;
					mNoteEditSpace.setVisibility(View.INVISIBLE);
					noteEditSpaceText.setVisibility(View.INVISIBLE);
					showLevelOneToolsBar();
					hideMask();
					setPreviousBarStatus();
					mCanvasView.invalidate();
					break;

				// EMBED_TEXT only restores the drawing mode; the edit spaces and tool bars stay as
				// they are.
				case MessageCode.EMBED_TEXT:
					setPreviousBarStatus();
					break;
				default:
					break;
				}
			}
		};

		mNoteEditSpace = (RelativeLayout) findViewById(R.id.noteEditSpace);
		mNoteEditSpace
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {

						// While an item is placed, focus landing on the outer space is passed to
						// the inner one, whose listener then embeds the item.
						if (hasFocus && EmbedMode) {
							noteEditSpaceText.requestFocus();
						}
					}
				});

		noteEditSpaceText = (RelativeLayout) findViewById(R.id.noteEditSpaceText);
		noteEditSpaceText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {

						// Focus on the inner space commits the item being edited: EMBED_PHOTO goes to
						// InsertPhoto, EMBED_TEXT to paintText.
						if (hasFocus && EmbedMode) {
							if (EmbedType == ConstantValue.EMBED_PHOTO) {
								InsertPhoto.embedComponent();
							} else if (EmbedType == ConstantValue.EMBED_TEXT) {
								paintText.embedComponent();
							}
						}
					}
				});

		// Both edit spaces start hidden and are shown only while an item is placed.
		mNoteEditSpace.setVisibility(View.INVISIBLE);
		noteEditSpaceText.setVisibility(View.INVISIBLE);
		getApplicationContext();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		mToolMenuBar.setVisibility(View.VISIBLE);
		
		// The top action bar is shown only on phones and 7-inch tablets; findViews leaves
		// mActionBar unassigned on other devices.
		if (PainterUtil.isPhoneor7InchTablet()) {
			mActionBar.setVisibility(View.VISIBLE);
		}
	}

	protected void onResume() {
		super.onResume();

		// Reapplies the status bar setting on every resume, as onConfigurationChanged does.
		EPhotoUtils.forceStatusBarShowHide(this, false);
	}

	protected void onDestroy() {
		super.onDestroy();

		// Frees the photo view's bitmap and the original photo, then drops the static palette view
		// so it no longer holds a view of this activity.
		PainterUtil.recyclePhotoImageView(mPhotoView);

		if (mOriginalPicBitmap != null && !mOriginalPicBitmap.isRecycled()) {
			mOriginalPicBitmap.recycle();
			mOriginalPicBitmap = null;
		}

		mColorPickerView = null;

		PainterUtil.recycleUtil();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		EPhotoUtils.forceStatusBarShowHide(this, false);

		// The orientation is unlocked briefly; only when the new orientation equals the one
		// recorded in onCreate is the panel rebuilt, and the lock is set again at the end either
		// way.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		if (getResources().getConfiguration().orientation == mRecordScreenOrientation) {

			setRequestedOrientation(mSetScreenOrientation);

			// Status bar flag: off for one named device on tablets, on when full screen mode is
			// open, off otherwise.
			if (Build.DEVICE.equals("A68") && EPhotoUtils.isTablet()) {
				PainterUtil.mShowStatusBar = false;
			} else if (PainterUtil.isFullScreenModeOpen()) {
				PainterUtil.mShowStatusBar = true;
			} else {
				PainterUtil.mShowStatusBar = false;
			}

			FrameLayout.LayoutParams noteEditSpaceTextLP = (FrameLayout.LayoutParams) noteEditSpaceText
					.getLayoutParams();

			// The inner edit space is resized to screen width by control view height to match the
			// new layout.
			noteEditSpaceTextLP.width = PainterUtil.getDisplayMetrics().widthPixels;
			noteEditSpaceTextLP.height = PainterUtil.getControlViewHeight();

			// The old undo and redo buttons are kept before re-inflating, because their enabled
			// state is copied to the new buttons afterwards.
			View tempUndo = mUndoButton;
			View tempRedo = mRedoButton;

			// Rebuild order: inflate, find views, wire listeners, size the color blocks, recompute
			// canvas parameters, shrink the photo again, then replay the rotation record.
			recreateViews();

			findViews();
			setListeners();
			mColorSwitchPreview.setBlockSize();
			mColorBlockView.setBlockSize();

			mCanvasView.uiParameterInitialize();

			mActivityFunctionShare.bitmapShrink(getOriginalPicBitmap(),
					PainterUtil.getDisplayMetrics().widthPixels,
					PainterUtil.getControlViewHeight(), true);

			restoreUserRecord();

			mActivityFunctionShare.setPreviousState(PainterUtil
					.getDeviceState());

			// New buttons start in the layout's state; only a disabled state is carried over from
			// the old ones.
			if (tempUndo.isEnabled() == false) {
				mUndoButton.setEnabled(false);
			}

			if (tempRedo.isEnabled() == false) {
				mRedoButton.setEnabled(false);
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		mCanvasParentView.invalidate();
		mCanvasView.invalidate();

		setRequestedOrientation(mSetScreenOrientation);
	}

	/**
	 * Empties tool_ui and inflates the tool panel into it, so all tool views are new objects and
	 * every field must be refreshed by findViews.
	 */
	private void recreateViews() {

		ViewGroup uiView = (ViewGroup) findViewById(R.id.tool_ui);

		if (uiView.getChildCount() != 0) {
			uiView.removeAllViews();
		}

		inflater.inflate(R.layout.asus_photoeditor_painter_tool_panel, uiView,
				true);
		uiView.invalidate();
	}

	/**
	 * Replays the rotation record onto the new views: color, palette, pen radio, eraser size,
	 * thickness, then each bar that was open. setEraserStyle runs with onRestore true so a stored
	 * clear id does not wipe the canvas.
	 */
	private void restoreUserRecord() {

		setPencolor(mRecordBeforeRotation.getselect_color());

		if (UsingColorPicker) {
			mColorPickerView.restorePalette();
		}

		mColorBlockView.setColor(mRecordBeforeRotation.getpen_color());
		mColorSwitchPreview.setColor(mRecordBeforeRotation.getpen_color());
		mPenColorView.setPenColorPreview(mRecordBeforeRotation.getpen_color());
		restoreUserSelectedPen();

		setEraserStyle(mRecordBeforeRotation.getselect_eraser(), true);
		setThicknessStyle(mRecordBeforeRotation.getselect_thickness());

		if (mToolMenuBar.getVisibility() == View.GONE) {
			mToolMenuBar.setVisibility(View.VISIBLE);
			if (PainterUtil.isPhoneor7InchTablet()) {
				mActionBar.setVisibility(View.VISIBLE);
			}
		}

		if (mRecordBeforeRotation.getColorPaletteStatus()) {
			showColorPaletteBar();
		}

		if (mRecordBeforeRotation.getFrameBarStatus()) {
			showFrameToolBar();
		}

		// Color and thickness bars are restored only together with an open pen bar.
		if (mRecordBeforeRotation.getPenBarStatus()) {
			showPenToolsBar();
			if (mRecordBeforeRotation.getColorBarStatus()) {
				showColorBar();
			}

			if (mRecordBeforeRotation.getThicknessBarStatus()) {
				showThicknessBar();
			}
		}

		// The insert bar is not reopened while an item is being placed.
		if (mRecordBeforeRotation.getInsertBarStatus() && !EmbedMode) {
			showInsertToolsBar();
		}

		if (mRecordBeforeRotation.getInsertTextStatus() && EmbedMode
				&& paintText != null) {
			paintText.RestoreTextPosition();
		}

		if (mRecordBeforeRotation.getEraserBarStatus()) {
			showEraserToolsBar();
			setEraserStyle(mRecordBeforeRotation.getselect_eraser(), true);
		}

		// A focused inserted photo is moved back into place; the rotate flag is cleared whenever
		// an inserted photo exists.
		if (InsertPhoto != null) {
			if (InsertPhoto.hasFocus()) {
				InsertPhoto.RestorePhotoPosition();
			}

			mRecordBeforeRotation.setRotate(false);
		}
	}

	/**
	 * An id other than the four pens leaves the radio buttons as inflated.
	 */
	private void restoreUserSelectedPen() {
		switch (mRecordBeforeRotation.getselect_pen()) {
		case R.id.pencil:
			pencilRadioBtn.setChecked(true);
			break;
		case R.id.brush:
			brushRadioBtn.setChecked(true);
			break;
		case R.id.crayon:
			crayonRadioBtn.setChecked(true);
			break;
		case R.id.colorpen:
			colorpenRadioBtn.setChecked(true);
			break;

		}
	}

	
	/**
	 * Back key order: while an item is placed it is removed; else open second-level bars close;
	 * else a leave warning is shown. It returns false and does not call the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!EmbedMode) {
				// The flag is cleared first when no second-level bar is visible, so a stale true
				// does not turn this back press into a bar close.
				checkLevelTwoBarStatus();
			}
			if (EmbedMode) {
				if (EmbedType == ConstantValue.EMBED_PHOTO) {
					InsertPhoto.removeComponent();
				} else if (EmbedType == ConstantValue.EMBED_TEXT) {
					paintText.removeComponent();
				}
			} else if (LevelTwoToolsBarStatus) {
				hideLevelTwoToolsBar();
			} else {
				leaveDecorationWarning();
			}
		}
		return false;
	}

	/**
	 * Confirming hides the bars with leavePainter true, which leaves 600 ms later when the hide
	 * animation ends; cancel does nothing.
	 */
	private void leaveDecorationWarning() {

		AlertDialog.Builder saveDialog = new AlertDialog.Builder(
				PainterActivity.this, AsusThemeUtility.AlertDialogTheme);
		saveDialog.setTitle(R.string.leave_decoratio);
		saveDialog.setMessage(R.string.all_changes_not_apply);
		saveDialog.setPositiveButton(R.string.tag_warn_dialog_ok_btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						hideLevelOneToolsBar(true);
					}
				});
		saveDialog.setNegativeButton(R.string.tag_add_dialog_cancel_btn,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		saveDialog.show();
	}

	/**
	 * Hands an unpainted copy of the original photo to the app object and reopens the editor with
	 * the same uri, path, favorite flag and tag. mStopDrawing is set first so touches during the
	 * exit are ignored, and the drawing stack is freed after finish.
	 */
	private void leavePainterWithoutDecoration() {

		mStopDrawing = true;
		// A copy is handed over so recycling mOriginalPicBitmap in onDestroy does not affect the
		// bitmap the editor receives.
		Bitmap leaveTMP = mOriginalPicBitmap.copy(Bitmap.Config.ARGB_8888, true);
		((EPhotoApp) getApplicationContext()).setPhotoEditorBitmap(leaveTMP);
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setClassName(PainterActivity.this,
				"com.teltario.ephoto.photoeditor.PhotoEditor");
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("sourcepath", mBackToEditorPath);
		intent.putExtra("favorite", mFavorite);
		intent.putExtra("tag", mTag);
		intent.setDataAndType(mBackToEditorUri, "image/jpeg");
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
		overridePendingTransition(R.anim.placepage_fixed_alpha,
				R.anim.placepage_fixed_alpha);
		finish();
		recycleDrawingStack();
	}

	private void checkLevelTwoBarStatus() {
		if (mPenToolBar.getVisibility() != View.VISIBLE
				&& mInsertToolBar.getVisibility() != View.VISIBLE
				&& mEraserToolBar.getVisibility() != View.VISIBLE
				&& mFrameToolBar.getVisibility() != View.VISIBLE) {

			LevelTwoToolsBarStatus = false;
		}
	}

	/**
	 * Takes the photo from the app object when it holds one, else decodes the intent data bounded
	 * by screen size; either way a mutable copy is stored. The intent must carry extras, and a
	 * shrink failure leaves through leavePainterCauseImageError.
	 */
	public void setDrawing(Intent intent) {

		// The work area is the screen width by the control view height.
		int mWorkWidth = PainterUtil.getDisplayMetrics().widthPixels;
		int mWorkHeight = PainterUtil.getControlViewHeight();

		if (((EPhotoApp) getApplicationContext()).getPhotoEditorBitmap() == null) {
			Uri uri = intent.getData();
			BitmapUtils editorUtil = new BitmapUtils(this);
			Bitmap bitmap = editorUtil.getBitmap(uri,
					EPhotoUtils.getScreenWidth(),
					EPhotoUtils.getScreenHeight());
			setOriginalPicBitmap(bitmap);
		} else {
			setOriginalPicBitmap(((EPhotoApp) getApplicationContext())
					.getPhotoEditorBitmap());
		}

		mBackToEditorUri = getIntent().getData();
		mBackToEditorPath = getIntent().getExtras().getString("sourcepath");
		mFavorite = getIntent().getExtras().getBoolean("favorite", false);
		mTag = getIntent().getExtras().getString("tag");

		mBackToEditorWidth = mOriginalPicBitmap.getWidth();
		mBackToEditorHeight = mOriginalPicBitmap.getHeight();

		try {
			mActivityFunctionShare.bitmapShrink(getOriginalPicBitmap(),
					mWorkWidth, mWorkHeight, false);
		} catch (Exception e) {
			Log.e(TAG, "Exception :" + e);
			mActivityFunctionShare.leavePainterCauseImageError();
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		boolean eventConsume = true;

		if (mStopDrawing) {
			return false;
		}

		float x = event.getX();
		float y = event.getY();

		// Only events whose first pointer has id 0 are handled; for others false is returned and
		// nothing is drawn.
		if (event.getPointerId(0) == 0) {

			mCurrentpressure = event.getSize();

			// Touching the canvas closes an open palette and its color bar.
			if (viewColorPaletteBar.getVisibility() == View.VISIBLE) {
				hideColorBar();
				hideColorPaletteBar();
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			
				// BAR_STATUS_INSERT and BAR_STATUS_FRAME turn canvas drawing off. The insert
				// and frame button listeners set these values.
				if (BAR_STATUS != ConstantValue.BAR_STATUS_INSERT && BAR_STATUS != ConstantValue.BAR_STATUS_FRAME) {
					// With the palette swatch selected and a pen active, each stroke start applies
					// the picked color to all records; if nothing was picked yet, the selection
					// falls back to the kept swatch and color.
					if (mColorPick.isSelected()
							&& mUserInputRecord.getselect_pen() != R.id.btn_eraser_bar) {
						if(pickerColor != 0)
						{
							mColorPick.setSelected(true);
							mRecordBeforeRotation.setpen_color(pickerColor);
							mUserClickColor.setselect_color(mColorPick.getId());
							mUserInputRecord
									.setselect_color(mColorPick.getId());
							mUserInputRecord.setpen_color(pickerColor);
							UserInputRecordKeeper
									.setselect_color(mColorPick.getId());
							UserInputRecordKeeper.setpen_color(pickerColor);
							
							setPenStyle(UserInputRecordKeeper);
						}
						else {
							View preColor_choice = findViewById(UserInputRecordKeeper
									.getselect_color());
							preColor_choice.setSelected(true);
							mColorPick.setSelected(false);
							mUserClickColor.setselect_color(UserInputRecordKeeper
									.getselect_color());
							mUserInputRecord
									.setselect_color(UserInputRecordKeeper
											.getselect_color());
							mRecordBeforeRotation
									.setpen_color(UserInputRecordKeeper
											.getpen_color());
							setPenStyle(UserInputRecordKeeper);
						}
						
					}
					// touchDown also hides the tool bars for the length of the stroke.
					touchDown(x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (BAR_STATUS != ConstantValue.BAR_STATUS_INSERT && BAR_STATUS != ConstantValue.BAR_STATUS_FRAME) {
					touchUp(x, y);
					mCanvasView.invalidate();
				}

				break;
			case MotionEvent.ACTION_MOVE:
				if (BAR_STATUS != ConstantValue.BAR_STATUS_INSERT && BAR_STATUS != ConstantValue.BAR_STATUS_FRAME) {
					touchMove(x, y);
				}

				break;
			// getAction is not masked, so this case matches only when the pointer at index 0 lifts
			// while another finger stays; that stroke is then committed at its last position.
			case MotionEvent.ACTION_POINTER_UP:
				if (event.getPointerCount() != 1) {
					// 多指時先送出ID=0手指已累積的結果
					touchUp(x, y); // point 0
					mCanvasView.invalidate();
				}
				break;
			default:
				break;
			}
		} else {
			return false;
		}
		return eventConsume;
	}

	/**
	 * Starts a stroke: for non-pattern tools the eraser-style path restarts at the touch point;
	 * both point lists are cleared, PLastMid is marked unset and the tool bars hide.
	 */
	public void touchDown(float x, float y) {
		if (!mPenSetting.isUsePattern()) {
			mCanvasView.resetEraserPath();
			mCanvasView.setEraserPathMoveTo(x, y);
			mX = x;
			mY = y;
		}

		PLast.set(x, y);
		PLastMid.set(-1, -1);
		mLastpressure = mCurrentpressure;
		touchPath.clearPoint();
		pathRecord.clearPoint();
		hideLevelOneToolsBar(false);
	}

	public void touchMove(float x, float y) {
		if (!mPenSetting.isUsePattern()) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			// Example: from (0,0) a move to (6,2) passes the tolerance and adds a quad with
			// control (0,0) ending at (3,1).
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mCanvasView.setEraserQuadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		mMoveAction = true;

		PCurrent.set(x, y);
		// Each segment runs from the previous midpoint to the new one with the last touch as
		// control. Down at (0,0), move to (10,0): mid (5,0), and the first segment uses control
		// (2.5,0); a move on to (20,0) draws from (5,0) via (10,0) to (15,0).
		PCurrentMid.set((PCurrent.x + PLast.x) / 2, (PCurrent.y + PLast.y) / 2);
		if (PLastMid.x == -1 && PLastMid.y == -1) {
			CurrentMidMid.set(((PLast.x + PCurrentMid.x) / 2),
					((PLast.y + PCurrentMid.y) / 2));
			touchPath = mInsertPoint.BezierCurveThreePoint(PLast, CurrentMidMid,
					PCurrentMid, mInterval);
		} else {
			touchPath = mInsertPoint.BezierCurveThreePoint(PLastMid, PLast,
					PCurrentMid, mInterval);
		}

		// Draw
		PressureSetting.setAdjustPressure(mLastpressure, mCurrentpressure);
		// Pressure blends from the previous sample to this one over the segment.
		mCanvasView
				.DrawAction(touchPath, mPenSetting,
						PressureSetting.getStartPressure(),
						PressureSetting.getCureenttPressure());

		// Segment points are copied into pathRecord so touchUp can bound the whole stroke.
		for (int i = 0; i < touchPath.path.size(); i++) {
			pathRecord.addPoint(touchPath.path.get(i));
		}

		PLastMid.set(PCurrentMid.x, PCurrentMid.y);
		PLast.set(PCurrent.x, PCurrent.y);
		mLastpressure = mCurrentpressure;
	}

	/**
	 * Ends a stroke, draws a single dab when nothing was drawn, records the undo step and
	 * schedules the tool bars to return.
	 */
	public void touchUp(float x, float y) {
		PathMeasure eraserPathMeasure = new PathMeasure(
				mCanvasView.getEraserPath(), false);

		if (!mPenSetting.isUsePattern()) {
			mCanvasView.setEraserLineTo(x, y);
		}

		// A single dab at PLast is drawn when there was no move, the last segment is empty, or a
		// non-pattern tool's eraser path still has length 0.
		if (!mMoveAction || (touchPath.path.size()) == 0
				|| (!mPenSetting.isUsePattern() && eraserPathMeasure
						.getLength() == 0)) {
			PressureSetting.setAdjustPressure(mLastpressure, mCurrentpressure);
			mCanvasView.DrawOneAction(PLast, mPenSetting,
					PressureSetting.getCureenttPressure());

			PointF tempPointF = new PointF(PLast.x, PLast.y);
			pathRecord.addPoint(tempPointF);
		}

		mMoveAction = false;
		PLastMid.set(-1, -1);

		// The undo step covers the stroke's bounding box from pathRecord.
		addDrawing(pathRecord.getMin(), pathRecord.getMax());

		showLevelOneToolsBar();
	}

	/**
	 * Rebinds every tool view; it runs in onCreate and after recreateViews, so each tool field
	 * must be looked up here.
	 */
	private void findViews() {

		if (PainterUtil.isPhoneor7InchTablet()) {
			mActionBar = findViewById(R.id.photoeditor_painter_actionbar);
		}
		mToolMenuBar = findViewById(R.id.painter_tool_menu);
		mPenToolBar = findViewById(R.id.pen_bar);
		mInsertToolBar = findViewById(R.id.insert_bar);
		mEraserToolBar = findViewById(R.id.eraser_bar);
		mFrameToolBar = findViewById(R.id.frame_bar);
		viewThicknessBar = findViewById(R.id.thickness_bar);
		viewColorBar = findViewById(R.id.color_bar);
		viewColorPaletteBar = findViewById(R.id.color_picker_layout);
		viewColorThicknessSwitchBar = findViewById(R.id.color_thickness_switch_bar);
		mInsertBar_btn = (ImageButton) findViewById(R.id.btn_insert_bar);
		mEraserBar_btn = (ImageButton) findViewById(R.id.btn_eraser_bar);
		mPenSwitch_btn = (ImageButton) findViewById(R.id.btn_pen);
		mThickness_btn = (ImageButton) findViewById(R.id.thickness_btn);
		mFrameBar_btn = (ImageButton) findViewById(R.id.btn_frame_bar);
		mDone_btn = (Button) findViewById(R.id.action_bar_done_btn);
		mThickness01_btn = (ImageButton) findViewById(R.id.thickness_01);
		mThickness02_btn = (ImageButton) findViewById(R.id.thickness_02);
		mThickness03_btn = (ImageButton) findViewById(R.id.thickness_03);
		mThickness04_btn = (ImageButton) findViewById(R.id.thickness_04);
		mThickness05_btn = (ImageButton) findViewById(R.id.thickness_05);
		mThickness06_btn = (ImageButton) findViewById(R.id.thickness_06);
		mInsertFromGallery_btn = (ImageButton) findViewById(R.id.btn_insert_from_gallery);
		mInsertFromCamera_btn = (ImageButton) findViewById(R.id.btn_insert_from_camera);

		// The camera insert is hidden on two named device builds.
		if (Build.DEVICE.equals("ASUS-T008") || Build.DEVICE.equals("T008")) {
			mInsertFromCamera_btn.setVisibility(View.GONE);
		}

		
		mInsertFromText_btn = (ImageButton) findViewById(R.id.btn_insert_text);
		mInsertFromSticker_btn = (ImageButton) findViewById(R.id.btn_insert_sticker);

		mNoteEditSpace = (RelativeLayout) findViewById(R.id.noteEditSpace);
		noteEditSpaceText = (RelativeLayout) findViewById(R.id.noteEditSpaceText);
		pencilRadioBtn = (RadioButton) findViewById(R.id.pencil);
		brushRadioBtn = (RadioButton) findViewById(R.id.brush);
		crayonRadioBtn = (RadioButton) findViewById(R.id.crayon);
		colorpenRadioBtn = (RadioButton) findViewById(R.id.colorpen);
		mEraserLarge = (ImageButton) findViewById(R.id.eraser_large);
		mEraserMedium = (ImageButton) findViewById(R.id.eraser_medium);
		mEraserSmall = (ImageButton) findViewById(R.id.eraser_small);
		mClear = (ImageButton) findViewById(R.id.clear);
		mColorSwitch = (ImageButton) findViewById(R.id.color_switch_btn);
		mColorRed = (ImageButton) findViewById(R.id.color_red);
		mColorOrange = (ImageButton) findViewById(R.id.color_orange);
		mColorYellow = (ImageButton) findViewById(R.id.color_yellow);
		mColorGreen = (ImageButton) findViewById(R.id.color_green);
		mColorBlue = (ImageButton) findViewById(R.id.color_blue);
		mColorSky = (ImageButton) findViewById(R.id.color_sky);
		mColorPurple = (ImageButton) findViewById(R.id.color_purple);
		mColorWhite = (ImageButton) findViewById(R.id.color_white);
		mColorGray = (ImageButton) findViewById(R.id.color_grey);
		mColorBlack = (ImageButton) findViewById(R.id.color_black);
		mColorBrown = (ImageButton) findViewById(R.id.color_brown);
		mColorPick = (ImageButton) findViewById(R.id.color_pick);
		mColorBlockView = (ColorBlockView) findViewById(R.id.color_block);
		mColorSwitchPreview = (ColorBlockView) findViewById(R.id.color_switch_preview);

		mUndoButton = (ImageButton) findViewById(R.id.btn_undo);
		mRedoButton = (ImageButton) findViewById(R.id.btn_redo);

		mPenColorView = (PenColorView) findViewById(R.id.pen_color_view);
		mColorPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);

		mMaskTop = (RelativeLayout) findViewById(R.id.mask_top);
		mMaskBottom = (RelativeLayout) findViewById(R.id.mask_bottom);
		mMaskRight = (RelativeLayout) findViewById(R.id.mask_right);
		mMaskLeft = (RelativeLayout) findViewById(R.id.mask_left);

		ColorPickLayout = (RelativeLayout) findViewById(R.id.color_picker_layout);
	}

	/**
	 * Must follow findViews each time; the pen switch uses a touch listener instead of a click
	 * listener.
	 */
	private void setListeners() {

		mInsertBar_btn.setOnClickListener(mInsertButtonClickListener);
		mEraserBar_btn.setOnClickListener(mEraserButtonClickListener);
		mPenSwitch_btn.setOnTouchListener(mBarTwoSwitchOnTouchListener);
		mThickness_btn.setOnClickListener(mPenBarClickListener);
		mFrameBar_btn.setOnClickListener(mFrameBarOnClickListener);
		mColorSwitch.setOnClickListener(mPenBarClickListener);
		mDone_btn.setOnClickListener(mDoneButtonClickListener);
		mThickness01_btn.setOnClickListener(mThicknessButtonClickListener);
		mThickness02_btn.setOnClickListener(mThicknessButtonClickListener);
		mThickness03_btn.setOnClickListener(mThicknessButtonClickListener);
		mThickness04_btn.setOnClickListener(mThicknessButtonClickListener);
		mThickness05_btn.setOnClickListener(mThicknessButtonClickListener);
		mThickness06_btn.setOnClickListener(mThicknessButtonClickListener);
		mInsertFromGallery_btn.setOnClickListener(mInsertBarClickListener);
		mInsertFromCamera_btn.setOnClickListener(mInsertBarClickListener);
		mInsertFromText_btn.setOnClickListener(mInsertBarClickListener);
		mInsertFromSticker_btn
				.setOnClickListener(mInsertFromStickerListener);
		pencilRadioBtn.setOnClickListener(mPenOnButtonClickListener);
		brushRadioBtn.setOnClickListener(mPenOnButtonClickListener);
		crayonRadioBtn.setOnClickListener(mPenOnButtonClickListener);
		colorpenRadioBtn.setOnClickListener(mPenOnButtonClickListener);
		mEraserLarge.setOnClickListener(mEraserOnButtonClickListener);
		mEraserMedium.setOnClickListener(mEraserOnButtonClickListener);
		mEraserSmall.setOnClickListener(mEraserOnButtonClickListener);
		mClear.setOnClickListener(mEraserOnButtonClickListener);
		mUndoButton.setOnClickListener(mUndoRedoBtnClickListener);
		mRedoButton.setOnClickListener(mUndoRedoBtnClickListener);
		mColorRed.setOnClickListener(mColorOnButtonClickListener);
		mColorOrange.setOnClickListener(mColorOnButtonClickListener);
		mColorYellow.setOnClickListener(mColorOnButtonClickListener);
		mColorGreen.setOnClickListener(mColorOnButtonClickListener);
		mColorBlue.setOnClickListener(mColorOnButtonClickListener);
		mColorSky.setOnClickListener(mColorOnButtonClickListener);
		mColorPurple.setOnClickListener(mColorOnButtonClickListener);
		mColorWhite.setOnClickListener(mColorOnButtonClickListener);
		mColorGray.setOnClickListener(mColorOnButtonClickListener);
		mColorBlack.setOnClickListener(mColorOnButtonClickListener);
		mColorBrown.setOnClickListener(mColorOnButtonClickListener);
		mColorPick.setOnClickListener(mColorOnButtonClickListener);
		mColorPickerView.setListenser(colorListener);
	}

	/**
	 * Wraps a new EditText in a PainterEditText inside the inner edit space and starts editing;
	 * HTML text is parsed when given and links are made clickable. The keyboard is hidden, then
	 * shown in a post so the EditText is attached and focused first.
	 */
	private IMediaComponent AddEditText(String text) {
		
		final EditText et = new EditText(this);
		et.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		if (text != null) {
			et.setText(Html.fromHtml(text));
		}

		Linkify.addLinks(et, Linkify.ALL);

		paintText = new PainterEditText(this, mCanvasView, mCanvasParentView,
				mInsertPhotoHandler);
		paintText.setEditText(et);
		noteEditSpaceText.addView(paintText);
		paintText.startEdit();
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		et.requestFocus();
		et.post(new Runnable() {

			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et,
						InputMethodManager.SHOW_IMPLICIT);
			}
		});
		return paintText;
	}

	protected void setFrameBarVisibility() {

		if (mFrameToolBar.getVisibility() == View.VISIBLE) {
			hideFrameToolBar();
			mRecordBeforeRotation.setFrameBarStatus(false);
		} else {
			showFrameToolBar();
			mRecordBeforeRotation.setFrameBarStatus(true);

		}
	}

	/**
	 * Closes every other second-level bar and color bar, builds the sixteen frame thumbnails, then
	 * slides the bar in from 320 pixels below over 600 ms.
	 */
	private void showFrameToolBar() {
		if (mInsertToolBar.getVisibility() == View.VISIBLE) {
			hideInsertToolsBar(); // 若有開Insert就Auto關閉Insert
		}
		if (mEraserToolBar.getVisibility() == View.VISIBLE) {
			hideEraserToolsBar(); // 若有Eraser開啟就Auto關閉eraser
		}
		if (mPenToolBar.getVisibility() == View.VISIBLE) {
			hidePenToolsBar(); // 若有pen開啟就Auto關閉pen
		}
		if (viewColorBar.getVisibility() == View.VISIBLE) {
			hideColorBar();
		}
		if (viewColorPaletteBar.getVisibility() == View.VISIBLE) {
			hideColorPaletteBar();
		}
		if (viewThicknessBar.getVisibility() == View.VISIBLE) {
			hideThicknessBar();
		}

		mFrameBar_btn
				.setImageResource(R.drawable.asus_photoeditor_drawingtool_frame_btn_select);
		mInsertBar_btn
				.setImageResource(R.drawable.asus_photoeditor_drawingtool_insert_btn_normal);
		mEraserBar_btn
				.setImageResource(R.drawable.asus_photoeditor_drawingtool_eraser_btn_normal);
		mPenSwitch_btn.setImageResource(R.drawable.asus_photoeditor_tool_pen);

		TranslateAnimation downAnimation = new TranslateAnimation(0, 0, 320, 0);
		downAnimation.setDuration(600);

		FrameGallerySetting();
		mFrameToolBar.startAnimation(downAnimation);
		mFrameToolBar.setVisibility(View.VISIBLE);
		mRecordBeforeRotation.setInsertBarStatus(false);
		mRecordBeforeRotation.setFrameBarStatus(true);
		mFrameBar_btn.setSelected(true);
	}

	/**
	 * Restores the previous drawing mode at once, then hides the bar and frees the thumbnails 610
	 * ms later, just after the 600 ms slide-out ends.
	 */
	private void hideFrameToolBar() {
		mFrameBar_btn
				.setImageResource(R.drawable.asus_photoeditor_drawingtool_frame_btn_normal);

		setPreviousBarStatus();
		mRecordBeforeRotation.setFrameBarStatus(false);

		TranslateAnimation upAnimation = new TranslateAnimation(0, 0, 0, 320);
		upAnimation.setDuration(600);
		mFrameToolBar.startAnimation(upAnimation);
		mFrameBar_btn.setSelected(false);

		mFrameToolBar.postDelayed(new Runnable() {
			@Override
			public void run() {
				mFrameToolBar.setVisibility(View.GONE);
				recycleInsertFrame();
			}
		}, 610);
	}

	/**
	 * Returns to pen or eraser after an insert or frame; for INSERT, FRAME and 1 nothing changes.
	 * Since case 1 compiles beside the named constants, none of them equals 1.
	 */
	private void setPreviousBarStatus() {
		switch (PRE_BAR_STATUS) {
		case 1:
			break;
		case ConstantValue.BAR_STATUS_PEN:
			BAR_STATUS = ConstantValue.BAR_STATUS_PEN;

			mPenSwitch_btn
					.setImageResource(R.drawable.asus_photoeditor_tool_pen_select);
			// Pen: the kept settings go to the canvas and are copied into the active record.
			setPenStyle(UserInputRecordKeeper);
			mUserInputRecord
					.setselect_color(UserInputRecordKeeper.getselect_color());
			mUserInputRecord
					.setselect_eraser(UserInputRecordKeeper.getselect_eraser());
			mUserInputRecord
					.setselect_rank(UserInputRecordKeeper.getselect_rank());
			mUserInputRecord
					.setselect_pen(UserInputRecordKeeper.getselect_pen());
			break;
		case ConstantValue.BAR_STATUS_INSERT:
			break;
		case ConstantValue.BAR_STATUS_ERASER:
			BAR_STATUS = ConstantValue.BAR_STATUS_ERASER;
			mEraserBar_btn
					.setImageResource(R.drawable.asus_photoeditor_drawingtool_eraser_btn_select);

			// Eraser level from the highlighted size button: small 1, medium 2, otherwise 3.
			if (mEraserSmall.isSelected()) {
				mUserInputRecord.setselect_eraser(1);
			} else if (mEraserMedium.isSelected()) {
				mUserInputRecord.setselect_eraser(2);
			} else {
				mUserInputRecord.setselect_eraser(3);
			}

			mUserInputRecord.setselect_pen(R.id.btn_eraser_bar);

			setPenStyle(mUserInputRecord);
			break;
		case ConstantValue.BAR_STATUS_FRAME:
			break;

		}
	}

	protected void setColorPaletteVisibility() {

		if (viewColorPaletteBar.getVisibility() == View.VISIBLE) {
			hideColorPaletteBar();
		} else {
			showColorPaletteBar();
		}
	}

	/**
	 * Also replaces mStyle with the style of the active pen, so later reads of mStyle see that
	 * pen.
	 */
	private int getPenUnitSize() {
		mStyle = mPenStyleFactory.getStyle(mUserInputRecord.getselect_pen());
		return mStyle.getPatternSizeUnit();
	}

	/**
	 * Highlights one of six thickness buttons, sets its icon, computes scale_progress as level
	 * times the pen's size unit and applies it through setPenStyle; the preview gets the level
	 * number 1 to 6. Other ids change nothing.
	 */
	protected void setThicknessStyle(int id) {

		if (id == R.id.thickness_01) {
			mThickness01_btn.setSelected(true);
			mThickness02_btn.setSelected(false);
			mThickness03_btn.setSelected(false);
			mThickness04_btn.setSelected(false);
			mThickness05_btn.setSelected(false);
			mThickness06_btn.setSelected(false);
			scale_progress = ConstantValue.PEN_SCALE_PROGRESS_LEVEL_1;
			scale_progress *= getPenUnitSize();

			mThickness_btn
					.setBackgroundResource(R.drawable.asus_photoeditor_drawingtool_highlighter001);

			setPenStyle(mUserInputRecord);
			mPenColorView.setPaintSize(1);
		} else if (id == R.id.thickness_02) {
			mThickness01_btn.setSelected(false);
			mThickness02_btn.setSelected(true);
			mThickness03_btn.setSelected(false);
			mThickness04_btn.setSelected(false);
			mThickness05_btn.setSelected(false);
			mThickness06_btn.setSelected(false);

			mThickness_btn
					.setBackgroundResource(R.drawable.asus_photoeditor_drawingtool_highlighter002);

			scale_progress = ConstantValue.PEN_SCALE_PROGRESS_LEVEL_2;
			scale_progress *= getPenUnitSize();

			setPenStyle(mUserInputRecord);
			mPenColorView.setPaintSize(2);
		} else if (id == R.id.thickness_03) {
			mThickness01_btn.setSelected(false);
			mThickness02_btn.setSelected(false);
			mThickness03_btn.setSelected(true);
			mThickness04_btn.setSelected(false);
			mThickness05_btn.setSelected(false);
			mThickness06_btn.setSelected(false);

			mThickness_btn
					.setBackgroundResource(R.drawable.asus_photoeditor_drawingtool_highlighter003);

			scale_progress = ConstantValue.PEN_SCALE_PROGRESS_LEVEL_3;
			scale_progress *= getPenUnitSize();

			setPenStyle(mUserInputRecord);
			mPenColorView.setPaintSize(3);
		} else if (id == R.id.thickness_04) {
			mThickness01_btn.setSelected(false);
			mThickness02_btn.setSelected(false);
			mThickness03_btn.setSelected(false);
			mThickness04_btn.setSelected(true);
			mThickness05_btn.setSelected(false);
			mThickness06_btn.setSelected(false);

			mThickness_btn
					.setBackgroundResource(R.drawable.asus_photoeditor_drawingtool_highlighter004);

			scale_progress = ConstantValue.PEN_SCALE_PROGRESS_LEVEL_4;
			scale_progress *= getPenUnitSize();

			setPenStyle(mUserInputRecord);
			mPenColorView.setPaintSize(4);
		} else if (id == R.id.thickness_05) {
			mThickness01_btn.setSelected(false);
			mThickness02_btn.setSelected(false);
			mThickness03_btn.setSelected(false);
			mThickness04_btn.setSelected(false);
			mThickness05_btn.setSelected(true);
			mThickness06_btn.setSelected(false);

			mThickness_btn
					.setBackgroundResource(R.drawable.asus_photoeditor_drawingtool_highlighter005);

			scale_progress = ConstantValue.PEN_SCALE_PROGRESS_LEVEL_5;
			scale_progress *= getPenUnitSize();

			setPenStyle(mUserInputRecord);
			mPenColorView.setPaintSize(5);
		} else if (id == R.id.thickness_06) {
			mThickness01_btn.setSelected(false);
			mThickness02_btn.setSelected(false);
			mThickness03_btn.setSelected(false);
			mThickness04_btn.setSelected(false);
			mThickness05_btn.setSelected(false);
			mThickness06_btn.setSelected(true);

			mThickness_btn
					.setBackgroundResource(R.drawable.asus_photoeditor_drawingtool_highlighter006);

			scale_progress = ConstantValue.PEN_SCALE_PROGRESS_LEVEL_6;
			scale_progress *= getPenUnitSize();

			setPenStyle(mUserInputRecord);
			mPenColorView.setPaintSize(6);
		}
	}

	/**
	 * Sizes small 1, medium 2 and large 3 apply at once. clear wipes the canvas and records a
	 * clear-all undo step, but not when onRestore is true, so restoring after rotation never
	 * erases.
	 */
	protected void setEraserStyle(int id, boolean onRestore) {

		if (id == R.id.eraser_large) {
			mEraserLarge.setSelected(true);
			mEraserMedium.setSelected(false);
			mEraserSmall.setSelected(false);
			mUserInputRecord.setselect_eraser(3);
			setPenStyle(mUserInputRecord);
		} else if (id == R.id.eraser_medium) {
			mEraserLarge.setSelected(false);
			mEraserMedium.setSelected(true);
			mEraserSmall.setSelected(false);
			mUserInputRecord.setselect_eraser(2);
			setPenStyle(mUserInputRecord);
		} else if (id == R.id.eraser_small) {
			mEraserLarge.setSelected(false);
			mEraserMedium.setSelected(false);
			mEraserSmall.setSelected(true);
			mUserInputRecord.setselect_eraser(1);
			setPenStyle(mUserInputRecord);
		} else if (id == R.id.clear) {
			// 清除所有畫面
			if (!onRestore) {
				mCanvasView.clearCanvas();
				addDrawing(true);
			}
		}
	}

	/**
	 * Maps a swatch id to its RGB value; any other id, color_pick included, gives black. The id's
	 * view must exist because it is highlighted, and the switch preview and rotation pen color
	 * follow the result.
	 */
	protected int setPencolor(int color_choice) {

		int pen_color = Color.rgb(0, 0, 0);
		switch (color_choice) {
		case R.id.color_red:
			pen_color = Color.rgb(230, 0, 18);
			break;
		case R.id.color_orange:
			pen_color = Color.rgb(235, 97, 0);
			break;
		case R.id.color_yellow:
			pen_color = Color.rgb(255, 241, 0);
			break;
		case R.id.color_green:
			pen_color = Color.rgb(143, 195, 31);
			break;
		case R.id.color_sky:
			pen_color = Color.rgb(85, 111, 181);
			break;
		case R.id.color_blue:
			pen_color = Color.rgb(0, 71, 157);
			break;
		case R.id.color_purple:
			pen_color = Color.rgb(116, 12, 166);
			break;
		case R.id.color_brown:
			pen_color = Color.rgb(126, 107, 90);
			break;
		case R.id.color_white:
			pen_color = Color.rgb(255, 255, 255);
			break;
		case R.id.color_grey:
			pen_color = Color.rgb(160, 160, 160);
			break;
		case R.id.color_black:
			pen_color = Color.rgb(0, 0, 0);
			break;
		}

		findViewById(color_choice).setSelected(true);

		mColorSwitchPreview.setColor(pen_color);
		mRecordBeforeRotation.setpen_color(pen_color);
		
		return pen_color;
	}

	/**
	 * Set by every color click, true only for color_pick; restoreUserRecord then restores the
	 * palette view.
	 */
	public static boolean UsingColorPicker = false;

	private void hideThicknessBar() {

		viewThicknessBar.setVisibility(View.GONE);
		mRecordBeforeRotation.setThicknessBarStatus(false);
	}

	private void showThicknessBar() {

		viewThicknessBar.setVisibility(View.VISIBLE);
		mRecordBeforeRotation.setThicknessBarStatus(true);
	}

	/**
	 * Hides the color bar too, without resetting the switch icon.
	 */
	private void hideColorPaletteBar() {

		viewColorPaletteBar.setVisibility(View.GONE);
		viewColorBar.setVisibility(View.GONE);

		mRecordBeforeRotation.setColorPaletteStatus(false);
	}

	private void hideColorBar() {

		viewColorBar.setVisibility(View.GONE);
		mColorSwitch
				.setImageResource(R.drawable.asus_photoeditor_color_pick_done);

		mRecordBeforeRotation.setColorBarStatus(false);
	}

	private void showColorPaletteBar() {

		viewColorPaletteBar.setVisibility(View.VISIBLE);
		viewColorBar.setVisibility(View.GONE);

		mRecordBeforeRotation.setColorPaletteStatus(true);
	}

	private void showColorBar() {

		viewColorBar.setVisibility(View.VISIBLE);
		mColorSwitch
				.setImageResource(R.drawable.asus_photoeditor_color_select);

		mRecordBeforeRotation.setColorBarStatus(true);
	}

	public void hideMask() {

		mMaskTop.setVisibility(View.GONE);
		mMaskLeft.setVisibility(View.GONE);
		mMaskBottom.setVisibility(View.GONE);
		mMaskRight.setVisibility(View.GONE);
	}

	/**
	 * Posts the slide-in at once and stores the runnable in runAnimation, replacing the bottom-bar
	 * runnable that called it.
	 */
	public void showTopBar() {
		final TranslateAnimation downAnimation = new TranslateAnimation(0, 0,
				-100, 0);
		downAnimation.setDuration(600);

		runAnimation = new Runnable() {

			public void run() {

				mActionBar.startAnimation(downAnimation);
				mActionBar.setVisibility(View.VISIBLE);
				isDone = true;
			}
		};
		mHandler.postDelayed(runAnimation, 0);
	}

	/**
	 * Cancels a pending show, then 10 ms later hides the bar and plays the slide-up.
	 */
	public void hideTopBar() {
		mHandler.removeCallbacks(runAnimation);

		final TranslateAnimation upAnimation = new TranslateAnimation(0, 0, 0,
				-100);
		upAnimation.setDuration(600);
		mActionBar.postDelayed(new Runnable() {

			public void run() {

				mActionBar.setVisibility(View.GONE);
				mActionBar.startAnimation(upAnimation);
				isDone = false;
			}
		}, 10);
	}

	/**
	 * Waits 500 ms before sliding the bottom bar in; a new stroke in that time calls
	 * hideLevelOneToolsBar, which removes this runnable, so fast strokes keep the bars hidden.
	 */
	public void showLevelOneToolsBar() {

		final TranslateAnimation downAnimation = new TranslateAnimation(0, 0, 100, 0);
		downAnimation.setDuration(600);

		runAnimation = new Runnable() {
			public void run() {
				mToolMenuBar.startAnimation(downAnimation);
				mToolMenuBar.setVisibility(View.VISIBLE);
				if (PainterUtil.isPhoneor7InchTablet()) {
					showTopBar();
				}
				isDone = true;
			}
		};
		mHandler.postDelayed(runAnimation, 500);
	}

	/**
	 * Closes second-level bars, cancels a pending show and, only while isDone says the bar is
	 * shown, hides it. With leavePainter true the exit runs 600 ms later; when isDone is false no
	 * exit is scheduled.
	 */
	public void hideLevelOneToolsBar(final boolean leavePainter) {

		hideLevelTwoToolsBar();

		mHandler.removeCallbacks(runAnimation);
		TranslateAnimation upAnimation = new TranslateAnimation(0, 0, 0, 100);
		upAnimation.setDuration(600);

		if (isDone) {
			mToolMenuBar.setVisibility(View.GONE);
			mToolMenuBar.startAnimation(upAnimation);
			if (PainterUtil.isPhoneor7InchTablet()) {
				hideTopBar();
			}
			isDone = false;
			mToolMenuBar.postDelayed(new Runnable() {
				public void run() {

					if (leavePainter) {
						leavePainterWithoutDecoration();
					}
				}
			}, 600);
		}
	}

	/**
	 * Shows both bars and the bar of the current mode directly, without animation.
	 */
	public void showToolbars() {

		mToolMenuBar.setVisibility(View.VISIBLE);
		mActionBar.setVisibility(View.VISIBLE);

		switch (BAR_STATUS) {
		case 1:
			break;
		case ConstantValue.BAR_STATUS_PEN:
			mPenToolBar.setVisibility(View.VISIBLE);
			viewColorThicknessSwitchBar.setVisibility(View.VISIBLE);
			break;
		case ConstantValue.BAR_STATUS_INSERT:
			mInsertToolBar.setVisibility(View.VISIBLE);
			break;
		case ConstantValue.BAR_STATUS_ERASER:
			mEraserToolBar.setVisibility(View.VISIBLE);
			break;
		case ConstantValue.BAR_STATUS_FRAME:
			mFrameToolBar.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void showLevelTwoToolsBar() {

		switch (BAR_STATUS) {
		case 1:
			break;
		case ConstantValue.BAR_STATUS_PEN:
			showPenToolsBar();
			break;
		case ConstantValue.BAR_STATUS_INSERT:
			showInsertToolsBar();
			break;
		case ConstantValue.BAR_STATUS_ERASER:
			showEraserToolsBar();
			break;
		case ConstantValue.BAR_STATUS_FRAME:
			showFrameToolBar();
			break;
		}
	}

	/**
	 * Closes whatever second-level bars are open; pen and eraser bars are also set GONE at once,
	 * and closing the frame bar restores the previous mode.
	 */
	public void hideLevelTwoToolsBar() {

		if (mPenToolBar.getVisibility() == View.VISIBLE) {
			hidePenToolsBar();
			mPenToolBar.setVisibility(View.GONE);
		}
		if (mInsertToolBar.getVisibility() == View.VISIBLE) {
			hideInsertToolsBar();
			mRecordBeforeRotation.setInsertBarStatus(false);
		}
		if (mEraserToolBar.getVisibility() == View.VISIBLE) {
			hideEraserToolsBar();
			mEraserToolBar.setVisibility(View.GONE);
		}
		if (viewColorBar.getVisibility() == View.VISIBLE) {
			hideColorBar();
		}
		if (viewColorPaletteBar.getVisibility() == View.VISIBLE) {
			hideColorPaletteBar();
		}
		if (viewThicknessBar.getVisibility() == View.VISIBLE) {
			hideThicknessBar();
		}
		if (mFrameToolBar.getVisibility() == View.VISIBLE) {
			hideFrameToolBar();
		}

	}

	/**
	 * An open frame bar is closed first, which restores the previous mode; the switch bar shares
	 * the pen bar's animation object.
	 */
	public void showPenToolsBar() {

		mFrameBar_btn
				.setImageResource(R.drawable.asus_photoeditor_drawingtool_frame_btn_normal);
		mInsertBar_btn
				.setImageResource(R.drawable.asus_photoeditor_drawingtool_insert_btn_normal);
		mEraserBar_btn
				.setImageResource(R.drawable.asus_photoeditor_drawingtool_eraser_btn_normal);
		mPenSwitch_btn.setImageResource(R.drawable.asus_photoeditor_tool_pen_select);

		if (mFrameToolBar.getVisibility() == View.VISIBLE) {
			hideFrameToolBar(); // 若有Frame打開就Auto關閉Frame
		}

		mRecordBeforeRotation.setPenBarStatus(true);
		mRecordBeforeRotation.setInsertBarStatus(false);

		TranslateAnimation downAnimation = new TranslateAnimation(0, 0, 320, 0);
		downAnimation.setDuration(600);

		mPenToolBar.startAnimation(downAnimation);
		mPenToolBar.setVisibility(View.VISIBLE);

		viewColorThicknessSwitchBar.startAnimation(downAnimation);
		viewColorThicknessSwitchBar.setVisibility(View.VISIBLE);
		setPenToolsBarClickable(true);
	}

	/**
	 * Swatch and pen clicks are disabled before the slide-out; both views go GONE 1 ms later.
	 */
	public void hidePenToolsBar() {
		setPenToolsBarClickable(false);
		mRecordBeforeRotation.setPenBarStatus(false);

		TranslateAnimation upAnimation = new TranslateAnimation(0, 0, 0, 320);
		upAnimation.setDuration(600);
		mPenToolBar.startAnimation(upAnimation);
		viewColorThicknessSwitchBar.startAnimation(upAnimation);

		mPenToolBar.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPenToolBar.setVisibility(View.GONE);
			}
		}, 1);

		viewColorThicknessSwitchBar.postDelayed(new Runnable() {
			@Override
			public void run() {
				viewColorThicknessSwitchBar.setVisibility(View.GONE);
			}
		}, 1);
	}

	public void showEraserToolsBar() {

		if (mFrameToolBar.getVisibility() == View.VISIBLE) {
			hideFrameToolBar(); // 若有Frame打開就Auto關閉Frame
		}

		mFrameBar_btn
				.setImageResource(R.drawable.asus_photoeditor_drawingtool_frame_btn_normal);
		mInsertBar_btn
				.setImageResource(R.drawable.asus_photoeditor_drawingtool_insert_btn_normal);
		mEraserBar_btn
				.setImageResource(R.drawable.asus_photoeditor_drawingtool_eraser_btn_select);
		mPenSwitch_btn.setImageResource(R.drawable.asus_photoeditor_tool_pen);

		mRecordBeforeRotation.setEraserBarStatus(true);
		mRecordBeforeRotation.setInsertBarStatus(false);

		TranslateAnimation downAnimation = new TranslateAnimation(0, 0, 320, 0);
		downAnimation.setDuration(600);

		mEraserToolBar.startAnimation(downAnimation);
		mEraserToolBar.setVisibility(View.VISIBLE);
	}

	public void hideEraserToolsBar() {

		mRecordBeforeRotation.setEraserBarStatus(false);

		TranslateAnimation upAnimation = new TranslateAnimation(0, 0, 0, 320);
		upAnimation.setDuration(600);
		mEraserToolBar.startAnimation(upAnimation);
		mEraserToolBar.postDelayed(new Runnable() {

			public void run() {

				mEraserToolBar.setVisibility(View.GONE);
			}
		}, 10);
	}

	/**
	 * Slides the insert bar in from 320 pixels below and marks only the insert icon selected.
	 */
	public void showInsertToolsBar() {

		if (mFrameToolBar.getVisibility() == View.VISIBLE) {
			hideFrameToolBar(); // 若有Frame打開就Auto關閉Frame
		}

		TranslateAnimation downAnimation = new TranslateAnimation(0, 0, 320, 0);
		downAnimation.setDuration(600);
		mInsertToolBar.startAnimation(downAnimation);
		mInsertToolBar.setVisibility(View.VISIBLE);
		mFrameBar_btn
				.setImageResource(R.drawable.asus_photoeditor_drawingtool_frame_btn_normal);
		mInsertBar_btn
				.setImageResource(R.drawable.asus_photoeditor_drawingtool_insert_btn_select);
		mEraserBar_btn
				.setImageResource(R.drawable.asus_photoeditor_drawingtool_eraser_btn_normal);
		mPenSwitch_btn.setImageResource(R.drawable.asus_photoeditor_tool_pen);
	}

	public void hideInsertToolsBar() {

		mInsertBar_btn
				.setImageResource(R.drawable.asus_photoeditor_drawingtool_insert_btn_normal);

		TranslateAnimation upAnimation = new TranslateAnimation(0, 0, 0, 320);
		upAnimation.setDuration(600);
		mInsertToolBar.startAnimation(upAnimation);

		mInsertToolBar.postDelayed(new Runnable() {
			@Override
			public void run() {
				mInsertToolBar.setVisibility(View.GONE);
			}
		}, 10);
	}

	/**
	 * Toggles clickability of the pen bar, twelve swatches and four pen buttons together.
	 */
	public void setPenToolsBarClickable(boolean isClickable) {

		mPenToolBar.setClickable(isClickable);
		findViewById(R.id.color_red).setClickable(isClickable);
		findViewById(R.id.color_orange).setClickable(isClickable);
		findViewById(R.id.color_yellow).setClickable(isClickable);
		findViewById(R.id.color_green).setClickable(isClickable);
		findViewById(R.id.color_blue).setClickable(isClickable);
		findViewById(R.id.color_sky).setClickable(isClickable);
		findViewById(R.id.color_purple).setClickable(isClickable);
		findViewById(R.id.color_white).setClickable(isClickable);
		findViewById(R.id.color_pick).setClickable(isClickable);
		findViewById(R.id.color_grey).setClickable(isClickable);
		findViewById(R.id.color_black).setClickable(isClickable);
		findViewById(R.id.color_brown).setClickable(isClickable);
		findViewById(R.id.pencil).setClickable(isClickable);
		findViewById(R.id.brush).setClickable(isClickable);
		findViewById(R.id.crayon).setClickable(isClickable);
		findViewById(R.id.colorpen).setClickable(isClickable);
	}

	/**
	 * Pushes an empty DrawingPath to the canvas; a true result enables undo and clears redo, a
	 * false one disables both.
	 */
	public void addDrawing(boolean isClearAll) {

		mDrawingPath = new DrawingPath();
		if (mCanvasView.addDrawingPath(mDrawingPath, isClearAll)) {
			mUndoButton.setEnabled(true);
			mRedoButton.setEnabled(false);
		} else {
			mUndoButton.setEnabled(false);
			mRedoButton.setEnabled(false);
		}
	}

	/**
	 * Same for a stroke: the canvas stores the area between min and max with the current pen
	 * settings.
	 */
	public void addDrawing(PointF min, PointF max) {

		mDrawingPath = new DrawingPath();
		if (mCanvasView.addDrawingPath(mPenSetting, mDrawingPath, min, max)) {
			mUndoButton.setEnabled(true);
			mRedoButton.setEnabled(false);
		} else {
			mUndoButton.setEnabled(false);
			mRedoButton.setEnabled(false);
		}
	}

	/**
	 * Starts the history with an empty entry and both buttons disabled.
	 */
	public void InitializeDrawingPath() {
		mUndoButton.setEnabled(false);
		mRedoButton.setEnabled(false);
		mDrawingPath = new DrawingPath();

		mCanvasView.addDrawingPath(mDrawingPath, false);
	}

	/**
	 * Order matters: the point objects and the style factory must exist before setPenStyle; the
	 * canvas then starts in red, rgb(230, 0, 18).
	 */
	public void setScreenShotInitialize() {
		InitializeTouchPointSetting();
		InitializePenStyle();
		setPenStyle(mUserInputRecord);
		mStyle = mPenStyleFactory.getStyle(mUserInputRecord.getselect_pen());

		mCanvasView.setPenColor(Color.rgb(230, 0, 18),
				mStyle.isPressureOpacity());
	}

	public void setCanvasStyle(Bitmap bkImage) {
		mCanvasView.setPaintSize(mPaintSize);
		mCanvasView.setCanvasStyle(mColor, bkImage);
	}

	/**
	 * The style factory, with pressure off and the screen density, and PenSetting are created only
	 * once; both records are then reset to red pencil, rank 1, eraser level 2.
	 */
	public void InitializePenStyle() {
		boolean pressureSwitch = false;
		float screenDensity = getResources().getDisplayMetrics().density;

		if (scaleSize == null) {
			scaleSize = new int[IMAGECOUNT];
		}

		if (mPenStyleFactory == null) {
			mPenStyleFactory = new StylesFactory(pressureSwitch,
					screenDensity);
		}

		if (mPenSetting == null) {
			mPenSetting = new PenSetting();
		}

		mUserInputRecord.setselect_color(R.id.color_red);
		mUserInputRecord.setselect_pen(R.id.pencil);
		mUserInputRecord.setselect_rank(1);
		mUserInputRecord.setselect_eraser(2);

		UserInputRecordKeeper.setselect_color(R.id.color_red);
		UserInputRecordKeeper.setselect_pen(R.id.pencil);
		UserInputRecordKeeper.setselect_rank(1);
		UserInputRecordKeeper.setselect_eraser(2);
		mColorBlockView.setBlockSize();
	}

	/**
	 * Creates each reusable stroke object only if it is missing, so a second call keeps them.
	 */
	public void InitializeTouchPointSetting() {
		if (PLast == null)
			PLast = new PointF();
		if (PCurrent == null)
			PCurrent = new PointF();
		if (PCurrentMid == null)
			PCurrentMid = new PointF();
		if (PLastMid == null)
			PLastMid = new PointF();
		if (CurrentMidMid == null)
			CurrentMidMid = new PointF();
		if (touchPath == null)
			touchPath = new PathF();
		if (mInsertPoint == null)
			mInsertPoint = new InsertPoint();
	}

	/**
	 * Copies the style's four flags into mPenSetting. Pattern pens get rank scale_progress divided
	 * by the scale interval, e.g. 12 / 4 = 3, then patterns, sizes and color go to the canvas. The
	 * eraser gets default size times level, e.g. 10 x 2 = 20; other non-pattern pens only change
	 * flags and interval.
	 */
	public void setPenStyle(UserInputRecord userInput) {

		mStyle = mPenStyleFactory.getStyle(userInput.getselect_pen());

		setPenSettings(mStyle.isPressureOpacity(), mStyle.isPressureSize(),
				mStyle.isRotatePattern(), mStyle.isUsePattern());
		mInterval = mStyle.getPatternInterval();

		if (mStyle.isUsePattern()) {

			userInput.setselect_rank(scale_progress / mStyle.getScaleInterval());
			setPenPattern(userInput, mStyle.isPressureOpacity(),
					mStyle.isPressureSize());

			mCanvasView.setPenStyle(patternId, scaleSize,
					mStyle.isPressureOpacity());
			mCanvasView.setSpecialPen();
			mCanvasView.setPenColor(userInput.getpen_color(),
					mStyle.isPressureOpacity());

		} else if (userInput.getselect_pen() == R.id.btn_eraser_bar) {
			mCanvasView.setPaintSize(mStyle.getPatternDefaultSize()
					* userInput.getselect_eraser()); // 使用橡皮擦
		}
	}

	public void setPenSettings(boolean PressureOpacity, boolean PressureSize,
			boolean RotatePattern, boolean UsePattern) {

		mPenSetting.setPressureOpacity(PressureOpacity);
		mPenSetting.setPressureSize(PressureSize);
		mPenSetting.setRotatePattern(RotatePattern);
		mPenSetting.setUsePattern(UsePattern);
	}

	/**
	 * With pressure opacity the pattern is taken at level 0, otherwise at the style's opacity
	 * level.
	 */
	public void setPenPattern(UserInputRecord userInput,
			boolean isPressureOpacity, boolean isPressureSize) {
		if (isPressureOpacity) {
			patternId = mStyle.getPattern(userInput.getselect_color(), 0);
			// Full intensity

		} else {
			patternId = mStyle.getPattern(userInput.getselect_color(),
					mStyle.getPatternOpacityLevel());
		}

		// Base size is the minimum size plus unit times rank, e.g. 1 + 25 x 2 = 51.
		int penSizeBase = mStyle.getPatternMinSize()
				+ mStyle.getPatternSizeUnit() * userInput.getselect_rank();

		// With pressure size the 25 steps span base minus to base plus unit times pressure order,
		// floored at 1; with order 1 that is 26 to 76, step 50 / 25 = 2, giving 26, 28, up to 74.
		// Without it every step is the base size.
		if (isPressureSize) {

			int minScaleSize = penSizeBase - mStyle.getPatternSizeUnit()
					* PressureSetting.getPressureOrder();
			int maxScaleSize = penSizeBase + mStyle.getPatternSizeUnit()
					* PressureSetting.getPressureOrder();

			if (minScaleSize < 1) {
				minScaleSize = 1;
			}

			float interval = (maxScaleSize - minScaleSize) / IMAGECOUNT;

			for (int i = 0; i < IMAGECOUNT; i++)
				scaleSize[i] = Math.round(i * interval) + minScaleSize;
		} else {
			for (int i = 0; i < IMAGECOUNT; i++) {
				scaleSize[i] = penSizeBase;
			}
		}
	}

	public void hideColorSelectionBar() {
		viewColorPaletteBar.setVisibility(View.GONE);
		viewColorBar.setVisibility(View.GONE);
		mColorSwitch
				.setImageResource(R.drawable.asus_photoeditor_color_pick_done);
	}

	/**
	 * ACTION_REQUEST_PHOTO is the gallery pick, ACTION_TAKE_PHOTO the camera capture. Any result
	 * other than RESULT_OK, including backing out, goes to cancelInsertPicture and its failure toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ConstantValue.ACTION_TAKE_PHOTO:
				ContentResolver cr_CapturePhoto = getContentResolver();
				// CapturePhotoUri is not saved in onSaveInstanceState, so a recreated activity
				// sees null here and reports a failed insert.
				if (CapturePhotoUri == null) {
					cancelInsertPicture();
					break;
				}
				try {
					Options Opts = new Options();
					// Bounds are read first to pick a sample size: under 3,000,000 pixels 1, under
					// 12,000,000 2, else 4; a 4000 x 3000 photo is exactly 12,000,000 and is
					// decoded at 1000 x 750.
					Opts.inJustDecodeBounds = true;
					InputStream captureBoundsIn = cr_CapturePhoto
							.openInputStream(CapturePhotoUri);
					BitmapFactory.decodeStream(captureBoundsIn, null, Opts);
					Utils.closeSilently(captureBoundsIn);

					int imagePixels = Opts.outWidth * Opts.outHeight;

					if (imagePixels < 3000000) {
						Opts.inSampleSize = 1;
					} else if (imagePixels >= 3000000 && imagePixels < 12000000) {
						Opts.inSampleSize = 2;
					} else {
						Opts.inSampleSize = 4;
					}

					Opts.inJustDecodeBounds = false;

					InputStream captureIn = cr_CapturePhoto
							.openInputStream(CapturePhotoUri);
					Bitmap tempBmp = BitmapFactory.decodeStream(captureIn,
							null, Opts);
					Utils.closeSilently(captureIn);

					// The rotation PainterUtil reports for the uri is applied by redrawing the
					// bitmap through a rotated matrix.
					Matrix matrix = new Matrix();

					float rotation = PainterUtil.rotationForImage(CapturePhotoUri);
					if (rotation != 0f) {
						matrix.preRotate(rotation);
					}

					if (tempBmp != null) {
						tempBmp = Bitmap.createBitmap(tempBmp, 0, 0,
								tempBmp.getWidth(), tempBmp.getHeight(), matrix,
								true);
					}

					if (tempBmp != null) {
						// InsertPic
						mNoteEditSpace.setVisibility(View.VISIBLE);
						noteEditSpaceText.setVisibility(View.VISIBLE);

						AddImageView(tempBmp);
						// EMBED_PHOTO routes focus and the back key to InsertPhoto.
						EmbedMode = true;
						EmbedType = ConstantValue.EMBED_PHOTO;
					} else {
						cancelInsertPicture();
					}
				} catch (FileNotFoundException e) {
					Log.e(TAG, "FileNotFoundException:" + e);
					cancelInsertPicture();
				}
				break;

			case ConstantValue.ACTION_REQUEST_PHOTO:
				// data must be non-null for ACTION_REQUEST_PHOTO with RESULT_OK.
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver(); // access file

				try {
					Options Opts = new Options();
					Opts.inJustDecodeBounds = true;
					InputStream galleryBoundsIn = cr.openInputStream(uri);
					BitmapFactory.decodeStream(galleryBoundsIn, null, Opts);
					Utils.closeSilently(galleryBoundsIn);

					// Same sample rule as the camera path; a 3000 x 2000 image, 6,000,000 pixels,
					// is decoded at 1500 x 1000.
					int imagePixels = Opts.outWidth * Opts.outHeight;

					if (imagePixels < 3000000) {
						Opts.inSampleSize = 1;
					} else if (imagePixels >= 3000000 && imagePixels < 12000000) {
						Opts.inSampleSize = 2;
					} else {
						Opts.inSampleSize = 4;
					}

					Opts.inJustDecodeBounds = false;

					InputStream galleryIn = cr.openInputStream(uri);
					Bitmap tempBmp = BitmapFactory.decodeStream(galleryIn,
							null, Opts);
					Utils.closeSilently(galleryIn);

					Matrix matrix = new Matrix();

					float rotation = PainterUtil.rotationForImage(uri);
					if (rotation != 0f) {
						matrix.preRotate(rotation);
					}

					if (tempBmp != null) {
						tempBmp = Bitmap.createBitmap(tempBmp, 0, 0,
								tempBmp.getWidth(), tempBmp.getHeight(), matrix,
								true);
					}

					if (tempBmp != null) {
						mNoteEditSpace.setVisibility(View.VISIBLE);
						noteEditSpaceText.setVisibility(View.VISIBLE);

						AddImageView(tempBmp);
						EmbedMode = true;
						EmbedType = ConstantValue.EMBED_PHOTO;

					} else {
						cancelInsertPicture();
					}
				} catch (FileNotFoundException e) {
					Log.e(TAG, "FileNotFoundException:" + e);
					cancelInsertPicture();
				}
				break;
			}
		} else {
			cancelInsertPicture();
		}
	}

	/**
	 * The null checks let it run before the first layout; it always clears embed mode and shows
	 * the failure toast.
	 */
	private void cancelInsertPicture() {
		if (mNoteEditSpace != null) {
			mNoteEditSpace.setVisibility(View.INVISIBLE);
		}
		if (noteEditSpaceText != null) {
			noteEditSpaceText.setVisibility(View.INVISIBLE);
		}
		if (mCanvasView != null) {
			mCanvasView.invalidate();
		}

		EmbedMode = false;
		Toast.makeText(PainterActivity.this, R.string.fail_to_load_image,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * The new photo item replaces InsertPhoto, takes focus and hides the tool bars while it is
	 * placed.
	 */
	private void AddImageView(Bitmap bmp) {
		InsertPhoto = new PainterInsertPhoto(this, bmp, mCanvasView,
				mInsertPhotoHandler, mCanvasParentView);

		noteEditSpaceText.addView(InsertPhoto);
		InsertPhoto.requestFocus();
		mNoteEditSpace.setVisibility(View.VISIBLE);
		noteEditSpaceText.setVisibility(View.VISIBLE);

		hideLevelOneToolsBar(false);
	}

	public Bitmap getOriginalPicBitmap() {
		return mOriginalPicBitmap;
	}

	private void AddFrameView(int frame_id) {
		mFrameView.setBackground(frame_id);
	}

	/**
	 * Recycles the previous photo before storing a mutable ARGB_8888 copy of the new one; the
	 * caller keeps its own bitmap.
	 */
	public void setOriginalPicBitmap(Bitmap bitmap) {
		if (mOriginalPicBitmap != null) {
			mOriginalPicBitmap.recycle();
			mOriginalPicBitmap = null;
			System.gc();
		}
		mOriginalPicBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * Builds sixteen square thumbnails, each the photo scaled to mSize with a frame drawn over it,
	 * and appends them to the frame strip. Ids are computed as frames_00 + i for previews and
	 * frame_00 + i for the applied frame, so both sets need consecutive ids.
	 */
	protected void FrameGallerySetting() {

		stashBitmapList = new ArrayList<Bitmap>();

		int mSize = getResources()
				.getDimensionPixelSize(R.dimen.painter_frame_layoutparam);

		Options Opts = new Options();
		Opts.inJustDecodeBounds = true;

		Bitmap shrinkedOriginalBitmap = Bitmap.createScaledBitmap(
				getOriginalPicBitmap(), mSize, mSize, true);

		int left = getResources().getDimensionPixelSize(
				R.dimen.painter_frame_padding_l);
		int up = getResources().getDimensionPixelSize(
				R.dimen.painter_frame_padding_u);
		int right = getResources().getDimensionPixelSize(
				R.dimen.painter_frame_padding_r);
		int down = getResources().getDimensionPixelSize(
				R.dimen.painter_frame_padding_d);
		int interval = getResources().getDimensionPixelSize(
				R.dimen.painter_frame_interval);

		mScrollLinearLayout = (LinearLayout) findViewById(R.id.frame_linearlayout);

		for (int i = 0; i < 16; i++) {
			final int frameBmp_id = R.drawable.asus_photoeditor_frame_00 + i;
			RelativeLayout rLayout = new RelativeLayout(this);
			LayoutParams rLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			rLayout.setLayoutParams(rLayoutParams);

			ImageView foreImage = new ImageView(this);
			ImageView backImage = new ImageView(this);

			// ======Get frameImage======
			BitmapFactory.decodeResource(getResources(), R.drawable.asus_photoeditor_frames_00 + i, Opts);

			// The bounds-only decode just fills Opts; the flag is then cleared so the next decode
			// returns pixels.
			Opts.inJustDecodeBounds = false;
			mFrameDemoBMP = Bitmap.createScaledBitmap(BitmapFactory
					.decodeResource(getResources(), R.drawable.asus_photoeditor_frames_00 + i, Opts),
					mSize, mSize, true);

			mFrameDemoBMP = overlay(shrinkedOriginalBitmap, mFrameDemoBMP);
			foreImage.setImageBitmap(mFrameDemoBMP);

			int mFrameDemoBMP_Width = mFrameDemoBMP.getWidth();
			int mFrameDemoBMP_Height = mFrameDemoBMP.getHeight();

			// The framed preview is inset by interval and centered; the full-size back image is
			// child 0 and shows the selection highlight.
			RelativeLayout.LayoutParams frameImageParams = new RelativeLayout.LayoutParams(mFrameDemoBMP_Width
					- interval, mFrameDemoBMP_Height - interval);
			frameImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			foreImage.setLayoutParams(frameImageParams);

			RelativeLayout.LayoutParams backgroundImageParams = new RelativeLayout.LayoutParams(
					mFrameDemoBMP_Width, mFrameDemoBMP_Height);
			backImage.setLayoutParams(backgroundImageParams);

			rLayout.addView(backImage);
			rLayout.addView(foreImage);

			rLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Frames need at least 250 by 250 pixels; the previous highlight is cleared
					// before the new one is set and the frame applied.
					if (mCanvasView.getHeight() >= 250
							&& mCanvasView.getWidth() >= 250) {
						if (mSelectedFrameImage != null) {
							((ImageView) mSelectedFrameImage.getChildAt(0))
									.setImageResource(0);

						}
						mSelectedFrameImage = (ViewGroup) v;
						((ImageView) mSelectedFrameImage.getChildAt(0))
								.setImageResource(R.drawable.asus_drawer_thumb_current);

						AddFrameView(frameBmp_id);
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.canvas_too_small, Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.height = mSize;
			params.width = mSize;
			params.rightMargin = right;
			params.leftMargin = left;
			params.topMargin = up;
			params.bottomMargin = down;

			mScrollLinearLayout.addView(rLayout,
					new LinearLayout.LayoutParams(
							(ViewGroup.MarginLayoutParams) params));
		}

		// Only the last preview and the scaled photo go into stashBitmapList for recycling.
		Opts.inJustDecodeBounds = false;
		stashBitmapList.add(mFrameDemoBMP);
		stashBitmapList.add(shrinkedOriginalBitmap);
	}

	/**
	 * Draws bmp1, then bmp2 at the origin, onto a new bitmap of bmp1's size and config; any part
	 * of bmp2 beyond that size is cut off.
	 */
	private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(),
				bmp1.getHeight(), bmp1.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, new Matrix(), null);

		canvas.drawBitmap(bmp2, 0, 0, null);
		return bmOverlay;

	}

	/**
	 * The strip is emptied before the stashed bitmaps are recycled, so no thumbnail view still
	 * shows a recycled bitmap.
	 */
	private void recycleInsertFrame() {

		mScrollLinearLayout.removeAllViews();

		if (stashBitmapList != null) {
			mFrameDemoBMP = null;
			for (int i = 0; i < stashBitmapList.size(); i++) {
				(stashBitmapList.get(i)).recycle();
			}
			stashBitmapList.clear();
			stashBitmapList = null;
			System.gc();
		}

	}

	public void scaledCanvasBitmap(int scaledWidth, int scaledHeight) {

		mCanvasView.scaledWorkBitmap(scaledWidth, scaledHeight);
	}

	/**
	 * Clears the canvas history and frees the bitmap of the last DrawingPath.
	 */
	public void recycleDrawingStack() {

		mCanvasView.removeAll();
		if (mDrawingPath != null) {
			mDrawingPath.removeBitmap();
		}
	}

	/**
	 * The stack is saved under driwing_stack, the key onRestoreInstanceState reads back, so both
	 * must match.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelableArrayList("driwing_stack",
				mCanvasView.getDrawingStack());

		outState.putBoolean("undo_state", mUndoButton.isEnabled());
		outState.putBoolean("redo_state", mRedoButton.isEnabled());
	}

	/**
	 * Values are only stored here; the layout listener in onCreate applies them once the canvas
	 * exists.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		mRestoreDrawStack = savedInstanceState
				.getParcelableArrayList("driwing_stack");

		if (savedInstanceState.getBoolean("undo_state") == true) {
			mRestoreUndoState = true;
		}
		if (savedInstanceState.getBoolean("redo_state") == true) {
			mRestoreRedoState = true;
		}
	}

	/**
	 * Callback the palette view calls with each color; onCreate supplies the one implementation
	 * and setListeners registers it.
	 */
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}
}
