/*
 * Dialog shown when no network is available, offering OK or a jump to Wi-Fi settings, plus a
 * checkbox. The checkbox state is kept across recreation through the saved-state bundle. On every
 * dismissal it is written to the host activity's private preferences under
 * KEY_NETWORK_DO_NOT_SHOW_AGAIN.
 */
package com.teltario.ephoto.place.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.CheckBox;

import com.teltario.ephoto.R;
import com.teltario.ephoto.util.AsusThemeUtility;

import java.util.List;

public class NetworkSettingFragment extends DialogFragment implements DialogInterface.OnClickListener {
	private static final String TAG = "NetworkSettingFragment";

	/**
	 * Serves as both the saved-state key and the preference key.
	 */
	public static final String KEY_NETWORK_DO_NOT_SHOW_AGAIN = "network_do_not_show_again";
	private CheckBox mCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	}	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder =
				new AlertDialog.Builder(getActivity(), AsusThemeUtility.AlertDialogTheme);
		builder.setTitle(R.string.dialog_title_network_not_available);
		builder.setMessage(getString(R.string.dialog_message_network_not_available));
		mCheckBox = new CheckBox(getActivity());
		// Restores the tick after recreation. mCheckBox is created only here, so
		// onSaveInstanceState and onDismiss depend on onCreateDialog having run first.
		if (savedInstanceState != null) {
			mCheckBox.setChecked(savedInstanceState.getBoolean(KEY_NETWORK_DO_NOT_SHOW_AGAIN, false));
		}
		
		mCheckBox.setText(R.string.dialog_network_settings_do_not_show_again);
		builder.setView(mCheckBox);
	
		builder.setPositiveButton(android.R.string.ok, this);
		// The negative button reuses the location-settings label but opens Wi-Fi settings.
		builder.setNegativeButton(R.string.dialog_button_location_settings, this);
		return builder.create();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which) {
		case DialogInterface.BUTTON_POSITIVE:
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_WIFI_SETTINGS);
			List<ResolveInfo> list =
			getActivity().getPackageManager().queryIntentActivities(intent, 0);
			// NEW_TASK is added on both branches; the fallback differs only in switching to the
			// general settings action.
			if (list.size() > 0) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				Log.e(TAG, "No Settings.ACTION_WIFI_SETTINGS available.");
				intent.setAction(Settings.ACTION_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Listener that will be called when the dialog is finished.
	 *
	 * @param dialog that has been dismissed.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
	    super.onDismiss(dialog);
	    Log.d(TAG, "onDismiss");
	    // getActivity() is null once the fragment is detached, and then the choice is not stored.
	    // getPreferences is tied to that activity's class, and commit() writes synchronously on
	    // the calling thread.
	    if (getActivity() != null) {
	    	SharedPreferences sp = getActivity().getPreferences(Context.MODE_PRIVATE);    	
	    	sp.edit().putBoolean(KEY_NETWORK_DO_NOT_SHOW_AGAIN, mCheckBox.isChecked()).commit();
	    }
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the tick so onCreateDialog can restore it when the fragment is recreated.
		outState.putBoolean(KEY_NETWORK_DO_NOT_SHOW_AGAIN, mCheckBox.isChecked());
	}

}
