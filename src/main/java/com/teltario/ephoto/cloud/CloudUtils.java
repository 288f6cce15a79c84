// Cloud names, source codes and device checks shared by the cloud code.
package com.teltario.ephoto.cloud;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teltario.ephoto.R;
import com.teltario.ephoto.util.AsusSystemProperties;

import java.io.File;

/**
 * Holds the display names of the clouds and two separate numberings of them. The first is the
 * three parallel arrays of the account list, pairing each web name with its on and off icons. The
 * second is SOURCE_STRINGS, whose index is the source code that getSourceByTitle,
 * getSrcStringBySrcInt and createSyncableKey use. The other methods are standalone checks on
 * system properties, connectivity and whether two companion packages are installed, plus a helper
 * that clears downloaded files from a folder.
 */
public class CloudUtils {
    public static final String STR_ASUS_WEB = "ASUS WebStorage";
    public static final String STR_FACEBOOK = "Facebook";
    public static final String STR_PICASA = "Picasa";
    public static final String STR_DROPBOX = "Dropbox";
    public static final String STR_SKYDRIVE = "SkyDrive";
    public static final String STR_FLICKR = "Flickr";
    public static final String STR_HOMEBOX = "HomeBox";
    public static final String STR_GOOGLEDRIVE = "Google Drive";
    public static final String STR_BAIDU = "Baidu";
    public static final String STR_AUCLOUD = "AuCloud";

    // The three arrays are indexed together.
    public static final String[] CloudWebName = {
            STR_ASUS_WEB, STR_DROPBOX, STR_FACEBOOK, STR_PICASA, STR_SKYDRIVE
    };
    /**
     * These arrays follow the web-name order, with Dropbox second, while SOURCE_STRINGS has
     * Dropbox fourth. An index into these arrays is therefore not a source code.
     */
    public static final int[] CloudOnImageId = {
            R.drawable.asus_ic_account_webstorage, R.drawable.asus_ic_account_dropbox,
            R.drawable.asus_ic_account_facebook, R.drawable.asus_ic_account_google,
            R.drawable.asus_ic_account_skydrive
    };
    public static final int[] CloudOffImageId = {
            R.drawable.asus_ic_recent_webstorage, R.drawable.asus_ic_recent_dropbox,
            R.drawable.asus_ic_recent_facebook, R.drawable.asus_ic_recent_google,
            R.drawable.asus_ic_recent_skydrive
    };

    /**
     * The index is the source code: 0 for the first name up to 9 for the last. LogFunction treats
     * codes 0 to 4 as companion web ids.
     */
    private static final String[] SOURCE_STRINGS = {
            STR_ASUS_WEB, STR_FACEBOOK, STR_PICASA, STR_DROPBOX, STR_SKYDRIVE,
            STR_FLICKR, STR_HOMEBOX, STR_GOOGLEDRIVE, STR_BAIDU, STR_AUCLOUD
    };

    /**
     * Installation of these two packages is what isSNSAvailable and isCFSAvailable test.
     */
    private static final String SNS_PACKAGE = "com.teltario.server.snm";
    private static final String CFS_PACKAGE = "com.teltario.service.cloudstorage";

    /** Source code (0 asus, 1 facebook, 2 picasa, ... 9 aucloud) of a title, or -1. */
    public static int getSourceByTitle(String title) {
        // A null title gets -1 before any match is tried.
        if (title == null) return -1;
        // Exact matches are tried first; for example "Dropbox" gives 3.
        for (int i = 0; i < SOURCE_STRINGS.length; i++) {
            if (SOURCE_STRINGS[i].equals(title)) return i;
        }
        // Picasa titles may carry the account name.
        return title.contains(STR_PICASA) ? 2 : -1;
    }

    public static String getSrcStringBySrcInt(int src) {
        // This is the inverse of the exact-match lookup: 3 gives "Dropbox", while -1 or 10 gives
        // null.
        if (src < 0 || src >= SOURCE_STRINGS.length) return null;
        return SOURCE_STRINGS[src];
    }

    public static String createSyncableKey(int src, String account) {
        // This key format names the per-account sync flags that LogFunction stores. For example,
        // source 2 with account "me" gives "syncable_2_me", and a null account gives
        // "syncable_2_null".
        return "syncable_" + src + "_" + account;
    }

    public static void deleteDownloadFiles(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        // A missing or unreadable folder makes listFiles return null, and the method then does
        // nothing.
        if (files == null) return;
        for (File f : files) {
            // Only plain files directly inside the folder are removed; subfolders and their
            // contents stay. The result of each delete is not checked.
            if (f.isFile()) f.delete();
        }
    }

    public static boolean isCNSku() {
        // The SKU property is compared without regard to case, so "cn" also counts.
        return "CN".equalsIgnoreCase(AsusSystemProperties.get("ro.build.asus.sku"));
    }

    public static boolean isCTA() {
        // Only the exact property value "1" counts; a missing or other value gives false.
        return "1".equals(AsusSystemProperties.get("ro.build.cta"));
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no connection.
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Wi-Fi must be the active network and also connected; a connected mobile network alone
        // gives false.
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Cloud features need a connected network. */
    public static boolean isCloudWorkable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Any connected active network counts here, mobile data included.
        return info != null && info.isConnected();
    }

    public static boolean isSNSAvailable(Context context) {
        return isPackageInstalled(context, SNS_PACKAGE);
    }

    public static boolean isCFSAvailable(Context context) {
        return isPackageInstalled(context, CFS_PACKAGE);
    }

    private static boolean isPackageInstalled(Context context, String pkg) {
        try {
            // The lookup is used only for whether it throws NameNotFoundException; flag 0 asks for
            // no extra package detail.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
