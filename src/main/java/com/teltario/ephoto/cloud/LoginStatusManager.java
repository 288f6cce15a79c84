/*
 * Builds and queries a list of LoginStatus entries, one per SNS web source, or one per device
 * Google account for source 2. parseSNSStatus fills the list from the social network manager.
 * isLogin and isSupport scan it in insertion order and return the first match. The available flags
 * record whether each parse ran, and invalidData resets the list and both flags.
 */
package com.teltario.ephoto.cloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.teltario.ephoto.cloud.SNS.SNSFunctionProxy;
import com.teltario.socialnetwork.SocialNetworkManager;
import com.teltario.socialnetwork.model.SocialNetworkException;

import java.util.ArrayList;
import java.util.Iterator;

public class LoginStatusManager {

    private ArrayList<LoginStatus> mStatusList = new ArrayList<LoginStatus>();
    private boolean mIsSNSStatusAvailable = false;
    private boolean mIsCFSStatusAvailable = false;

    public void parseCFSStatus() {
        mIsCFSStatusAvailable = true;
    }

    public void parseSNSStatus(SocialNetworkManager manager, Context ctx) {
        try {
            // Entries are appended, not replaced. Lookups return the first match, so calling
            // invalidData first keeps a second parse from leaving older entries ahead of new ones.
            for (String cloud : CloudUtils.CloudWebName) {
                int webSrc = CloudUtils.getSourceByTitle(cloud);
                int source = convertSource(webSrc);

                if (SNSFunctionProxy.isSNSSource(webSrc)) {
                    // Google source: one status entry per device account
                    if (webSrc == 2) {
                        Account[] Accounts = AccountManager.get(ctx)
                                .getAccountsByType("com.google");

                        for (Account acc : Accounts) {
                            LoginStatus status = new LoginStatus(webSrc);
                            status.setAccountName(acc.name);
                            status.setLogin(parseLoginInfo(source,
                                    status.getAccountName(), manager));
                            status.setIsSupport(parseSupportInfo(source,
                                    manager));
                            mStatusList.add(status);

                        }

                        // With no Google accounts, source 2 still gets one entry, marked not
                        // logged in, so isSupport can answer for it.
                        if (Accounts.length == 0) {
                            LoginStatus status = new LoginStatus(webSrc);
                            status.setLogin(false);
                            status.setIsSupport(parseSupportInfo(source,
                                    manager));
                            mStatusList.add(status);
                        }

                    } else {
                        LoginStatus status = new LoginStatus(webSrc);
                        status.setLogin(parseLoginInfo(source,
                                status.getAccountName(), manager));
                        status.setIsSupport(parseSupportInfo(source, manager));
                        mStatusList.add(status);
                    }
                }
            }
        } finally {
            // Set in finally, so the flag turns true even if an exception escapes the loop. It
            // means a parse ran, not that it succeeded.
            mIsSNSStatusAvailable = true;
        }
    }

    public boolean isSNSStatusAvailable() {
        return mIsSNSStatusAvailable;
    }

    public boolean isCFSStatusAvailable() {
        return mIsCFSStatusAvailable;
    }

    public void invalidData() {
        mStatusList.clear();
        mIsSNSStatusAvailable = false;
        mIsCFSStatusAvailable = false;
    }

    /**
     * For source 2 an entry counts only if its account name matches, and a null accountName always
     * yields false. For example, with accounts a then b, isLogin(2, "b") skips a's entry and
     * returns b's flag. For any other source, the first entry of that source decides.
     */
    public boolean isLogin(int webSrc, String accountName) {
        Iterator<LoginStatus> iterator = mStatusList.iterator();
        while (iterator.hasNext()) {
            LoginStatus loginstatus = iterator.next();

            if (webSrc == loginstatus.getWebType()) {
                if (webSrc != 2) {
                    return loginstatus.isLogin();
                } else {
                    if ((accountName != null)
                            && (accountName.equals(loginstatus.getAccountName()))) {
                        return loginstatus.isLogin();
                    }
                }
            }
        }
        return false;
    }

    public boolean isSupport(int webSrc) {
        Iterator<LoginStatus> iterator = mStatusList.iterator();
        while (iterator.hasNext()) {
            LoginStatus loginstatus = iterator.next();
            // Every entry of a source got its support flag from the same lookup, so the first
            // entry is representative.
            if (webSrc == loginstatus.getWebType()) {
                return loginstatus.isSupport();
            }
        }
        return false;
    }

    // Maps a cloud web source to the social network manager's source id
    private static int convertSource(int webSrc) {
        // For example, 5 converts to 2, 2 to 128, and any unlisted source to -1, which is passed
        // on to the manager unchanged.
        int target = -1;
        switch (webSrc) {
            case 1:
                target = 1;
                break;
            case 2:
                target = 128;
                break;
            case 5:
                target = 2;
                break;
            default:
                break;
        }
        return target;
    }

    private boolean parseLoginInfo(int source, String accountName,
            SocialNetworkManager manager) {
        boolean isLogin = false;

        try {
            // The account-specific check is used when a name is known. A SocialNetworkException is
            // printed and treated as not logged in.
            if (accountName != null) {
                isLogin = manager.isLogin(source, accountName);
            } else {
                isLogin = manager.isLogin(source);
            }
        } catch (SocialNetworkException e) {
            e.printStackTrace();
        }

        return isLogin;
    }

    private boolean parseSupportInfo(int source, SocialNetworkManager manager) {
        // Support is decided by the static isSourceSupport lookup on the converted source id.
        return SocialNetworkManager.isSourceSupport(source);
    }
}
