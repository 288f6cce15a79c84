/*
 * Puts a movable, resizable text box over the drawing canvas and turns its contents into a bitmap
 * for the canvas when the user finishes. The view is a thin tab strip above a content frame that
 * holds an EditText, a full-size cover view and three corner handles for styling, deleting and
 * scaling. Focus changes, taps on the cover and handle touches move it between normal, select and
 * edit display states. Drags and typing change this view's layout params inside its parent.
 * embedComponent and removeComponent both detach the view, restore the activity's tool bars and
 * post EMBED_TEXT to the handler. setEditText must run before any touch, focus, text or embed
 * path, since all of them use mEditText.
 */
package com.teltario.ephoto.photoeditor.painter.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ParagraphStyle;
import android.text.style.QuoteSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltario.ephoto.R;
import com.teltario.ephoto.photoeditor.painter.PainterActivity;
import com.teltario.ephoto.photoeditor.painter.constant.BitmapShrinkInfo;
import com.teltario.ephoto.photoeditor.painter.constant.MessageCode;
import com.teltario.ephoto.photoeditor.painter.constant.UIParameter;
import com.teltario.ephoto.photoeditor.painter.manager.DrawingState;
import com.teltario.ephoto.photoeditor.painter.ui.CanvasView;
import com.teltario.ephoto.photoeditor.painter.ui.IMediaComponent;
import com.teltario.ephoto.photoeditor.painter.util.PainterUtil;

import java.io.File;

/**
 * Acts as its own touch listener for the tab strip and the three handles, and as the TextWatcher
 * on the inserted EditText so typing can grow the frame.
 */
public class PainterEditText extends RelativeLayout implements
        View.OnTouchListener, IMediaComponent, TextWatcher {
    /**
     * Log tag for the debug output; DBG_TAG below turns on the selection logging in
     * afterTextChanged.
     */
    private static final String TAG = "ImageEditor.PainterEditText";
    private static final boolean DBG_TAG = true;

    /**
     * Canvas container whose left and top are subtracted from this view's margins in
     * embedComponent to get coordinates relative to the canvas.
     */
    private View mCanvasParentView;
    PainterActivity mPainterActivity;
    /**
     * Bottom-left handle; releasing a touch on it opens the text style dialog.
     */
    private ImageView mArrowDownLeft;

    /**
     * Top-right handle; releasing a touch on it removes the whole component.
     */
    private ImageView mArrowTopRight;

    /**
     * Bottom-right handle; dragging it changes width and height instead of moving the view.
     */
    private ImageView mArrowDownRight;

    /**
     * Holds the last value passed to setState; onInterceptTouchEvent reads it to avoid pulling
     * focus away while editing.
     */
    private int mState;

    /**
     * Flipped by every zoom() call, so calls alternate its value. While it is true, touches are
     * intercepted and focus changes do nothing.
     */
    private boolean mIsZoomin = false;

    private CanvasView mCanvasView;

    // for moving relative layout
    private float tx;
    /**
     * Together with tx, the raw screen coordinates of the last ACTION_DOWN. Every ACTION_MOVE
     * measures its offset from this point, not from the previous move.
     */
    private float ty;
    /**
     * Offset of the current move from the down point, in pixels, truncated to int when applied to
     * margins or size.
     */
    private float dx = 0;
    private float dy = 0;

    // for EditText

    private RelativeLayout.LayoutParams scaleOrignalLP;
    RelativeLayout mContentRelativeLayout;
    RelativeLayout mTabRelativeLayout;

    /**
     * Text field inside the content frame. It is null until setEditText is called.
     */
    public EditText mEditText;
    private EditText previewText;
    /**
     * Created again on each showEditTextStyleView call.
     */
    private EditTextStyleDialog styleDlg;
    /**
     * Pixel size of the frame set by setDefaultLayoutParams, unless the device check there picks
     * the dimension resources.
     */
    private static final int DEFAULT_HEIGHT = 157;
    private static final int DEFAULT_WIDTH = 342;
    private static final int DEFAULT_EDITTEXT_HEIGHT = 100;
    private static final int DEFAULT_EDITTEXT_WIDTH = 300;
    /**
     * Lower bounds applied on every drag; a move or resize cannot leave the frame smaller than 242
     * by 157 pixels.
     */
    private static final int MIN_WIDTH = 242;
    private static final int MIN_HEIGHT = 157;

    private static final int TOTAL_BORDER_WIDTH = 42;
    /**
     * Added to the text layout's height to get the smallest frame height that still shows every
     * line, in mTouchEvent and afterTextChanged.
     */
    private static final int TOTAL_BORDER_HEIGHT = 57;

    /**
     * Component type code returned by getType().
     */
    private static int mType = 2;
    private View mCover;

    Handler mHandler;
    Context context_;

    /**
     * Text size applied to mEditText when the style dialog is confirmed. It is set from the medium
     * insert-text integer resource only in the four-argument constructor and stays 0 with the
     * others.
     */
    private int fnot_size = 0;

    /**
     * Passed to the style dialog; it is cleared after the first time the style handle is released.
     */
    boolean firstTimeStyleDlg = true;
    RelativeLayout.LayoutParams currentLPTMP = (LayoutParams) getLayoutParams();

    UIParameter UIParameter;

    /**
     * Shares the drag logic with the handles but returns false, so the EditText still gets the
     * event for its own cursor and focus handling.
     */
    private OnTouchListener mEditTextOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mTouchEvent(v, event);
            return false;
        }
    };

    /**
     * Handles the style dialog buttons; -1 and -2 are the values DialogInterface uses for the
     * positive and negative buttons, and only the positive one acts.
     */
    DialogInterface.OnClickListener editStyleClick = new DialogInterface.OnClickListener() {
        final int OK = -1;
        final int CANCEL = -2;

        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case OK:
                // Copies the styled preview text into the edit text through an HTML round trip, so
                // only spans that Html.toHtml can write are kept.
                setText(Html.toHtml(previewText.getText()));
                mEditText.setTextSize(fnot_size);
                break;
            }
        }
    };

    /**
     * Colour buttons for the preview text. Each view's tag must be a string whose characters from
     * index 11 on parse as an int, or parseInt throws.
     */
    View.OnClickListener colorStyleClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int colorID = 0;
            // For example, a tag made of an 11-character prefix followed by "3" gives colorID 3,
            // which colours the preview yellow.
            colorID = Integer.parseInt(v.getTag().toString()
                    .substring(11, v.getTag().toString().length()));
            // Old foreground spans are removed first so the new colour is not layered under an
            // earlier one.
            removeColorSpan();

            // IDs outside 1 to 12 match no case and leave the preview with no colour span at all.
            switch (colorID) {
            case 1:
                changeColorSelectedText(Color.RED);
                break;

            case 2:
                changeColorSelectedText(Color.RED);
                break;

            case 3:
                changeColorSelectedText(Color.YELLOW);
                break;

            case 4:
                changeColorSelectedText(Color.GREEN);
                break;

            case 5:
                changeColorSelectedText(Color.BLUE);
                break;

            case 6:
                changeColorSelectedText(Color.BLUE);
                break;

            case 7:
                changeColorSelectedText(Color.RED);
                break;

            case 8:
                changeColorSelectedText(Color.WHITE);
                break;

            case 9:
                changeColorSelectedText(Color.GRAY);
                break;

            case 10:
                changeColorSelectedText(Color.BLACK);
                break;

            case 11:
                changeColorSelectedText(Color.BLACK);
                break;

            case 12:
                changeColorSelectedText(Color.BLUE);
                break;
            }
        }
    };

    /**
     * Inflation constructors leave the canvas, handler, activity and context_ unset, so
     * setEditText, embedComponent and removeComponent need the four-argument constructor.
     */
    public PainterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public PainterEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Main constructor. It expects the context to be the PainterActivity and reads the UI
     * parameters from the canvas before building the child views.
     */
    public PainterEditText(Context context, CanvasView canvas,
            View canvasParentView, Handler handler) {
        super(context);

        mCanvasParentView = canvasParentView;
        this.mCanvasView = canvas;

        this.context_ = context;
        this.mHandler = handler;
        this.UIParameter = mCanvasView.mUIParameter;
        mPainterActivity = (PainterActivity) context;

        fnot_size = context_.getResources().getInteger(
                R.integer.painter_insert_text_medium);
        init(context);
    }

    /**
     * Puts the three handles back to their normal images and offsets, then maps this view's
     * margins from the previous bitmap frame in BitmapShrinkInfo onto the current device frame.
     */
    public void RestoreTextPosition() {

        mArrowDownLeft.setImageResource(0);
        mArrowDownLeft
                .setImageResource(R.drawable.asus_photoeditor_text_normal);
        mArrowDownLeft.setTranslationX(getResources().getDimensionPixelSize(
                R.dimen.edt_text_normal_x));
        mArrowDownLeft.setTranslationY(getResources().getDimensionPixelSize(
                R.dimen.edt_text_normal_y));

        mArrowTopRight.setImageResource(0);
        mArrowTopRight
                .setImageResource(R.drawable.asus_photoeditor_image_delete_normal);
        mArrowTopRight.setTranslationX(getResources().getDimensionPixelSize(
                R.dimen.edt_image_delete_normal_x));
        mArrowTopRight.setTranslationY(getResources().getDimensionPixelSize(
                R.dimen.edt_image_delete_normal_y));

        mArrowDownRight.setImageResource(0);
        mArrowDownRight
                .setImageResource(R.drawable.asus_photoeditor_image_scale_normal);
        mArrowDownRight.setTranslationX(getResources().getDimensionPixelSize(
                R.dimen.edt_image_scale_normal_x));
        mArrowDownRight.setTranslationY(getResources().getDimensionPixelSize(
                R.dimen.edt_image_scale_normal_y));

        LayoutParams thisLP = (LayoutParams) getLayoutParams();

        DrawingState prevState = new DrawingState();
        prevState.setDrawingStateWidth(BitmapShrinkInfo.prevWidth);
        prevState.setDrawingStateHeight(BitmapShrinkInfo.prevHeight);
        prevState.setMraginX(BitmapShrinkInfo.prevMarginX);
        prevState.setMraginY(BitmapShrinkInfo.prevMarginY);

        // Ratio between the current and previous drawing state as computed by PainterUtil; the
        // margins below are divided by it.
        DrawingState nowState = PainterUtil.getDeviceState();
        float ddsRation = PainterUtil.getShrinkInfo(nowState, prevState);

        // Each margin is shifted into the old frame's origin, divided by the ratio, truncated,
        // then shifted by the new origin. For example, leftMargin 200, previous margin 50, ratio
        // 0.5 and current margin 20 give 150 / 0.5 + 20 = 320.
        thisLP.leftMargin = (int) ((int) ((thisLP.leftMargin - prevState
                .getMraginX()) / ddsRation) + nowState.getMraginX());
        thisLP.topMargin = (int) ((int) ((thisLP.topMargin - prevState
                .getMraginY()) / ddsRation) + nowState.getMraginY());

        // The params object is changed in place, so setLayoutParams is what makes the layout pick
        // up the new margins.
        this.setLayoutParams(thisLP);
    }

    /**
     * Builds the child tree: a 30-pixel tab strip on top and a content frame below it holding the
     * cover and the three handles. It ends in normal state with the default size.
     */
    private void init(Context context) {
        mTabRelativeLayout = new RelativeLayout(context);
        mTabRelativeLayout
                .setBackgroundResource(R.drawable.asus_photoeditor_resize_tab);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, 30);
        params.setMargins(15, 0, 15, 0);
        mTabRelativeLayout.setLayoutParams(params);
        // The id must be set before the content frame's BELOW rule refers to it; without it the
        // frame would overlap the tab strip.
        int tabId = 1234;
        mTabRelativeLayout.setId(tabId);
        mTabRelativeLayout.setOnTouchListener(this);

        mContentRelativeLayout = new RelativeLayout(context);
        mContentRelativeLayout
                .setBackgroundResource(R.drawable.asus_photoeditor_resize_frame);
        LayoutParams params1 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.BELOW, tabId);
        params1.setMargins(0, 1, 0, 0);
        mContentRelativeLayout.setLayoutParams(params1);

        // Covers the whole content frame. It is visible only in normal state, where it takes the
        // taps that would otherwise reach the text, and a tap on it switches to edit state.
        mCover = new View(context);
        LayoutParams params2 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mCover.setLayoutParams(params2);
        mCover.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // edit state
                setState(EDIT_STATE);
            }
        });
        mContentRelativeLayout.addView(mCover);

        mArrowDownLeft = new ImageView(getContext());
        mArrowDownLeft.setImageResource(R.drawable.asus_photoeditor_text_normal);
        mArrowDownLeft.setTranslationX(getResources().getDimensionPixelSize(
                R.dimen.edt_text_normal_x));
        mArrowDownLeft.setTranslationY(getResources().getDimensionPixelSize(
                R.dimen.edt_text_normal_y));
        
        // Each handle is pinned to one corner of the content frame, then shifted by its
        // dimension-resource translation.
        LayoutParams params3 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mArrowDownLeft.setLayoutParams(params3);

        mArrowDownLeft.setOnTouchListener(this);
        mContentRelativeLayout.addView(mArrowDownLeft);

        mArrowTopRight = new ImageView(context);
        mArrowTopRight
                .setImageResource(R.drawable.asus_photoeditor_image_delete_normal);
        mArrowTopRight.setTranslationX(getResources().getDimensionPixelSize(
                R.dimen.edt_image_delete_normal_x));
        mArrowTopRight.setTranslationY(getResources().getDimensionPixelSize(
                R.dimen.edt_image_delete_normal_y));
        
        LayoutParams params4 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mArrowTopRight.setLayoutParams(params4);

        mArrowTopRight.setOnTouchListener(this);
        mContentRelativeLayout.addView(mArrowTopRight);

        mArrowDownRight = new ImageView(getContext());
        mArrowDownRight
                .setImageResource(R.drawable.asus_photoeditor_image_scale_normal);
        mArrowDownRight.setTranslationX(getResources().getDimensionPixelSize(
                R.dimen.edt_image_scale_normal_x));
        mArrowDownRight.setTranslationY(getResources().getDimensionPixelSize(
                R.dimen.edt_image_scale_normal_y));
        LayoutParams params5 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mArrowDownRight.setLayoutParams(params5);

        mArrowDownRight.setOnTouchListener(this);
        mContentRelativeLayout.addView(mArrowDownRight);

        addView(mTabRelativeLayout);
        addView(mContentRelativeLayout);

        // Must be focusable in touch mode so that requestFocus in onInterceptTouchEvent can fire
        // the focus listener below.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setClickable(true);

        // While zoomed, focus changes are ignored. Gaining focus selects the box and raises it
        // above sibling components; losing focus only hides the soft keyboard.
        this.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (!mIsZoomin) {
                    if (hasFocus) {
                        // selected state
                        setState(SELECT_STATE);
                        PainterEditText.this.bringToFront();

                    } else {

                        InputMethodManager imm = (InputMethodManager) getContext()
                                .getSystemService(
                                        Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(mEditText.getWindowToken(),
                                0);
                    }
                }
            }
        });

        // Size first, then normal state, so a new box starts with no frame drawings and no
        // handles.
        setDefaultLayoutParams();
        // normal state
        setState(NORMAL_STATE);
    }

    /**
     * Gives the view a fresh params object with no margins, so it starts at the parent's top-left
     * until moved.
     */
    private void setDefaultLayoutParams() {
        
        int default_width = DEFAULT_WIDTH; 
        int default_height = DEFAULT_HEIGHT;
        
        // On the two device names checked, the size comes from dimension resources instead of the
        // fixed pixel constants.
        if(Build.DEVICE.equals("A80") || Build.DEVICE.equals("ASUS-A80"))
        {
            default_width = getResources().getDimensionPixelOffset(
                    R.dimen.edt_text_frame_default_width);
            default_height = getResources().getDimensionPixelOffset(
                    R.dimen.edt_text_frame_default_height);
        }
        
        LayoutParams params = new LayoutParams(default_width,
                default_height);
        setLayoutParams(params);
    }

    public EditText getEditText() {
        return mEditText;
    }

    // setting Edittext
    public void setEditText(EditText editText) {
        // Replacing an edit text detaches the old one from the frame. Listeners added to the old
        // one are not removed here.
        if (mEditText != null) {
            mContentRelativeLayout.removeView(mEditText);
        }
        mEditText = editText;
        // The single-argument setTextSize treats the value as scaled pixels.
        mEditText.setTextSize(context_.getResources().getInteger(
                R.integer.painter_insert_text_medium));
        mEditText.setGravity(Gravity.NO_GRAVITY);
        // hide EditText border.
        mEditText.setBackgroundColor(Color.TRANSPARENT);

        // Set cursor of EditText visible.
        mEditText.setCursorVisible(true);

        Color color = new Color();
        mEditText.setTextColor(Color.rgb(0, 0, 0));

        // add listeners
        mEditText.addTextChangedListener(this);
        // Focus on the text field means editing: show the keyboard and put the cursor after the
        // last character. Losing focus hides the keyboard again.
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // edit state
                    setState(EDIT_STATE);
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
                    mEditText.setSelection(mEditText.getText().length());
                } else {
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                }
            }
        });

        // Fills the content frame minus 21 pixels on every side. zoom scales these margins along
        // with the frame.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(21, 21, 21, 21);
        mEditText.setLayoutParams(params);
        mContentRelativeLayout.addView(mEditText);
        mEditText.setOnTouchListener(mEditTextOnTouchListener);

        // The edit text was added last, so it would lie on top. Raising the cover and handles
        // keeps them above it, so the cover can block taps and the handles stay touchable.
        mCover.bringToFront();
        mArrowDownLeft.bringToFront();
        mArrowDownRight.bringToFront();
        mArrowTopRight.bringToFront();

    }

    /**
     * Scale whole relative layout. (Include text which user input.)
     * 
     * @param scaleRate
     *            scale rate
     */

    @Override
    public void zoom(double scaleRate) {
        // The flag flips on every call, whatever the rate, so calls are expected in zoom-in and
        // zoom-out pairs.
        mIsZoomin = !mIsZoomin;

        RelativeLayout parent = (RelativeLayout) getParent();
        int pWidth = parent.getWidth();
        int pHeight = parent.getHeight();

        // Size and position are both multiplied from the current on-screen values. For example,
        // width 400 at left 300 with rate 2 becomes width 800 at left 600.
        LayoutParams lp = new LayoutParams(
                (int) (getWidth() * scaleRate), (int) (getHeight() * scaleRate));

        lp.leftMargin = (int) (getLeft() * scaleRate);
        lp.topMargin = (int) (getTop() * scaleRate);

        // If the scaled box runs past the parent, the overflow is stored as a negative right or
        // bottom margin. In the example above, a 1000-pixel parent gives rightMargin 1000 - 1400 =
        // -400.
        if (lp.width + lp.leftMargin > pWidth) {
            lp.rightMargin = pWidth - (lp.width + lp.leftMargin);
        }
        if (lp.height + lp.topMargin > pHeight) {
            lp.bottomMargin = pHeight - (lp.height + lp.topMargin);
        }

        setLayoutParams(lp);

        // The edit text's margins are scaled too, so 21 becomes 42 at rate 2.
        LayoutParams textlp = (LayoutParams) mEditText
                .getLayoutParams();
        textlp.leftMargin = (int) (textlp.leftMargin * scaleRate);
        textlp.topMargin = (int) (textlp.topMargin * scaleRate);

        textlp.rightMargin = (int) (textlp.rightMargin * scaleRate);
        textlp.bottomMargin = (int) (textlp.bottomMargin * scaleRate);
        mEditText.setLayoutParams(textlp);

        // getTextSize returns pixels, so the new size is set with the pixel unit to scale exactly
        // by the rate.
        float size = mEditText.getTextSize();
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (size * scaleRate));
    }

    /**
     * Focusing the text field fires its focus listener, which moves to edit state and shows the
     * keyboard.
     */
    public void startEdit() {
        mEditText.requestFocus();
    }

    /**
     * Changes the given params so the box fits the parent, and reports whether anything had to
     * change. Margins are clamped into [0, parent size - box size] first; the size is cut only if
     * it is still too big after that.
     */
    private boolean edgeCheck(LayoutParams params) {
        View parent = (View) getParent();
        boolean outOfEdge = false;
        int maxLeftMargin = parent.getWidth() - params.width;
        int maxTopMargin = parent.getHeight() - params.height;

        // For example, parent height 500, box height 300 and top 250 give maxTopMargin 200, so top
        // becomes 200 and the method returns true.
        if (params.leftMargin > maxLeftMargin) {
            params.leftMargin = maxLeftMargin;
            outOfEdge = true;
        }

        if (params.topMargin > maxTopMargin) {
            params.topMargin = maxTopMargin;
            outOfEdge = true;
        }

        if (params.leftMargin < 0) {
            params.leftMargin = 0;
            outOfEdge = true;
        }

        if (params.topMargin < 0) {
            params.topMargin = 0;
            outOfEdge = true;
        }

        // Reached when the box is larger than the parent: after the margin clamps the margin is 0,
        // and the size is cut to the parent's size.
        if ((parent.getWidth() - (params.width + params.leftMargin)) < 0) {
            params.width = parent.getWidth() - params.leftMargin;
            outOfEdge = true;
        }
        if ((parent.getHeight() - (params.height + params.topMargin)) < 0) {
            params.height = parent.getHeight() - params.topMargin;
            outOfEdge = true;
        }
        return outOfEdge;
    }

    /**
     * Any unknown value is stored as given but displayed as normal state.
     */
    @Override
    public void setState(int state) {
        mState = state;
        if (mState == NORMAL_STATE) {
            goNormalState();
        } else if (mState == SELECT_STATE) {
            goSelectState();
        } else if (mState == EDIT_STATE) {
            goEditState();
        } else
            goNormalState();
    }

    @Override
    public int getState() {
        return mState;
    }

    /**
     * Hides handles and frame backgrounds and shows the cover, so only the text is drawn;
     * embedComponent relies on this before capturing the bitmap.
     */
    private void goNormalState() {
        mCover.setVisibility(View.VISIBLE);
        mArrowDownLeft.setVisibility(View.GONE);
        mArrowTopRight.setVisibility(View.GONE);
        mArrowDownRight.setVisibility(View.GONE);
        mTabRelativeLayout.setBackgroundResource(0);
        mContentRelativeLayout.setBackgroundResource(0);

        if (mEditText != null) {
            mEditText.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Select and edit states look the same: the tab strip and cover are hidden, and the handles
     * and frame backgrounds are shown.
     */
    private void goSelectState() {
        mTabRelativeLayout.setVisibility(View.GONE);
        mCover.setVisibility(View.GONE);
        mArrowDownLeft.setVisibility(View.VISIBLE);
        mArrowTopRight.setVisibility(View.VISIBLE);
        mArrowDownRight.setVisibility(View.VISIBLE);
        mTabRelativeLayout
                .setBackgroundResource(R.drawable.asus_photoeditor_resize_tab);
        mContentRelativeLayout
                .setBackgroundResource(R.drawable.asus_photoeditor_resize_frame);

        if (mEditText != null) {
            mEditText.setBackgroundColor(Color.argb(0, 255, 255, 255));
        }
    }

    private void goEditState() {
        mTabRelativeLayout.setVisibility(View.GONE);
        mCover.setVisibility(View.GONE);
        mArrowDownLeft.setVisibility(View.VISIBLE);
        mArrowTopRight.setVisibility(View.VISIBLE);
        mArrowDownRight.setVisibility(View.VISIBLE);
        mTabRelativeLayout
                .setBackgroundResource(R.drawable.asus_photoeditor_resize_tab);
        mContentRelativeLayout
                .setBackgroundResource(R.drawable.asus_photoeditor_resize_frame);
        if (mEditText != null) {
            mEditText.setBackgroundColor(Color.argb(0, 255, 255, 255));
        }

    }

    /**
     * Used for the tab strip and the three handles. Returning true keeps the whole gesture on the
     * touched view, so its move and up events reach mTouchEvent.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mTouchEvent(v, event);
        return true;
    }

    /**
     * While zoomed, every touch is taken by this view, so children get none.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIsZoomin) {
            return true;
        } else {
            // Asking for focus fires this view's focus listener and selects the box. It is skipped
            // while editing so the text field keeps focus.
            if (this.getState() != EDIT_STATE) {
                this.requestFocus();
            }
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public int getType() {
        return mType;
    }

    /**
     * Throws the box away without drawing it: hides the keyboard, restores the activity's tool
     * bars, detaches this view and still posts EMBED_TEXT to the handler.
     */
    @Override
    public void removeComponent() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

        ViewGroup parent = (ViewGroup) getParent();
        mPainterActivity.mNoteEditSpace.setVisibility(View.INVISIBLE);
        mPainterActivity.noteEditSpaceText.setVisibility(View.INVISIBLE);
        mPainterActivity.showLevelOneToolsBar();
        mPainterActivity.hideMask();
        mPainterActivity.EmbedMode = false;
        mPainterActivity.mCanvasView.invalidate();

        // A failure while detaching is only logged, so the message below is still sent.
        try {
            parent.removeView(this);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
        Message msg = new Message();
        msg.what = MessageCode.EMBED_TEXT;
        mHandler.sendMessage(msg);
    }

    /**
     * Draws the text onto the canvas. The content frame is rendered to a bitmap at the box's
     * position relative to the canvas container, the view is detached, and an undo entry is
     * recorded when the bitmap overlaps the canvas.
     */
    public void embedComponent() {
        LayoutParams lp = (LayoutParams) getLayoutParams();
        int text_x = lp.leftMargin - mCanvasParentView.getLeft();
        int text_y = lp.topMargin - mCanvasParentView.getTop();

        int i = 1;

        // Disabling focus on the field stops its focus listener from moving back to edit state
        // during the steps below.
        mEditText.setFocusable(false);

        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        // Normal state hides the handles and frame backgrounds, so they are not in the captured
        // bitmap.
        setState(NORMAL_STATE);

        // Child 1 is the content frame, because init adds the tab strip first and the content
        // frame second. The tab strip is not captured.
        PainterEditText.this.getChildAt(i)
                .setDrawingCacheEnabled(true);
        Bitmap text_bitmap = PainterEditText.this.getChildAt(i)
                .getDrawingCache();

        // Undo rectangle in canvas-parent coordinates, from the top-left offset to that offset
        // plus the bitmap size.
        PointF undo_start = new PointF(text_x, text_y);
        PointF undo_end = new PointF(text_bitmap.getWidth() + text_x,
                text_bitmap.getHeight() + text_y);

        // The bitmap goes to the canvas before the overlap test below, so it is handed over even
        // when it lies fully off the canvas.
        mCanvasView.EmbeddedObjectView(text_bitmap, text_x, text_y);

        ViewGroup parent = (ViewGroup) getParent();
        parent.removeView(this);

        mPainterActivity.mNoteEditSpace.setVisibility(View.INVISIBLE);
        mPainterActivity.noteEditSpaceText.setVisibility(View.INVISIBLE);
        mPainterActivity.showLevelOneToolsBar();
        mPainterActivity.hideMask();

        mPainterActivity.EmbedMode = false;
        mPainterActivity.mCanvasView.invalidate();

        // Each flag is true when the bitmap lies fully beyond one edge. For example, text_x -300
        // with a 200-pixel-wide bitmap gives -100 < 0, so leftRestrict is true.
        boolean leftRestrict = text_bitmap.getWidth() + text_x < 0;
        boolean rightRestrict = text_x > mPainterActivity.mCanvasView
                .getWidth();
        boolean topRestrict = text_bitmap.getHeight() + text_y < 0;
        boolean bottomRestrict = text_y > mPainterActivity.mCanvasView
                .getHeight();
        // Only a bitmap overlapping the canvas sends EMBED_TEXT and records an undo entry.
        if (!leftRestrict && !rightRestrict && !topRestrict
                && !bottomRestrict) {
            Message msg = new Message();
            msg.what = MessageCode.EMBED_TEXT;
            mHandler.sendMessage(msg);
            mPainterActivity.addDrawing(undo_start, undo_end);
        }
    }

    /**
     * Opens a new style dialog on each call. previewText is looked up only after show(), and the
     * colour and clear-style methods act on it, so they need this method to have run first.
     */
    public void showEditTextStyleView() {
        styleDlg = new EditTextStyleDialog(getContext(), mEditText,
                firstTimeStyleDlg);
        styleDlg.show();
        previewText = (EditText) styleDlg.findViewById(R.id.preview_text);
        styleDlg.setDefaultValue();

    }

    /**
     * Removes every foreground colour span over the whole preview text.
     */
    private void removeColorSpan() {
        Editable txt = this.previewText.getText();
        ForegroundColorSpan[] ss = txt.getSpans(0,
                previewText.getText().length(), ForegroundColorSpan.class);
        for (int i = 0; i < ss.length; i++) {
            txt.removeSpan(ss[i]);
        }
    }

    /**
     * Exclusive-exclusive spans do not stretch to cover text typed at either end.
     */
    private void setStyledTextSpan(Object span, int start, int end) {
        this.previewText.getText().setSpan(span, start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Colours the whole preview text, not just the selection.
     */
    private void changeColorSelectedText(int color) {
        this.setStyledTextSpan(new ForegroundColorSpan(color), 0,
                previewText.getText().length());
    }

    /**
     * Removes paragraph, quote and character spans from the preview. Image spans also have the
     * text they cover deleted, so no placeholder characters are left.
     */
    public void onClearStyles() {
        Editable txt = previewText.getText();
        int len = txt.length();
        Object[] styles = txt.getSpans(0, len, Object.class);
        for (Object style : styles) {
            if (style instanceof ParagraphStyle
                    || style instanceof QuoteSpan || style instanceof CharacterStyle) {
                // Spans are read before the replace, so the start and end are taken from the
                // current text.
                if (style instanceof ImageSpan) {
                    int start = txt.getSpanStart(style);
                    int end = txt.getSpanEnd(style);
                    txt.replace(start, end, "");
                }
                txt.removeSpan(style);
            }
        }
    }

    @Override
    public File getFile() {
        return null;
    }

    /**
     * Serialises the edit text, spans included, as HTML; setText below parses the same format
     * back.
     */
    public String getText() {
        return Html.toHtml(mEditText.getText());
    }

    public void setText(String str) {
        mEditText.setText(Html.fromHtml(str));
    }
    

    @Override
    public void setHandler(Handler handler) {

    }

    /**
     * Places the box with an explicit size and position. Note the argument order is top, left,
     * width, height.
     */
    @Override
    public void moveComponent(int top, int left, int width, int height) {
        LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        setLayoutParams(params);
    }

    /**
     * Shared drag handler for this view, the handles and the edit text. Down records the start
     * point and params, move resizes or moves from that start, and up runs the action of the
     * touched handle.
     */
    private void mTouchEvent(View v, MotionEvent event) {
        RelativeLayout.LayoutParams currentLP = (LayoutParams) getLayoutParams();

        View parent = (View) getParent();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Any new touch on the box hides the keyboard first.
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

            if (v == mArrowDownRight) {
                mArrowDownRight
                        .setImageResource(R.drawable.asus_photoeditor_image_scale_click);
            } else if (v == mArrowTopRight) {
                mArrowTopRight
                        .setImageResource(R.drawable.asus_photoeditor_image_delete_click);
            } else if (v == mArrowDownLeft) {
                mArrowDownLeft
                        .setImageResource(R.drawable.asus_photoeditor_text_normal_click);
            }
            tx = event.getRawX();
            ty = event.getRawY();
            // The params in place at the down event. Moves install new objects, so this keeps the
            // start size and margins for the whole gesture.
            scaleOrignalLP = currentLP;
            break;

        case MotionEvent.ACTION_MOVE:
            // Each move starts again from the down-time params plus the total offset, so rounding
            // does not pile up across events.
            RelativeLayout.LayoutParams targetLP = new RelativeLayout.LayoutParams(
                    (MarginLayoutParams) scaleOrignalLP);
            // For example, down at rawX 100 and a move to 130 give dx 30.
            dx = event.getRawX() - tx;
            dy = event.getRawY() - ty;
            mEditText.setPressed(false);
            // Only the scale handle resizes, and the height cannot drop below what the current
            // text lines need. Any other view, the edit text included, moves the whole box.
            if (v == mArrowDownRight) {
                targetLP.width += (int) dx;
                targetLP.height += (int) dy;

                // Bottom of the last text line plus top padding plus border, the same smallest
                // height afterTextChanged keeps.
                Layout mLayout = mEditText.getLayout();
                int min_height = mLayout.getLineTop(mLayout.getLineCount())
                        + mEditText.getPaddingTop() +TOTAL_BORDER_HEIGHT;
                if (targetLP.height < min_height) {
                    targetLP.height = min_height;
                }
            } else {
                // With dx 30, leftMargin 50 becomes 80.
                targetLP.leftMargin += (int) dx;
                targetLP.topMargin += (int) dy;
            }

            // Highest margins that still keep the box inside the parent, computed from the size at
            // this point.
            int maxLeftMargin = parent.getWidth() - targetLP.width;
            int maxTopMargin = parent.getHeight() - targetLP.height;

            if (targetLP.width < MIN_WIDTH) {
                targetLP.width = MIN_WIDTH;
            }
            if (targetLP.height < MIN_HEIGHT) {
                targetLP.height = MIN_HEIGHT;
            }

            // On overflow each axis keeps its current margin instead of clamping. For example, a
            // 400-pixel parent with a 372-pixel box allows leftMargin up to 28, so a target of 80
            // is replaced by the current value.
            if (targetLP.leftMargin > maxLeftMargin || targetLP.leftMargin < 0
                    || (parent.getWidth() - (targetLP.width + targetLP.leftMargin)) < 0) {
                targetLP.leftMargin = currentLP.leftMargin;
            }
            if (targetLP.topMargin > maxTopMargin || targetLP.topMargin < 0
                    || (parent.getHeight() - (targetLP.height + targetLP.topMargin)) < 0) {
                targetLP.topMargin = currentLP.topMargin;
            }

            setLayoutParams(targetLP);
            break;

        case MotionEvent.ACTION_UP:
            // Each handle gets its normal image back on release. The delete handle removes the box
            // and the style handle opens the dialog.
            if (v == mArrowTopRight) {

                mArrowTopRight
                        .setImageResource(R.drawable.asus_photoeditor_image_delete_normal);
                removeComponent();
            } else if (v == mArrowDownLeft) {

                mArrowDownLeft
                        .setImageResource(R.drawable.asus_photoeditor_text_normal);
                // The dialog is given true only the first time; the flag is cleared right after.
                showEditTextStyleView();
                firstTimeStyleDlg = false;
            } else if (v == mArrowDownRight) {
                mArrowDownRight
                        .setImageResource(R.drawable.asus_photoeditor_image_scale_normal);

            } else {
                // Releasing a touch on the text field or tab strip shows the field as pressed
                // again; moves cleared that state.
                mEditText.setPressed(true);
            }
            break;
        }

    }

    /**
     * Grows the box downward so all typed lines stay visible. If the taller box would not fit in
     * the parent, the typed input is removed and the size is kept.
     */
    @Override
    public void afterTextChanged(Editable s) {

        // Needed height is the bottom of the last line plus the total top padding plus the border
        // constant.
        Layout mLayout = mEditText.getLayout();
        int height = mLayout.getLineTop(mLayout.getLineCount())
                + mEditText.getTotalPaddingTop() + TOTAL_BORDER_HEIGHT;
        LayoutParams currentLP = (LayoutParams) getLayoutParams();
        LayoutParams targetLP = new LayoutParams(
                (MarginLayoutParams) currentLP);

        if (DBG_TAG) {
            Log.d(TAG, "select start=" + Selection.getSelectionStart(s)
                    + ",end" + Selection.getSelectionEnd(s));
        }

        // Only growth is handled; deleting text never shrinks the box.
        if (targetLP.height < height) {
            targetLP.height = height;

            // edgeCheck changes targetLP itself, so the copy is used to test the fit while
            // currentLP stays untouched for the rollback.
            if (edgeCheck(targetLP)) {
                // Deletes from one character before the selection start to the selection end,
                // which after normal typing is the last character typed. For example, a cursor at
                // 10 deletes 9 to 10, and a cursor at 0 deletes nothing.
                s.delete(Math.max(0, Selection.getSelectionStart(s) - 1),
                        Selection.getSelectionEnd(s));

                setLayoutParams(currentLP);

            } else {

                setLayoutParams(targetLP);
            }
            this.invalidate();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
