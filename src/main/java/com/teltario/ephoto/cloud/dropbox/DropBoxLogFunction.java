/*
 * Drives sign-in and sign-out for the Dropbox account from the settings screens. login may first
 * show a mobile-data warning, which is skipped on Wi-Fi or after the user ticks the don't-warn
 * box. processLogin then opens an external login activity when the Dropbox app is installed, or
 * offers to get the app from the Play Store or the Dropbox web page. logout asks for confirmation,
 * signs out through WebServiceStub and refreshes the account list on the settings screen. Login
 * state and account name are read through WebServiceStub with the same argument 3 as the logout
 * call.
 */
package com.teltario.ephoto.cloud.dropbox;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.SettingActivity;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.viewpagersettings.ViewPagerSettingActivity;

public class DropBoxLogFunction extends LogFunction {
    private static final String TAG = "DropBoxLogFunction";
    private static final boolean DEBUG = false;

    public DropBoxLogFunction(Context context) {
        super();
    }

    @Override
    public void login(final Context context) {
        // The warning flag defaults to true, so the data-usage warning appears until the user opts
        // out.
        final SharedPreferences pref = context.getSharedPreferences("login_warning", Context.MODE_PRIVATE);
        boolean showDialog = pref.getBoolean("key_show_warning", true);

        // On Wi-Fi the warning is skipped for this call only, and the stored preference is left
        // unchanged.
        if (CloudUtils.isWifiConnected(context)) {
            showDialog = false;
        }

        if (showDialog) {
            View layout = View.inflate(context, R.layout.data_remind_dialog, null);
            final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.dontWarn);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, AsusThemeUtility.AlertDialogTheme));
            builder.setView(layout);
            builder.setTitle(R.string.data_usage_title);
            builder.setPositiveButton(R.string.tag_warn_dialog_ok_btn, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences.Editor editor = pref.edit();
                    // A ticked box stores false, so later logins over mobile data go straight to
                    // processLogin.
                    editor.putBoolean("key_show_warning", !checkBox.isChecked());
                    editor.commit();

                    processLogin(context);
                }
            });

            // Cancelling writes nothing, so the warning appears again next time.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            try {
                builder.show();
            } catch (WindowManager.BadTokenException e) {
                // If the context can no longer host a window, the dialog is dropped and login is
                // not started.
                Log.e(TAG, e.getMessage());
            }
        } else {
            processLogin(context);            
        }
    }

    private void processLogin(Context context) {
        // Presence of the Dropbox app decides between launching the login activity and showing the
        // install prompt.
        boolean installedOrNot = appInstalledOrNot(context, "com.dropbox.android");
        if (installedOrNot) {                                        
            System.out.println("Dropbox app already installed on your device");
            Intent i = new Intent();
            // An explicit component in another package is started, so that package must be
            // installed for startActivity to succeed.
            i.setClassName("com.teltario.gallerynet", "com.teltario.gallerynet.cloud.dropbox.DropBoxLoginActivity");
            context.startActivity(i);                            
        } else {
            System.out.println("Dropbox app is not installed on your device");
            createDropboxInstallDialog(context);
        }
    }

    @Override
    public void logout(Context context) {
        createLogoutDialog(context);
    }

    public static boolean isLogined(Context context) {
        return WebServiceStub.isLogined(3, context);
    }

    public static String getAccountName(Context context) {
        return WebServiceStub.getAccountName(3, context);
    }

    /**
     * Reports whether a package with this name is installed; the NameNotFoundException thrown for
     * an unknown package means false.
     */
    private boolean appInstalledOrNot(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    private void createDropboxInstallDialog(final Context context) {
        // Play Store availability only changes the second half of the message; both branches use
        // the same OK label.
        boolean googleplay_Installed = appInstalledOrNot(context, "com.android.vending");

        String title = context.getString(R.string.dropbox_needed);
        String msgContent1 = context.getString(R.string.request_dropbox_msg);
        String msgContent2;
        String msgContent;
        String okString;

        if (googleplay_Installed) {
            msgContent2 = context.getString(R.string.go_to_paly_store_download);
            msgContent = msgContent1 + "\n\n" + msgContent2;
            okString = context.getString(R.string.tag_warn_dialog_ok_btn);
            System.out.println("Google Play app already installed on your device");
        } else {
            msgContent2 = context.getString(R.string.download_dropbox_cn);
            msgContent = msgContent1 + "\n\n" + msgContent2;
            okString = context.getString(R.string.tag_warn_dialog_ok_btn);
            System.out.println("Google Play app is not installed on your device");
        }
        String cancelString = context.getString(R.string.cancel);

        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, AsusThemeUtility.DialogTheme);
        AlertDialog alertDlg = new AlertDialog.Builder(themeWrapper)
                .setTitle(title)
                .setMessage(msgContent)
                .setPositiveButton(okString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "createDropboxInstallDialog: Go to Play Store");
                        try {
                            // Play Store availability is checked again at click time, because it
                            // decides between the market link and the web page.
                            boolean googleplay_Check = appInstalledOrNot(context, "com.android.vending");
                            if (googleplay_Check) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dropbox.android")));
                            } else {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dropbox.com/android")));
                            }
                        } catch (ActivityNotFoundException e) {
                            // If no activity handles the market link, the Dropbox web page is
                            // opened instead.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dropbox.com/android")));
                        }
                    }
                })
                .setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "createDropboxInstallDialog: cancel");
                        dialog.dismiss();
                    }
                })
                .create();
        alertDlg.show();
    }
    private void createLogoutDialog(final Context context) {
        String title = context.getString(R.string.logout);
        String msgContent = context.getString(R.string.logout_confirm);
        String okString = context.getString(R.string.logout);
        String cancelString = context.getString(R.string.cancel);

        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, AsusThemeUtility.DialogTheme);
        AlertDialog alertDlg = new AlertDialog.Builder(themeWrapper)
                .setTitle(title)
                .setMessage(msgContent)
                .setPositiveButton(okString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "createLogoutDialog: Logout");
                        // The same argument 3 is used by isLogined and getAccountName, so after
                        // this call those report the signed-out state.
                        WebServiceStub.logout(3, context);
                        boolean mIsTablet = EPhotoUtils.isTablet();
                        // On tablets the static settings adapter is refreshed. Otherwise the
                        // context must be a ViewPagerSettingActivity, or the cast throws
                        // ClassCastException.
                        if (mIsTablet){
                            SettingActivity.DetailsFragment.mAdapter.notifyDataSetChanged();
                        } else {
                            ((ViewPagerSettingActivity) context).refreshAccountList();
                        }                        
                    }
                })
                .setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "createLogoutDialog: cancel");
                        dialog.dismiss();
                    }
                })
                .create();
        alertDlg.show();
    }
}
