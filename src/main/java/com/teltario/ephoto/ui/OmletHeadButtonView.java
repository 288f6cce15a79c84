/*
 * GL view that draws a contact's head icon texture, cropped by four edge masks, and turns a single
 * tap into a contact dialog. Touches go to a GestureDetector. Its onSingleTapUp notifies the
 * Listener and then calls showDialog, which builds an OmletDialogData for headIconId and fills a
 * custom AlertDialog with avatar, name, a chat button and a share-count button. MyOnClickListener
 * handles both buttons through OmletDialogData.chatNow or goUserAlbum and then dismisses the
 * dialog. isClick blocks a second dialog until the dismiss listener clears it and recycles the
 * copied avatar.
 */
package com.teltario.ephoto.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.app.StateManager;
import com.teltario.ephoto.omlet.OmletAlbum;
import com.teltario.ephoto.omlet.OmletItem;

public class OmletHeadButtonView extends GLView {

	protected Listener mListener;
	protected Texture mTexture;

	protected BitmapTexture mDarkMaskBitmapTexture;

	protected OmletItem mOmletItem = null;
	protected OmletAlbum mOmletAlbum = null;
	final protected GestureDetector mGestureDetector;
	Context mContext = null;

	Activity mActivity = null;
	/**
	 * Pixels trimmed from each edge; drawTexture uses the same rectangle as source and target, so
	 * the texture is cropped in place rather than scaled. Width 100 with left 10 and right 20
	 * draws x from 10 to 80.
	 */
	public int mLeftMask = 0;
	public int mRightMask = 0;
	public int mTopMask = 0;
	public int mBottomMask = 0;
	
	/**
	 * Identity id passed to OmletDialogData and to both button actions.
	 */
	int headIconId;
	/**
	 * True from the first tap until the dialog is dismissed, or until showDialog finds neither
	 * item nor album.
	 */
	boolean isClick=false;
	/**
	 * Most recently created dialog; the button listener dismisses it.
	 */
	AlertDialog alertDialog=null;

	public interface Listener {
		void onSingleTapUp();

		void onLongPress();
	}

	/**
	 * Each constructor sets only one of mOmletAlbum or mOmletItem; showDialog needs at least one
	 * of them non-null to open.
	 */
	public OmletHeadButtonView(Activity activity, Texture content, OmletAlbum omletAlbum, int headIconId) {
		mGestureDetector = new GestureDetector(activity.getApplicationContext(), new MyGestureListener());
		mTexture = content;
		mOmletAlbum = omletAlbum;
		mContext = activity.getApplicationContext();
		mActivity = activity;
		this.headIconId =headIconId;
	}

	public OmletHeadButtonView(Activity activity, Texture content, OmletItem omletItem, int headIconId) {
		mGestureDetector = new GestureDetector(activity.getApplicationContext(), new MyGestureListener());
		mTexture = content;
		mOmletItem = omletItem;
		mContext = activity.getApplicationContext();
		mActivity = activity;
		this.headIconId =headIconId;
	}

	/**
	 * Frees the old texture and the dark mask only when a different non-null texture arrives;
	 * passing null just drops the reference without recycling.
	 */
	public void setTexture(Texture texture) {
		if ((texture != null) && !texture.equals(mTexture)) {
			recycle();
		}
		mTexture = texture;
	}

	/**
	 * A null argument matches only when this view holds no texture.
	 */
	public boolean useSameTexture(Texture texture) {
		if (texture != null) {
			return texture.equals(mTexture);
		} else {
			return (mTexture == null);
		}
	}

	/**
	 * True when there is no texture, or a BitmapTexture whose bitmap is null or recycled; any
	 * other texture type reports false.
	 */
	public boolean isRecycled() {
		if (mTexture != null) {
			if (mTexture instanceof BitmapTexture) {
				BitmapTexture tex = (BitmapTexture) mTexture;
				Bitmap src = tex.getBitmap();
				if (src != null) {
					if (src.isRecycled()) {
						return true;
					} else {
						return false;
					}
				} else {
					return true;
				}
			} else {
				if (mTexture != null) {
					return false;
				} else {
					return true;
				}
			}
		} else {
			return true; // When mTexture is null, it is recycled.
		}
	}

	/**
	 * Only BasicTexture instances can be recycled here, but the reference is cleared for any type.
	 */
	public void recycle() {
		if (mTexture != null) {
			if (mTexture instanceof BasicTexture) {
				((BasicTexture) mTexture).recycle();
			}
			mTexture = null;
		}
		if (mDarkMaskBitmapTexture != null) {
			mDarkMaskBitmapTexture.recycle();
			mDarkMaskBitmapTexture = null;
		}
	}

	/**
	 * Size follows the texture and is 0 without one.
	 */
	@Override
	public int getWidth() {
		return mTexture != null ? mTexture.getWidth() : 0;
	}

	@Override
	public int getHeight() {
		return mTexture != null ? mTexture.getHeight() : 0;
	}

	/**
	 * Skips a BitmapTexture whose bitmap is gone. Other texture types are cast to BasicTexture
	 * when drawn.
	 */
	protected void drawTexture(GLCanvas canvas) {
		if (mTexture != null) {
			if (mTexture instanceof BitmapTexture) {
				BitmapTexture tex = (BitmapTexture) mTexture;
				Bitmap src = tex.getBitmap();
				if ((src == null) || src.isRecycled()) {
					return;
				}
			}

			RectF source = new RectF(mLeftMask, mTopMask, getWidth() - mRightMask, getHeight() - mBottomMask);
			RectF target = new RectF(mLeftMask, mTopMask, getWidth() - mRightMask, getHeight() - mBottomMask);

			canvas.drawTexture((BasicTexture) mTexture, source, target);
		}
	}

	@Override
	protected void render(GLCanvas canvas) {
		drawTexture(canvas);
		// Children render after the texture, so they appear on top of it.
		super.render(canvas);
	}

	public void clearMask() {
		mLeftMask = 0;
		mRightMask = 0;
		mTopMask = 0;
		mBottomMask = 0;
	}

	/**
	 * Events the detector did not consume, and every ACTION_DOWN, are also passed to the parent,
	 * so the parent can track scrolls and flings that start on this view.
	 */
	@Override
	protected boolean onTouch(MotionEvent event) {
		boolean gestureHandled = mGestureDetector.onTouchEvent(event);
		if (!gestureHandled || event.getAction() == MotionEvent.ACTION_DOWN) {
			// We want to receive all touch events to track for a gesture.
			GLView parent = mParent;
			if (parent != null)
				parent.onTouch(event);
		}
		return gestureHandled;
	}

	private class MyGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {

			// Returning true makes the detector report ACTION_DOWN as handled, so onTouch returns
			// true for it.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// Returning false lets onTouch hand flings to the parent.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (mListener != null)
				mListener.onLongPress();
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			// Returning false lets onTouch hand scrolls to the parent.
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// The listener runs before the dialog is built.
			if (mListener != null)
				mListener.onSingleTapUp();

			showDialog();
			return true;
		}
	}

	/**
	 * OmletDialogData's constructor runs its content provider queries synchronously on the calling
	 * thread before the dialog appears.
	 */
	private void showDialog() {
		if (!isClick) {
			isClick=true;
			AlertDialog.Builder dialog =null;
			if (mOmletItem!=null || mOmletAlbum!=null) {
				OmletDialogData mOmletDialogData =new OmletDialogData(mActivity,headIconId);
				// Forces the light device-default theme on the dialog, whatever the activity's
				// theme is.
				Context  themeContext  =   new  ContextThemeWrapper(mActivity,android.R.style. Theme_DeviceDefault_Light ) ;
				
				dialog = new AlertDialog.Builder(themeContext);
				LayoutInflater factory = LayoutInflater.from(mContext);
				final View omletDialogTitleView = factory.inflate(R.layout.omlet_dialog_title_layout, null);
				final ImageView iv_head = (ImageView) omletDialogTitleView.findViewById(R.id.omlet_dialog_title_iv_head);			
				final TextView tv_title = (TextView) omletDialogTitleView.findViewById(R.id.omlet_dialog_title_tv_name);
			
				
				final View omletDialogContentView = factory.inflate(R.layout.omlet_dialog_content_layout, null);
				final Button btn_chat = (Button) omletDialogContentView.findViewById(R.id.omlet_dialog_content_btn_chat);
				final Button btn_allphoto = (Button) omletDialogContentView.findViewById(R.id.omlet_dialog_content_btn_all_photo);
				final View divider = omletDialogContentView.findViewById(R.id.omlet_dialog_content_view);
				dialog.setCustomTitle(omletDialogTitleView);
				dialog.setView(omletDialogContentView);
				
				// This copy belongs to the dialog and is recycled by the dismiss listener.
				final Bitmap icon=mOmletDialogData.getIcon(headIconId, mContext);
				iv_head.setImageBitmap(icon);				
				tv_title.setText(mOmletDialogData.getUserName());			
				btn_chat.setText(mContext.getResources().getString(R.string.omlet_dialog_chat));
				String userCount = mContext.getResources().getString(R.string.view_count) + " (" + mOmletDialogData.getUserShareCount() + ")";
				btn_allphoto.setText(userCount);
				
			    // For an owned identity, the chat button and its divider are hidden.
			    if(OmletDialogData.isOwned(mOmletDialogData.userId, mContext))
			    {
			    	btn_chat.setVisibility(View.GONE);
			    	divider.setVisibility(View.GONE);
			    }

			    // The divider goes whenever either button is hidden, since it only separates the
			    // two.
			    if(mOmletDialogData.userShareCount<1)
			    {
			    	btn_allphoto.setVisibility(View.GONE);
			    	divider.setVisibility(View.GONE);
			    }
				// The chat listener carries the name used as the new feed's title; the album
				// action needs no name.
				btn_chat.setOnClickListener(new MyOnClickListener(mOmletDialogData.getUserName()));
				btn_allphoto.setOnClickListener(new MyOnClickListener(null));
				
				// The positive slot carries the cancel label and only dismisses.
				dialog.setPositiveButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						});
				// Runs on every way the dialog closes, including the dismiss calls in
				// MyOnClickListener, so isClick is reset and the icon is freed in all cases.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						isClick=false;
						if (icon != null && !icon.isRecycled()) {
							icon.recycle();
						}
					}
				});
				alertDialog = dialog.create();
				alertDialog.show();
			}else{
				isClick=false;
			}
			
		}
	
		
	}
	
	
	  /**
	   * Dispatches by view id. alertDialog is set by showDialog before any button can be clicked.
	   */
	  public  class MyOnClickListener implements android.view.View.OnClickListener {   
		  /**
		   * Null for the album button.
		   */
		  private String userName;
		  public MyOnClickListener(String name){
				this.userName=name;
			}
			
		@Override
	    public void onClick(View v) {
	        // One class serves both buttons, choosing the action by the clicked view's id.
	        switch (v.getId()) {   
	            case R.id.omlet_dialog_content_btn_chat:  
	            	OmletDialogData.chatNow(headIconId, userName,mActivity);
            		if(alertDialog.isShowing()&&alertDialog!=null){
            			alertDialog.dismiss();
            		}
	                break;   
	            case R.id.omlet_dialog_content_btn_all_photo:  
	                
	            	OmletDialogData.goUserAlbum(headIconId, mActivity, getStateManager(mActivity));
            		if(alertDialog.isShowing()&&alertDialog!=null){
            			alertDialog.dismiss();
            		}
	                break;   
	        }   
	    }   
	} 
	  
	 /**
	  * The activity must be an AbstractEPhotoActivity, or the cast throws.
	  */
	 private StateManager getStateManager(Activity activity){		 
		  return ((AbstractEPhotoActivity)activity).getStateManager();
		  	
	  }
}
