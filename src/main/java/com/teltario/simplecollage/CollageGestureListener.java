/*
 * Handles taps on one collage photo view for the collage activity. In undefined or replace mode, a
 * tap records the tapped view and opens a list popup near the touch point. The popup's first item
 * starts an image picker for a result. Its second item puts the activity in swap mode, hides its
 * buttons and menu items and dims the recorded view. In swap mode, the next tap on any photo asks
 * the activity to swap the recorded photo with the tapped one. init must run before any tap,
 * because every handler reads the activity and view it sets.
 */
package com.teltario.simplecollage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhoto;
import com.teltario.simplecollage.ui.CollageActivity;

/**
 * Show photo selected popup windows
 */
public class CollageGestureListener extends GestureDetector.SimpleOnGestureListener
        implements AdapterView.OnItemClickListener {
    private static final boolean DEBUG = true;
    private static final String TAG = "CollageGestureListener";

    public static final int UNDEFINE_MODE = 0;
    public static final int REPLACE_MODE = 1;
    public static final int SWAP_MODE = 2;
    /**
     * This field is static, so the view recorded by one listener's tap is still known when another
     * photo's listener receives the swap tap.
     */
    private static int sBeforeId = 0;

    private CollageActivity mActivity;
    private View mView;
    private View mBeforeView;
    private ListPopupWindow mPopup;
    public static PopupWindow window;

    public void init(Activity activity, View imgView) {
        mActivity = (CollageActivity) activity;
        mView = imgView;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.d(TAG, "onSingleTapUp @ id: " + mView.getId());
        // The activity is told which photo was tapped in every mode, before the mode is checked.
        mActivity.setTapImageId(mView.getId());
        switch (mActivity.getCurrentTouchMode()) {
        case CollageGestureListener.UNDEFINE_MODE:
        case CollageGestureListener.REPLACE_MODE:
            int popupWidth = mActivity.getResources().getDimensionPixelSize(
                    R.dimen.collage_popup_width);
            int popupHeight = mActivity
                    .getResources()
                    .getDimensionPixelSize(R.dimen.collage_popup_height);

            float eventX = e.getX();
            float eventY = e.getY();
            int offsetY = (int) (eventY - mView.getHeight());
            // This view is recorded so that a later swap tap, and the dimming in onItemClick,
            // refer to it.
            sBeforeId = mView.getId();
            mBeforeView = mView;

            String[] popupItems = mActivity.getResources().getStringArray(
                    R.array.single_tap_popup);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
                    android.R.layout.simple_list_item_1, popupItems);

            mPopup = new ListPopupWindow(mActivity);
            mPopup.setWidth(popupWidth);
            mPopup.setHeight(popupHeight);
            mPopup.setModal(true);
            mPopup.setAdapter(adapter);
            mPopup.setAnchorView(mView);
            // The popup shifts right to the tap's x. It is also pulled up by half the view's
            // height, so with a 400-pixel view it sits 200 pixels above its default anchored spot.
            mPopup.setHorizontalOffset((int) (eventX));
            mPopup.setVerticalOffset(-mView.getHeight() / 2);
            mPopup.setOnItemClickListener(this);
            mPopup.show();

            break;
        case CollageGestureListener.SWAP_MODE:
            mActivity.swapPhotos(sBeforeId, mView.getId());
            break;
        default:
        }

        return super.onSingleTapUp(e);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The popup is dismissed on every choice, including positions other than 0 and 1.
        mPopup.dismiss();
        switch (position) {
        case 0:
            // Replace mode is set before launching, so it is already current when the picked image
            // comes back under request code 2.
            mActivity.setCurrentTouchMode(CollageGestureListener.REPLACE_MODE);
            Intent pradioImagePicker = new Intent();
            pradioImagePicker.setAction(Intent.ACTION_GET_CONTENT);
            pradioImagePicker.setClass(mActivity, EPhoto.class);
            pradioImagePicker.setType("image/*");
            try {
                mActivity.startActivityForResult(pradioImagePicker, 2);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            break;
        case 1:
            mActivity.setCurrentTouchMode(CollageGestureListener.SWAP_MODE);
            mActivity.mActionBar.setTitle(R.string.swap);
            // The activity's layout must contain swap_text, or findViewById returns null and the
            // next line throws.
            TextView swap = (TextView) mActivity
                    .findViewById(R.id.swap_text);
            swap.setVisibility(View.VISIBLE);
            mActivity.mButtonLayout.setVisibility(View.GONE);
            mActivity.mBottomLayout.setVisibility(View.GONE);
            mActivity.mMenu.findItem(R.id.share).setVisible(false);
            mActivity.mMenu.findItem(R.id.save_to_local)
                    .setVisible(false);
            mActivity.mMenu.findItem(R.id.action_share_record)
                    .setVisible(false);
            // The view recorded at the last popup tap is dimmed to mark it as the swap source.
            mBeforeView.setAlpha(0.6f);
            break;
        default:
        }
    }
}
