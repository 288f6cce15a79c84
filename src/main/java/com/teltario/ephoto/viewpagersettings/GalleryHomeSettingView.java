/*
 * A settings page for the recent and most-viewed sections of the gallery home. Each section has a
 * master toggle plus device and cloud source toggles, and all state lives in the EPhotoApp.
 * setFirstLayer builds the page and first normalizes the stored state: cloud sources are cleared
 * when no login is found, and a section with both sources off is switched off. The listeners then
 * keep an enabled section with at least one source. Turning off the last source turns the section
 * off, and turning a section on with no source selects device photos. Clearing the most-viewed
 * history asks for confirmation first.
 */
package com.teltario.ephoto.viewpagersettings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.gallerynet.app.INetWorkService;

public class GalleryHomeSettingView extends ScrollView {
	private Context mContext;
	private EPhotoApp mApp;
	private LayoutInflater mInflater;
	/**
	 * Set by isAnyCloudLogin and by the callback it registers; read only through that method.
	 */
	private boolean isAnyCloudLogin;

	public GalleryHomeSettingView(Context context, EPhotoApp app) {
        super(context);
        mContext = context;
        mApp = app;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setFirstLayer();
    }
	
	private void setFirstLayer(){
		// Clearing first lets the page be rebuilt without stacking a second copy of the layout.
		removeAllViews();
		
		View containerView = mInflater.inflate(R.layout.vp_gallery_home_setting, null, false);
		addView(containerView);
		
		final int enableColor = getResources().getColor(R.color.setting_title_txt_color);
		final int disableColor = getResources().getColor(R.color.setting_account_txt_color);
		// With no cloud login found, both cloud source flags are forced off before anything reads
		// them.
		if(!isAnyCloudLogin()){
			mApp.setRecentShowCloudPhotos(false);
			mApp.setMostShowCloudPhotos(false);
		}
		if(!mApp.isRecentShowDevicePhotos() && !mApp.isRecentShowCloudPhotos()){
			// The second argument is false in these automatic and source-driven shutdowns and true
			// only when a master toggle is clicked.
			mApp.setShowRecent(false, false);
		}
		if(!mApp.isMostShowDevicePhotos() && !mApp.isMostShowCloudPhotos()){
			mApp.setShowMostViewed(false, false);
		}
		
		
		final CheckedTextView showRecentCheck = (CheckedTextView) findViewById(R.id.show_recent_check);
		final CheckedTextView showRecentDeviceCheck = (CheckedTextView) findViewById(R.id.show_recent_device_photos_check);
		final CheckedTextView showRecentCloudCheck = (CheckedTextView) findViewById(R.id.show_recent_cloud_photos_check);
		if(mApp.isShowRecent()){
			showRecentCheck.setChecked(true);
			// These enable the cloud box whenever the section is on; the later login check
			// overrides that when no account is found.
			showRecentDeviceCheck.setEnabled(true);
			showRecentDeviceCheck.setTextColor(enableColor);
			showRecentCloudCheck.setEnabled(true);
			showRecentCloudCheck.setTextColor(enableColor);
		}
		else {
			showRecentCheck.setChecked(false);
			showRecentDeviceCheck.setEnabled(false);
			showRecentDeviceCheck.setTextColor(disableColor);
			showRecentCloudCheck.setEnabled(false);
			showRecentCloudCheck.setTextColor(disableColor);
		}
		showRecentCheck.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The direction of the toggle comes from the stored flag, not from the checkbox
				// state.
				boolean showRecent = mApp.isShowRecent();
				if(showRecent){
					showRecentCheck.setChecked(false);
					mApp.setShowRecent(false, true);
					showRecentDeviceCheck.setEnabled(false);
					showRecentDeviceCheck.setTextColor(disableColor);
					showRecentCloudCheck.setEnabled(false);
					showRecentCloudCheck.setTextColor(disableColor);
				}
				else {
					showRecentCheck.setChecked(true);
					mApp.setShowRecent(true, true);
					showRecentDeviceCheck.setEnabled(true);
					showRecentDeviceCheck.setTextColor(enableColor);
					// The cloud option is re-enabled only when a login is found, so it otherwise
					// stays greyed out under an enabled section.
					if(isAnyCloudLogin()){
						showRecentCloudCheck.setEnabled(true);
						showRecentCloudCheck.setTextColor(enableColor);
					}
					
					// Turning a section on with neither source selected picks device photos, so an
					// enabled section always has a source.
					if(!mApp.isRecentShowDevicePhotos() && !mApp.isRecentShowCloudPhotos()){
						mApp.setRecentShowDevicePhotos(true);
						showRecentDeviceCheck.setChecked(true);
					}
				}
			}
		});
		if(mApp.isRecentShowDevicePhotos()){
			showRecentDeviceCheck.setChecked(true);
		}
		else {
			showRecentDeviceCheck.setChecked(false);
		}
		showRecentDeviceCheck.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mApp.isRecentShowDevicePhotos()){
					mApp.setRecentShowDevicePhotos(false);
					showRecentDeviceCheck.setChecked(false);
					// Removing the device source while cloud is also off turns the whole section
					// off and greys out both sub-options.
					if(!mApp.isRecentShowCloudPhotos()){
						showRecentCheck.setChecked(false);
						mApp.setShowRecent(false, false);
						showRecentDeviceCheck.setEnabled(false);
						showRecentDeviceCheck.setTextColor(disableColor);
						showRecentCloudCheck.setEnabled(false);
						showRecentCloudCheck.setTextColor(disableColor);
					}
				}
				else {
					mApp.setRecentShowDevicePhotos(true);
					showRecentDeviceCheck.setChecked(true);
				}
			}
		});
		if(mApp.isRecentShowCloudPhotos()){
			showRecentCloudCheck.setChecked(true);
		}
		else {
			showRecentCloudCheck.setChecked(false);
		}
		// This runs after the section-state code above, so with no login it overrides the enabled
		// state and colour set there.
		if(isAnyCloudLogin()) {
			showRecentCloudCheck.setText(R.string.show_cloud_photos);
		}
		else {
			showRecentCloudCheck.setEnabled(false);
			// The label becomes the normal cloud text, a line break, then the no-accounts text in
			// parentheses.
			showRecentCloudCheck.setText(mContext.getResources().getString(R.string.show_cloud_photos) + "\n" + "(" + mContext.getResources().getString(R.string.no_accounts_yet) + ")");
			showRecentCloudCheck.setTextColor(mContext.getResources().getColor(R.color.setting_account_txt_color));
		}
		showRecentCloudCheck.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Mirrors the device listener: turning off cloud while device is off turns the
				// recent section off.
				if(mApp.isRecentShowCloudPhotos()){
					mApp.setRecentShowCloudPhotos(false);
					showRecentCloudCheck.setChecked(false);
					if(!mApp.isRecentShowDevicePhotos()){
						showRecentCheck.setChecked(false);
						mApp.setShowRecent(false, false);
						showRecentDeviceCheck.setEnabled(false);
						showRecentDeviceCheck.setTextColor(disableColor);
						showRecentCloudCheck.setEnabled(false);
						showRecentCloudCheck.setTextColor(disableColor);
					}
				}
				else {
					mApp.setRecentShowCloudPhotos(true);
					showRecentCloudCheck.setChecked(true);
				}
			}
		});
		
		final CheckedTextView showMostCheck = (CheckedTextView) findViewById(R.id.show_most_viewed_check);
		final CheckedTextView showMostDeviceCheck = (CheckedTextView) findViewById(R.id.show_most_device_photos_check);
		final CheckedTextView showMostCloudCheck = (CheckedTextView) findViewById(R.id.show_most_cloud_photos_check);
		// The clear-history entry follows the enabled state of the most-viewed section in every
		// branch below.
		final TextView clearHistoryTv = (TextView) findViewById(R.id.clear_history_tv);
		if(mApp.isShowMostViewed()){
			showMostCheck.setChecked(true);
			showMostDeviceCheck.setEnabled(true);
			showMostDeviceCheck.setTextColor(enableColor);
			showMostCloudCheck.setEnabled(true);
			showMostCloudCheck.setTextColor(enableColor);
			clearHistoryTv.setEnabled(true);
			clearHistoryTv.setTextColor(enableColor);
		}
		else {
			showMostCheck.setChecked(false);
			showMostDeviceCheck.setEnabled(false);
			showMostDeviceCheck.setTextColor(disableColor);
			showMostCloudCheck.setEnabled(false);
			showMostCloudCheck.setTextColor(disableColor);
			clearHistoryTv.setEnabled(false);
			clearHistoryTv.setTextColor(disableColor);
		}
		showMostCheck.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				boolean showMost = mApp.isShowMostViewed();
				if(showMost){
					showMostCheck.setChecked(false);
					mApp.setShowMostViewed(false, true);
					showMostDeviceCheck.setEnabled(false);
					showMostDeviceCheck.setTextColor(disableColor);
					showMostCloudCheck.setEnabled(false);
					showMostCloudCheck.setTextColor(disableColor);
					clearHistoryTv.setEnabled(false);
					clearHistoryTv.setTextColor(disableColor);
				}
				else {
					showMostCheck.setChecked(true);
					// The same as the recent master toggle, except that clear history is also
					// enabled.
					mApp.setShowMostViewed(true, true);
					showMostDeviceCheck.setEnabled(true);
					showMostDeviceCheck.setTextColor(enableColor);
					clearHistoryTv.setEnabled(true);
					clearHistoryTv.setTextColor(enableColor);
					if(isAnyCloudLogin()){
						showMostCloudCheck.setEnabled(true);
						showMostCloudCheck.setTextColor(enableColor);
					}
					
					// Here the checkbox is checked before the flag is stored; the result matches
					// the recent section.
					if(!mApp.isMostShowDevicePhotos() && !mApp.isMostShowCloudPhotos()){
						showMostDeviceCheck.setChecked(true);
						mApp.setMostShowDevicePhotos(true);
					}
				}
			}
		});
		if(mApp.isMostShowDevicePhotos()){
			showMostDeviceCheck.setChecked(true);
		}
		else {
			showMostDeviceCheck.setChecked(false);
		}
		showMostDeviceCheck.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mApp.isMostShowDevicePhotos()){
					mApp.setMostShowDevicePhotos(false);
					showMostDeviceCheck.setChecked(false);
					// Removing the last most-viewed source disables the section, both sub-options
					// and clear history.
					if(!mApp.isMostShowCloudPhotos()){
						showMostCheck.setChecked(false);
						mApp.setShowMostViewed(false, false);
						showMostDeviceCheck.setEnabled(false);
						showMostDeviceCheck.setTextColor(disableColor);
						showMostCloudCheck.setEnabled(false);
						showMostCloudCheck.setTextColor(disableColor);
						clearHistoryTv.setEnabled(false);
						clearHistoryTv.setTextColor(disableColor);
					}
				}
				else {
					mApp.setMostShowDevicePhotos(true);
					showMostDeviceCheck.setChecked(true);
				}
			}
		});
		if(mApp.isMostShowCloudPhotos()){
			showMostCloudCheck.setChecked(true);
		}
		else {
			showMostCloudCheck.setChecked(false);
		}
		// As for recent, with no login the cloud box is disabled and relabelled after the section
		// state was applied.
		if(isAnyCloudLogin()) {
			showMostCloudCheck.setText(R.string.show_cloud_photos);
		}
		else {
			showMostCloudCheck.setEnabled(false);
			showMostCloudCheck.setText(mContext.getResources().getString(R.string.show_cloud_photos) + "\n" + "(" + mContext.getResources().getString(R.string.no_accounts_yet) + ")");
			showMostCloudCheck.setTextColor(mContext.getResources().getColor(R.color.setting_account_txt_color));
		}
		showMostCloudCheck.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mApp.isMostShowCloudPhotos()){
					mApp.setMostShowCloudPhotos(false);
					showMostCloudCheck.setChecked(false);
					// Turning off cloud while device is off turns the most-viewed section off, the
					// same as the device listener.
					if(!mApp.isMostShowDevicePhotos()){
						showMostCheck.setChecked(false);
						mApp.setShowMostViewed(false, false);
						showMostDeviceCheck.setEnabled(false);
						showMostDeviceCheck.setTextColor(disableColor);
						showMostCloudCheck.setEnabled(false);
						showMostCloudCheck.setTextColor(disableColor);
						clearHistoryTv.setEnabled(false);
						clearHistoryTv.setTextColor(disableColor);
					}
				}
				else {
					mApp.setMostShowCloudPhotos(true);
					showMostCloudCheck.setChecked(true);
				}
			}
		});
		
		clearHistoryTv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Nothing is cleared on tap; only the positive button calls clearAllMostView, and
				// cancel simply dismisses the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AsusThemeUtility.AlertDialogTheme);
	            builder.setTitle(R.string.clear_history);
	            builder.setMessage(R.string.confirm_clear_most_viewed_history);
	            builder.setPositiveButton(R.string.clear, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mApp.getEPhotoStampManager().clearAllMostView();
					}
	            });
	            builder.setNegativeButton(android.R.string.cancel, null);
	            builder.create();
	            builder.show();
			}
		});
	}
	
	/**
	 * Resets the flag to false and registers a connect callback that sets it to true when any name
	 * in CloudUtils.CloudWebName is logged in. The value returned is the field as it stands once
	 * setConnectCallback returns.
	 */
	private boolean isAnyCloudLogin(){
		isAnyCloudLogin = false;
		((EPhotoAppImpl)mContext.getApplicationContext()).setConnectCallback(new WebServiceStub.ConnectServiceCallback() {
        	@Override
        	public void onConnected(INetWorkService service) {
        		// The scan stops at the first logged-in service, since one login is enough.
        		for(String title : CloudUtils.CloudWebName){
    				if(LogFunction.isLogined(title, mContext)){
    					isAnyCloudLogin = true;
    					break;
    				}
    			}
            }
        });
		// The result is true only if onConnected has already run and found a login before this
		// line.
		return isAnyCloudLogin;
	}
}
