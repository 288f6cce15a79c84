/*
 * Keeps one shared indeterminate, non-cancellable dialog for the activity last passed to
 * setActivity. setActivity and dismissDialog both drop the dialog instance, so the next showDialog
 * builds a new one on the current activity and an old activity's dialog is never reused.
 */
package com.teltario.ephoto.photoeditor;

import android.app.Activity;
import android.app.ProgressDialog;

import java.lang.ref.WeakReference;

/**
 * The editor's busy spinner, shown while effect previews render. Call from the main thread;
 * without an activity set, show and dismiss do nothing.
 */
public class SpinnerProgressDialog {

    /**
     * Held weakly so this static field does not keep a closed activity from being garbage
     * collected.
     */
    private static WeakReference<Activity> sActivity = new WeakReference<Activity>(null);
    private static ProgressDialog sDialog;

    private SpinnerProgressDialog() {
    }

    public static void setActivity(Activity activity) {
        dismissDialog();
        sActivity = new WeakReference<Activity>(activity);
    }

    public static void showDialog() {
        Activity activity = sActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (sDialog == null) {
            sDialog = new ProgressDialog(activity);
            sDialog.setIndeterminate(true);
            sDialog.setCancelable(false);
        }
        // Repeated showDialog calls while the dialog is visible do nothing.
        if (!sDialog.isShowing()) {
            sDialog.show();
        }
    }

    public static void dismissDialog() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            sDialog = null;
        }
    }

    public static boolean isShowing() {
        return sDialog != null && sDialog.isShowing();
    }
}
