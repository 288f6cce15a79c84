/*
 * Starts Facebook login and logout by launching the login activity with a LOG_TYPE extra, and
 * before login may show a data usage warning. The warning is skipped on Wi-Fi or when a stored
 * preference says not to warn. Confirming the warning stores the user's choice and then proceeds
 * to login. The static helpers query WebServiceStub, passing 1 along with the context.
 */
package com.teltario.ephoto.cloud.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.teltario.ephoto.R;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.facebookforasusstudio.FacebookForAsusStudio;
import com.teltario.ephoto.util.AsusThemeUtility;

public class FacebookLogFunction extends LogFunction {
    private static final String TAG = "FacebookLogFunction";

    @Override
    public void login(final Context context) {
        // The flag defaults to true, so the warning shows until the user confirms it with the
        // checkbox ticked; on Wi-Fi it is skipped whatever the flag holds.
        SharedPreferences pref = context.getSharedPreferences(
                "login_warning", 0);
        boolean showDialog = pref.getBoolean("key_show_warning", true);
        if (CloudUtils.isWifiConnected(context)) {
            showDialog = false;
        }
        if (showDialog) {
            View contentView = View.inflate(context,
                    R.layout.data_remind_dialog, null);
            final CheckBox checkBox = (CheckBox) contentView
                    .findViewById(R.id.dontWarn);
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(context,
                            AsusThemeUtility.AlertDialogTheme));
            builder.setView(contentView);
            builder.setTitle(R.string.data_usage_title);
            builder.setPositiveButton(R.string.tag_warn_dialog_ok_btn,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences.Editor editor = pref.edit();
                            // The stored value is the inverse of the checkbox, so ticking it saves
                            // false and later logins skip the dialog; commit writes synchronously
                            // before login starts.
                            editor.putBoolean("key_show_warning",
                                    !checkBox.isChecked());
                            editor.commit();
                            processLogin(context);
                        }
                    });
            // Cancel only closes the dialog; login is not started and the preference is not
            // changed.
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            // show throws BadTokenException when the context's window is no longer valid; the
            // error is logged and login is not started.
            try {
                builder.show();
            } catch (WindowManager.BadTokenException ex) {
                Log.e(TAG, ex.getMessage());
            }
        } else {
            processLogin(context);
        }
    }

    private void processLogin(Context context) {
        // context must be an Activity or the cast throws ClassCastException; login and logout
        // differ only in the LOG_TYPE extra.
        Intent i = new Intent((Activity) context,
                FacebookForAsusStudio.class);
        i.putExtra(FacebookForAsusStudio.LOG_TYPE,
                FacebookForAsusStudio.LOGIN);
        ((Activity) context).startActivity(i);
    }

    @Override
    public void logout(Context context) {
        Intent i = new Intent((Activity) context,
                FacebookForAsusStudio.class);
        i.putExtra(FacebookForAsusStudio.LOG_TYPE,
                FacebookForAsusStudio.LOGOUT);
        ((Activity) context).startActivity(i);
    }

    public static boolean isLogined(Context context) {
        return WebServiceStub.isLogined(1, context);
    }

    public static String getAccountName(Context mContext) {
        return WebServiceStub.getAccountName(1,
                mContext);
    }
}
