/*
 * Dialog shown when locating times out, offering to skip or to open the device's location
 * settings. It acts as its own click listener. The positive button only closes the dialog; the
 * negative one opens location source settings if some activity handles that action, and otherwise
 * general settings.
 */
package com.teltario.ephoto.place.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.teltario.ephoto.R;
import com.teltario.ephoto.util.AsusThemeUtility;

import java.util.List;

public class LocationSettingFragment extends DialogFragment implements DialogInterface.OnClickListener {
	private static final String TAG = "LocationSettingFragment";
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder =
				new AlertDialog.Builder(getActivity(), AsusThemeUtility.AlertDialogTheme);
		builder.setTitle(R.string.dialog_title_locating_time_out);
		builder.setMessage(getString(R.string.dialog_message_enable_location_service));
		builder.setPositiveButton(getString(R.string.dialog_button_skip), this);
		// Positive is Skip and negative opens settings; onClick relies on that pairing.
		builder.setNegativeButton(getString(R.string.dialog_button_location_settings), this);
		return builder.create();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which) {
		case DialogInterface.BUTTON_POSITIVE:
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// An empty result means startActivity with this action would throw
			// ActivityNotFoundException, so the general settings action is used instead.
			List<ResolveInfo> list =
			getActivity().getPackageManager().queryIntentActivities(intent, 0);
			if (list.size() > 0) {
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			} else {
				Log.e(TAG, "No Settings.LOCATION_SOURCE_SETTINGS available.");
				intent.setAction(Settings.ACTION_SETTINGS);
				// NEW_TASK is added only on the fallback path; the location path uses SINGLE_TOP.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			startActivity(intent);
			break;
		}
	}
}
