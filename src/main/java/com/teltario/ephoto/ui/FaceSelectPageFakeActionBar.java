/*
 * Draws a black bar for the face-selection page, with a "done" button at its left edge and a
 * select-all/deselect-all toggle button anchored to its right edge, and passes taps on either
 * button to the owning page state. The toggle is sized once to the wider of its two labels, so
 * chandeMode can swap the text without resizing it. When the label is narrower, half the width
 * difference is added to its offset. show places the bar only when it is not already visible, and
 * setWidth moves the toggle to the new right edge.
 */
package com.teltario.ephoto.ui;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.view.MotionEvent;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.ActivityState;
import com.teltario.ephoto.app.AbstractEPhotoActivity;

public class FaceSelectPageFakeActionBar extends GLView{
	public static final int SELECT_ALL = 0;
	public static final int DESELECT_ALL = 1;
	
	/**
	 * Static, so every instance shares it, and each constructor call overwrites it with its
	 * faceName.
	 */
	public static String mFaceName = "";
	
	private AbstractEPhotoActivity             mActivity;
	private FaceSelectPageInterface    mPhotoPageFunc;
	private BitmapTexture              mMenuBackground;
	private FaceFunctionButtonView    mFacePickDoneButtom;
	private FaceFunctionButtonView    mSelectAllButtom;
	
	/**
	 * Equal gap above and below the label, reused as side padding; e.g. height 60 and text height
	 * 20 give 20, so the done button is text width + 40 wide.
	 */
	private int                        STRING_MARGIN;
	private int 					   mTextSize;
	private int                        mHeight = 200;
	private int                        mWidth = 500;
	/**
	 * Label widths are measured once in the constructor so setWidth and chandeMode can reuse them
	 * without building new textures.
	 */
	private int                        selectAllWidth;
	private int                        deselectAllWidth;
	
	private FaceFunctionButtonView.Listener mFacePickDoneButtomListener =
			new FaceFunctionButtonView.SimpleListener() {
		@Override
		public void onSingleTapUp() {
			mPhotoPageFunc._onFacePickDoneClick();
		}
	};
	
	private FaceFunctionButtonView.Listener mSelectAllButtomListener =
			new FaceFunctionButtonView.SimpleListener() {
		@Override
		public void onSingleTapUp() {
			mPhotoPageFunc._onSelectAllClick();
		}
	};
	
	/**
	 * Callbacks the owning ActivityState must implement; the constructor casts the state to this
	 * type.
	 */
	public interface FaceSelectPageInterface {
		public void _onFacePickDoneClick();
		public void _onSelectAllClick();
	  }
	
	
	public FaceSelectPageFakeActionBar(AbstractEPhotoActivity activity, ActivityState state,
					int x, int y, int width, int height, String faceName) {
		mTextSize = activity.getResources().getDimensionPixelSize(R.dimen.face_fake_action_bar_text_size);
		
		mActivity = activity;
		// Throws ClassCastException if the given state does not implement FaceSelectPageInterface.
		mPhotoPageFunc = (FaceSelectPageInterface) state;
		
		mWidth = width;
		mHeight = height;

		mFaceName = faceName;
		
		// A 1x1 black bitmap that render stretches over the whole bar; the same bitmap is also
		// passed to both buttons.
		int[] colors = new int[1];
		colors[0] = Color.BLACK;
				Bitmap bitmap = Bitmap.createBitmap(colors, 1, 1, Config.ARGB_8888);
				mMenuBackground = new BitmapTexture(bitmap);
			
		//Done Buttom
		    String facePickDoneString = activity.getAndroidContext().getString(R.string.done);
			StringTexture doneTexture = StringTexture.newInstance(facePickDoneString, mTextSize, Color.WHITE);
			STRING_MARGIN = (height - (doneTexture.getHeight()))/2;
			mFacePickDoneButtom = new FaceFunctionButtonView(mActivity, bitmap,
					0, 0, doneTexture.getWidth()+STRING_MARGIN*2, height);
			mFacePickDoneButtom.setString(facePickDoneString, STRING_MARGIN, STRING_MARGIN,  mTextSize, Color.WHITE);
		    mFacePickDoneButtom.setListenser(mFacePickDoneButtomListener);
		    addComponent(mFacePickDoneButtom);

		//Select All Buton
			String deselectAll = activity.getAndroidContext().getString(R.string.deselect_all);
			StringTexture deselectAllTexture = StringTexture.newInstance(deselectAll, mTextSize, Color.WHITE);
			deselectAllWidth = deselectAllTexture.getWidth();
			
			String selectAll = activity.getAndroidContext().getString(R.string.select_all);
			StringTexture selectAllTexture = StringTexture.newInstance(selectAll, mTextSize, Color.WHITE);
			selectAllWidth = selectAllTexture.getWidth();
			
			// E.g. select-all 80 px and deselect-all 100 px give buttonWidth 100 and buttonMargin
			// (100-80)/2 = 10 for the shorter initial label.
			int buttonWidth = (selectAllWidth > deselectAllWidth) ? selectAllWidth : deselectAllWidth;
			int buttonMargin = 0;
			if(selectAllWidth<deselectAllWidth) buttonMargin = (deselectAllWidth-selectAllWidth)/2;
			
			// The x position keeps the button's right edge on the bar's right edge, since the
			// button is buttonWidth + 2*STRING_MARGIN wide.
			mSelectAllButtom = new FaceFunctionButtonView(mActivity, bitmap,width-buttonWidth-STRING_MARGIN*2,
					0, STRING_MARGIN*2+buttonWidth, height);
			mSelectAllButtom.setString(selectAll, STRING_MARGIN, STRING_MARGIN+buttonMargin, mTextSize, Color.WHITE);
			mSelectAllButtom.setListenser(mSelectAllButtomListener);
			addComponent(mSelectAllButtom);
		
			setVisibility(8);
	}
	
	@Override
	protected boolean onTouch(MotionEvent event){
		return true;
	}
	  
	  @Override
	  protected void render(GLCanvas canvas) {
	        // The background is drawn before super.render so the child buttons appear on top of
	        // it.
	        canvas.drawTexture(mMenuBackground, 0, 0, mWidth, mHeight, 1.0f);
		  super.render(canvas);
	  }
	  
	/**
	 * Only the toggle is moved; the bar's own bounds change through mWidth at the next render and
	 * show.
	 */
	public void setWidth(int width){
		mWidth = width;
		int buttonWidth = (selectAllWidth > deselectAllWidth) ? selectAllWidth : deselectAllWidth;
		mSelectAllButtom.relayout(mWidth-buttonWidth-STRING_MARGIN*2, 0);
	}
	  
	public void show(final int parentX, final int parentY) {
		// Layout happens only when visibility is not VISIBLE, so calling this while already shown
		// ignores the new position.
		if (getVisibility() != GLView.VISIBLE) {
			layout(parentX, parentY, parentX+mWidth, parentY+mHeight);
			setVisibility(GLView.VISIBLE);
		}
	}
	
	public void hide() {
		if (getVisibility() != GLView.INVISIBLE) {
			setVisibility(GLView.INVISIBLE);
		}
	}
	
	/**
	 * Any mode other than SELECT_ALL or DESELECT_ALL sets empty text with no extra margin.
	 */
	public void chandeMode(int mode){
		String buttonText = "";
		int buttonMargin = 0;
		if(mode==SELECT_ALL){
			buttonText = mActivity.getAndroidContext().getString(R.string.select_all);
			if(selectAllWidth<deselectAllWidth) buttonMargin = (deselectAllWidth-selectAllWidth)/2;
		}else if(mode==DESELECT_ALL){
			buttonText = mActivity.getAndroidContext().getString(R.string.deselect_all);
			// E.g. select-all 100 px and deselect-all 80 px give a margin of 10 for the shorter
			// deselect label, keeping it centred in the fixed-width button.
			if(selectAllWidth>deselectAllWidth) buttonMargin = (selectAllWidth-deselectAllWidth)/2;
		}
		mSelectAllButtom.setString(buttonText, STRING_MARGIN, STRING_MARGIN+buttonMargin, mTextSize, Color.WHITE);
	  }
}
