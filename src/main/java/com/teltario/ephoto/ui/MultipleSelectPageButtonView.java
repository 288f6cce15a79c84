/*
 * Shows a bar of action buttons (favorite, tag, effect, download, collage, delete) over a
 * multiple-selection page and forwards each press to a MultipleSelectPageInterface callback. The
 * constructor reads button sizes from resources into static fields, builds every button at a fixed
 * slot, and leaves download and collage hidden. The owning page then toggles which buttons show
 * (showAll, showDeleteOnly, showDownloadOnly, showCollageButton) and calls setLeftMargin to
 * reposition them. TOTAL_BUTTON_WIDTH is static and is rewritten by those calls, so it describes
 * whichever instance changed it last. In stamp mode no delete button exists, and every use of it
 * is guarded by mIsStampMode.
 */
package com.teltario.ephoto.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.teltario.ephoto.R;
import com.teltario.ephoto.anim.AlphaAnimation;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.app.MultipleSelectPage;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Log;

import java.util.List;

public class MultipleSelectPageButtonView extends GLView {
    @SuppressWarnings("unused")
    private static final String TAG = "MultipleSelectPageButtonView";

    private AbstractEPhotoActivity mActivity;
    private static final int HIDE_ANIMATION_DURATION = 300;

    /**
     * These sizes are static and are overwritten from resources by each constructor, so every
     * instance and any outside reader shares the last values loaded.
     */
    public static int BUTTON_WIDTH = 92;
    public static int BUTTON_HEIGHT = 92;
    private static int BUTTON_TOP_MARGIN = 10;
    public static int BUTTON_MARGIN = 30;
    /**
     * Width of the visible button row; with the defaults 92 and 30 it is 4*92+3*30 = 458.
     */
    public static int TOTAL_BUTTON_WIDTH = BUTTON_WIDTH*4+BUTTON_MARGIN*3;
    private int BUTTON_LEFT_MARGIN;

    ButtonView mBackground;
    ButtonView mFavoriteButton;
    ButtonView mTagButton;
    ButtonView mEffectButton;
    ButtonView mDownloadButton;
    ButtonView mCollageButton;
    ButtonView mDeleteButton;
    /**
     * When true, mDeleteButton is never created and stays null.
     */
    private boolean mIsStampMode;

    private MultipleSelectPageInterface mMultipleSelectPhotoFunc;
    /**
     * Fixed height used by onMeasure instead of the height the parent offers.
     */
    private int mHight;

    /**
     * Callbacks the buttons trigger; only the favorite one returns a state, which is fed back into
     * the favorite button.
     */
    public interface MultipleSelectPageInterface {
        public int _onFavoriteClick();

        public void _onTagClick();

        public void _onEffectClick();

        public void _onCollageClick();

        public void _onDeleteClick();
    }

    /**
     * Tap and long press run the same action, here and in each listener below.
     */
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
    private ButtonView.Listener mCollageListener = new ButtonView.SimpleListener() {
        @Override
        public void onSingleTapUp() {
            onCollageClick();
        }

        @Override
        public void onLongPress() {
            onCollageClick();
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

    /**
     * Resource dimensions replace the static defaults before any position is computed, so every
     * slot offset below uses the loaded sizes.
     */
    public MultipleSelectPageButtonView(AbstractEPhotoActivity activity,
            MultipleSelectPageInterface multipleSelectPhotoFunc, int multipleSelectPageViewHight, List<Path> itemPaths, boolean isStampMode) {
        BUTTON_WIDTH = activity.getResources().getDimensionPixelSize(R.dimen.multiple_view_button_width);
        BUTTON_HEIGHT = activity.getResources().getDimensionPixelSize(R.dimen.multiple_view_button_height);
        BUTTON_TOP_MARGIN = activity.getResources().getDimensionPixelOffset(R.dimen.button_top_margin);
        BUTTON_MARGIN = activity.getResources().getDimensionPixelOffset(R.dimen.button_margin);
        BUTTON_LEFT_MARGIN = MultipleSelectPage.getLeftMarginWidth();
        mActivity = activity;
        // Stamp mode has no delete button, so the row is one slot narrower, e.g. 3*92+2*30 = 336
        // with the defaults.
        if (isStampMode) {
            TOTAL_BUTTON_WIDTH = BUTTON_WIDTH*3+BUTTON_MARGIN*2;
        } else {
            TOTAL_BUTTON_WIDTH = BUTTON_WIDTH*4+BUTTON_MARGIN*3;
        }
        mMultipleSelectPhotoFunc = multipleSelectPhotoFunc;
        mHight = multipleSelectPageViewHight;

        // The background spans the view's width as read at construction; layout and
        // updateBackgroundLayout resize it later.
        mBackground = new ButtonView(activity, R.drawable.asus_bg_activity, 0,
                BUTTON_TOP_MARGIN, getWidth(), BUTTON_HEIGHT);
        addComponent(mBackground);

        mFavoriteButton = new ButtonView(activity, R.drawable.asus_btn_favorite,
                R.drawable.asus_btn_favorite, R.drawable.asus_click_favorite, R.drawable.asus_btn_favorite_click, itemPaths,
                1, BUTTON_LEFT_MARGIN, BUTTON_TOP_MARGIN,
                BUTTON_WIDTH, BUTTON_HEIGHT);
        mFavoriteButton.setListener(mFavoriteListener);
        addComponent(mFavoriteButton);
        mTagButton = new ButtonView(activity, R.drawable.asus_btn_tag,
                R.drawable.asus_btn_tag,
                R.drawable.asus_btn_tag_click, R.drawable.asus_btn_tag_click, itemPaths ,
                3, BUTTON_LEFT_MARGIN + BUTTON_MARGIN + BUTTON_WIDTH,
                BUTTON_TOP_MARGIN, BUTTON_WIDTH, BUTTON_HEIGHT);
        mTagButton.setListener(mTagListener);
        addComponent(mTagButton);
        // The effect and download buttons share the third slot; only one of them is shown at a
        // time.
        mEffectButton = new ButtonView(activity, R.drawable.asus_btn_effect,
                R.drawable.asus_btn_effect_click,
                R.drawable.asus_btn_effect_disable, null, -1,
                BUTTON_LEFT_MARGIN + BUTTON_MARGIN*2 + BUTTON_WIDTH*2, BUTTON_TOP_MARGIN, BUTTON_WIDTH,
                BUTTON_HEIGHT);
        mEffectButton.setListener(mEffectListener);
        addComponent(mEffectButton);
        mDownloadButton = new ButtonView(activity, R.drawable.asus_btn_download,
                R.drawable.asus_btn_download_click,
                R.drawable.asus_btn_download, null, -1,
                BUTTON_LEFT_MARGIN + BUTTON_MARGIN*2 + BUTTON_WIDTH*2, BUTTON_TOP_MARGIN, BUTTON_WIDTH,
                BUTTON_HEIGHT);
        // The download button is given the effect listener, so a press on it calls _onEffectClick.
        mDownloadButton.setListener(mEffectListener);
        addComponent(mDownloadButton);
        mDownloadButton.setVisibility(GLView.INVISIBLE);
        // Collage starts in the fourth slot, the same slot as delete; setLeftMargin moves delete
        // one slot right when collage is visible.
        mCollageButton = new ButtonView(activity, R.drawable.asus_ic_photo_collage_normal,
                R.drawable.asus_ic_photo_collage_click,
                R.drawable.asus_ic_photo_collage_normal, null, -1,
                BUTTON_LEFT_MARGIN + BUTTON_MARGIN*3 + BUTTON_WIDTH*3, BUTTON_TOP_MARGIN, BUTTON_WIDTH,
                BUTTON_HEIGHT);
        mCollageButton.setListener(mCollageListener);
        mCollageButton.setVisibility(4);
        addComponent(mCollageButton);
        if (!isStampMode) {
            mDeleteButton = new ButtonView(activity, R.drawable.asus_btn_delete,
                    R.drawable.asus_btn_delete_click,
                    null, -1,
                    BUTTON_LEFT_MARGIN + BUTTON_MARGIN*3 + BUTTON_WIDTH*3, BUTTON_TOP_MARGIN, BUTTON_WIDTH,
                    BUTTON_HEIGHT);
            mDeleteButton.setListener(mDeleteListener);
            addComponent(mDeleteButton);
        }
        mIsStampMode = isStampMode;
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        // After the parent sets the bounds, the background is stretched to the new width.
        mBackground.updateBackgroundLayout(getWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width =  View.MeasureSpec.getSize(widthMeasureSpec);
        // The height always comes from the constructor argument, whatever heightMeasureSpec asks
        // for.
        int height =  mHight;
        MeasureHelper.getInstance(this).setPreferredContentSize(width, height).measure(
                widthMeasureSpec, heightMeasureSpec);
    }

    public void show() {
        if (getVisibility() != GLView.VISIBLE) {
            // No animation is passed here, so showing happens without the fade that hide uses.
            startAnimation(null);
            setVisibility(GLView.VISIBLE);
        }
    }

    public void hide() {
        // The fade only starts when the view isn't already invisible, so repeated calls don't
        // restart it.
        if (getVisibility() != GLView.INVISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(HIDE_ANIMATION_DURATION);
            startAnimation(animation);
            setVisibility(GLView.INVISIBLE);
        }
    }
    public void setLeftMargin(int margin) {
        setLeftMargin(margin, true);
    }

    /**
     * Places buttons in slots of BUTTON_WIDTH + BUTTON_MARGIN from margin; with isEffect the
     * effect button takes the third slot, otherwise delete moves into it. If collage is visible
     * and delete exists, collage takes delete's slot and delete moves one slot right: with margin
     * 0 and the defaults, delete at 3*122 = 366 becomes collage, and delete goes to 488.
     */
    public void setLeftMargin(int margin, boolean isEffect) {
        if (isEffect) {
            mFavoriteButton.changeLeftMargin(margin);
            mTagButton.changeLeftMargin(margin + BUTTON_MARGIN + BUTTON_WIDTH);
            mEffectButton
            .changeLeftMargin(margin + BUTTON_MARGIN*2 + BUTTON_WIDTH*2);
            if (!mIsStampMode) {
                mDeleteButton
                .changeLeftMargin(margin + BUTTON_MARGIN*3 + BUTTON_WIDTH*3);
            }
            // Reads the visibility set by showCollageButton, so that call must come before this
            // one for the new layout to apply.
            if (mCollageButton.getVisibility() == GLView.VISIBLE) {
                if (!mIsStampMode) {
                    mCollageButton.changeLeftMargin(mDeleteButton.getLeftMargin());
                    mDeleteButton.changeLeftMargin(mDeleteButton.getLeftMargin() + BUTTON_WIDTH + BUTTON_MARGIN);
                } else {
                    mCollageButton.changeLeftMargin(margin + BUTTON_MARGIN*3 + BUTTON_WIDTH*3);
                }
            }
        } else {
            mFavoriteButton.changeLeftMargin(margin);
            mTagButton.changeLeftMargin(margin + BUTTON_MARGIN + BUTTON_WIDTH);
            if (!mIsStampMode) {
                mDeleteButton
                .changeLeftMargin(margin + BUTTON_MARGIN*2 + BUTTON_WIDTH*2);
            }
            if (mCollageButton.getVisibility() == GLView.VISIBLE) {
                if (!mIsStampMode) {
                    mCollageButton.changeLeftMargin(mDeleteButton.getLeftMargin());
                    mDeleteButton.changeLeftMargin(mDeleteButton.getLeftMargin() + BUTTON_WIDTH + BUTTON_MARGIN);
                } else {
                    mCollageButton.changeLeftMargin(margin + BUTTON_MARGIN*2 + BUTTON_WIDTH*2);
                }
            }
        }
    }

    /**
     * Ignored in stamp mode because there is no delete button.
     */
    public void setLeftMarginOnlyDelete(int leftMargin) {
        if (!mIsStampMode) {
            mDeleteButton.changeLeftMargin(leftMargin);
        }
    }

    public void updateBackgroundLayout() {
        mBackground.updateBackgroundLayout(getWidth());
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        // Reports every touch as handled, whether or not it lands on a button.
        return true;
    }

    @Override
    protected void render(GLCanvas canvas) {
        // In portrait, stretch the background upward and shift the buttons by half the extra height
        if (!EPhotoUtils.isLandscape()) {
            int offsetHeight = mActivity.getResources()
                    .getDimensionPixelSize(R.dimen.gl_button_view_extra_height);
            for (int i = 0; i < getComponentCount(); ++i) {
                // The cast holds because every component added in the constructor is a ButtonView.
                ButtonView tempComponent = (ButtonView) getComponent(i);
                if (tempComponent == mBackground)
                    tempComponent.layout(tempComponent.bounds().left,
                            BUTTON_TOP_MARGIN - offsetHeight,
                            tempComponent.bounds().right, BUTTON_TOP_MARGIN
                                    + BUTTON_HEIGHT);
                else
                    tempComponent.layout(tempComponent.bounds().left,
                            BUTTON_TOP_MARGIN - offsetHeight / 2,
                            tempComponent.bounds().right, BUTTON_TOP_MARGIN
                                    + BUTTON_HEIGHT - offsetHeight / 2);
            }
        }
        super.render(canvas);
    }

    private void onFavoriteClick() {
        Log.d("MultipleSelectPageButtonView", "onFavoriteClick");
        int state = mMultipleSelectPhotoFunc._onFavoriteClick();
        // The state returned by the callback updates the favorite button so its look follows the
        // outcome of the action.
        mFavoriteButton.updateStampState(state);
    }

    private void onTagClick () {
        Log.d("MultipleSelectPageButtonView", "onTagClick");
        mMultipleSelectPhotoFunc._onTagClick();
    }

    private void onEffectClick () {
        Log.d("MultipleSelectPageButtonView", "onEffectClick");
        mMultipleSelectPhotoFunc._onEffectClick();
    }

    private void onCollageClick () {
        Log.d("MultipleSelectPageButtonView", "onCollageClick");
        mMultipleSelectPhotoFunc._onCollageClick();
    }

    private void onDeleteClick () {
        Log.d("MultipleSelectPageButtonView", "onDeleteClick");
        mMultipleSelectPhotoFunc._onDeleteClick();
    }

    /**
     * Removes the listeners so presses do nothing until enableClick puts the same listener
     * instances back; the collage and download listeners are left as they are.
     */
    public void disableClick () {
        mFavoriteButton.setListener(null);
        mTagButton.setListener(null);
        mEffectButton.setListener(null);
        if (!mIsStampMode) {
            mDeleteButton.setListener(null);
        }
    }

    public void enableClick () {
        mFavoriteButton.setListener(mFavoriteListener);
        mTagButton.setListener(mTagListener);
        mEffectButton.setListener(mEffectListener);
        if (!mIsStampMode) {
            mDeleteButton.setListener(mDeleteListener);
        }
    }

    /**
     * Passes new selection paths to the three stateful buttons, using the same per-button numbers
     * as the constructor for favorite and tag.
     */
    public void updatePaths(List<Path> itemPaths) {
        mFavoriteButton.updatePaths(itemPaths, 1);
        mTagButton.updatePaths(itemPaths, 3);
        mEffectButton.updatePaths(itemPaths, 4);
    }

    public void updateFavoriteState(int state) {
        mFavoriteButton.updateStampState(state);
    }

    public void updateTagState(int state) {
        mTagButton.updateStampState(state);
    }

    public int getFavoriteState() {
        return mFavoriteButton.getStampState();
    }

    public void showDeleteOnly() {
        mFavoriteButton.setVisibility(INVISIBLE);
        mTagButton.setVisibility(INVISIBLE);
        mEffectButton.setVisibility(INVISIBLE);
        mCollageButton.setVisibility(INVISIBLE);
        // The shared row width becomes one button, matching the single visible delete button.
        TOTAL_BUTTON_WIDTH = BUTTON_WIDTH;
    }

    public void showCollageButton(boolean show) {
        if(show) {
            mCollageButton.setVisibility(VISIBLE);
        } else {
            mCollageButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Recomputes the row width from the visible buttons: in normal mode with the effect button
     * 4*92+3*30 = 458 with the defaults, and a visible collage adds 92+30, giving 580. Collage
     * visibility must be set first for it to count.
     */
    public void showAll(boolean isEffect) {
        mFavoriteButton.setVisibility(VISIBLE);
        mTagButton.setVisibility(VISIBLE);
        mDownloadButton.setVisibility(INVISIBLE);
        if (!mIsStampMode) {
            mDeleteButton.setVisibility(VISIBLE);
        }
        if(isEffect) {
            mEffectButton.setVisibility(VISIBLE);
        } else {
            mEffectButton.setVisibility(INVISIBLE);
        }

        if (mIsStampMode) {
            if (isEffect) {
                TOTAL_BUTTON_WIDTH = BUTTON_WIDTH*3+BUTTON_MARGIN*2;
            } else {
                TOTAL_BUTTON_WIDTH = BUTTON_WIDTH*2+BUTTON_MARGIN*1;
            }
        } else {
            if (isEffect) {
                TOTAL_BUTTON_WIDTH = BUTTON_WIDTH*4+BUTTON_MARGIN*3;
            } else {
                TOTAL_BUTTON_WIDTH = BUTTON_WIDTH*3+BUTTON_MARGIN*2;
            }
        }
        if(mCollageButton.getVisibility() == VISIBLE) {
            TOTAL_BUTTON_WIDTH += BUTTON_WIDTH + BUTTON_MARGIN;
        }
    }

    public void setLeftMarginOnlyDownload(int leftMargin) {
        mDownloadButton.changeLeftMargin(leftMargin);
    }

    /**
     * Hides every action button except download and sets the shared width to one button.
     */
    public void showDownloadOnly() {
        mDownloadButton.setVisibility(VISIBLE);
        mFavoriteButton.setVisibility(INVISIBLE);
        mTagButton.setVisibility(INVISIBLE);
        mEffectButton.setVisibility(INVISIBLE);
        if (!mIsStampMode) {
            mDeleteButton.setVisibility(INVISIBLE);
        }
        TOTAL_BUTTON_WIDTH = BUTTON_WIDTH;
    }

    /**
     * Returns the tag button's current bounds.
     */
    public Rect getTagRect() {
        if(mTagButton != null) {
            return mTagButton.bounds();
        }
        return null;
    }


}
