/*
 * Reports the cloud login state through CFSFunctionProxy and reads the account name from the
 * device's AccountManager.
 */
package com.teltario.ephoto.cloud.CFS.aucloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.teltario.ephoto.cloud.CFS.CFSFunctionProxy;
import com.teltario.ephoto.cloud.LogFunction;

public class AuCloudLogFunction extends LogFunction {

    public static boolean isLogined(Context context) {
        return CFSFunctionProxy.isLogin(9, context);
    }

    public static String getAccountName(Context context) {
        Account[] auAccounts = AccountManager.get(context).getAccountsByType(
                "com.teltario.account.aucloud");
        // Returns the first matching account's name, or null when there is none.
        return auAccounts.length == 0 || auAccounts[0] == null ? null : auAccounts[0].name;
    }
}
