/*
 * Static helpers that read the device's Google accounts through AccountManager and check or change
 * their sync state for the Picasa provider authority. Two methods count accounts by their
 * getIsSyncable value; if the account lookup throws, they log it and return zero or false. The two
 * token methods each start a background thread that blocks on getAuthToken for the "lh2" token
 * type. One reports an existing token through a callback or hands an interactive sign-in intent to
 * the UI; the other starts a full sync or turns syncing off for the account.
 */
package com.teltario.ephoto.cloud.picasa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.teltario.ephoto.app.AlbumSetDataAdapter;
import com.teltario.ephoto.cloud.WebServiceStub;

import java.io.IOException;

public class PicasaLocalFunction {
    private static final String TAG = "PicasaLocalFunction";

    public static Account[] getPicasaAccounts(Context context) {
        AccountManager accManager = AccountManager.get(context);
        // Starts as an empty array, so a failed lookup returns no accounts instead of null.
        Account[] GoogleAccounts = new Account[0];
        try {
            GoogleAccounts = accManager.getAccountsByType(PicasaConstantValue.ACCOUNT_TYPE);
        } catch (Exception e) {
            Log.e(TAG, "cannot get accounts", e);
        }
        return GoogleAccounts;
    }

    /**
     * Counts accounts whose syncable state is zero or negative: getIsSyncable gives 0 for "not
     * syncable" and a negative value for "unknown", and both are counted. For example, three
     * accounts with states 1, 0 and -1 give 2.
     */
    public static int getDontSyncAccountNum(Context ctx) {
        int num = 0;
        AccountManager accManager = AccountManager.get(ctx);
        // Same string as PicasaConstantValue.AUTHORITY, written out locally.
        String AUTHORITY = "com.teltario.ephoto.cloud.picasa.contentprovider";
        Account[] GoogleAccounts;

        try {
            GoogleAccounts = accManager.getAccountsByType(PicasaConstantValue.ACCOUNT_TYPE);
        } catch (Exception e) {
            Log.e(TAG, "cannot get accounts", e);
            // A failed lookup returns 0, the same value as when every account syncs.
            return num;
        }

        for (Account acc : GoogleAccounts) {
            if (ContentResolver.getIsSyncable(acc, AUTHORITY) <= 0) {
                num = num + 1;
            }
        }

        return num;
    }

    /**
     * Counts the accounts with a positive syncable state and returns true if there is at least
     * one. For example, states 0 and 1 give a count of 1 and so true; no accounts at all give
     * false.
     */
    public static boolean isAnySyncable(Context ctx) {
        boolean isOn = false;
        AccountManager accManager = AccountManager.get(ctx);
        String AUTHORITY = "com.teltario.ephoto.cloud.picasa.contentprovider";
        Account[] GoogleAccounts;

        try {
            GoogleAccounts = accManager.getAccountsByType(PicasaConstantValue.ACCOUNT_TYPE);
        } catch (Exception e) {
            Log.e(TAG, "cannot get accounts", e);
            return isOn;
        }

        int i = 0;

        for (Account acc : GoogleAccounts) {
            if (ContentResolver.getIsSyncable(acc, AUTHORITY) > 0) {
                i = i + 1;
            }
        }

        if (i > 0) {
            isOn = true;
        }

        return isOn;
    }

    /**
     * Called on the worker thread started by waitForTokenValid, not on the main thread.
     */
    public interface HadTokenCallback {
        public void tokenExist();
    }

    /**
     * getResult blocks until the account manager answers, which is why the lookup runs on its own
     * thread. With no activity passed, a token that needs user approval comes back as an intent in
     * the result bundle instead of a token.
     */
    public static void waitForTokenValid(final Account account, final Context ctx, final HadTokenCallback callback) {
        Thread checkThread = new Thread() {
            public void run() {
                try {
                    AccountManager accountManager = AccountManager.get(ctx);
                    String TOKEN_TYPE = "lh2";
                    AccountManagerFuture<Bundle> acc = accountManager.getAuthToken(account, TOKEN_TYPE, null, null, null, null);
                    String authToken = acc.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                    Intent intent = (Intent) acc.getResult().getParcelable(AccountManager.KEY_INTENT);

                    // No token but an intent means the account still needs user sign-in; no token
                    // and no intent does nothing.
                    if (authToken == null) {
                        if (intent != null) {
                            String AUTHORITY = "com.teltario.ephoto.cloud.picasa.contentprovider";

                            // The sign-in page is only launched for accounts already marked
                            // syncable, but the account is handed to AlbumSetDataAdapter in either
                            // case.
                            if (ContentResolver.getIsSyncable(account, AUTHORITY) > 0) {
                                AlbumSetDataAdapter.onPicasaAuthPageCall();
                                ctx.startActivity(intent);
                            }

                            AlbumSetDataAdapter.setPicasaAccount(account);
                        }
                    } else {
                        // Only a present token reaches the callback; every other outcome,
                        // including the exceptions below, ends without calling it.
                        callback.tokenExist();
                    }
                } catch (OperationCanceledException e) {
                    e.printStackTrace();
                } catch (AuthenticatorException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        checkThread.start();
    }

    /**
     * On a background thread, fetches the "lh2" token. If a token comes back, it starts a full
     * sync with the given handler. Otherwise it sets the account's syncable state to 0 and turns
     * off automatic sync, so isAnySyncable and getDontSyncAccountNum then treat the account as not
     * syncing. A bundle that only carries a sign-in intent has no token and so takes the disabling
     * branch.
     */
    public static void checkAuthAndSync(final Account account, final Context ctx, final Handler syncHandler) {
        Thread checkThread = new Thread() {
            public void run() {
                try {
                    AccountManager accountManager = AccountManager.get(ctx);
                    Bundle bundle = accountManager.getAuthToken(account, "lh2", null, null, null, null).getResult();
                    String authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);

                    if (authToken != null) {
                        // The handler is passed through to WebServiceStub.startSyncAll from this
                        // worker thread.
                        WebServiceStub.startSyncAll(2, ctx, syncHandler);
                    } else {
                        String AUTHORITY = "com.teltario.ephoto.cloud.picasa.contentprovider";
                        ContentResolver.setIsSyncable(account, AUTHORITY, 0);
                        ContentResolver.setSyncAutomatically(account, AUTHORITY, false);
                    }
                } catch (OperationCanceledException e) {
                    e.printStackTrace();
                } catch (AuthenticatorException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        checkThread.start();
    }
}
