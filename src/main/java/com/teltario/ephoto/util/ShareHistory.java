// Where sharing records its history: the last share target (package, activity, in-app or not) and MIME type,
// kept in the application's preferences.
package com.teltario.ephoto.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * setContext must come first: the getters fall back to "" or false without a context, but
 * setShareHistory uses it directly.
 */
public class ShareHistory {
    private static final String PREFS = "share_history";
    private static final String KEY_PACKAGE = "package_name";
    private static final String KEY_NAME = "name";
    private static final String KEY_TO_ASUS_FACEBOOK = "to_asus_facebook";
    private Context mContext;
    private String mMimeType = "image/*";

    public void setContext(Context context) {
        mContext = context;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isShareHistoryEmpty() {
        // Only the stored package name decides whether a history exists.
        return mContext == null || prefs().getString(KEY_PACKAGE, null) == null;
    }

    public void setShareHistory(String packageName, String name, boolean isToAsusFacebook) {
        // apply writes the three values in one edit and saves them to disk asynchronously.
        prefs().edit().putString(KEY_PACKAGE, packageName).putString(KEY_NAME, name)
                .putBoolean(KEY_TO_ASUS_FACEBOOK, isToAsusFacebook).apply();
    }

    public String getPackageName() {
        return mContext == null ? "" : prefs().getString(KEY_PACKAGE, "");
    }

    public String getName() {
        return mContext == null ? "" : prefs().getString(KEY_NAME, "");
    }

    public boolean isToAsusFacebook() {
        return mContext != null && prefs().getBoolean(KEY_TO_ASUS_FACEBOOK, false);
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }
}
