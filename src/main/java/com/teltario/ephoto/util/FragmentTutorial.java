/*
 * Shows a frameless tutorial dialog whose layout is picked by an int type passed to newInstance.
 * The type survives recreation through the arguments or the saved state. onCreateView builds the
 * first view through setTutorial. recreateViews re-inflates the matching layout into the tuto_root
 * container after a configuration change, or when the next button switches the type to 9; it
 * rebinds the button listeners each time. When the view is destroyed, leaveTutorial writes a
 * boolean under the SharedPreferences key chosen by getMatchPref, unless exitMethod is SMS_ONLY.
 */
package com.teltario.ephoto.util;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.cloud.CloudUtils;

public class FragmentTutorial extends DialogFragment {
	private static final String TAG = "[FragmentTutorial]";

	/**
	 * Static and shared by every instance. It holds the application context of the latest newInstance call,
	 * and getDimension reads it.
	 */
	private static Context mContext;
	
	/**
	 * The same key is used in the fragment arguments and in the saved instance state, so onCreate
	 * can read either one.
	 */
	private static final String TUTO_TYPE = "tutorialType";
	LayoutInflater mInflater;
	Button mButton;
	Button mNextButton;	

	/**
	 * Values for exitMethod. Only SMS_ONLY changes behaviour: it stops setPref from writing
	 * anything.
	 */
	public static final int NONE_PHONE_AND_SMS = 0;
	public static final int PHONE_AND_SMS = 1;
	public static final int SMS_ONLY = 2;
	/**
	 * Reset to PHONE_AND_SMS on every onCreateView and set to NONE_PHONE_AND_SMS by the OK button.
	 * Callers can also set it through setExitMethod, and it must be set again after the view is
	 * recreated.
	 */
	private int exitMethod;
	/**
	 * Selects both the layout and the preference key. It can change while the dialog is showing:
	 * the next button sets it to 9, and leaveTutorial sets it to 8.
	 */
	private int mTutorialType;

	/**
	 * Records the OK exit before dismissing, so onDestroyView logs NONE_PHONE_AND_SMS, and the
	 * preference is still written.
	 */
	private OnClickListener mOkButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			exitMethod = NONE_PHONE_AND_SMS;
			dismiss();
		}

	};
	
	/**
	 * Changes the type in place and redraws rather than opening a new dialog. Because
	 * leaveTutorial later maps 9 back to 8, closing from here stores true under the tap-face key.
	 */
	private OnClickListener mNextButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// switch to the face detection "tap name" tutorial
			mTutorialType = 9;
			recreateViews();
		}

	};

	/**
	 * The type goes into the arguments so onCreate can read it after the system recreates the
	 * fragment. This also overwrites the static context shared by every instance.
	 */
	public static FragmentTutorial newInstance(Context context, int tutorialType){
		FragmentTutorial fragment = new FragmentTutorial();
		Bundle args = new Bundle();
		args.putInt(TUTO_TYPE, tutorialType);
		fragment.setArguments(args);
		mContext = context.getApplicationContext();
		return fragment;		
	}
	
	public void setExitMethod(int exitMethod) {
		this.exitMethod = exitMethod;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b;
		// Saved state wins over the arguments. A type changed by the next button, for example from
		// 8 to 9, therefore survives recreation, because onSaveInstanceState writes it under the
		// same key.
		b = (savedInstanceState == null) ? this.getArguments() : savedInstanceState;
		mTutorialType = b.getInt(TUTO_TYPE);
		
		setStyle(STYLE_NO_FRAME,R.style.Theme_EPhoto);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reuses the existing root and only swaps its children, so the dialog keeps its current
		// type and window flags across rotation.
		recreateViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		// Window features must be requested before the dialog's content is set, which is why this
		// happens here and not later.
		getDialog().requestWindowFeature(Window.FEATURE_PROGRESS);

		// Goes full screen only when the status bar is hidden. Type 10 adds the same flag in the
		// opposite case, so the collage tutorial is full screen either way.
		if (!EPhotoUtils.isShowStatusBar())
			getDialog().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Each new view starts from this default, so an exit method set before a recreation is
		// lost.
		exitMethod = PHONE_AND_SMS;
		
		View mRoot = setTutorial();
		// Not every layout contains both buttons, so each listener is attached only when its view
		// is found.
		mButton = (Button)mRoot.findViewById(R.id.tuto_button);		

		if (mButton != null) {
			mButton.setOnClickListener(mOkButtonListener);
		}
		
		mNextButton = (Button)mRoot.findViewById(R.id.tuto_button_next);
		if (mNextButton != null){
			mNextButton.setOnClickListener(mNextButtonListener);
		}

		return mRoot;
	}

	private void recreateViews() {
		// Requires that onCreateView has already returned a layout containing tuto_root, because
		// the new children are inflated into that container.
		ViewGroup uiView = (ViewGroup) getView().findViewById(R.id.tuto_root);
		if (uiView.getChildCount() != 0)
			uiView.removeAllViews();

		// Mirrors setTutorial's choice of layout but attaches the result to the existing
		// container. A type with no case here leaves the container empty.
		switch (mTutorialType) {
		case 2:
		{
			mInflater.inflate(R.layout.asus_tutorial_tag, uiView, true);
			break;		
		}
		case 3:
		{
			mInflater.inflate(R.layout.asus_tutorial_tag, uiView, true);
			break;		
		}
		case 4:
		{
			mInflater.inflate(R.layout.asus_tutorial_burst, uiView, true);
			break;		
		}

		case 6:
		{
			mInflater.inflate(R.layout.asus_tutorial_favorite, uiView, true);
			if (CloudUtils.isCNSku()||CloudUtils.isCTA()){
				// Runs after the inflate so that findViewById on the fragment view reaches the
				// freshly added description.
				setFavoriteTextinCN(getView());
			}
			break;		
		}
		case 7:
		{
			mInflater.inflate(R.layout.asus_tutorial_grid_layout, uiView, true);
			break;		
		}
		case 8:
		{
			mInflater.inflate(R.layout.asus_tutorial_facedetect_face, uiView, true);
			break;		
		}
		case 9:
		{
			mInflater.inflate(R.layout.asus_tutorial_facedetect_name, uiView, true);
			if (!EPhotoUtils.haveSIMSlot())
				setFaceDetectWhenNoPhone(getView());
			break;		
		}	
		case 10:
		{
			mInflater.inflate(R.layout.asus_tutorial_collage, uiView, true);
			break;		
		}		
		case 11:
		{
			mInflater.inflate(R.layout.asus_tutorial_recent, uiView, true);
			break;		
		}			
		}

		// The previous buttons were removed along with the old children, so they are looked up
		// again and rebound.
		mButton = (Button)getView().findViewById(R.id.tuto_button);	
		mNextButton = (Button)getView().findViewById(R.id.tuto_button_next);
		if (mButton != null) {
			mButton.setOnClickListener(mOkButtonListener);
		}
		if (mNextButton != null){
			mNextButton.setOnClickListener(mNextButtonListener);
		}
		uiView.invalidate();
	}

	/**
	 * Sets the window background, then inflates the layout for the current type with no parent and
	 * returns it as the dialog content. A type without a case returns null.
	 */
	private View setTutorial(){
		View root = null;
		
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.asus_tutorial_background);
		
		switch(mTutorialType) {
		case 2:
		{
			root = mInflater.inflate(R.layout.asus_tutorial_tag, null);
			break;
		}
		
		case 3:
		{
			root = mInflater.inflate(R.layout.asus_tutorial_tag, null);
			break;
		}

		case 4:
		{
			root = mInflater.inflate(R.layout.asus_tutorial_burst, null);
			break;
		}

		case 6:
		{
			if (CloudUtils.isCNSku() || CloudUtils.isCTA()){
				root = setFavoriteTextinCN(mInflater.inflate(R.layout.asus_tutorial_favorite, null));
			} else {
				root = mInflater.inflate(R.layout.asus_tutorial_favorite, null);
			}
			break;
		}
		
		case 7:
		{
			root = mInflater.inflate(R.layout.asus_tutorial_grid_layout, null);
			break;
		}

		case 8:
		{
			root = mInflater.inflate(R.layout.asus_tutorial_facedetect_face, null);
			break;
		}
	
		case 9:
		{
			if (!EPhotoUtils.haveSIMSlot())
				root = setFaceDetectWhenNoPhone(mInflater.inflate(R.layout.asus_tutorial_facedetect_name, null));
			else
				root = mInflater.inflate(R.layout.asus_tutorial_facedetect_name, null);
			break;
		}
	
		case 10:
		{
			root = mInflater.inflate(R.layout.asus_tutorial_collage, null);
			// Adds the full-screen flag that onCreateView skipped when the status bar is shown.
			if(EPhotoUtils.isShowStatusBar()){
				getDialog().getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, 
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			
			TextView tv1 = (TextView)root.findViewById(R.id.tuto_collage_description1);
			TextView tv2 = (TextView)root.findViewById(R.id.tuto_collage_description2);
			TextView tv3 = (TextView)root.findViewById(R.id.tuto_collage_description3);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            
            // Only on the listed device names, and for two of them only at the exact pixel sizes,
            // the three description texts get fixed top margins given in dp and converted with the
            // display density. For example, at density 3.0, 180 dp becomes 540 px. The new
            // LayoutParams replace the XML ones, and on other devices the XML positions stay.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { 
            	if (Build.DEVICE.trim().toLowerCase().matches("k00g")) {
            		lp1.setMargins(0, (int)(180 * getResources().getDisplayMetrics().density), 0, 0);
                    lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    tv1.setLayoutParams(lp1);
                    
                    lp2.setMargins(0, (int)(346 * getResources().getDisplayMetrics().density), 0, 0);
                    lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    tv2.setLayoutParams(lp2);
                    
                    lp3.setMargins(0, (int)(512 * getResources().getDisplayMetrics().density), 0, 0);
                    lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    tv3.setLayoutParams(lp3);
            	} else if (Build.DEVICE.trim().toLowerCase().matches("asus-t00d") 
                		&& 1080 == getResources().getDisplayMetrics().widthPixels
                		&& 1776 == getResources().getDisplayMetrics().heightPixels) {
                	lp1.setMargins(0, (int)(175 * getResources().getDisplayMetrics().density), 0, 0);
                    lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    tv1.setLayoutParams(lp1);
                    
                    lp2.setMargins(0, (int)(339 * getResources().getDisplayMetrics().density), 0, 0);
                    lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    tv2.setLayoutParams(lp2);
                    
                    lp3.setMargins(0, (int)(503 * getResources().getDisplayMetrics().density), 0, 0);
                    lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    tv3.setLayoutParams(lp3);
                } else if (Build.DEVICE.trim().toLowerCase().matches("asus_t00e") 
                		&& 480 == getResources().getDisplayMetrics().widthPixels
                		&& 800 == getResources().getDisplayMetrics().heightPixels) {
                	lp1.setMargins(0, (int)(160 * getResources().getDisplayMetrics().density), 0, 0);
                    lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    tv1.setLayoutParams(lp1);
                    
                    lp2.setMargins(0, (int)(305 * getResources().getDisplayMetrics().density), 0, 0);
                    lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    tv2.setLayoutParams(lp2);
                    
                    lp3.setMargins(0, (int)(450 * getResources().getDisplayMetrics().density), 0, 0);
                    lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    tv3.setLayoutParams(lp3);
                }
            } else {
            	// land mode
            	if (Build.DEVICE.trim().toLowerCase().matches("asus_t00e") 
                		&& 800 == getResources().getDisplayMetrics().widthPixels
                		&& 480 == getResources().getDisplayMetrics().heightPixels) {
            		lp1.setMargins((int)(200 * getResources().getDisplayMetrics().density),(int)(80 * getResources().getDisplayMetrics().density), 0, 0);
                    tv1.setLayoutParams(lp1);
                    
                    lp2.setMargins((int)(200 * getResources().getDisplayMetrics().density), (int)(150 * getResources().getDisplayMetrics().density), 0, 0);
                    tv2.setLayoutParams(lp2);
                    
                    lp3.setMargins((int)(200 * getResources().getDisplayMetrics().density), (int)(220 * getResources().getDisplayMetrics().density), 0, 0);
                    tv3.setLayoutParams(lp3);
            	}
            }
			break;
		}	
			
		case 11:
		{
			root = mInflater.inflate(R.layout.asus_tutorial_recent, null);
			break;
		}	
		}
		
		return root;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current type, including a change made by the next button, so that onCreate
		// restores the tutorial the user was actually looking at.
		outState.putInt(TUTO_TYPE, mTutorialType);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {

		Log.i(TAG, "onDestroyView() exitMethod= " + exitMethod);
		// This runs before super.onDestroyView, while getActivity still returns the host that
		// setPref needs.
		leaveTutorial();
		super.onDestroyView();
	}
	
	/**
	 * Type 8 stores false. Type 9 is first rewritten to 8 and then stores true, so both face
	 * tutorials write only the tap-face key. Every other type stores true under its own key.
	 */
	private void leaveTutorial() {
		switch(mTutorialType) {
			case 8:
				setPref(false);
				break;
			case 9:
				// record the preference of the "tap face" tutorial
				mTutorialType = 8;
				setPref(true);
				break;
			default:
				setPref(true);
				break;
		}
	}
	
	private void setPref(boolean isUserLeave) {
		
		// With SMS_ONLY nothing is written, so the tutorial counts as not yet handled.
		if (exitMethod != SMS_ONLY) {
			SharedPreferences.Editor editor = getActivity().getSharedPreferences(
					"com.teltario.Ephoto_preferences", Context.MODE_PRIVATE).edit();
			String pref = getMatchPref();
			editor.putBoolean(pref, isUserLeave);
			editor.commit();
		}
	}

	/**
	 * Maps the type to its preference key. Types 2 and 3 share the tag key, and any unlisted type
	 * gives null.
	 */
	private String getMatchPref() {
		String matchType;
		switch (mTutorialType) {
		case 0:
			matchType = "PREF_TUTORIAL_PHOTO";
			break;
		case 1:
			matchType = "PREF_TUTORIAL_ALBUM";
			break;
		case 2:
		case 3:
			matchType = "PREF_TUTORIAL_TAG";
			break;
		case 4:
			matchType = "PREF_TUTORIAL_BURST";
			break;

		case 6:
			matchType = "PREF_TUTORIAL_FAVORITE";
			break;
			
		case 7:
			matchType = "PREF_TUTORIAL_GRID_LAYOUT";
			break;
		
		case 8:
			matchType = "PREF_TUTORIAL_FACEDETECT_TAP_FACE";
			break;
		
		case 9:
			matchType = "PREF_TUTORIAL_FACEDETECT_TAP_NAME";
			break;
		
		case 10:
			matchType = "PREF_TUTORIAL_COLLAGE";
			break;	
					
		case 11:
			matchType = "PREF_TUTORIAL_RECENT";
			break;	
			
		default:
			matchType = null;
			break;
		}
		return matchType;
	}
	
	/**
	 * newInstance must have run at least once before this, because only newInstance sets the
	 * static mContext. The latest caller's application context is the one used.
	 */
	public static int getDimension(int id){
		return mContext.getResources().getDimensionPixelSize(id);
	}	
	
	/**
	 * Returns the same root so it can wrap an inflate call in setTutorial.
	 */
	private View setFavoriteTextinCN(View root){
		TextView favoriteDescription=(TextView)root.findViewById(R.id.tuto_favorite_description);
		favoriteDescription.setText(R.string.find_favorite_home);
		return root;
	}
	
	/**
	 * Swaps the icon and text for devices without a SIM slot, and returns the same root for
	 * chaining.
	 */
	private View setFaceDetectWhenNoPhone(View root){
		ImageView nameicon = (ImageView)root.findViewById(R.id.tuto_facedetect_name_icon);
		nameicon.setImageResource(R.drawable.asus_tuto_facedetect_name_nophone);
		TextView nameing = (TextView)root.findViewById(R.id.tuto_facedetect_name_description);
		nameing.setText(R.string.tap_name_to_call_nosms);
		return root;
	}

	/**
	 * This may differ from the type passed to newInstance once the next button or leaveTutorial
	 * has changed it.
	 */
	public int getTutoType() {
		return mTutorialType;
	}
}
