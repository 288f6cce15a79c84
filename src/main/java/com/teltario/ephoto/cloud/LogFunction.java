// Base of the per-cloud login functions, with static look-ups by cloud title.
package com.teltario.ephoto.cloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.teltario.ephoto.cloud.asus.AsusLogFunction;
import com.teltario.ephoto.cloud.dropbox.DropBoxLogFunction;
import com.teltario.ephoto.cloud.facebook.FacebookLogFunction;
import com.teltario.ephoto.cloud.picasa.PicasaLocalFunction;
import com.teltario.ephoto.cloud.picasa.PicasaLogFunction;
import com.teltario.ephoto.cloud.skydrive.SkyDriveLogFunction;

/**
 * Answers login and sync questions about a cloud given its title. Titles that map to web ids 0 to
 * 4 go to the matching per-cloud LogFunction subclass or to WebServiceStub. Every other title
 * falls back to the device AccountManager and a private SharedPreferences file of per-account sync
 * flags. Instances exist only to start a login: the static login picks the subclass, registers the
 * listener with WebServiceStub and calls the instance's login, while the base login and logout do
 * nothing.
 */
public abstract class LogFunction {
    private static final String SYNC_PREF = "cloud_syncable";

    public void login(Context context) {
    }

    public void logout(Context context) {
    }

    /** Companion web id of a title (0 asus, 1 facebook, 2 picasa, 3 dropbox, 4 skydrive), or -1. */
    private static int webId(String title) {
        // Reuses the source code from CloudUtils.getSourceByTitle and keeps only codes 0 to 4. For
        // example, "Flickr" (code 5) and unknown titles both give -1.
        int src = CloudUtils.getSourceByTitle(title);
        return src >= 0 && src <= 4 ? src : -1;
    }

    public static boolean isLogined(String title, Context context) {
        switch (webId(title)) {
            case 0:
                return AsusLogFunction.isLogined(context);
            case 1:
                return FacebookLogFunction.isLogined(context);
            case 2:
                return PicasaLogFunction.isLogined(context);
            case 3:
                return DropBoxLogFunction.isLogined(context);
            case 4:
                return SkyDriveLogFunction.isLogined(context);
            default:
                // Titles outside 0 to 4 count as logged in when the device holds an account of
                // their type. A null title gets no type and so gives false.
                return isSystemLogined(title, context);
        }
    }

    /** A null account means any account of that cloud. */
    public static boolean isLogined(String title, String account, Context context) {
        // There are two stages: the cloud must be logged in at all, and then the account must be a
        // device account of that type or the name the cloud's function reports.
        if (!isLogined(title, context)) return false;
        if (account == null) return true;
        String[] names = getSystemAccountName(title, context);
        if (names != null) {
            for (String name : names) {
                if (account.equals(name)) return true;
            }
        }
        // A Picasa title has no case in getAccountName, so this last check compares against the
        // first device Google account.
        return account.equals(getAccountName(title, context));
    }

    public static String getAccountName(String title, Context context) {
        switch (webId(title)) {
            case 0:
                return AsusLogFunction.getAccountName(context);
            case 1:
                return FacebookLogFunction.getAccountName(context);
            case 3:
                return DropBoxLogFunction.getAccountName(context);
            case 4:
                return SkyDriveLogFunction.getAccountName(context);
            default:
                // Returns the first device account of the title's type, or null when there is
                // none.
                String[] names = getSystemAccountName(title, context);
                return names != null && names.length > 0 ? names[0] : null;
        }
    }

    private static String accountType(String title) {
        if (title == null) return null;
        // Uses contains rather than equals, so a title that has an account name after the Picasa
        // name still maps to the Google account type.
        if (title.contains(CloudUtils.STR_PICASA)) return "com.google";
        if (title.equals(CloudUtils.STR_ASUS_WEB)) return "com.teltario.account.asusservice";
        if (title.equals(CloudUtils.STR_SKYDRIVE)) return "com.teltario.account.skydriver";
        if (title.equals(CloudUtils.STR_BAIDU)) return "com.teltario.account.baidupcs";
        if (title.equals(CloudUtils.STR_AUCLOUD)) return "com.teltario.account.aucloud";
        // Dropbox, Facebook, Flickr, HomeBox and Google Drive titles get no type here, so
        // getSystemAccountName returns an empty array for them.
        return null;
    }

    /** Names of the device accounts of that cloud; an empty array when there are none. */
    public static String[] getSystemAccountName(String title, Context context) {
        String type = accountType(title);
        if (type == null) return new String[0];
        Account[] accounts = AccountManager.get(context).getAccountsByType(type);
        String[] names = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            names[i] = accounts[i].name;
        }
        return names;
    }

    public static boolean isSystemLogined(String title, Context context) {
        return getSystemAccountName(title, context).length > 0;
    }

    public static boolean isSyncable(String title, Context context) {
        int id = webId(title);
        // There are three routes: Picasa asks PicasaLocalFunction whether any account syncs, the
        // other web ids need a login plus the stub's sync flag, and other titles read the stored
        // flag for a null account.
        if (id == 2) return PicasaLocalFunction.isAnySyncable(context);
        if (id >= 0) return isLogined(title, context) && WebServiceStub.isSyncable(id, context);
        // A null account reads the key ending in "_null"; for example, Flickr reads
        // "syncable_5_null".
        return isSyncable(title, context, null);
    }

    public static boolean isSyncable(String title, Context context, String account) {
        int id = webId(title);
        // This recursion goes only one level deep: for ids 0, 1, 3 and 4 the two-argument
        // isSyncable takes the WebServiceStub branch and never comes back here. Picasa instead
        // reads its per-account flag below.
        if (id >= 0 && id != 2) return isSyncable(title, context);
        SharedPreferences pref = context.getSharedPreferences(SYNC_PREF, Context.MODE_PRIVATE);
        return pref.getBoolean(CloudUtils.createSyncableKey(
                CloudUtils.getSourceByTitle(title), account), false);
    }

    public static void setSyncable(String title, Context context, String account, boolean syncable) {
        int id = webId(title);
        // Web ids other than Picasa ignore the account and switch sync through the stub. Picasa
        // and titles outside 0 to 4 store a per-account flag under the same key that isSyncable
        // reads.
        if (id >= 0 && id != 2) {
            if (syncable) {
                WebServiceStub.turnOnSync(id, context);
            } else {
                WebServiceStub.turnOffSync(id, context);
            }
            return;
        }
        // commit writes the preference to disk before returning.
        context.getSharedPreferences(SYNC_PREF, Context.MODE_PRIVATE).edit().putBoolean(
                CloudUtils.createSyncableKey(CloudUtils.getSourceByTitle(title), account),
                syncable).commit();
    }

    /** Starts the login of a cloud by title; the listener hears when the companion reports it. */
    public static void login(String title, Context context, String account,
            final LoginListener listener) {
        LogFunction function;
        switch (webId(title)) {
            case 0:
                function = new AsusLogFunction();
                break;
            case 1:
                function = new FacebookLogFunction();
                break;
            case 2:
                // Of the five login functions, only the Picasa and Dropbox ones take the context
                // in their constructor.
                function = new PicasaLogFunction(context);
                break;
            case 3:
                function = new DropBoxLogFunction(context);
                break;
            case 4:
                function = new SkyDriveLogFunction();
                break;
            default:
                // Titles outside 0 to 4 have no login flow: nothing is started and no listener is
                // registered.
                return;
        }
        if (listener != null) {
            // Only onLogin is forwarded, and logout reports are dropped. A null listener skips
            // this registration entirely.
            WebServiceStub.setRecentListener(new WebServiceStub.LoginListenerForRecent() {
                @Override
                public void onLogin() {
                    listener.onLogin();
                }

                @Override
                public void onLogout() {
                }
            });
        }
        function.login(context);
    }
}
