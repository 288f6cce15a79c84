/*
 * Starts and ends a SkyDrive session from an activity context. login() may first show a data usage
 * warning, which is skipped when Wi-Fi is connected or when the user earlier ticked the don't-warn
 * box; if it is shown, login continues only after OK. processLogin() then launches the external
 * login activity by explicit component, but only when the web service stub reports no active
 * login. logout() opens SkyDriveLogoutDialog, and the static helpers ask the stub for the login
 * state and account name.
 */
package com.teltario.ephoto.cloud.skydrive;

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
import com.teltario.ephoto.util.AsusThemeUtility;

public class SkyDriveLogFunction extends LogFunction {
    private static final String TAG = "SkyDriveLogFunction";

    @Override
    public void login(final Context context) {
        final SharedPreferences pref = context.getSharedPreferences(
                "login_warning", Context.MODE_PRIVATE);
        // Defaults to true, so the warning keeps appearing until the user opts out.
        boolean showWarning =  pref.getBoolean(
                "key_show_warning", true);

        if (CloudUtils.isWifiConnected(context)) {
            showWarning = false;
        }

        if (showWarning) {
            View checkBoxView = View.inflate(context, R.layout.data_remind_dialog, null);
            final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.dontWarn);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(context, AsusThemeUtility.AlertDialogTheme));
            builder.setView(checkBoxView);
            builder.setTitle(R.string.data_usage_title);
            builder.setPositiveButton(R.string.tag_warn_dialog_ok_btn,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences.Editor edit = pref.edit();
                    // Saves the inverse of the checkbox, so ticking don't-warn stores false and
                    // the dialog is skipped next time. commit() writes synchronously before login
                    // continues.
                    edit.putBoolean("key_show_warning",
                            !checkBox.isChecked());
                    edit.commit();
                    processLogin(context);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // We don't need to do anything here.
                }
            });
            // show() can throw BadTokenException when the context's window is no longer valid; the
            // error is only logged, and no login starts.
            try {
                builder.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e(TAG, e.getMessage());
            }
        } else {
            // No data usage warning needed, log in directly.
            processLogin(context);
        }
    }

    private void processLogin(Context context) {
        // Does nothing when a login already exists. The context is cast to Activity for
        // startActivity, so callers must pass an Activity.
        if (!WebServiceStub.isLogined(4, context)) {
            Intent intent = new Intent();
            intent.setClassName(SkyDriveConstantValue.loginPackage,
                    SkyDriveConstantValue.loginAction);
            intent.putExtra("sync", true);
            ((Activity) context).startActivity(intent);
        }
    }

    @Override
    public void logout(Context context) {
        // Casts the context as login does, so logout also needs an Activity.
        Intent intent = new Intent((Activity) context, SkyDriveLogoutDialog.class);
        ((Activity) context).startActivity(intent);
    }

    public static boolean isLogined(Context context) {
        return WebServiceStub.isLogined(4, context);
    }

    public static String getAccountName(Context ctx) {
        return WebServiceStub.getAccountName(4, ctx);
    }
}
