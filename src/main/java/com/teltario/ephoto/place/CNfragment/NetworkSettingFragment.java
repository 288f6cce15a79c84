/*
 * Dialog that tells the user the network is off, offers to open settings, and has a "do not show
 * again" check box. The box's state survives recreation through the saved instance bundle. It is
 * written to the activity's private preferences under network_do_not_show_again whenever the
 * dialog is dismissed, whichever button closed it.
 */
package com.teltario.ephoto.place.CNfragment;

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

import java.util.List;

public class NetworkSettingFragment extends DialogFragment implements DialogInterface.OnClickListener {

	private CheckBox mCheckBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(R.string.network_change);
		builder.setMessage(getString(R.string.network_is_off));
		mCheckBox = new CheckBox(getActivity());
		// The check box is created in code, so its checked state is restored here from the saved
		// bundle rather than by the view itself.
		if (savedInstanceState != null) {
			mCheckBox.setChecked(savedInstanceState.getBoolean("network_do_not_show_again", false));
		}
		mCheckBox.setText(R.string.dialog_do_not_show);
		builder.setView(mCheckBox);
		builder.setPositiveButton(R.string.go_to_settings, this);
		builder.setNegativeButton(android.R.string.cancel, this);

		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button acts; cancel simply closes the dialog, and onDismiss then saves
		// the choice.
		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_WIFI_SETTINGS);
			
			// Fall back to the general settings screen when no Wi-Fi settings activity exists
			List<ResolveInfo> resolveInfoList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
			// An empty match list means no activity handles the Wi-Fi action, and starting it
			// would throw ActivityNotFoundException.
			if(resolveInfoList.size() > 0){
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				Log.e("NetworkSettingFragment", "No Settings.ACTION_WIFI_SETTINGS available.");
				intent.setAction(Settings.ACTION_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		Log.d("NetworkSettingFragment","onDismiss");
		// Once the fragment is detached, getActivity returns null, and the preference is not
		// written.
		if (getActivity() != null) {
			SharedPreferences sp = getActivity().getPreferences(Context.MODE_PRIVATE);
			// commit writes the preference synchronously on the calling thread.
			sp.edit().putBoolean("network_do_not_show_again", mCheckBox.isChecked()).commit();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreateDialog can restore the box after recreation, since preferences are
		// written only on dismissal.
		outState.putBoolean("network_do_not_show_again", mCheckBox.isChecked());
	}

}
