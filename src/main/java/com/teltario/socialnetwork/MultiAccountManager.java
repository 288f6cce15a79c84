// Which social network sources keep several accounts (Picasa: one per Google account).
package com.teltario.socialnetwork;

import android.content.Context;

public class MultiAccountManager {
    private static final int[] MULTI_ACCOUNT_SOURCES = { 128 };

    public static boolean isSourceSupportMultiAccount(int source) {
        for (int s : MULTI_ACCOUNT_SOURCES) {
            if (s == source) {
                return true;
            }
        }
        return false;
    }

    /** A multi-account request must name its account. */
    public static boolean checkAccountNameAvaiable(Context context, int source, String accountName) {
        return accountName != null && accountName.length() > 0;
    }
}
