/*
 * Scrollable settings page with one switch that mirrors the boolean "key_nearby_source_switch" in
 * the default shared preferences. The value is read when the page is built and written on every
 * change.
 */
package com.teltario.ephoto.settings.phonesettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Switch;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;

public class NearbySourceView extends ScrollView {

	private Context mContext;
    private EPhotoApp mApp;
    private LayoutInflater mInflater;
    
	public NearbySourceView(Context context, EPhotoApp app) {
		super(context);
		
		mContext = context;
		mApp = app;
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated and added as the single child first, so the findViewById call
		// below can find the switch.
		View containerView = mInflater.inflate(R.layout.page_nearby_source_setting, null, false);
		addView(containerView);
		
		final Switch checkView = (Switch) findViewById(R.id.switch_nearby_source_setting);
		// The switch is set before the listener is attached, so building the page writes nothing.
		checkView.setChecked(getNearbySourceSwitch());
		checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i("NearbySourceView", "NearbySourceView onCheckedChanged, isChecked = " + isChecked);
				
				final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor editor = sp.edit();
	        	editor.putBoolean("key_nearby_source_switch", isChecked);
	        	// commit writes synchronously before the listener returns.
	        	editor.commit();
			}
		});
	}
	
	private boolean getNearbySourceSwitch() {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The switch reads false when the key has never been written.
		return sp.getBoolean("key_nearby_source_switch", false);
	}
}
