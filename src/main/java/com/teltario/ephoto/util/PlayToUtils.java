/*
 * Keeps process-wide play-to state in static fields, set and read through plain accessors, and
 * manages the link to an external play-to service. initialize must run first, because
 * bindPlayToService, unbindPlayToService and supportPlayTo all use the stored Context.
 * bindPlayToService starts the service and binds to it. The connection callback then wraps the
 * returned binder in a Messenger, which getPlayToService hands out. The file-name helpers turn a
 * name into an extension and an extension into an image MIME type.
 */
package com.teltario.ephoto.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import java.util.List;

public class PlayToUtils {

    /**
     * Set only by initialize; calling any method that uses it before then throws a
     * NullPointerException.
     */
    private static Context mContext;
    /**
     * Null until the first onServiceConnected. Neither unbinding nor a disconnect resets it.
     */
    private static Messenger mPlayToSerivce;
    /**
     * Stays -1 until setPlayToType is called.
     */
    private static int mPlayToType = -1;
    /**
     * Holds the result of the last bindService call, so unbindService runs only after a bind that
     * succeeded.
     */
    private static boolean isPlayToBound = false;
    private static boolean isPlayToMode = false;

    private static boolean isPlayToFilmMode = false;

    private static boolean isAutoPlayMode = false;
    private static boolean isTransmitting = false;
    private static boolean isAutoPlayVideoComplete = false;
    private static boolean isAlreadyPushItem = false;

    private static boolean isPlayToMiracastMode = false;

    public static void initialize(Context context) {
        mContext = context;
    }

    public static boolean isPlayToMode() {
        return isPlayToMode;
    }

    public static void setPlayToMode(boolean isPlayToMode) {
        PlayToUtils.isPlayToMode = isPlayToMode;
    }

    public static boolean isPlayToFilmMode() {
        return isPlayToFilmMode;
    }

    public static void setPlayToFilmMode(boolean mPlayToFilmMode) {
        isPlayToFilmMode = mPlayToFilmMode;
    }

    public static boolean isAutoPlayMode() {
        return isAutoPlayMode;
    }

    public static void setAutoPlayMode(boolean isAutoPlayMode) {
        PlayToUtils.isAutoPlayMode = isAutoPlayMode;
    }

    public static boolean isTransmitting() {
        return isTransmitting;
    }

    public static void setTransmitting(boolean isTransmitting) {
        PlayToUtils.isTransmitting = isTransmitting;
    }

    public static boolean isAutoPlayVideoComplete() {
        return isAutoPlayVideoComplete;
    }

    public static void setAutoPlayVideoComplete(boolean isAutoPlayVideoComplete) {
        PlayToUtils.isAutoPlayVideoComplete = isAutoPlayVideoComplete;
    }

    public static boolean isAlreadyPushItem() {
        return isAlreadyPushItem;
    }

    public static void setAlreadyPushItem(boolean isAlreadyPushItem) {
        PlayToUtils.isAlreadyPushItem = isAlreadyPushItem;
    }

    public static boolean isPlayToMiracastMode() {
        return isPlayToMiracastMode;
    }

    public static void setPlayToMiracastMode(boolean isPlayToMiracastMode) {
        PlayToUtils.isPlayToMiracastMode = isPlayToMiracastMode;
    }

    public static void setPlayToType(int playToType) {
        PlayToUtils.mPlayToType = playToType;
    }

    public static int getPlayToType() {
        return mPlayToType;
    }

    public static void bindPlayToService() {
        Log.i("PlayToUtils", "bindPlayToService in !!!");
        Intent playToService = new Intent("com.teltario.playto.action.START_PLAYTO_SERVICE");
        // Starting the service as well as binding to it means it is not tied only to this
        // binding's lifetime.
        mContext.startService(playToService);
        // False when no service matches the action. On success the Messenger arrives later through
        // serviceConnection, so getPlayToService may still return null right after this call.
        isPlayToBound = mContext.bindService(
                playToService, serviceConnection, Context.BIND_AUTO_CREATE);
        Log.i("PlayToUtils", "bindPlayToService in !!!   isPlayToBound = " + isPlayToBound);
    }

    public static void unbindPlayToService() {
        Log.i("PlayToUtils", "unbindPlayToService in !!!   isPlayToBound = " + isPlayToBound);
        try {
            if (isPlayToBound) {
                mContext.unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even when unbindService throws, so a repeated call does not try to unbind
            // again.
            isPlayToBound = false;
        }
    }

    public static Messenger getPlayToService() {
        return mPlayToSerivce;
    }

    private static ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("PlayToUtils", "ServiceConnection onServiceConnected in !!!");
            // Wrapping the binder lets callers send Message objects to the service.
            mPlayToSerivce = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mPlayToSerivce keeps its last value here.
            Log.i("PlayToUtils", "ServiceConnection onServiceDisconnected in !!!");
        }
    };

    public static boolean supportPlayTo() {
        PackageManager pm = mContext.getPackageManager();
        // The intent carries no action, so any activity in that package counts as support.
        Intent intent = new Intent().setPackage("com.teltario.playto");
        List<ResolveInfo> resolveInfo =
                pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        // One resolved activity is enough to return true.
        if (resolveInfo == null || resolveInfo.size() < 1) {
            DebugLog.w("PlayToUtils", "No support for PlayTo");
            return false;
        } else {
            DebugLog.i("PlayToUtils", "support for PlayTo");
            return true;
        }
    }

    /**
     * Matching ignores case, so "PNG" gives image/png. Any unrecognised extension, including an
     * empty one, falls back to image/jpeg, so the result is never null. A null argument throws.
     */
    public static String getMimeTypeByFilenameExtension(String extension) {
        String mimeType = null;
        if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")) {
            mimeType = "image/jpeg";

        } else if (extension.equalsIgnoreCase("png")) {
            mimeType = "image/png";

        } else if (extension.equalsIgnoreCase("bmp")) {
            mimeType = "image/bmp";

        } else if (extension.equalsIgnoreCase("gif")) {
            mimeType = "image/gif";

        } else if (extension.equalsIgnoreCase("tif")) {
            mimeType = "image/tiff";
        }
        else if (extension.equalsIgnoreCase("jps")) {
            mimeType = "image/jps";
        } else if (extension.equalsIgnoreCase("mpo")) {
            mimeType = "image/mpo";
        } else if(extension.equalsIgnoreCase("wbmp")){
            mimeType = "image/vnd.wap.wbmp";
        } else if(extension.equalsIgnoreCase("webp")){
            mimeType = "image/webp";
        } else {
            mimeType = "image/jpeg";
        }

        return mimeType;
    }

    public static String getFilenameExtension(String filename) {
        // Takes the text after the last dot: "a.b.jpg" gives dotPos 3 and returns "jpg". With no
        // dot, dotPos is -1 and the whole name is returned. "photo." returns "".
        int dotPos = filename.lastIndexOf(".");
        return filename.substring(dotPos + 1, filename.length());
    }
}
