/*
 * Shows a white GL panel near the bottom of the screen suggesting other faces to look at, with a
 * small close button. A tap on the close button calls _onCancelDialogClick on the owning state.
 * Other single taps go through a GestureDetector to _onDialogClick. The state passed in must
 * implement AlbumPageInterface. Before placing the panel, show rebuilds the first text line with
 * the face name and centres the panel horizontally. render reads the panel and text dimensions
 * again on every frame.
 */
package com.teltario.ephoto.ui;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.ActivityState;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.util.EPhotoUtils;

public class FaceSelectRequestDialog extends GLView {

	private AbstractEPhotoActivity             mActivity;
	private AlbumPageInterface         mAlbumPageFunc;
	private BitmapTexture              mMenuBackground;
	private StringTexture              mStringTexture1;
	private StringTexture              mStringTexture2;
	
	private int                        MenuX = 0;
	private int                        MenuY = 0;
	private int                        MenuHeight = 200;
	private int                        MenuWidth = 800;
	/**
	 * Dimension passed to StringTexture as the text length limit for both lines.
	 */
	private float                      lengthlimit = 0;
	private int textColor;
	private int textSize;
	
	private FaceFunctionButtonView     mCancelButtom;
	private final GestureDetector      mGestureDetector;
	
	private FaceFunctionButtonView.Listener mCancelButtomListener = new FaceFunctionButtonView.SimpleListener() {
			@Override
			public void onSingleTapUp() {
				mAlbumPageFunc._onCancelDialogClick();
			}
	};
	
	public interface AlbumPageInterface {
		public void _onCancelDialogClick();
		  public void _onDialogClick();
	}
	
	/**
	 * Of the gesture callbacks, only single tap up has an effect; every callback that returns a
	 * value returns false.
	 */
	private class MyGestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
			
		@Override
		public void onShowPress(MotionEvent e) {
			}
			
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			mAlbumPageFunc._onDialogClick();
			return false;
		}
			
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
									float distanceX, float distanceY) {
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			}
			
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
									float velocityY) {
			return false;
		}
	}
	
	public FaceSelectRequestDialog(AbstractEPhotoActivity activity, ActivityState state) {
		mActivity = activity;
		// Throws ClassCastException if the state does not implement AlbumPageInterface.
		mAlbumPageFunc = (AlbumPageInterface) state;
		textSize = mActivity.getResources().getDimensionPixelSize(R.dimen.faceselectrequest_dialog_textsize);
		mGestureDetector = new GestureDetector(activity.getAndroidContext(), new MyGestureListener() );
		
		// Icon for the close button, which gets a fixed 40x40 size at a position read from
		// dimension resources.
		ResourceTexture mResourceTexture = new ResourceTexture(mActivity.getAndroidContext(), R.drawable.dialog_close);
		
		lengthlimit = mActivity.getResources().getDimensionPixelSize(R.dimen.dialog_text_length_limit);
		
		int[] colors = new int[1];
		colors[0] = Color.WHITE;
				Bitmap bitmap = Bitmap.createBitmap(colors, 1, 1, Config.ARGB_8888);
				mMenuBackground = new BitmapTexture(bitmap);
		
		int CancelButtom_x = mActivity.getResources().getDimensionPixelSize(R.dimen.dialog_cancel_button_x);
		int CancelButtom_y = mActivity.getResources().getDimensionPixelSize(R.dimen.dialog_cancel_button_y);
		mCancelButtom = new FaceFunctionButtonView(mActivity, mResourceTexture, 
				CancelButtom_x,CancelButtom_y, 40, 40, Color.WHITE);
		mCancelButtom.setListenser(mCancelButtomListener);
		addComponent(mCancelButtom);
		
		// Initial first line without a face name; show replaces it before the panel is made
		// visible.
		mStringTexture1 = StringTexture.newInstance("We found some other faces may be ", 
				textSize, R.color.faceselectrequest_dialog_textcolor, lengthlimit, false);
		mStringTexture2 = StringTexture.newInstance("Wanna take a look?", 
				textSize, R.color.faceselectrequest_dialog_textcolor, lengthlimit, false);
		
		setVisibility(8);
	}
	
	@Override
	protected boolean onTouch(MotionEvent event){
		// Every event is fed to the detector so it can recognise single taps, and every event is
		// reported as handled.
		mGestureDetector.onTouchEvent(event);
		return true;
	}
	  
	  @Override
	  protected void render(GLCanvas canvas) {
		  // Panel size is read again here, the same way show reads it, so the drawn background
		  // matches the laid-out bounds.
		  MenuWidth = 
		  		mActivity.getResources().getDimensionPixelSize(R.dimen.dialog_menu_width);
		  MenuHeight = 
		  		mActivity.getResources().getDimensionPixelSize(R.dimen.dialog_menu_height);
		  
		  int StringTexture_x = 
				  mActivity.getResources().getDimensionPixelSize(R.dimen.dialog_string_x);
		  int StringTexture1_y = 
				  mActivity.getResources().getDimensionPixelSize(R.dimen.dialog_string1_y);
		  int StringTexture2_y = 
				  mActivity.getResources().getDimensionPixelSize(R.dimen.dialog_string2_y);
		  
		  canvas.drawTexture(mMenuBackground, 0, 0, MenuWidth, MenuHeight);
		  
		  canvas.drawTexture(mStringTexture1, StringTexture_x, StringTexture1_y, 
				  mStringTexture1.getWidth(), mStringTexture1.getHeight());
		  // The second line's y adds the first line's height to its own offset, so a taller first
		  // line pushes it further down.
		  canvas.drawTexture(mStringTexture2, StringTexture_x, StringTexture2_y+
				  mStringTexture1.getHeight(), mStringTexture2.getWidth(), mStringTexture2.getHeight());
		  
		  super.render(canvas);
	  }
	  
	public void show(final int parentX, final int parentY, final String FaceName) {
		final int ScreenWidth = EPhotoUtils.getScreenWidth();
		final int ScreenHeight = EPhotoUtils.getScreenHeight();
		
		MenuWidth = 
		  		mActivity.getResources().getDimensionPixelSize(R.dimen.dialog_menu_width);
		MenuHeight = 
		  		mActivity.getResources().getDimensionPixelSize(R.dimen.dialog_menu_height);
		// E.g. a 1080x1920 screen with an 800x200 panel gives x = (1080-800)/2 = 140 and y =
		// 1920-200-50 = 1670.
		int parentx = (ScreenWidth-MenuWidth)/2;
		int parenty = ScreenHeight-MenuHeight-50;
		
		// The text is replaced even when the panel is already visible, so the face name updates
		// although the position below does not.
		mStringTexture1 = StringTexture.newInstance("We found some other faces may be " + FaceName + ".", 
				textSize, R.color.faceselectrequest_dialog_textcolor, lengthlimit, false);
		
		
		// Layout runs only when the panel is not visible, so calling show again while shown keeps
		// the old bounds.
		if (getVisibility() != GLView.VISIBLE) {
			layout(parentx, parenty, parentx+MenuWidth, parenty+MenuHeight);
			setVisibility(GLView.VISIBLE);
		}
	}
	  
	/**
	 * Does nothing when the panel is already INVISIBLE.
	 */
	public void hide() {
		if (getVisibility() != GLView.INVISIBLE) {
			setVisibility(GLView.INVISIBLE);
		}
	}

}
