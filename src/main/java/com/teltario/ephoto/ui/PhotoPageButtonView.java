/*
 * A one-row bar of photo-page action buttons (burst, favorite, tag, effect, download, comment,
 * delete) drawn over a stretched background, with each tap forwarded to the owning activity state.
 * The constructor reads pixel sizes from resources into static fields, places each button at a
 * fixed slot, and adds the background first so it draws beneath the buttons. Callers then pick a
 * button set with one of the show* methods, which also records the row's width in
 * TOTAL_BUTTON_WIDTH, and position it with the matching setLeftMargin* method. Single taps and
 * long presses on a button both go through a private handler that logs and calls
 * PhotoPageInterface.
 */
package com.teltario.ephoto.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.teltario.ephoto.R;
import com.teltario.ephoto.anim.AlphaAnimation;
import com.teltario.ephoto.app.ActivityState;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.app.PhotoPage;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Log;

/**
 * Bar of photo-page action buttons laid out on one row.
 */
public class PhotoPageButtonView extends GLView {
	
    private static final String TAG = "PhotoPageButtonView";
    private static final int HIDE_ANIMATION_DURATION = 300;
    
    /**
     * These sizes are static, so they are shared by every instance and each constructor run
     * overwrites them from resources.
     */
    public static int BUTTON_TOP_MARGIN;
    public static int BUTTON_MARGIN;
    /**
     * The literal starting values only apply until the first instance is constructed, which
     * replaces them with the resource dimensions.
     */
    public static int BUTTON_WIDTH = 92;
    public static int BUTTON_HEIGHT = 92;
    /**
     * Pixel width of the currently visible buttons plus the gaps between them; set in the
     * constructor and reset by every show* method, so it reflects the last button set chosen.
     */
    public static int TOTAL_BUTTON_WIDTH;
    public static int INFO_BUTTON_WIDTH = 80;
    public static int INFO_BUTTON_HEIGHT = 80;
    public static int INFO_BUTTON_MARGIN = 30;
    /**
     * Initial x of the first slot, taken from the photo page; the constructor places every button
     * relative to it.
     */
    private int BUTTON_LEFT_MARGIN;
    private boolean mIsStampMode;
    /**
     * Fixed content height that onMeasure reports, whatever the height spec.
     */
    private int mHight;
    
    AbstractEPhotoActivity mActivity;
    ButtonView mBackground;
    ButtonView mFavoriteButton;
    ButtonView mTagButton;
    ButtonView mEffectButton;
    ButtonView mDownloadButton;
    ButtonView mDeleteButton;
    ButtonView mBurstButton;
    ButtonView mCommentButton;
    /**
     * Receives every button action; it is the ActivityState passed to the constructor.
     */
    private PhotoPageInterface mPhotoFunc;

    
    public PhotoPageButtonView(AbstractEPhotoActivity activity,
            ActivityState activityState, int height, Path path, boolean isStampMode) {
        
        mActivity = activity;
        BUTTON_TOP_MARGIN = mActivity.getResources().getDimensionPixelOffset(R.dimen.button_top_margin);
        BUTTON_MARGIN = mActivity.getResources().getDimensionPixelOffset(R.dimen.button_margin);
        BUTTON_WIDTH = mActivity.getResources().getDimensionPixelOffset(R.dimen.button_width);
        BUTTON_HEIGHT = mActivity.getResources().getDimensionPixelOffset(R.dimen.button_height);
        INFO_BUTTON_WIDTH = mActivity.getResources().getDimensionPixelOffset(R.dimen.info_button_width);
        INFO_BUTTON_HEIGHT = mActivity.getResources().getDimensionPixelOffset(R.dimen.info_button_height);
        INFO_BUTTON_MARGIN = mActivity.getResources().getDimensionPixelOffset(R.dimen.info_button_top_margin);
        
        // Stamp mode gives a three-button row, otherwise five; e.g. width 92 and margin 20 give
        // 92*3+20*2 = 316 or 92*5+20*4 = 540.
        if (isStampMode) {
            TOTAL_BUTTON_WIDTH = BUTTON_WIDTH*3 + BUTTON_MARGIN*2;
        } else {
            TOTAL_BUTTON_WIDTH = BUTTON_WIDTH*5 + BUTTON_MARGIN*4;
        }
        BUTTON_LEFT_MARGIN = PhotoPage.getLeftMarginWidth();
        
        // The cast throws ClassCastException at construction if the activity state does not
        // implement PhotoPageInterface.
        mPhotoFunc = (PhotoPageInterface)activityState;
        mHight = height;
        // getWidth() is whatever width is known at construction; layout() and
        // updateBackgroundLayout() later refit the background to the view's width.
        mBackground = new ButtonView(activity, R.drawable.asus_bg_activity, 0, BUTTON_TOP_MARGIN, getWidth(), BUTTON_HEIGHT);
        this.addComponent(mBackground);

        // Slot k sits at BUTTON_LEFT_MARGIN + k*(BUTTON_WIDTH + BUTTON_MARGIN): burst 0, favorite
        // 1, tag 2, effect/download/comment 3, delete 4.
        mBurstButton = new ButtonView(activity, R.drawable.burst_icon, R.drawable.burst_icon_click, path,
        		-1, BUTTON_LEFT_MARGIN, BUTTON_TOP_MARGIN, BUTTON_WIDTH, BUTTON_HEIGHT);
        mBurstButton.setListener(mBurstListener);
        this.addComponent(mBurstButton);

        mFavoriteButton = new ButtonView(activity, R.drawable.asus_btn_favorite, R.drawable.asus_btn_favorite_click, path, 
                1, BUTTON_LEFT_MARGIN + BUTTON_MARGIN + BUTTON_WIDTH, BUTTON_TOP_MARGIN, BUTTON_WIDTH, BUTTON_HEIGHT);
        mFavoriteButton.setListener(mFavoriteListener);
        this.addComponent(mFavoriteButton);
        
        mTagButton = new ButtonView(activity, R.drawable.asus_btn_tag, R.drawable.asus_btn_tag_click, path, 
                3, BUTTON_LEFT_MARGIN + BUTTON_MARGIN*2 + BUTTON_WIDTH*2, BUTTON_TOP_MARGIN, BUTTON_WIDTH, BUTTON_HEIGHT);
        mTagButton.setListener(mTagListener);
        this.addComponent(mTagButton);
        
        // Effect, download and comment all share slot 3, so at most one of them should be visible
        // at once; download and comment start hidden.
        mEffectButton = new ButtonView(activity, R.drawable.asus_btn_effect, R.drawable.asus_btn_effect_click, path, 
                -1, BUTTON_LEFT_MARGIN + BUTTON_MARGIN*3 + BUTTON_WIDTH*3, BUTTON_TOP_MARGIN, BUTTON_WIDTH, BUTTON_HEIGHT);
        mEffectButton.setListener(mEffectListener);
        this.addComponent(mEffectButton);
        
        mDownloadButton = new ButtonView(activity, R.drawable.asus_btn_download, R.drawable.asus_btn_download_click, path, 
                -1, BUTTON_LEFT_MARGIN + BUTTON_MARGIN*3 + BUTTON_WIDTH*3, BUTTON_TOP_MARGIN, BUTTON_WIDTH, BUTTON_HEIGHT);
        mDownloadButton.setListener(mEffectListener);
        this.addComponent(mDownloadButton);
        mDownloadButton.setVisibility(GLView.INVISIBLE);
        
        mDeleteButton = new ButtonView(activity, R.drawable.asus_btn_delete, R.drawable.asus_btn_delete_click, path, 
                -1, BUTTON_LEFT_MARGIN + BUTTON_MARGIN*4 + BUTTON_WIDTH*4, BUTTON_TOP_MARGIN, BUTTON_WIDTH, BUTTON_HEIGHT);
        mDeleteButton.setListener(mDeleteListener);
        this.addComponent(mDeleteButton);
        
        mIsStampMode = isStampMode;
        
        mCommentButton = new ButtonView(activity, R.drawable.btn_comment, R.drawable.btn_comment_click, path, 
                -1, BUTTON_LEFT_MARGIN + BUTTON_MARGIN*3 + BUTTON_WIDTH*3, BUTTON_TOP_MARGIN, BUTTON_WIDTH, BUTTON_HEIGHT);
        mCommentButton.setListener(mCommentListener);
        this.addComponent(mCommentButton);
        mCommentButton.setVisibility(GLView.INVISIBLE);
    }
    
    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        // Refit the background after every layout so it spans the full new width.
        mBackground.updateBackgroundLayout(getWidth());
    }
    
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Width comes from the spec, height is always the constructor's height.
        int height = mHight;
        MeasureHelper.getInstance(this)
        .setPreferredContentSize(View.MeasureSpec.getSize(widthSpec), height).measure(widthSpec, heightSpec);
    }
    
    public void show() {
        // If already shown, never mind.
        if (getVisibility() == GLView.VISIBLE) return;
        // Clearing the animation stops a running hide fade so the bar appears at full opacity
        // immediately.
        startAnimation(null);
        setVisibility(GLView.VISIBLE);
    }
    
    public void hide() {
        // If already hidden, never mind.
        if (getVisibility() == GLView.INVISIBLE) return;
        // Fade from fully opaque to transparent over HIDE_ANIMATION_DURATION ms, then mark the
        // view invisible.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(HIDE_ANIMATION_DURATION);
        startAnimation(alphaAnimation);
        setVisibility(GLView.INVISIBLE);
    }

    /**
     * Places favorite, tag, effect and delete one stride apart; e.g. left 100, width 92, margin 20
     * gives x = 100, 212, 324, 436. Burst, download and comment are not moved. Pairs with
     * showAll().
     */
    public void setLeftMargin(int left, int action) {
        mFavoriteButton.changeLeftMargin(left);
        left += BUTTON_MARGIN + BUTTON_WIDTH;
        mTagButton.changeLeftMargin(left);
        left += BUTTON_MARGIN + BUTTON_WIDTH;
        mEffectButton.changeLeftMargin(left);
        left += BUTTON_MARGIN + BUTTON_WIDTH;
        mDeleteButton.changeLeftMargin(left);
    }
    
    @Override
    protected boolean onTouch(MotionEvent event) {
        // Every touch on the bar is reported as handled; button taps are delivered through each
        // ButtonView's listener.
        return true;
    }
    
    @Override
    protected void render(GLCanvas canvas) {
        int extra_height = 0;
        // In portrait only, children are re-laid out before each draw; landscape keeps whatever
        // bounds were last set.
        if (!EPhotoUtils.isLandscape()) {
            extra_height = mActivity.getResources()
                    .getDimensionPixelSize(R.dimen.gl_button_view_extra_height);
            for (int i = 0; i < this.getComponentCount(); i++) {
                // The cast holds because every component added in the constructor is a ButtonView.
                ButtonView component = (ButtonView) this.getComponent(i);
                if (component == mBackground) {
                    // The background is extended upward by the full extra height; e.g. top margin
                    // 10, height 92, extra 20 gives y from -10 to 102.
                    component.layout(component.bounds().left, BUTTON_TOP_MARGIN - extra_height, component.bounds().right, BUTTON_TOP_MARGIN + BUTTON_HEIGHT);
                } else {
                    // Buttons shift up by half the extra height so they stay centred on the taller
                    // background; with the same numbers they span 0 to 92.
                    component.layout(component.bounds().left, BUTTON_TOP_MARGIN - extra_height/2, component.bounds().right, BUTTON_TOP_MARGIN + BUTTON_HEIGHT - extra_height/2);
                }
            }
        }
        super.render(canvas);
    }
    
    /**
     * Callbacks the owning activity state must implement, one for each button action.
     */
    public static interface PhotoPageInterface {
        public void _onBurstClick();
        public void _onFavoriteClick();
        public void _onTagClick();
        public void _onEffectClick();
        public void _onCommentClick();
        public void _onDeleteClick();
    }
    
    /**
     * Each handler logs the action and then delegates to mPhotoFunc; it is called for both single
     * tap and long press.
     */
    private void onBurstClick() {
    	com.teltario.ephoto.util.Log.d(TAG,"onBurstClick");
    	mPhotoFunc._onBurstClick();
    }
    
    private void onFavoriteClick() {
        com.teltario.ephoto.util.Log.d(TAG,"onFavoriteClick");
    	mPhotoFunc._onFavoriteClick();
    }
    
    private void onTagClick() {
        com.teltario.ephoto.util.Log.d(TAG,"onTagClick");
    	mPhotoFunc._onTagClick();
    }
    
    private void onEffectClick() {
        com.teltario.ephoto.util.Log.d(TAG,"onEffectClick");
        mPhotoFunc._onEffectClick();
    }
    
    private void onCommentClick() {
        com.teltario.ephoto.util.Log.d(TAG,"onCommentClick");
        mPhotoFunc._onCommentClick();
    }
    
    private void onDeleteClick() {
        com.teltario.ephoto.util.Log.d(TAG,"onDeleteClick");
        mPhotoFunc._onDeleteClick();
    }
    
    /**
     * Detaching all seven listeners makes taps do nothing until enableClick() reattaches them.
     */
    public void disableClick() {
        mBurstButton.setListener(null);
        mFavoriteButton.setListener(null);
        mTagButton.setListener(null);
        mEffectButton.setListener(null);
        mDownloadButton.setListener(null);
        mCommentButton.setListener(null);
        mDeleteButton.setListener(null); 
    }
    
    /**
     * Restores the same listener on each button that the constructor assigned.
     */
    public void enableClick() {
        mBurstButton.setListener(mBurstListener);
        mFavoriteButton.setListener(mFavoriteListener);
        mTagButton.setListener(mTagListener);
        mEffectButton.setListener(mEffectListener);
        mDownloadButton.setListener(mEffectListener);
        mCommentButton.setListener(mCommentListener);
        mDeleteButton.setListener(mDeleteListener);
    }
    
    /**
     * Only favorite and tag receive the new path; the other buttons keep the one they were built
     * with.
     */
    public void updateCurrentPhoto(Path path) {
        mFavoriteButton.updateCurrentPhoto(path);
        mTagButton.updateCurrentPhoto(path);
    }
    
    public void updateBackgroundLayout() {
        mBackground.updateBackgroundLayout(getWidth());
    }
    
    /**
     * Pairs with showDeleteOnly(); only the delete button is moved.
     */
    public void setLeftMarginOnlyDelete(int leftMargin) {
        mDeleteButton.changeLeftMargin(leftMargin);
    }
    
    /**
     * Delete goes one stride right of burst; e.g. 300 with width 92 and margin 20 puts delete at
     * 412.
     */
    public void setLeftMarginBurstAndDelete(int leftMargin) {
        mBurstButton.changeLeftMargin(leftMargin);
        mDeleteButton.changeLeftMargin(leftMargin + BUTTON_WIDTH + BUTTON_MARGIN);
    }
    
    /**
     * Each show* method sets the visibility of all seven buttons, never touches the background,
     * and updates TOTAL_BUTTON_WIDTH for the buttons it leaves visible.
     */
    public void showBurstAndDelete() {
        mBurstButton.setVisibility(GLView.VISIBLE);
        mFavoriteButton.setVisibility(GLView.INVISIBLE);
        mTagButton.setVisibility(GLView.INVISIBLE);
        mEffectButton.setVisibility(GLView.INVISIBLE);
        mDeleteButton.setVisibility(GLView.VISIBLE);
        mDownloadButton.setVisibility(GLView.INVISIBLE);
        mCommentButton.setVisibility(GLView.INVISIBLE);
        TOTAL_BUTTON_WIDTH = BUTTON_WIDTH*2 + BUTTON_MARGIN;
    }
    
    public void showDeleteOnly() {
        mBurstButton.setVisibility(GLView.INVISIBLE);
        mFavoriteButton.setVisibility(GLView.INVISIBLE);
        mTagButton.setVisibility(GLView.INVISIBLE);
        mEffectButton.setVisibility(GLView.INVISIBLE);
        mDeleteButton.setVisibility(GLView.VISIBLE);
        mDownloadButton.setVisibility(GLView.INVISIBLE);
        mCommentButton.setVisibility(GLView.INVISIBLE);
        TOTAL_BUTTON_WIDTH = BUTTON_WIDTH;
    }
    
    /**
     * Four buttons visible, giving width*4 + margin*3; position them with setLeftMargin().
     */
    public void showAll() {
        mBurstButton.setVisibility(GLView.INVISIBLE);
        mFavoriteButton.setVisibility(GLView.VISIBLE);
        mTagButton.setVisibility(GLView.VISIBLE);
        mEffectButton.setVisibility(GLView.VISIBLE);
        mDeleteButton.setVisibility(GLView.VISIBLE);
        mDownloadButton.setVisibility(GLView.INVISIBLE);
        mCommentButton.setVisibility(GLView.INVISIBLE);
        TOTAL_BUTTON_WIDTH = BUTTON_WIDTH*4 + BUTTON_MARGIN*3;
    }
    
    /**
     * Three buttons visible, giving width*3 + margin*2; position them with
     * setLeftMarginNoEffect().
     */
    public void showAllWithoutEffect() {
        mBurstButton.setVisibility(GLView.INVISIBLE);
        mFavoriteButton.setVisibility(GLView.VISIBLE);
        mTagButton.setVisibility(GLView.VISIBLE);
        mEffectButton.setVisibility(GLView.INVISIBLE);
        mDeleteButton.setVisibility(GLView.VISIBLE);
        mDownloadButton.setVisibility(GLView.INVISIBLE);
        mCommentButton.setVisibility(GLView.INVISIBLE);
        TOTAL_BUTTON_WIDTH = BUTTON_WIDTH*3 + BUTTON_MARGIN*2;
    }
    
    /**
     * Like setLeftMargin() without the effect slot, so delete moves into the third position.
     */
    public void setLeftMarginNoEffect(int left) {
        mFavoriteButton.changeLeftMargin(left);
        left += BUTTON_MARGIN + BUTTON_WIDTH;
        mTagButton.changeLeftMargin(left);
        left += BUTTON_MARGIN + BUTTON_WIDTH;
        mDeleteButton.changeLeftMargin(left);
    }
    
    /**
     * Pairs with showDownloadOnly().
     */
    public void setLeftMarginOnlyDownload(int leftMargin) {
        mDownloadButton.changeLeftMargin(leftMargin);
    }
    
    public void showDownloadOnly() {
        mDownloadButton.setVisibility(GLView.VISIBLE);
        mCommentButton.setVisibility(GLView.INVISIBLE);
        mBurstButton.setVisibility(GLView.INVISIBLE);
        mFavoriteButton.setVisibility(GLView.INVISIBLE);
        mTagButton.setVisibility(GLView.INVISIBLE);
        mEffectButton.setVisibility(GLView.INVISIBLE);
        mDeleteButton.setVisibility(GLView.INVISIBLE);
        TOTAL_BUTTON_WIDTH = BUTTON_WIDTH;
    }
    
    /**
     * Both comment and download become visible, so the row is two buttons wide; position them with
     * setLeftMarginWithComment().
     */
    public void showComment() {
        mCommentButton.setVisibility(GLView.VISIBLE);
        mDownloadButton.setVisibility(GLView.VISIBLE);
        mBurstButton.setVisibility(GLView.INVISIBLE);
        mFavoriteButton.setVisibility(GLView.INVISIBLE);
        mTagButton.setVisibility(GLView.INVISIBLE);
        mEffectButton.setVisibility(GLView.INVISIBLE);
        mDeleteButton.setVisibility(GLView.INVISIBLE);
        TOTAL_BUTTON_WIDTH = BUTTON_WIDTH*2 + BUTTON_MARGIN;
    }
    
    /**
     * Download takes the first position and comment the next one, one button width plus margin to
     * the right.
     */
    public void setLeftMarginWithComment(int leftMargin) {
        mDownloadButton.changeLeftMargin(leftMargin);
        mCommentButton.changeLeftMargin(leftMargin + BUTTON_WIDTH + BUTTON_MARGIN);
    }
    
    /**
     * Returns the tag button's current bounds, or null if that button does not exist.
     */
    public Rect getTagRect() {
        return mTagButton != null ? mTagButton.bounds() : null;
    }
    
    /**
     * Long press is treated the same as a single tap for every button.
     */
    private ButtonView.Listener mBurstListener = new ButtonView.SimpleListener() {
        @Override
        public void onSingleTapUp() {
        	onBurstClick();
          }

        @Override
        public void onLongPress() {
        	onBurstClick();
        }
    };
    
    private ButtonView.Listener mFavoriteListener = new ButtonView.SimpleListener() {
        @Override
        public void onSingleTapUp() {
        	onFavoriteClick();
          }

        @Override
        public void onLongPress() {
        	onFavoriteClick();
        }
    };
    
    private ButtonView.Listener mTagListener = new ButtonView.SimpleListener() {
        @Override
        public void onSingleTapUp() {
        	onTagClick();
          }

        @Override
        public void onLongPress() {
        	onTagClick();
        }
    };
    
    private ButtonView.Listener mEffectListener = new ButtonView.SimpleListener() {
        @Override
        public void onSingleTapUp() {
        	onEffectClick();
          }

        @Override
        public void onLongPress() {
        	onEffectClick();
        }
    };
    
    private ButtonView.Listener mCommentListener = new ButtonView.SimpleListener() {
		@Override
        public void onSingleTapUp() {
        	onCommentClick();
          }
        @Override
        public void onLongPress() {
        	onCommentClick();
        }
    };
    
    private ButtonView.Listener mDeleteListener = new ButtonView.SimpleListener() {
        @Override
        public void onSingleTapUp() {
        	onDeleteClick();
          }

        @Override
        public void onLongPress() {
        	onDeleteClick();
        }
    };

}
