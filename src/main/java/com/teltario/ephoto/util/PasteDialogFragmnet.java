/*
 * Shows a modal horizontal progress dialog and lets the caller push progress together with a
 * byte-count label through setProgress. Pressing its cancel button or cancelling it with back sets
 * the static AlbumPicker2.sQuit flag. newInstance stores the given source paths in the fragment
 * arguments.
 */
package com.teltario.ephoto.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AlbumPicker2;

import java.util.ArrayList;

public class PasteDialogFragmnet extends DialogFragment implements DialogInterface.OnClickListener {

    public static PasteDialogFragmnet newInstance(ArrayList<String> sourcePaths) {
        PasteDialogFragmnet dialogFragment = new PasteDialogFragmnet();
        Bundle args = new Bundle();
        // Fragment arguments are restored when the fragment is re-created, so the paths stay
        // available under editpool.
        args.putStringArrayList("editpool", sourcePaths);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ProgressDialog dialog;
        int theme = ThemeUtility.sThemeAsusLightDialogAlertId;
        // Falls back to the device default light alert theme when the themed id is 0.
        dialog = new ProgressDialog(getActivity(), theme != 0 ? theme : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A maximum of 100 makes the progress value a percentage.
        dialog.setMax(100);
        dialog.setMessage(getResources().getString(R.string.please_wait));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), this);
        // Touches outside do not cancel, so the dialog ends only through the cancel button, which
        // reaches onClick, or back, which reaches onCancel; both set sQuit.
        dialog.setCanceledOnTouchOutside(false);
        // Keeps the screen on while the dialog window is shown.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        AlbumPicker2.sQuit = true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlbumPicker2.sQuit = true;
    }
    public void setProgress(int progress,double tmpCount,double total){
        // Only logs when the dialog has not been created or the fragment has no activity;
        // otherwise the default number text is replaced by the two sizes formatted by bytes2String
        // and the bar is set to progress.
        if(this.getDialog() != null && getActivity() != null) {
            String progressText = FileUtility.bytes2String(getActivity().getApplicationContext(),tmpCount,2)+" / "+FileUtility.bytes2String(getActivity().getApplicationContext(),total,2);
            ((ProgressDialog) this.getDialog()).setProgressNumberFormat(progressText);
            ((ProgressDialog) this.getDialog()).setProgress(progress);
        }else{
            DebugLog.d("PasteDialogFragmnet", "Dialog is null");
        }
    }
}
