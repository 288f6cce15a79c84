/*
 * A settings page in a scrolling container with two toggles. The full-screen toggle is stored
 * inverted, as the "status_bar_visibility" flag in the default SharedPreferences. The date toggle
 * is stored through the EPhotoApp and also shows or hides a sample date over an example photo.
 * Each click listener reads the stored value again rather than the checkbox, flips it, updates the
 * views and writes the new value back. free releases the example photo's drawing-cache bitmap once
 * the page is done with.
 */
package com.teltario.ephoto.viewpagersettings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.util.EPhotoUtils;

public class DisplaySettingView extends ScrollView {
	private Context mContext;
	private EPhotoApp mApp;
	private LayoutInflater mInflater;
	private ImageView mShowDateExamplePhoto;

	public DisplaySettingView(Context context, EPhotoApp app) {
        super(context);
        mContext = context;
        mApp = app;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // The layout is inflated without a parent and then added, which is what lets the
        // findViewById calls on this ScrollView reach its widgets.
        View containerView = mInflater.inflate(R.layout.vp_display_setting, null, false);
        addView(containerView);
        final CheckedTextView fullScreenCheck = (CheckedTextView) findViewById(R.id.full_screen_check);
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mApp.getAndroidContext());
		boolean showStatusBar = pref.getBoolean("status_bar_visibility", true);
		// Full screen is the inverse of the stored flag, and the flag defaults to true, so with
		// nothing stored the box starts unchecked.
		fullScreenCheck.setChecked(!showStatusBar);
		
		fullScreenCheck.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Reading the preference on each click, not the value captured at construction,
				// keeps the toggle right if the flag changed since the page was built.
				boolean showStatusBar = pref.getBoolean("status_bar_visibility", true);
				if(showStatusBar){
					fullScreenCheck.setChecked(true);
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("status_bar_visibility", false);
					// commit writes synchronously, so the new value is already stored before the
					// status bar is updated on the next line.
					editor.commit();
					// The cast requires this view to be built with an Activity context; any other
					// Context throws ClassCastException here and in the other branch.
					EPhotoUtils.checkStatusBarVisibility((Activity)DisplaySettingView.this.mContext);
				}
				else {
					fullScreenCheck.setChecked(false);
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("status_bar_visibility", true);
					editor.commit();
					EPhotoUtils.checkStatusBarVisibility((Activity)DisplaySettingView.this.mContext);
				}
			}                                                         
		});
		
		final CheckedTextView showDateCheck = (CheckedTextView) findViewById(R.id.show_date_check);
		final TextView mDateTime = (TextView)findViewById(R.id.date_time);
		final TextView mDateTimeShade = (TextView)findViewById(R.id.date_time_shade);
		mShowDateExamplePhoto = (ImageView) findViewById(R.id.example_photo);
		boolean isDateShown = mApp.isDateTimeShown();
		if(isDateShown){
			showDateCheck.setChecked(true);
			// The date text and its shade use VISIBLE and INVISIBLE, never GONE, so they keep
			// their place over the example photo while hidden.
			mDateTime.setVisibility(View.VISIBLE);
			mDateTimeShade.setVisibility(View.VISIBLE);
		}
		else {
			showDateCheck.setChecked(false);
			mDateTime.setVisibility(View.INVISIBLE);
			mDateTimeShade.setVisibility(View.INVISIBLE);
		}
		showDateCheck.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				boolean isDateShown = mApp.isDateTimeShown();
				if(!isDateShown){
					showDateCheck.setChecked(true);
					mDateTime.setVisibility(View.VISIBLE);
					mDateTimeShade.setVisibility(View.VISIBLE);
				}
				else {
					showDateCheck.setChecked(false);
					mDateTime.setVisibility(View.INVISIBLE);
					mDateTimeShade.setVisibility(View.INVISIBLE);
				}
				// Stores the inverse of the value read at the start of the click; for example, if
				// it was false, both texts become visible and true is stored.
				mApp.setDateTimeShown(!isDateShown);
			}
			
		});
    }

	/**
	 * Recycles the bitmap from the example photo's drawing cache and drops the reference. The
	 * field is null afterwards, so a second call throws NullPointerException.
	 */
	public void free(){
		mShowDateExamplePhoto.setDrawingCacheEnabled(true);
		Bitmap b=mShowDateExamplePhoto.getDrawingCache();
		if (b != null) {
			b.recycle();
		}
		mShowDateExamplePhoto = null;
		System.gc();
	}
}
