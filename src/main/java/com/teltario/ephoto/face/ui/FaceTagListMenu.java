/*
 * Builds and places a GL-drawn menu whose first row holds a fixed label, followed by up to three
 * suggestion rows that each show a contact's display name followed by " ?", all one tab height
 * tall and separated by white dividers. The constructor creates every row, with the suggestion
 * rows at zero size. SetRecommendPeople fills the suggestion rows for non-zero ids and sets the
 * row count and width that show() uses to size and clamp the menu. Taps call back into the owning
 * page state through PhotoPageInterface, passing the stored contact id for suggestion rows, and
 * the menu consumes every touch it receives.
 */
package com.teltario.ephoto.face.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.ActivityState;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.ui.BitmapTexture;
import com.teltario.ephoto.ui.StringTexture;
import com.teltario.ephoto.ui.Texture;
import com.teltario.ephoto.ui.GLView;
import com.teltario.ephoto.util.EPhotoUtils;

public class FaceTagListMenu extends GLView {
    private PhotoPageInterface mPhotoPageFunc;
    private AbstractEPhotoActivity mActivity;

    private int mTextSize;
    private int mTextColor;

    /**
     * Count of rows to lay out: 1 for the first row plus one for each suggestion up to the highest
     * non-zero slot. show() multiplies it by mlistTabHeight to get the menu height.
     */
    private int mSelectionNumber;
    private int mlistTabHeight;
    private int mWidth;
    private int mStringMargin;
    /**
     * Resource width; SetRecommendPeople resets mWidth to at least this value before widening it
     * for names.
     */
    private final int DEFAULT_WIDTH;
    private int mMarginTopFromRect = 20; // the menu has 20 pixels from touched
    private int mPhotoPageButtonViewHeight;
    private ListMenuButtonView subMenuSelectPeople;
    private ListMenuButtonView subMenuRecommendPeople1;
    private ListMenuButtonView subMenuRecommendPeople2;
    private ListMenuButtonView subMenuRecommendPeople3;
    private ListMenuButtonView divider1;
    private ListMenuButtonView divider2;
    private ListMenuButtonView divider3;
    /**
     * Fixed label of the first row; its width plus mStringMargin is the floor for mWidth.
     */
    StringTexture mMenuString;
    /**
     * Contact ids behind the three suggestion rows. SetRecommendPeople writes a slot only when the
     * incoming id for it is non-zero.
     */
    private long[] mRecommendId = new long[3];

    public FaceTagListMenu(AbstractEPhotoActivity activity, ActivityState state) {
        mActivity = activity;
        Resources res = mActivity.getResources();
        // Throws ClassCastException if the given state does not implement this class's
        // PhotoPageInterface.
        this.mPhotoPageFunc = (PhotoPageInterface) state;
        // Only the first row counts until SetRecommendPeople runs.
        mSelectionNumber = 1;
        String FaceTagMenuName = res.getString(R.string.ephoto_face_context_menu_select_tagging);
        int backgroundColor;
        mTextSize = res.getDimensionPixelSize(R.dimen.ephoto_main_context_menu_text_size);
        mTextColor = Color.WHITE;
        mPhotoPageButtonViewHeight
                = res.getDimensionPixelOffset(R.dimen.ephoto_photo_page_button_view_height);
        //--------------------------------------------------------------------------------------
        /* Name */
        mMenuString = StringTexture.newInstance(FaceTagMenuName, mTextSize, mTextColor);

        //--------------------------------------------------------------------------------------
        mlistTabHeight = res.getDimensionPixelSize(R.dimen.ephoto_main_context_menu_height_tab);
        // Twice the resource text margin, covering the padding on both sides of a label.
        mStringMargin = res.getDimensionPixelSize(R.dimen.ephoto_main_context_menu_text_margin)
                * 2;

        //--------------------------------------------------------------------------------------

        DEFAULT_WIDTH = res.getDimensionPixelSize(R.dimen.ephoto_main_context_menu_width);
        mWidth = DEFAULT_WIDTH;

        backgroundColor = res.getColor(R.color.face_function_menu_title_background);
        int[] colors = new int[] {backgroundColor};
        Bitmap titleBackgroundColorBitmap
                = Bitmap.createBitmap(colors, 1, 1, Bitmap.Config.ARGB_8888);
        Texture titleBackground = new BitmapTexture(titleBackgroundColorBitmap);
        // Every row starts at y 0; SetRecommendPeople stacks them later.
        int mIntervalY = 0;

        //--------------------------------------------------------------------------------------
        //subMenu
        if (mWidth < mMenuString.getWidth() + mStringMargin) {
            // Worked example: default 200, label 190, margin 16 gives 206, so the first row is
            // built 206 wide.
            mWidth = mMenuString.getWidth() + mStringMargin; // set larger width, if text needed
        }

        subMenuSelectPeople = new ListMenuButtonView(activity,
                titleBackground,
                mMenuString,
                mIntervalY,
                mWidth,
                mlistTabHeight,
                mSelectPeopleListener); // call, register the listener

        addComponent(subMenuSelectPeople);
        // Adopts the width the first row reports; the dividers below are built with it.
        mWidth = subMenuSelectPeople.getWidth();
        subMenuSelectPeople.setVisibility(GLView.VISIBLE);

        // Blank placeholder label shared by the three suggestion rows.
        StringTexture NullName = StringTexture.newInstance(" ", mTextSize, Color.WHITE);
        //--------------------------------------------------------------------------------------
        //subMenuRecommendPeople1
        subMenuRecommendPeople1 = new ListMenuButtonView(activity,
                titleBackground,
                NullName,
                mIntervalY,
                0,
                0,
                mRecommendPeople1Listener); // call, register the listener

        addComponent(subMenuRecommendPeople1);
        //--------------------------------------------------------------------------------------
        //subMenuRecommendPeople2
        subMenuRecommendPeople2 = new ListMenuButtonView(activity,
                titleBackground,
                NullName,
                mIntervalY,
                0,
                0,
                mRecommendPeople2Listener); // call, register the listener

        addComponent(subMenuRecommendPeople2);
        //--------------------------------------------------------------------------------------
        //subMenuRecommendPeople3
        subMenuRecommendPeople3 = new ListMenuButtonView(activity,
                titleBackground,
                NullName,
                mIntervalY,
                0,
                0,
                mRecommendPeople3Listener); // call, register the listener

        addComponent(subMenuRecommendPeople3);
        //--------------------------------------------------------------------------------------

        //--------------------------------------------------------------------------------------
        /* Divider   */
        // set color to white
        int DividerColor = Color.WHITE;
        colors = new int[] {DividerColor};
        Bitmap dividerBitmapTexture
                = Bitmap.createBitmap(colors, 1, 1, Bitmap.Config.ARGB_8888);
        BitmapTexture divider_texture = new BitmapTexture(dividerBitmapTexture);

        // Set empty string
        StringTexture divider_string = StringTexture.newInstance("", mTextSize, Color.WHITE);

        // The dividers sit at multiples of the tab height; with tab 60 they land at y 60, 120 and
        // 180.
        divider1 = new ListMenuButtonView(activity, divider_texture, divider_string,
                mlistTabHeight, mWidth, 1, null);
        addComponent(divider1);

        divider2 = new ListMenuButtonView(activity, divider_texture, divider_string,
                mlistTabHeight * 2, mWidth, 1, null);
        addComponent(divider2);

        divider3 = new ListMenuButtonView(activity, divider_texture, divider_string,
                mlistTabHeight * 3, mWidth, 1, null);
        addComponent(divider3);

        setVisibility(GLView.INVISIBLE);
        // The initial bounds cover only the first row; show() replaces them with bounds sized by
        // mSelectionNumber.
        layout(0, 0, mWidth, mlistTabHeight);
    }

    /**
     * Called when the menu is displayed on screen.
     *
     * @param left_x : x value to start
     * @param top_y  : y value to start
     */
    public void show(int left_x, int top_y) {

        int screen_width = EPhotoUtils.getScreenWidth();
        int screen_height = EPhotoUtils.getScreenHeight();
        int x;
        int y;
        int heightToLayout = 0;

        x = left_x;
        // The menu opens mMarginTopFromRect (20) below the given top y; position is computed only
        // while the menu is not visible.
        y = top_y + mMarginTopFromRect;
        // if list menu is invisible
        if (getVisibility() != GLView.VISIBLE) {

            // Case1: overflow from the right side, flip x
            if (x + mWidth > screen_width) {
                // Right-edge clamp: with screen 720, width 300 and x 500, x becomes 420.
                x = screen_width - mWidth;
            }
            // Case2: overflow from the left side, flip x
            else if (x < 0) {
                x = 0;
            }

            // Two suggestions give 3 rows; with tab 60 that is a height of 180.
            heightToLayout = mlistTabHeight * mSelectionNumber;

            if (y + heightToLayout + mPhotoPageButtonViewHeight > screen_height) {
                // Worked example: screen 1280, height 180, bar 100, y 1100 gives 1380 > 1280, so y
                // becomes 1000.
                y = screen_height - heightToLayout - mPhotoPageButtonViewHeight;
            }
            layout(x, y, x + mWidth, y + heightToLayout);

            setVisibility(GLView.VISIBLE);
        }
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        // Do nothing.  This prevents pass-through to views behind us.
        return true;
    }

    /**
     * Called when the menu is hidden on screen.
     */
    public void hide() {
        // Hiding leaves the suggestions and mRecommendId untouched, so a later show() reuses them.
        if (getVisibility() != GLView.INVISIBLE) {
            setVisibility(GLView.INVISIBLE);
        }
    }

    /**
     * Arrays of any length other than 3 are ignored, and the menu stays as it was. Otherwise the
     * width and row count are reset first, so a shorter set of names can shrink the menu. All
     * suggestion rows and dividers get visibility 8, then each slot with a non-zero id is made
     * visible again.
     */
    public void SetRecommendPeople(long[] RecommendId) {
        if (RecommendId.length == 3) {
            mWidth = Math.max(DEFAULT_WIDTH, mMenuString.getWidth() + mStringMargin);
            mSelectionNumber = 1;
            subMenuRecommendPeople1.setVisibility(8);
            subMenuRecommendPeople2.setVisibility(8);
            subMenuRecommendPeople3.setVisibility(8);
            divider1.setVisibility(8);
            divider2.setVisibility(8);
            divider3.setVisibility(8);

            if (RecommendId[0] != 0) {
                // Each non-zero slot sets mSelectionNumber to that slot's index plus 2, so the
                // highest non-zero slot decides the count.
                mSelectionNumber = 2;
                mRecommendId[0] = RecommendId[0];

                StringTexture mRecommendPeopleString
                        = StringTexture.newInstance(FaceUtils.getDisplayNameByContactID(mActivity, RecommendId[0]) + " ?", mTextSize, mTextColor);
                subMenuRecommendPeople1.setVisibility(GLView.VISIBLE);
                subMenuRecommendPeople1.setString(mRecommendPeopleString);
                divider1.setVisibility(GLView.VISIBLE);
                if (mWidth < mRecommendPeopleString.getWidth() + mStringMargin) {
                    mWidth = mRecommendPeopleString.getWidth() + mStringMargin;
                }
            }
            if (RecommendId[1] != 0) {
                mSelectionNumber = 3;
                mRecommendId[1] = RecommendId[1];

                StringTexture mRecommendPeopleString
                        = StringTexture.newInstance(FaceUtils.getDisplayNameByContactID(mActivity, RecommendId[1]) + " ?", mTextSize, mTextColor);
                subMenuRecommendPeople2.setVisibility(GLView.VISIBLE);
                subMenuRecommendPeople2.setString(mRecommendPeopleString);
                divider2.setVisibility(GLView.VISIBLE);
                if (mWidth < mRecommendPeopleString.getWidth() + mStringMargin) {
                    mWidth = mRecommendPeopleString.getWidth() + mStringMargin;
                }
            }
            if (RecommendId[2] != 0) {
                mSelectionNumber = 4;
                mRecommendId[2] = RecommendId[2];

                StringTexture mRecommendPeopleString
                        = StringTexture.newInstance(FaceUtils.getDisplayNameByContactID(mActivity, RecommendId[2]) + " ?", mTextSize, mTextColor);
                subMenuRecommendPeople3.setVisibility(GLView.VISIBLE);
                subMenuRecommendPeople3.setString(mRecommendPeopleString);
                divider3.setVisibility(GLView.VISIBLE);
                if (mWidth < mRecommendPeopleString.getWidth() + mStringMargin) {
                    mWidth = mRecommendPeopleString.getWidth() + mStringMargin;
                }
            }
            // re-layout the menu button
            subMenuSelectPeople.relayout(0, mWidth, mlistTabHeight);
            // Every row is restacked at the final mWidth, so all rows match the widest label;
            // hidden rows are positioned as well.
            subMenuRecommendPeople1.relayout(mlistTabHeight, mWidth, mlistTabHeight);
            subMenuRecommendPeople2.relayout(mlistTabHeight * 2, mWidth, mlistTabHeight);
            subMenuRecommendPeople3.relayout(mlistTabHeight * 3, mWidth, mlistTabHeight);

            // The dividers sit on the bottom edge of the row above each suggestion row.
            divider1.relayout(mlistTabHeight, mWidth, 1);
            divider2.relayout(mlistTabHeight * 2, mWidth, 1);
            divider3.relayout(mlistTabHeight * 3, mWidth, 1);
        }
    }

    private ListMenuButtonView.Listener mSelectPeopleListener
            = new ListMenuButtonView.Listener() {
        public void onSingleTapUp() {
            // Notifies the page with no id.
            mPhotoPageFunc._onSelectPeopleClick();
        }
    };

    private ListMenuButtonView.Listener mRecommendPeople1Listener
            = new ListMenuButtonView.Listener() {
        public void onSingleTapUp() {
            // Sends the id stored for slot 0 by the last SetRecommendPeople call that had a
            // non-zero value there.
            mPhotoPageFunc._onTagPeople1Click(mRecommendId[0]);

        }
    };

    private ListMenuButtonView.Listener mRecommendPeople2Listener
            = new ListMenuButtonView.Listener() {
        public void onSingleTapUp() {
            mPhotoPageFunc._onTagPeople2Click(mRecommendId[1]);
        }
    };

    private ListMenuButtonView.Listener mRecommendPeople3Listener
            = new ListMenuButtonView.Listener() {
        public void onSingleTapUp() {
            mPhotoPageFunc._onTagPeople3Click(mRecommendId[2]);
        }
    };

    /**
     * Implemented by the ActivityState given to the constructor; each suggestion callback receives
     * the contact id for its slot.
     */
    public interface PhotoPageInterface {
        public void _onSelectPeopleClick();

        public void _onTagPeople1Click(long Id);

        public void _onTagPeople2Click(long Id);

        public void _onTagPeople3Click(long Id);

    }
}
