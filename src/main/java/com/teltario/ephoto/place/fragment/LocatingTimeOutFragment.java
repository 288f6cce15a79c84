// Notice shown when no location arrived within locating_time_out_duration after "my location".
package com.teltario.ephoto.place.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.teltario.ephoto.R;
import com.teltario.ephoto.util.AsusThemeUtility;

/**
 * Builds a new dialog on each onCreateDialog, so the fragment can be recreated after a
 * configuration change.
 */
public class LocatingTimeOutFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Uses the app's alert dialog theme.
		AlertDialog.Builder builder =
				new AlertDialog.Builder(getActivity(), AsusThemeUtility.AlertDialogTheme);
		builder.setTitle(R.string.dialog_title_locating_time_out);
		builder.setMessage(getString(R.string.dialog_message_locating_time_out));
		// The listener is null, so OK only dismisses the dialog.
		builder.setPositiveButton(android.R.string.ok, null);
		return builder.create();
	}
}
