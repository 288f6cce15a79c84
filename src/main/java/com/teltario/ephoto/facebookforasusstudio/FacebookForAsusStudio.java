/*
 * Activity that handles a log request or a share request. In onCreate it first checks for an
 * active network; without one it shows an error dialog whose text depends on whether a LOG_TYPE
 * extra is present. With a network, a LOGIN value hands mLoginDoneHandler to WebServiceStub.login
 * and opens the external login activity, and a LOGOUT value asks for confirmation first. With no
 * LOG_TYPE extra, it opens the login activity only when WebServiceStub reports the user as logged
 * out, then collects the shared stream URIs into uris. Every dialog path ends in
 * finishShareFunction, and onStop starts a WebServiceStub sync.
 */
package com.teltario.ephoto.facebookforasusstudio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.teltario.ephoto.R;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.ephoto.util.ShareHistory;

import java.util.ArrayList;

public class FacebookForAsusStudio extends Activity {
    private static final String TAG = "Facebook For ASUS";
    /**
     * mLoginDoneHandler finishes the activity on this code; it does not check MSG_LOGOUT.
     */
    public static final int MSG_LOGIN = 0;
    public static final int MSG_LOGOUT = 1;
    public static String user_name = null;
    private Activity mActivity;
    private Boolean DEBUG = true;
    /**
     * Static, so every instance shares one history; each onCreate gives it the application context
     * again.
     */
    private static ShareHistory mShareHistory = new ShareHistory();
    /**
     * LOG_TYPE is the intent extra key, and LOGIN and LOGOUT are the values onCreate compares
     * against. Any other value still counts as a log request, so neither branch runs and no URIs
     * are collected.
     */
    public static String LOG_TYPE = "log_type";
    public static String LOGIN = "login";
    public static String LOGOUT = "logout";
    /**
     * These are the msg.obj strings that PermissionHandler maps to the two permission error types.
     */
    private static final String PERMISSION_WARNING = "WARNING";
    private static final String PERMISSION_DENIED = "DENIED";
    private ProgressDialog loading_dialog;

    public interface LogoutListenerForRecent {
        public void onLogout();
    }

    /**
     * Static, so the listener set through setRecentListener outlives any one instance;
     * doFacebookLogout calls it when it is non-null.
     */
    private static LogoutListenerForRecent mRecentListener = null;

    /**
     * Error codes that createErrorDialog switches on to pick the title and message.
     */
    private final int ERROR_TYPE_LOGIN = 0;
    private final int ERROR_TYPE_NETWORK = 1;
    private final int ERROR_TYPE_ACTION_PREMISSION = 2;
    private final int ERROR_TYPE_LOGIN_PREMISSION = 3;

    /**
     * -1 means no error; it falls to the switch default, which leaves the dialog with no title or
     * message.
     */
    private int ERROR_TYPE = -1;
    /**
     * True when the intent carries LOG_TYPE; it keeps the share-URI collection below from running.
     */
    private boolean logRequest = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("Morgan","FacebookForAsusStudio oncreate");
        mActivity = this;
        mShareHistory.setContext(getApplicationContext());

        Intent intent = getIntent();

        // The preference defaults to true; when it is false, FLAG_FULLSCREEN hides the status bar
        // for this activity.
        final boolean showStatusBar = PreferenceManager
                .getDefaultSharedPreferences(this).getBoolean(
                        "status_bar_visibility", true);
        if (!showStatusBar) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // For an offline intent with LOG_TYPE, the error shows login-failure text; for any other
        // intent it shows the generic network-error text.
        if (isNetworkConnections() == false) {
            // Determine that if the log in failure
            if (intent.getStringExtra(FacebookForAsusStudio.LOG_TYPE) != null) {
                ERROR_TYPE = ERROR_TYPE_LOGIN;
            } else {
                ERROR_TYPE = ERROR_TYPE_NETWORK;
            }
            createErrorDialog();
        } else { // Network is connect
            logRequest = false;
            Bundle extras = intent.getExtras();
            String action = intent.getAction();

            // Determine that if there is a log request
            if (intent.getStringExtra(FacebookForAsusStudio.LOG_TYPE) != null) {
                String log_type = intent
                        .getStringExtra(FacebookForAsusStudio.LOG_TYPE);
                // Do a log request
                logRequest = true;
                // log_type cannot be null here, because the enclosing check already read the same
                // extra as non-null.
                if (log_type.equals(FacebookForAsusStudio.LOGIN)) {
                    if (DEBUG)
                        Log.i(TAG, "do LOGIN");
                    // user log in to faceBook
                    WebServiceStub.login(mLoginDoneHandler);
                    // mLoginDoneHandler is registered with WebServiceStub.login before this start;
                    // the explicit package and class name target the login activity, and the LOGIN
                    // extra tells it which request this is.
                    Intent i = new Intent();
                    i.setClassName("com.teltario.gallerynet",
                            "com.teltario.gallerynet.cloud.facebook.FacebookLoginActivity");
                    i.putExtra(FacebookForAsusStudio.LOG_TYPE,
                            FacebookForAsusStudio.LOGIN);
                    startActivity(i);
                } else if (log_type.equals(FacebookForAsusStudio.LOGOUT)) {
                    if (DEBUG)
                        Log.i(TAG, "do LOGOUT");
                    // Pop up the dialog box to remind the user
                    createLogoutDialog();
                }
            } else {
                // Without a log request, the login activity opens only when isLogined reports
                // false. Unlike the LOGIN branch, no LOG_TYPE extra is passed here.
                if (WebServiceStub.isLogined(1,
                        this) == false) {
                    // user log in to FaceBook
                    WebServiceStub.login(mLoginDoneHandler);
                    Intent i = new Intent();
                    i.setClassName("com.teltario.gallerynet",
                            "com.teltario.gallerynet.cloud.facebook.FacebookLoginActivity");
                    startActivity(i);
                }
            }

            // get upload files from host
            if (logRequest == false && extras != null) {
                // SEND_MULTIPLE replaces uris with the EXTRA_STREAM list. SEND appends its single
                // stream URI to the empty list that the field initializer created before onCreate
                // ran.
                if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                    uris = extras
                            .getParcelableArrayList(Intent.EXTRA_STREAM);
                } else if (Intent.ACTION_SEND.equals(action)) {
                    Uri uri = (Uri) extras.get(Intent.EXTRA_STREAM);
                    uris.add(uri);
                }
            }

        }

    }

    private ArrayList<Uri> uris = new ArrayList<Uri>();

    /**
     * Common exit used by every dialog button and cancel path.
     */
    public void finishShareFunction() {
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, passing this activity and a new Handler created on the calling
        // thread.
        WebServiceStub.startSyncAll(1, mActivity,
                new Handler());
    }

    /**
     * Pop up the dialog box to remind the user log out or not
     */
    private void createLogoutDialog() {
        // There are three exits. Confirming logs out through doFacebookLogout. The cancel button
        // and a back-key or outside cancel both finish. If doFacebookLogout throws, for example
        // because no activity matches the explicit name, the exception is logged, loading_dialog
        // is dismissed if it is showing, and the activity finishes.
        if (DEBUG)
            Log.i(TAG, "CreateUploadToDialog");
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, AsusThemeUtility.AlertDialogTheme);

        builder.setTitle(R.string.logout);
        builder.setMessage(R.string.logout_confirm);

        builder.setPositiveButton(R.string.logout,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            doFacebookLogout();
                        } catch (Exception ex) {
                            Log.e(TAG, "FacebookLogout: " + ex.toString());
                            if (loading_dialog != null && loading_dialog.isShowing()) {
                                loading_dialog.dismiss();
                            }
                            finishShareFunction();
                        }
                    }
                });

        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DEBUG)
                            Log.i(TAG,
                                    "LogoutDialog oncancel Listener");
                        finishShareFunction();
                    }
                });

        // Without this listener, dismissing the dialog with back would leave the activity open and
        // showing nothing.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finishShareFunction();
            }
        });

        builder.show();
    }

    protected void createLoadingDialog() {
        // Create a generic progress bar
        loading_dialog = new ProgressDialog(this);
        loading_dialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        loading_dialog.setCancelable(false);
        loading_dialog
                .setMessage(getString(R.string.dialog_please_wait));
        loading_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading_dialog.show();
    }

    /**
     * Start the logout activity, notify the recent listener and finish
     */
    private void doFacebookLogout() {
        // Order: the LOGOUT request goes to the login activity first, then the recent listener
        // hears about it, then this activity finishes.
        Intent i = new Intent();
        i.setClassName("com.teltario.gallerynet",
                "com.teltario.gallerynet.cloud.facebook.FacebookLoginActivity");
        i.putExtra(FacebookForAsusStudio.LOG_TYPE, FacebookForAsusStudio.LOGOUT);
        startActivity(i);
        if (mRecentListener != null) {
            mRecentListener.onLogout();
        }
        finish();
    }

    private boolean isNetworkConnections() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity is judged only by whether an active network exists.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Finishes this activity when a MSG_LOGIN message arrives; other codes are ignored.
     */
    Handler mLoginDoneHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOGIN) {
                FacebookForAsusStudio.this.finish();
            }
        }
    };

    // Shows an error dialog for permission messages
    private Handler PermissionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // msg.obj is cast to String. WARNING selects the login-permission error, DENIED
            // selects the action-permission error, and any other string shows nothing.
            String MsgString = (String) msg.obj;

            if (MsgString.equals(PERMISSION_WARNING)) {
                ERROR_TYPE = ERROR_TYPE_LOGIN_PREMISSION;
                createErrorDialog();
            }

            if (MsgString.equals(PERMISSION_DENIED)) {
                ERROR_TYPE = ERROR_TYPE_ACTION_PREMISSION;
                createErrorDialog();
            }

        }
    };

    private void createErrorDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, AsusThemeUtility.AlertDialogTheme);

        // ERROR_TYPE must be set before this call; the title and message are chosen from its
        // current value.
        switch (ERROR_TYPE) {
            case ERROR_TYPE_LOGIN:
                builder.setTitle(R.string.connection_failed);
                builder.setMessage(R.string.dialog_title_network_not_available);
                break;
            case ERROR_TYPE_NETWORK:
                builder.setTitle(R.string.connection_failed);
                builder.setMessage(R.string.dialog_network_error_message);
                break;
            case ERROR_TYPE_ACTION_PREMISSION:
                builder
                        .setTitle(R.string.dialog_premission_denied_title);
                builder.setMessage(R.string.dialog_action_permission_denied_text);
                break;
            case ERROR_TYPE_LOGIN_PREMISSION:
                builder
                        .setTitle(R.string.dialog_premission_denied_title);
                builder.setMessage(R.string.dialog_login_permission_denied_text);
                break;
            default:
                break;
        }

        // OK always finishes, whatever error type is shown.
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishShareFunction();
                        if (DEBUG)
                            Log.i(TAG,
                                    "Terminate program: NetworkError");
                    }
                });
        builder.show();
    }

    protected View.OnClickListener mErrorDialogOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishShareFunction();
            if (DEBUG)
                Log.i(TAG,
                        "Terminate program: NetworkError");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishShareFunction();
    }

    /**
     * Set the listener notified on logout
     *
     * @param listener listener to notify
     */
    public static void setRecentListener(LogoutListenerForRecent listener) {
        // Replaces any earlier listener; passing null stops logout notifications.
        mRecentListener = listener;
    }

}
