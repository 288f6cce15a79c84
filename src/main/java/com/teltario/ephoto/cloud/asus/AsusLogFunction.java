/*
 * Implements LogFunction's login and logout for the storage client that WebServiceStub knows as
 * web id 0. login may first warn about data usage when Wi-Fi is off, and it remembers a "don't
 * warn" choice in the login_warning preferences. processLogin then starts the external login
 * activity only if checkIfPackageExist finds the required package at version code 251 or higher.
 * Otherwise a dialog offers to install or update that package, through the store app when it is
 * present and through the download page when it is not. Both login and logout cast the context to
 * Activity, so they need an Activity context.
 */
package com.teltario.ephoto.cloud.asus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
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

public class AsusLogFunction extends LogFunction {
    private static final String TAG = "AsusLogFunction";

    @Override
    public void login(final Context context) {
        // key_show_warning defaults to true, so the first login on mobile data shows the warning.
        final SharedPreferences pref = context.getSharedPreferences("login_warning", Context.MODE_PRIVATE);
        boolean showDialog = pref.getBoolean("key_show_warning", true);

        // On Wi-Fi the dialog is skipped, whatever choice is stored.
        if (CloudUtils.isWifiConnected(context)) {
                showDialog = false;
        }

        if(showDialog){
            View layout = View.inflate(context, R.layout.data_remind_dialog, null);
            final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.dontWarn);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(context, AsusThemeUtility.AlertDialogTheme));
            builder.setView(layout);
            builder.setTitle(R.string.data_usage_title);
            builder.setPositiveButton(R.string.tag_warn_dialog_ok_btn,
                                      new DialogInterface.OnClickListener() {
                                          public void onClick(DialogInterface dialog, int id) {
                                              //Save whether to warn again, then continue the login
                                              SharedPreferences.Editor editor = pref.edit();
                                              // A checked dontWarn box stores false, which turns
                                              // the warning off for later logins.
                                              editor.putBoolean("key_show_warning", !checkBox.isChecked());
                                              editor.commit();
                                              processLogin(context);
                                          }
                                      });
            // Cancel only closes the dialog, so the login is abandoned.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            // Showing the dialog from a context whose window is gone throws BadTokenException; it
            // is logged, and the login stops without any notice.
            try {
                builder.show();
            } catch (WindowManager.BadTokenException e) {
                Log.e(TAG, e.getMessage());
            }
        } else {
            processLogin(context);
        }
    }

    /**
     * No intent flags are added, so the context must be an Activity. When the package check fails,
     * the check has already shown the install or update dialog instead.
     */
    private void processLogin(Context context) {
        if (checkIfPackageExist(context)) {
            Intent intent = new Intent();
            intent.setClassName(AsusConstantValue.loginPackage , AsusConstantValue.loginAction);
            ((Activity) context).startActivity(intent);
        }
    }
    @Override
    public void logout(Context context) {
        // Logout goes through the AsusLogoutDialog activity rather than calling
        // WebServiceStub.logout directly.
        Intent i = new Intent((Activity) context, AsusLogoutDialog.class);
        ((Activity) context).startActivity(i);
    }

    public static boolean isLogined(Context ctx) {
        return  WebServiceStub.isLogined(0, ctx);
    }

    public static String getAccountName(Context ctx) {
        return  WebServiceStub.getAccountName(0, ctx);
    }

    /**
     * Returns true only when the package is installed with versionCode 251 or higher. For example,
     * versionCode 250 shows the update dialog and returns false, and a missing package shows the
     * install dialog and returns false.
     */
    public static boolean checkIfPackageExist(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        try {
            PackageInfo asuswebstorageInfo = packageManager.getPackageInfo(AsusConstantValue.PACKAGE_NAME, 0);
            if (asuswebstorageInfo.versionCode < 251) {
                showUpdateNewVersionDialog(ctx, true);
            } else {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            showUpdateNewVersionDialog(ctx, false);
        }

        return false;
    }

    /**
     * isUpdate chooses between the update and install wording. The positive button opens the store
     * listing when the store package exists and the download page otherwise, and it also falls
     * back to the download page when no activity handles the market URI.
     */
    private static void showUpdateNewVersionDialog(final Context ctx, boolean isUpdate) {
        final PackageManager manager = ctx.getPackageManager();
        boolean isGooglePlayExist = false;

        try {
            manager.getPackageInfo(AsusConstantValue.GOOGLE_PLAY_PACKAGE_NAME, 0);
            isGooglePlayExist = true;
        } catch (PackageManager.NameNotFoundException e) {
            isGooglePlayExist = false;
        }

        // Copied to a final local so that the anonymous listener can read it.
        final boolean googlePlayExist = isGooglePlayExist;

        String title = ctx.getString(R.string.webstorgae_requirement);
        String message = null;
        String message1 = null;
        String goStore = null;
        String cancel = null;

        if (isUpdate) {
            message1 = ctx.getString(R.string.webstorgae_upload_requirement);
        } else {
            message1 = ctx.getString(R.string.webstorgae_install_requirement);
        }

        // Both branches use the same OK label; only the second paragraph of the message differs.
        if (isGooglePlayExist) {
            String message2 = ctx.getString(R.string.go_to_paly_store_download);
            message = message1 + "\n\n" + message2;
            goStore = ctx.getString(R.string.tag_warn_dialog_ok_btn);
        } else {
            String message2 = ctx.getString(R.string.download_webstorage);
            message = message1 + "\n\n" + message2;
            goStore = ctx.getString(R.string.tag_warn_dialog_ok_btn);
        }

        cancel = ctx.getString(R.string.cancel);

        Context context = new ContextThemeWrapper(ctx, AsusThemeUtility.DialogTheme);

        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
             .setPositiveButton(goStore, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     Intent i = null;
                     try {
                         if (googlePlayExist) {
                             i = new Intent(Intent.ACTION_VIEW,
                                     Uri.parse("market://details?id=" + AsusConstantValue.PACKAGE_NAME));
                             ctx.startActivity(i);
                         } else {
                             i = new Intent(Intent.ACTION_VIEW, Uri.parse(AsusConstantValue.DOWNLOAD_APK_URL));
                             ctx.startActivity(i);
                         }
                     } catch (ActivityNotFoundException e) {
                         i = new Intent(Intent.ACTION_VIEW,
                                 Uri.parse(AsusConstantValue.DOWNLOAD_APK_URL));
                         ctx.startActivity(i);
                     }
                 }
             })
             .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                 }
             }).create();

         dialog.show();
    }
}
