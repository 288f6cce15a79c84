/*
 * Builds and places a GL-drawn context menu with a title row showing a name above four action rows
 * (call, send photo, set contact, modify), separated by one-unit-high white dividers. The
 * constructor creates every row once with solid 1x1 bitmap textures and leaves the menu invisible.
 * show() stores the contact and face ids, replaces the title text, recolors the call and send
 * labels from contact lookups, restacks the rows at the current width and clamps the menu to the
 * screen. Taps on action rows pass the stored contact id to the owning page state through
 * PhotoPageInterface, so the ids reflect the most recent show().
 */
package com.teltario.ephoto.face.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.ActivityState;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.ui.BitmapTexture;
import com.teltario.ephoto.ui.StringTexture;
import com.teltario.ephoto.ui.Texture;
import com.teltario.ephoto.ui.GLView;
import com.teltario.ephoto.util.EPhotoUtils;

/**
 * This class stands for the context menu of FaceTag
 **/
public class FaceFunctionListMenu extends GLView {
    /**
     * The ActivityState passed to the constructor, cast; construction throws ClassCastException if
     * that state does not implement this class's PhotoPageInterface.
     */
    private PhotoPageInterface mPhotoPageFunc;
    private AbstractEPhotoActivity mActivity;

    /**
     * Label color used by setBackground when the contact lacks a phone number, or lacks both mail
     * and messaging.
     */
    private int mTextGrayOutColor;
    private int mTextColor;
    private int mTextSize;

    private int mlistTabHeight; // name
    private int mlistBodyHeight; // call, sendPhoto, setContact, modify
    /**
     * Width shared by every row. It starts at the resource width and is only ever raised to fit a
     * label plus mStringMargin, so it never shrinks between shows.
     */
    private int mWidth;
    /**
     * Twice the resource text margin, covering the padding on both sides of a label.
     */
    private int mStringMargin;
    private int mMarginTopFromRect = 20; // the menu has 20 pixels from touched
    /**
     * Height kept clear at the bottom of the screen when show() clamps the menu vertically.
     */
    private int mPhotoPageButtonViewHeight;
    private Texture mBodyBackground;
    private ListMenuButtonView mNameTab;
    private ListMenuButtonView mCallFunctionTab;
    private ListMenuButtonView mSendPhotoTab;
    private ListMenuButtonView mSetContactTab;
    private ListMenuButtonView mModifyTab;
    private ListMenuButtonView divider1;
    private ListMenuButtonView divider2;
    private ListMenuButtonView divider3;
    private ListMenuButtonView divider4;

    /**
     * Both ids stay 0 until the first show(); the listeners forward mContact_Id as it stands at
     * tap time.
     */
    private long mContact_Id = 0;
    private long mFace_Id = 0;

    public FaceFunctionListMenu(AbstractEPhotoActivity activity, ActivityState state) {
        mActivity = activity;
        Resources res = mActivity.getResources();
        mPhotoPageFunc = (PhotoPageInterface) state;

        // Text size, margin, heights and width all come from dimension resources, so the layout
        // scales with the device density.
        mTextSize = res.getDimensionPixelSize(R.dimen.ephoto_main_context_menu_text_size);
        mTextColor = Color.WHITE;
        mStringMargin = res.getDimensionPixelSize(R.dimen.ephoto_main_context_menu_text_margin) * 2;

        // getDimensionPixelOffset truncates the dimension, whereas the getDimensionPixelSize calls
        // below round it.
        mPhotoPageButtonViewHeight
                = res.getDimensionPixelOffset(R.dimen.ephoto_photo_page_button_view_height);
        mlistTabHeight = res.getDimensionPixelSize(R.dimen.ephoto_main_context_menu_height_tab);
        mlistBodyHeight = res.getDimensionPixelSize(R.dimen.ephoto_main_context_menu_height_body);


        mStringMargin = res.getDimensionPixelSize(R.dimen.ephoto_main_context_menu_text_margin)
                * 2;

        mWidth = res.getDimensionPixelSize(R.dimen.ephoto_main_context_menu_width);

        // Title Background
        int backgroundColor = res.getColor(R.color.face_function_menu_title_background);
        // A single pixel of the resource color, drawn as a texture stretched over the row, gives
        // the title a solid fill.
        int[] colors = new int[] {backgroundColor};
        Bitmap titleBackgroundColorBitmap
                = Bitmap.createBitmap(colors, 1, 1, Bitmap.Config.ARGB_8888);
        Texture titleBackground = new BitmapTexture(titleBackgroundColorBitmap);


        // Body Background
        backgroundColor = res.getColor(R.color.face_function_menu_body_background);
        colors = new int[] {backgroundColor};
        Bitmap bodyBackgroundColorBitmap
                = Bitmap.createBitmap(colors, 1, 1, Bitmap.Config.ARGB_8888);
        mBodyBackground = new BitmapTexture(bodyBackgroundColorBitmap);

        // Text gray out
        mTextGrayOutColor = res.getColor(R.color.face_function_menu_text_gray_out);

        //tab
        StringTexture name = StringTexture.newInstance(" ", mTextSize, mTextColor, false);
        mNameTab = new ListMenuButtonView(activity, titleBackground, name, 0, mWidth,
                mlistTabHeight, mNameTabListener);
        addComponent(mNameTab);

        //--------------------------------------------------------------------------------------
        /* Body string */
        StringTexture FeatureCall = StringTexture.newInstance(
            res.getString(R.string.ephoto_main_context_menu_call), mTextSize, Color.WHITE, false
            );

        // Worked example: width 200, margin 16, label 190 wide gives 206 > 200, so mWidth becomes
        // 206. Rows already built keep their old width until relayList runs.
        if (FeatureCall.getWidth() + mStringMargin > mWidth) {
            mWidth = FeatureCall.getWidth() + mStringMargin; // set larger width, if text needed
        }

        // Every row is created at y 0; relayList, reached through show(), stacks them in their
        // final positions.
        mCallFunctionTab = new ListMenuButtonView(activity,
                mBodyBackground,
                FeatureCall,
                0, // y
                mWidth,
                mlistBodyHeight,
                mCallFunctionTabListener); // call, register the listener

        addComponent(mCallFunctionTab);
        //--------------------------------------------------------------------------------------

        /* Body string */
        StringTexture FeatureSendPhoto = StringTexture.newInstance(
            res.getString(R.string.ephoto_main_context_menu_send_photo), mTextSize, Color.WHITE, false
        );

        if (FeatureSendPhoto.getWidth() + mStringMargin > mWidth) {
            mWidth = FeatureSendPhoto.getWidth() + mStringMargin; // set larger width, if text needed
        }

        mSendPhotoTab = new ListMenuButtonView(activity,
                mBodyBackground,
                FeatureSendPhoto,
                0, // y
                mWidth,
                mlistBodyHeight,
                mSendPhotoTabListener); // call, register the listener

        addComponent(mSendPhotoTab);
        //--------------------------------------------------------------------------------------

        /* Body string */
        StringTexture FeatureSetContact = StringTexture.newInstance(
            res.getString(R.string.ephoto_main_context_menu_set_contact), mTextSize, Color.WHITE, false
        );

        if (FeatureSetContact.getWidth() + mStringMargin > mWidth) {
            mWidth = FeatureSetContact.getWidth() + mStringMargin; // set larger width, if text needed
        }

        mSetContactTab = new ListMenuButtonView(activity,
                mBodyBackground,
                FeatureSetContact,
                0, // y
                mWidth,
                mlistBodyHeight,
                mSetContactTabListener); // call, register the listener

        addComponent(mSetContactTab);
        //--------------------------------------------------------------------------------------

        //--------------------------------------------------------------------------------------
        /* Body string */
        StringTexture FeatureModify = StringTexture.newInstance(
            res.getString(R.string.ephoto_main_context_menu_modify), mTextSize, Color.WHITE, false
        );

        if (FeatureModify.getWidth() + mStringMargin > mWidth) {
            mWidth = FeatureModify.getWidth() + mStringMargin; // set larger width, if text needed
        }

        mModifyTab = new ListMenuButtonView(activity,
                mBodyBackground,
                FeatureModify,
                0, // y
                mWidth,
                mlistBodyHeight,
                mModifyTabListener); // call, register the listener

        addComponent(mModifyTab);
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
        StringTexture divider_string = StringTexture.newInstance("", mTextSize, Color.WHITE, false);

        // The dividers sit on row boundaries. With tab 60 and body 50 they land at y 60, 110, 160
        // and 210.
        divider1 = new ListMenuButtonView(activity, divider_texture, divider_string,
                mlistTabHeight, mWidth, 1, null);
        addComponent(divider1);

        divider2 = new ListMenuButtonView(activity, divider_texture, divider_string,
                mlistTabHeight + mlistBodyHeight, mWidth, 1, null);
        addComponent(divider2);

        divider3 = new ListMenuButtonView(activity, divider_texture, divider_string,
                mlistTabHeight + mlistBodyHeight * 2, mWidth, 1, null);
        addComponent(divider3);

        divider4 = new ListMenuButtonView(activity, divider_texture, divider_string,
                mlistTabHeight + mlistBodyHeight * 3, mWidth, 1, null);
        addComponent(divider4);
        //--------------------------------------------------------------------------------------

        setVisibility(GLView.INVISIBLE);
        // The initial bounds cover only the title row; show() replaces them with the full menu
        // bounds.
        layout(0, 0, mWidth, mlistTabHeight);
    }

    /**
     * Called when the menu is displayed on screen.
     *
     * @param name   : name
     * @param left_x : x value to start
     * @param top_y  : y value to start
     */
    public void show(String name, int left_x, int top_y, long contact_id, long face_id) {
        // The ids are stored first because setBackground, two steps below, reads mContact_Id.
        mContact_Id = contact_id;
        mFace_Id = face_id;

        // setName may widen mWidth, so it must run before the horizontal clamp below, which reads
        // mWidth.
        setName(name);
        setBackground();

        int screen_width = EPhotoUtils.getScreenWidth();
        int screen_height = EPhotoUtils.getScreenHeight();
        int x;
        int y;
        int heightToLayout = 0;

        // Position is computed only while the menu is not visible. A menu that is already showing
        // keeps its bounds and only gets new text and ids.
        x = left_x;
        // The menu opens mMarginTopFromRect (20) below the given top y.
        y = top_y + mMarginTopFromRect;

        // if list menu is invisible
        if (getVisibility() != GLView.VISIBLE) {

            // Case1: overflow from the right side, flip x
            if (x + mWidth > screen_width) {
                // Right-edge clamp: with screen 720, width 300 and x 500, 800 > 720, so x becomes
                // 420 and the menu is right-aligned.
                x = screen_width - mWidth;
            }
            // Case2: overflow from the left side, flip x
            else if (x < 0) {
                // The left-edge check runs only when no right-edge clamp happened.
                x = 0;
            }
            // one tab and four bodies
            heightToLayout = mlistTabHeight + mlistBodyHeight * 4;

            // Worked example: screen 1280, height 60+4*50=260, bar 100, y 1000 gives 1360 > 1280,
            // so y becomes 1280-260-100 = 920.
            if (y + heightToLayout + mPhotoPageButtonViewHeight > screen_height) {
                y = screen_height - heightToLayout - mPhotoPageButtonViewHeight;
            }


            // The arguments are left, top, right and bottom, so the menu spans mWidth by
            // heightToLayout.
            layout(x, y, x + mWidth, y + heightToLayout);

            setVisibility(GLView.VISIBLE);
        }
    }

    /**
     * Builds the title texture, passing twice the resource width as its margin argument, swaps it
     * into the title row, raises mWidth if the name needs more room, then restacks every row.
     */
    private void setName(String name) {
        int margin = mActivity.getResources().getDimensionPixelSize(R.dimen.ephoto_main_context_menu_width) * 2;
        StringTexture tabNameString
                = StringTexture.newInstance(name, mTextSize, Color.WHITE, margin, true, false);

        mNameTab.setString(tabNameString);

        if (tabNameString.getWidth() + mStringMargin > mWidth) {
            mWidth = tabNameString.getWidth() + mStringMargin; // set larger width, if text needed
        }

        // re-layout the menu button
        relayList();
    }

    /**
     * Restacks the rows at the current mWidth. Whether the call row keeps a slot depends on
     * FaceUtils.isVoiceCapable for the activity.
     */
    private void relayList() {
        // device can make calls, so there are 5 menu(1 tab + 4 body) to be drawn
        if (FaceUtils.isVoiceCapable(mActivity)) {
            mNameTab.relayout(0, mWidth, mlistTabHeight); // relayout the mNameTab

            // Row offsets follow tab height plus n body heights; with tab 60 and body 50 the body
            // rows start at 60, 110, 160 and 210.
            mCallFunctionTab.relayout(mlistTabHeight, mWidth, mlistBodyHeight);
            mSendPhotoTab.relayout(mlistTabHeight + mlistBodyHeight, mWidth, mlistBodyHeight);
            mSetContactTab.relayout(mlistTabHeight + mlistBodyHeight * 2, mWidth, mlistBodyHeight);
            mModifyTab.relayout(mlistTabHeight + mlistBodyHeight * 3, mWidth, mlistBodyHeight);

            divider1.relayout(mlistTabHeight, mWidth, 1);
            divider2.relayout(mlistTabHeight + mlistBodyHeight, mWidth, 1);
            divider3.relayout(mlistTabHeight + mlistBodyHeight * 2, mWidth, 1);
            divider4.relayout(mlistTabHeight + mlistBodyHeight * 3, mWidth, 1);
        }
        // device can't make calls, so there are 4 menu(1 tab + 3 body) to be drawn
        else {
            mNameTab.relayout(0, mWidth, mlistTabHeight); // relayout the mNameTab

            // Without the call row, send photo moves up into the first body slot and the later
            // rows shift up one body height. The call row and divider4 get visibility 8 instead of
            // a layout, leaving three dividers.
            mCallFunctionTab.setVisibility(8);
            mSendPhotoTab.relayout(mlistTabHeight, mWidth, mlistBodyHeight);
            mSetContactTab.relayout(mlistTabHeight + mlistBodyHeight * 1, mWidth, mlistBodyHeight);
            mModifyTab.relayout(mlistTabHeight + mlistBodyHeight * 2, mWidth, mlistBodyHeight);

            divider1.relayout(mlistTabHeight, mWidth, 1);
            divider2.relayout(mlistTabHeight + mlistBodyHeight, mWidth, 1);
            divider3.relayout(mlistTabHeight + mlistBodyHeight * 2, mWidth, 1);
            divider4.setVisibility(8);
        }
    }

    /**
     * Rebuilds the call and send labels on each show() for mContact_Id, choosing the normal or
     * gray-out color. Send keeps the normal color if either mail or messaging is possible. Only
     * the label color changes; the rows' listeners still forward taps.
     */
    private void setBackground() {
        // Gray out call and send texts if the contact can't be reached that way
        StringTexture tabCall;
        StringTexture tabSendPhoto;

        if (FaceUtils.hasPhoneNumber(mActivity.getEPhotoApplication(), mContact_Id)) {
            tabCall = StringTexture.newInstance(mActivity.getResources().getString(
                    R.string.ephoto_main_context_menu_call), mTextSize, mTextColor, false);
        } else {
            tabCall = StringTexture.newInstance(mActivity.getResources().getString(
                    R.string.ephoto_main_context_menu_call), mTextSize, mTextGrayOutColor, false);
        }

        if (FaceUtils.canSendMail(mActivity, mContact_Id) || FaceUtils.canSendMessage(mActivity, mContact_Id)) {
            tabSendPhoto = StringTexture.newInstance(mActivity.getResources().getString(
                    R.string.ephoto_main_context_menu_send_photo), mTextSize, mTextColor, false);
        } else {
            tabSendPhoto = StringTexture.newInstance(mActivity.getResources().getString(
                    R.string.ephoto_main_context_menu_send_photo), mTextSize, mTextGrayOutColor, false);
        }

        mCallFunctionTab.setString(tabCall);
        mSendPhotoTab.setString(tabSendPhoto);
    }

    /**
     * Ids are not cleared here, so getFaceID and getContactID still return the values from the
     * last show().
     */
    public void hide() {
        if (getVisibility() != GLView.INVISIBLE) {
            setVisibility(GLView.INVISIBLE);
        }
    }

    public long getFaceID() {
        return mFace_Id;
    }

    public long getContactID() {
        return mContact_Id;
    }


    /**
     * Listener
     */
    // Name
    private ListMenuButtonView.Listener mNameTabListener = new ListMenuButtonView.Listener() {
        // Taps on the title row do nothing.
        public void onSingleTapUp() {
        }
    };

    // Call
    private ListMenuButtonView.Listener mCallFunctionTabListener
            = new ListMenuButtonView.Listener() {
        public void onSingleTapUp() {
            // Forwards the contact id stored by the most recent show(), or 0 if the menu was never
            // shown.
            mPhotoPageFunc._onCallFunctionTabClick(mContact_Id);
        }
    };

    // Send Photo
    private ListMenuButtonView.Listener mSendPhotoTabListener
            = new ListMenuButtonView.Listener() {
        public void onSingleTapUp() {
            mPhotoPageFunc._onSendPhotoTabClick(mContact_Id);
        }
    };

    // Set Contact
    private ListMenuButtonView.Listener mSetContactTabListener
            = new ListMenuButtonView.Listener() {
        public void onSingleTapUp() {
            mPhotoPageFunc._onSetContactTabClick(mContact_Id);
        }
    };

    // Modify
    private ListMenuButtonView.Listener mModifyTabListener = new ListMenuButtonView.Listener() {
        public void onSingleTapUp() {
            mPhotoPageFunc._onMdoifyTabClick(mContact_Id);
        }
    };


    /**
     * Implemented by the ActivityState given to the constructor; each callback receives the
     * contact id of the face the menu was last shown for.
     */
    public interface PhotoPageInterface {
        public void _onCallFunctionTabClick(long contact_id);
        public void _onSendPhotoTabClick(long contact_id);
        public void _onSetContactTabClick(long contact_id);
        public void _onMdoifyTabClick(long contact_id);

    }
}
