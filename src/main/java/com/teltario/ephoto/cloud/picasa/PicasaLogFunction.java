/*
 * Google-account login for the Picasa cloud source, built on AccountManager. login asks the
 * account manager to add a Google account from the given activity. When that finishes, the
 * callback takes the last account in the list, marks it syncable and auto-syncing for the Picasa
 * provider, starts the token check and starts a full sync. mIsLogined is static and is refreshed
 * from the current account list by both the constructor and isLogined; logout only records the
 * context.
 */
package com.teltario.ephoto.cloud.picasa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.cloud.WebServiceStub;

public class PicasaLogFunction extends LogFunction {
    private static final String TAG = "PicasaLogFunction";
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final String AUTH_TOKEN_TYPE = "ah";
    /**
     * Static, so every instance and the static isLogined share one value: true when the last check
     * found at least one Google account.
     */
    private static boolean mIsLogined = false;
    private AccountManager mAccManager;
    /**
     * Replaced on each login and logout call, so the callback always uses the most recent context.
     */
    private Context mContext = null;

    public PicasaLogFunction(Context context) {
        mAccManager = AccountManager.get(context);
        Account[] GoogleAccounts = mAccManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        mIsLogined = (GoogleAccounts.length > 0);

        mContext = context;
    }

    @Override
    public void login(Context context) {
        mContext = context;
        // The context is cast to Activity, so it must be one; with an activity given, the account
        // manager can show its add-account screens itself. With a null handler, the callback is
        // delivered on the main thread.
        mAccManager.addAccount(GOOGLE_ACCOUNT_TYPE, AUTH_TOKEN_TYPE, null, new Bundle(), (Activity)context, mAccountManagerCallback, null);
    }

    @Override
    public void logout(Context context) {
        mContext = context;
    }

    public static boolean isLogined(Context ctx) {
        AccountManager accManager = AccountManager.get(ctx);
        Account[] GoogleAccounts = accManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        mIsLogined = (GoogleAccounts.length > 0);

        return mIsLogined;
    }

    private AccountManagerCallback<Bundle> mAccountManagerCallback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            try {

                // getResult throws if the user cancelled or adding failed; the catch below then
                // logs it and skips the sync setup.
                result.getResult();
                Account[] GoogleAccounts = mAccManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE);
                // The last account in the list is the one that gets configured; with no accounts,
                // the index is -1 and the resulting exception is caught and logged.
                Account acc = GoogleAccounts[GoogleAccounts.length - 1];
                String AUTHORITY = "com.teltario.ephoto.cloud.picasa.contentprovider";

                ContentResolver.setIsSyncable(acc, AUTHORITY, 1);
                ContentResolver.setSyncAutomatically(acc, AUTHORITY, true);


                // The callback body is empty, so an existing token has no effect here; only the
                // sign-in branch of waitForTokenValid does anything.
                PicasaLocalFunction.waitForTokenValid(acc, mContext, new PicasaLocalFunction.HadTokenCallback() {
                    @Override
                    public void tokenExist() {

                    }
                });

                // The sync starts at once, without waiting for the token check running on the
                // other thread.
                WebServiceStub.startSyncAll(2, mContext, new Handler());
            } catch (Exception e) {
                Log.e(TAG, "Exception during account creation: " +e.toString());
            }
        }
    };
}
