/*
 * Handles taps on one photo view of the collage screen; init must be called before any gesture
 * arrives. In touch modes 0 and 1, a tap opens a popup menu anchored to the view. The first menu
 * entry opens an image picker, and the second puts the activity into swap mode 2 and dims the
 * view. In mode 2, the next tap asks the activity to swap that photo with the remembered one.
 */
package com.teltario.ephoto.collage;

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
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhoto;
import com.teltario.ephoto.collage.ui.CollageActivity;

public class CollageGestureListener extends GestureDetector.SimpleOnGestureListener implements AdapterView.OnItemClickListener{
	private CollageActivity mActivity;
	private View mView;
	/**
	 * This is static, so every instance of this listener shares it. A tap handled by another
	 * photo's listener in swap mode can therefore read the id stored from the menu tap.
	 */
	private static int sBeforeId;
	private ListPopupWindow mPopup;
	private View mBeforeView;

	public void init(Activity activity,View view){
		mActivity = (CollageActivity)activity;
		mView = view;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d("CollageGestureListener","onSingleTapUp @ id: "+mView.getId());
		// The tapped id is recorded on the activity in every mode, before the mode switch, so the
		// picker result can find the target view.
		mActivity.setTapImageId(mView.getId());

		switch(mActivity.getCurrentTouchMode()){
			case 0:
			case 1:
				int width = mActivity.getResources().getDimensionPixelSize(R.dimen.popup_menu_width);
				int height = mActivity.getResources().getDimensionPixelSize(R.dimen.popup_menu_height);
				float x = e.getX();
				float y = e.getY();
				int verOff = (int)(y - mView.getHeight() );
				sBeforeId = mView.getId();
				mBeforeView = mView;
				String[] list = mActivity.getResources().getStringArray(R.array.edit_context_menu_items );
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
		                android.R.layout.simple_list_item_1,
		                list);
				mPopup = new ListPopupWindow(mActivity );
				mPopup.setWidth(width);
				mPopup.setHeight(height);                        
		        mPopup.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.ic_menu_popup_panel_holo_dark));
		        mPopup.setModal(true);
		        mPopup.setAdapter(adapter);
		        mPopup.setAnchorView(mView);
		        // The popup's left edge follows the tap's x inside the view. The negative vertical
		        // offset raises the popup by half the view's height, so it covers the view's
		        // middle rather than opening below it.
		        mPopup.setHorizontalOffset((int)x);
		        mPopup.setVerticalOffset(-mView.getHeight() / 2);
		        mPopup.setOnItemClickListener(this);
		        mPopup.show(); 
			break;
			case 2:
				// swap mode: exchange the previously chosen photo with the tapped one
				mActivity.swapPhotos(sBeforeId, mView.getId());
			break;
		}
		
		return super.onSingleTapUp(e);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Item positions follow the order of R.array.edit_context_menu_items: 0 replaces the photo
		// and 1 enters swap mode.
		mPopup.dismiss();
		switch (position){
			case 0:
				mActivity.setCurrentTouchMode(1);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setClass(mActivity, EPhoto.class);
				intent.setType("image/*");					
				try{
					// The picker's result returns to the activity with request code 2. If no
					// activity matches, the error is only logged and the touch mode stays 1.
					mActivity.startActivityForResult(intent, 2);
				}catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				
			break;
			case 1:
	    	// Swap mode hides the button and bottom bars and the save and restore menu items, so
	    	// only the mode label stays. mMenu must already exist at this point.
	    	mActivity.setCurrentTouchMode(2);
	    	mActivity.mActionBar.setTitle(R.string.mode_swap);
	    	TextView swapMode = (TextView)mActivity.findViewById(R.id.collage_mode);
	    	swapMode.setVisibility(View.VISIBLE);	    	
	    	mActivity.mButtonLayout.setVisibility(View.GONE);
	    	mActivity.mBottomLayout.setVisibility(View.GONE);
	    	mActivity.mMenu.findItem(R.id.collage_menu_savephoto).setVisible(false);
			mActivity.mMenu.findItem(R.id.collage_menu_restore_layout).setVisible(false);
			// Dimming the view from this listener's last tap marks the photo that the next tap
			// will swap.
			mBeforeView.setAlpha(0.6f);
			
			break;

		}

	}
}
