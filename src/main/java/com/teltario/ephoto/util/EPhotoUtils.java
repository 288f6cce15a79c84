/*
 * Static helpers for a photo gallery app, sharing an application Context, display metrics and a
 * window manager that initialize stores for later calls. Most methods read sContext, so initialize
 * must run before them. They cover dp and unit conversion, map distances, package checks cached in
 * preferences, tutorial fragments, bitmap cropping and resizing, status bar flags, share-list
 * ordering, and selection-mode state kept in static fields. Share ordering is stateful:
 * getSortedShareItemList stores four index-aligned lists in static fields and setMenuOrder swaps
 * entries in them. getSortedShareItemListIcon then returns the reordered icon list.
 */
package com.teltario.ephoto.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoActionBar;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.app.PackagesMonitor;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EPhotoUtils {

    private static final String TAG = "EPhotoUtils";

    /**
     * Radius used by both distance methods, so every distance result scales with it.
     */
    private static final double EARTH_RADIUS_METERS = 6367000;
    /**
     * Radians in one degree; fastDistanceMeters also uses it as the cutoff beyond which it
     * switches to the accurate formula.
     */
    private static final double RAD_PER_DEG = Math.PI / 180.0;
    private static final String ASUS_BRAND_NAME = "asus";
    private static final String ASUS_MANUFACTURER_NAME = "asus";

    private static final String MIME_TYPE_ALL = "*/*";
    private static final String MIME_TYPE_IMAGE = "image/*";
    private static final String MIME_TYPE_VIDEO = "video/*";
    private static final String DIR_TYPE_IMAGE = "vnd.android.cursor.dir/image";
    private static final String DIR_TYPE_VIDEO = "vnd.android.cursor.dir/video";

    public static final float MINIMUM_SCALE_RATIO = 0.94f;
    public static final float SCALE_RATIO = 0.02f;

    /**
     * Null until initialize runs; every helper that reads it fails when called earlier.
     */
    public static Context sContext;

    public static final String apache_link = "http://www.apache.org/licenses/LICENSE-2.0.html";
    public static final String getmore_link = "https://play.google.com/store/apps/developer?id=Example+Developer";
    public static final String policy_link = "http://www.vendor.example/Terms_of_Use_Notice_Privacy_Policy/Privacy_Policy/";
    public static final String googlemap_link = "https://developers.google.com/maps/terms";
    public static final String facebook_sdk_link = "http://developers.facebook.com/android/";
    public static final String facebook_api_link = "http://developers.facebook.com/docs/";

    /**
     * Filled once by initialize; getScreenWidth and getScreenHeight refresh this same object in
     * place, so callers holding it see the updated values.
     */
    private static DisplayMetrics mDisplayMetrics;
    private static WindowManager mWindowManager;
    /**
     * Process-wide UI mode flags, read and written only through the static accessors below.
     */
    private static boolean isPinMode = false;
    private static boolean isMultiSelectMode = false;

    /**
     * Selection maps kept by reference: the getters return the very map passed to the setters, or
     * null before any set.
     */
    private static HashMap<String, Integer> mMultiSelectFileID;
    private static HashMap<Path, Path> mMultiSelectAlbumID;

    private static final String SHAREITEM_EMAIL_PKGNAME  = "com.teltario.email";
    private static final String SHAREITEM_SMS_PKGNAME = "com.teltario.message";

    private static final String SHAREITEM_ATT_LOCKER_PKGNAME ="com.att.android.digitallocker";
    private static final String SHAREITEM_WEBSTORAGE_PKGNAME ="com.ecareme.asuswebstorage";
    public static final String SHAREITEM_GALLERYNET_PKGNAME= "com.teltario.gallerynet";
    public static final String SHAREITEM_GALLERYNET_INFONAME = "com.teltario.gallerynet.cloud.facebook.FacebookForAsusStudio";

    private static final String SHAREITEM_FACEBOOK_PKGNAME = "com.facebook.katana";
    private static final String SHAREITEM_GOOGLEPLUS_PKGNAME = "com.google.android.apps.plus";
    private static final String SHAREITEM_PICASA_PKGNAME = "com.google.android.apps.uploader";

    /**
     * Order of the packages moved to the front by sortShareItemList; it matches the order of the
     * setMenuOrder calls in getSortedShareItemList.
     */
    private static final String[] SHAREFRONTLIST = {
            SHAREITEM_EMAIL_PKGNAME, SHAREITEM_SMS_PKGNAME, SHAREITEM_ATT_LOCKER_PKGNAME,
            SHAREITEM_WEBSTORAGE_PKGNAME, SHAREITEM_GALLERYNET_PKGNAME, SHAREITEM_FACEBOOK_PKGNAME,
            SHAREITEM_GOOGLEPLUS_PKGNAME, SHAREITEM_PICASA_PKGNAME
    };

    public static final String GOOGLE_PLAY_APP_NAME = "com.android.vending";

    /**
     * Sizes in dp; the getters below multiply them by the current density and truncate.
     */
    private static final int STATUS_BAR_IN_DP = 25;
    private static final int AUTO_SCROLL_ZONE_HEIGHT_DP = 24;
    private static final int AUTO_SCROLL_LENGTH = 8;
    /**
     * Parallel lists, one entry per share target at the same index. getSortedShareItemList
     * replaces them with the caller's lists and setMenuOrder swaps within them.
     */
    private static ArrayList<String> mItemList;
    private static ArrayList<Drawable> mItemListIcon = new ArrayList<Drawable>();
    private static ArrayList<String> mInfoName = new ArrayList<String>();
    private static ArrayList<String> mInfoPackageName = new ArrayList<String>();

    public static Context getContext() {
        return sContext;
    }

    /**
     * The sPixelDensity < 0 sentinel makes only the first call read display metrics and set
     * thumbnail sizes; later calls just replace sContext.
     */
    public static void initialize(Context context) {
        sContext = context;
        if (sPixelDensity < 0) {
            mDisplayMetrics = new DisplayMetrics();
            mWindowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
            sPixelDensity = mDisplayMetrics.density;
            initializeThumbnailSizes(mDisplayMetrics);
        }
    }

    /**
     * Video thumbnail size is half the longer screen side but at least 640, e.g. 1920x1080 gives
     * 960 and 1024x600 gives 512, raised to 640.
     */
    private static void initializeThumbnailSizes(DisplayMetrics metrics) {
        int maxPixels = Math.max(metrics.heightPixels, metrics.widthPixels);
        MediaItem.setVideoThumbnailSizes(Math.max(maxPixels / 2, 640));
    }

    public static boolean isPinMode() {
        return isPinMode;
    }

    public static void setPinMode(boolean b) {
        isPinMode = b;
    }

    public static boolean isLandscape() {
        Configuration cfg = sContext.getResources().getConfiguration();
        return cfg.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns the shared object that the screen-size getters overwrite, not a snapshot.
     */
    public static DisplayMetrics getDisplayMetrics() {
        return mDisplayMetrics;
    }

    public static int getOrientation() {
        Configuration cfg = sContext.getResources().getConfiguration();
        return cfg.orientation;
    }

    /**
     * Re-reading the metrics on each call picks up rotation, since the width swaps with the
     * height.
     */
    public static int getScreenWidth() {
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        return mDisplayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        return mDisplayMetrics.heightPixels;
    }

    /**
     * Tablet means an xlarge layout, or a width in dp of at least 800 in landscape or 600 in
     * portrait. E.g. 1280 px at density 2 is 640 dp: a tablet in portrait but not in landscape.
     */
    public static boolean isTablet() {
        Configuration cfg = sContext.getResources().getConfiguration();
        boolean isXlarge = ((cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        return isXlarge
                || (isLandscape() ? getScreenWidth() / mDisplayMetrics.density >= 800
                : getScreenWidth() / mDisplayMetrics.density >= 600);
    }

    /**
     * Stays at the -1 sentinel until initialize, so dpToPixel called earlier returns a negative
     * value.
     */
    static float sPixelDensity = -1f;

    public static float dpToPixel(float dp) {
        return sPixelDensity * dp;
    }

    /**
     * Math.round rounds half up, e.g. 3 dp at density 1.5 is 4.5 and becomes 5.
     */
    public static int dpToPixel(int dp) {
        return Math.round(dpToPixel((float) dp));
    }

    /**
     * Meters become inches (39.37 per meter), then dp at 160 per inch, then pixels, e.g. 0.01 m is
     * 0.3937 in, 62.99 dp, and 126 px at density 2.
     */
    public static int meterToPixel(float meter) {
        float INCH = 39.37f;
        int ppi = 160;

        return Math.round(dpToPixel(meter * INCH * ppi));
    }

    /**
     * Writes each char as two bytes, low byte first (UTF-16 little-endian with no byte-order
     * mark), e.g. 'A' gives 0x41 then 0x00; an empty string gives an empty array.
     */
    public static byte[] getBytes(String in) {
        byte[] result = new byte[in.length() * 2];
        int output = 0;
        for (char ch : in.toCharArray()) {
            result[output++] = (byte) (ch & 0xFF);
            result[output++] = (byte) (ch >> 8);
        }
        return result;
    }

    /**
     * Volatile so a check made on another thread sees the thread recorded by setRenderThread.
     */
    private static volatile Thread sCurrentThread;
    /**
     * Once set, assertNotInRenderThread skips its check, so at most one warning is logged per
     * process.
     */
    private static volatile boolean sWarned;

    public static void setRenderThread() {
        sCurrentThread = Thread.currentThread();
    }

    /**
     * Logs a stack trace instead of throwing, and only the first time it is called on the recorded
     * thread.
     */
    public static void assertNotInRenderThread() {
        if (!sWarned) {
            if (Thread.currentThread() == sCurrentThread) {
                sWarned = true;
                Log.w(TAG, new Throwable("Should not do this in render thread"));
            }
        }
    }

    // Returns the approximate distance in meters between two points given in
    // radians; points more than a degree apart use the accurate formula.
    public static double fastDistanceMeters(
            double latRad1, double lngRad1, double latRad2, double lngRad2) {
        // The flat-earth formula below is only used when both coordinates differ by at most one
        // degree.
        if ((Math.abs(latRad1 - latRad2) > RAD_PER_DEG)
                || (Math.abs(lngRad1 - lngRad2) > RAD_PER_DEG)) {
            return accurateDistanceMeters(latRad1, lngRad1, latRad2, lngRad2);
        }
        // Approximate sin(x)=x.
        double sineLat = (latRad1 - latRad2);
        // Approximate sin(x)=x.
        double sineLng = (lngRad1 - lngRad2);
        // Approximate cos(lat1)*cos(lat2) using
        // cos((lat1 + lat2) / 2) ^ 2
        double cosTerms = Math.cos((latRad1 + latRad2) / 2.0);
        // Squaring the cosine of the mean latitude stands in for cos(lat1)*cos(lat2). E.g. a pure
        // latitude change of 0.001 rad gives 6367 m.
        cosTerms *= cosTerms;
        double trigTerm = sineLat * sineLat + cosTerms * sineLng * sineLng;
        trigTerm = Math.sqrt(trigTerm);
        return EARTH_RADIUS_METERS * trigTerm;
    }

    // Returns the great-circle distance in meters between two points given in radians.
    public static double accurateDistanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double dlat = Math.sin(0.5 * (lat2 - lat1));
        double dlng = Math.sin(0.5 * (lng2 - lng1));
        double x = dlat * dlat + dlng * dlng * Math.cos(lat1) * Math.cos(lat2);
        // Haversine central angle: 2*atan2(sqrt(x), sqrt(1-x)). The max with 0 keeps rounding that
        // pushes x just above 1 from giving the square root of a negative number.
        double dateline = 2 * Math.atan2(Math.sqrt(x), Math.sqrt(Math.max(0.0, 1.0 - x)));
        return EARTH_RADIUS_METERS * dateline;
    }

    // Convert a value in meters into miles.
    public static final double toMile(double meter) {
        // Divides by 1609 meters per mile, e.g. 3218 m gives 2.0.
        return meter / 1609;
    }

    /**
     * Blocks the calling job for up to timeoutMs. The cancel listener opens the condition variable
     * so cancellation ends the wait early, and it is cleared afterwards so later cancels no longer
     * reach this variable.
     */
    public static void fakeBusy(ThreadPool.JobContext jc, int timeoutMs) {
        final ConditionVariable cv = new ConditionVariable();
        jc.setCancelListener(new ThreadPool.CancelListener() {
            @Override
            public void onCancel() {
                cv.open();
            }
        });
        cv.block(timeoutMs);
        jc.setCancelListener(null);
    }

    private static final String KEY_CAMERA_UPDATE = "camera-update";
    private static final String KEY_HAS_CAMERA = "has-camera";
    private static final String PREFIX_PHOTO_EDITOR_UPDATE = "editor-update-";
    private static final String PREFIX_HAS_PHOTO_EDITOR = "has-editor-";

    /**
     * The answer is cached per mime type and recomputed only when PackagesMonitor's version
     * differs from the stored one. If that version is 0 and nothing is stored, no query runs and
     * the default true is returned.
     */
    public static boolean isEditorAvailable(Context context, String mimeType) {
        int version = PackagesMonitor.getPackagesVersion(context);
        String updateKey = PREFIX_PHOTO_EDITOR_UPDATE + mimeType;
        String hasKey = PREFIX_HAS_PHOTO_EDITOR + mimeType;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref.getInt(updateKey, 0) != version) {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> infos = pm.queryIntentActivities(new Intent(Intent.ACTION_EDIT)
                    .setType(mimeType), 0);
            pref.edit()
                    .putInt(updateKey, version)
                    .putBoolean(hasKey, !infos.isEmpty())
                    .commit();
        }
        return pref.getBoolean(hasKey, true);
    }

    /**
     * Same version-keyed cache as isEditorAvailable, for still-image camera activities; an
     * unqueried result also defaults to true.
     */
    public static boolean isCameraAvailable(Context context) {
        int version = PackagesMonitor.getPackagesVersion(context);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref.getInt(KEY_CAMERA_UPDATE, 0) != version) {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
            pref.edit()
                    .putInt(KEY_CAMERA_UPDATE, version)
                    .putBoolean(KEY_HAS_CAMERA, !infos.isEmpty())
                    .commit();
        }
        return pref.getBoolean(KEY_HAS_CAMERA, true);
    }

    /**
     * Exactly (0, 0) is treated as "no location"; any other pair, even one coordinate at zero,
     * counts as valid.
     */
    public static boolean isValidLocation(double latitude, double longitude) {
        return (latitude != 0f || longitude != 0f);
    }

    public static String formatLatitudeLongitude(String format, double latitude, double longitude) {
        // Locale.ENGLISH keeps '.' as the decimal separator, so URIs built from this also parse on
        // devices whose locale writes decimals with a comma.
        return String.format(Locale.ENGLISH, format, latitude, longitude);
    }

    private static final String MAPS_PACKAGE_NAME = "com.google.android.apps.maps";
    private static final String MAPS_CLASS_NAME = "com.google.android.maps.MapsActivity";

    /**
     * First targets the Maps activity directly; ActivityNotFoundException falls back to a geo:
     * URI. An exception from that second start is not caught and reaches the caller.
     */
    public static void showOnMap(Context context, double latitude, double longitude) {
        try {
            String uri = formatLatitudeLongitude(
                    "http://maps.google.com/maps?f=q&q=(%f,%f)", latitude, longitude);
            ComponentName compName = new ComponentName(MAPS_PACKAGE_NAME, MAPS_CLASS_NAME);
            Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    .setComponent(compName);
            context.startActivity(mapsIntent);
        } catch (ActivityNotFoundException e) {
            // Use the "geo intent" if no GMM is installed
            Log.e(TAG, "GMM activity not found!", e);
            String url = formatLatitudeLongitude("geo:%f,%f", latitude, longitude);
            Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(mapsIntent);
        }
    }

    /**
     * The array must hold at least 16 floats: indices 0-15 are zeroed, then 8, 9, 10, 11, 0, 5 and
     * 15 are set; later entries are left untouched.
     */
    public static void setViewPointMatrix(float matrix[],
            float x, float y, float z) {
        Arrays.fill(matrix, 0, 16, 0);
        matrix[8] = x;
        matrix[9] = y;
        matrix[11] = 1;
        matrix[10] = 1;
        matrix[15] = matrix[5] = matrix[0] = -z;
    }

    public static int getBucketId(String path) {
        // Lower-casing first gives paths that differ only in case the same id; different paths can
        // still collide, as with any String hash.
        return path.toLowerCase().hashCode();
    }

    /**
     * duration is in seconds, e.g. 3725 gives h=1, m=2, s=5 and the hours format; 125 gives h=0,
     * m=2, s=5 and the minutes-seconds format.
     */
    public static String formatDuration(final Context context, int duration) {
        int h = duration / 3600;
        int m = (duration - h * 3600) / 60;
        int s = duration - (h * 3600 + m * 60);
        String durationValue;
        if (h == 0) {
            durationValue = String.format(context.getString(R.string.details_ms), m, s);
        } else {
            durationValue = String.format(context.getString(R.string.details_hms), h, m, s);
        }
        return durationValue;
    }

    public static void setSpinnerVisibility(Activity activity, boolean visibility) {
        // Works on the SpinnerVisibilitySetter instance that getInstance returns for this
        // activity.
        SpinnerVisibilitySetter.getInstance(activity).setSpinnerVisibility(
                visibility);
    }

    public static void recycleSpinnerInstanceMap() {
        SpinnerVisibilitySetter.recycle();
    }

    // Type bits: 1 = image, 2 = video, 4 = local only.
    public static int determineTypeBits(Context context, Intent intent) {
        int typeBits = 0;
        // Uses the resolved type, so an intent carrying only a content URI is classified by its
        // provider's type.
        String type = intent.resolveType(context);
        if (MIME_TYPE_ALL.equals(type)) {
            typeBits = 7;
        } else if (MIME_TYPE_IMAGE.equals(type) || DIR_TYPE_IMAGE.equals(type)) {
            typeBits = 1;
        } else if (MIME_TYPE_VIDEO.equals(type) || DIR_TYPE_VIDEO.equals(type)) {
            typeBits = 2;
        } else {
            // For any unsupported mime-type, we'd show picture and videos.
            typeBits = 7;
        }
        if (intent.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, false)) {
            typeBits |= 4;
        }
        return typeBits;
    }

    /**
     * No video bit gives the image prompt; video without image gives the video prompt; both give
     * the generic one, e.g. 4 gives image, 6 video, 7 item.
     */
    public static int getSelectionModePrompt(int typeBits) {
        if ((typeBits & 2) == 0) {
            return R.string.select_image;
        }
        return (typeBits & 1) == 0 ? R.string.select_video
                : R.string.select_item;
    }

    /**
     * True only when the external storage is mounted and strictly more than size bytes are free;
     * any StatFs failure is logged and returns false.
     */
    public static boolean hasSpaceForSize(long size) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return false;
        }
        String path = Environment.getExternalStorageDirectory().getPath();
        try {
            StatFs stat = new StatFs(path);
            // Casting one operand to long makes the multiplication 64-bit, e.g. 1,000,000 blocks
            // of 4096 bytes is 4.096e9, past the int range.
            return stat.getAvailableBlocks() * (long) stat.getBlockSize() > size;
        } catch (Exception e) {
            Log.i(TAG, "Fail to access external storage", e);
        }
        return false;
    }

    /**
     * Throws AssertionError when called on the main looper's thread and returns silently on any
     * other thread.
     */
    public static void assertInMainThread() {
        Looper mainLooper = sContext.getMainLooper();
        if (Thread.currentThread() == mainLooper.getThread())
            throw new AssertionError();
    }

    /**
     * Writes numerator to output[0] and denominator to output[1], so output needs at least two
     * slots; the starting tolerance is 1e-5.
     */
    public static void doubleToRational(double value, long[] output) {
        doubleToRational(value, output, 0.00001);
    }

    /**
     * Continued-fraction expansion: each level takes the integer part and recurses on the
     * reciprocal of the fraction, scaling the tolerance by that fraction. E.g. 0.5 recurses on
     * 2.0, which returns 2/1, and combining gives 1/2.
     */
    private static void doubleToRational(double value, long[] output, double error) {
        long number = (long) value;

        // If the fraction part of value is < 1e-6, return value. If the
        // target number precision (error determined) cannot be met by
        // any integer/denominator representation, return integer/1;
        if (value - number < 1e-6 || error > 1) {
            // Adding 0.5 before the cast rounds value to the nearest integer, e.g. 2.0000004 gives
            // 2.
            output[0] = (int) (number + (value - number) + 0.5);
            output[1] = 1;
            return;
        }

        // Continued fraction step: number + 1 / (p / q) = (number * p + q) / p
        doubleToRational(1 / (value - number), output, error / (value - number));
        // The reciprocal came back as p/q, so number + q/p = (number*p + q)/p: the new numerator,
        // with the old numerator as the new denominator.
        long numerator = number * output[0] + output[1];
        output[1] = output[0];
        output[0] = numerator;
    }

    /**
     * Integer division means only widths at least twice the height qualify, e.g. 4000x2000 does
     * and 3999x2000 does not; h > 0 guards division by zero, and null is false.
     */
    public static boolean isPanorama(MediaItem item) {
        if (item != null) {
            int w = item.getWidth();
            int h = item.getHeight();
            int ratio = 2;
            return h > 0 && w / h >= ratio;
        } else
            return false;
    }

    /**
     * Context must be an Activity. Returns the stored "seen" flag and shows the tutorial only when
     * it is false. Secondary displays get false and nothing shown.
     */
    public static boolean checkIfShowTutorial(Context mContext, String prefString) {
        SharedPreferences pref;
        // If it's 2nd screen, then not show tutorial
        if (((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getDisplayId() != 0) {
            return false;
        } else {
            pref = mContext.getSharedPreferences("com.teltario.Ephoto_preferences",
                    android.content.Context.MODE_PRIVATE);
            boolean tuto = pref.getBoolean(prefString, false);
            // Wall and tag views share the tag tutorial flag; the tutorial is
            // only shown once the tag view has been entered.
            if (prefString == "PREF_TUTORIAL_WALL" || prefString == "PREF_TUTORIAL_TAG") {
                // For wall and tag the tag flag is the one consulted, whichever of the two was
                // asked for.
                tuto = pref.getBoolean("PREF_TUTORIAL_TAG", false);
                // Until setAlreadyInTagedPref has run, the tag flag is returned without showing
                // anything.
                if (!pref.getBoolean("PREF_TUTORIAL_ALREADY_IN_TAG", false)) {
                    return tuto;
                }
            }
            // Nothing here sets prefString, so the tutorial keeps showing on each call until that
            // flag is written elsewhere.
            if (!tuto) {
                ShowTutorial(mContext, prefString);
            }
            return tuto;
        }
    }

    /**
     * Finds the tutorial fragment shown under the "FragmentTutorial" tag and replaces it only when
     * its type differs from the requested one.
     */
    private static void ShowTutorial(Context mContext, String prefString) {
        FragmentTutorial mFragmentTutorial;
        FragmentTutorial frag = (FragmentTutorial) ((Activity) mContext)
                .getFragmentManager()
                .findFragmentByTag("FragmentTutorial");
        if (frag == null || frag.getTutoType() != prefMatchResource(prefString)) {
            // One exception: a request for type 8 (face tap) leaves a showing type 9 (name tap) in
            // place.
            if (!(frag != null && prefMatchResource(prefString) == 8 && frag
                    .getTutoType() == 9)) {
                removeOldTutorial(mContext, frag);
                mFragmentTutorial = FragmentTutorial.newInstance(
                        mContext, prefMatchResource(prefString));
                mFragmentTutorial.show(((Activity) mContext).getFragmentManager(),
                        "FragmentTutorial");
            }
        }
    }

    /**
     * Sets exit method 3 on the fragment, then removes it in a committed transaction; null means
     * there is nothing to remove.
     */
    private static void removeOldTutorial(Context mContext, FragmentTutorial frag) {
        if (frag != null) {
            FragmentTransaction ft = ((Activity) mContext)
                    .getFragmentManager()
                    .beginTransaction();
            frag.setExitMethod(3);
            ft.remove(frag).commit();
        }
    }

    /**
     * Names match case-insensitively. An unknown name falls through to 0, the same code as the
     * photo tutorial, and no name yields 5.
     */
    private static int prefMatchResource(String prefString) {
        int currentTuto = 0;
        if (prefString.equalsIgnoreCase("PREF_TUTORIAL_PHOTO")) {
            currentTuto = 0;
        } else if (prefString.equalsIgnoreCase("PREF_TUTORIAL_ALBUM")) {
            currentTuto = 1;
        } else if (prefString.equalsIgnoreCase("PREF_TUTORIAL_TAG")) {
            currentTuto = 2;
        } else if (prefString.equalsIgnoreCase("PREF_TUTORIAL_WALL")) {
            currentTuto = 3;
        } else if (prefString.equalsIgnoreCase("PREF_TUTORIAL_BURST")) {
            currentTuto = 4;
        } else if (prefString.equalsIgnoreCase("PREF_TUTORIAL_FAVORITE")) {
            currentTuto = 6;
        } else if (prefString.equalsIgnoreCase("PREF_TUTORIAL_GRID_LAYOUT")) {
            currentTuto = 7;
        } else if (prefString.equalsIgnoreCase("PREF_TUTORIAL_FACEDETECT_TAP_FACE")) {
            currentTuto = 8;
        } else if (prefString.equalsIgnoreCase("PREF_TUTORIAL_FACEDETECT_TAP_NAME")) {
            currentTuto = 9;
        } else if (prefString.equalsIgnoreCase("PREF_TUTORIAL_COLLAGE")) {
            currentTuto = 10;
        } else if (prefString.equalsIgnoreCase("PREF_TUTORIAL_RECENT")) {
            currentTuto = 11;
        }
        return currentTuto;
    }

    /**
     * Sets the flag that lets checkIfShowTutorial get past its early return for the wall and tag
     * tutorials.
     */
    public static void setAlreadyInTagedPref(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences("com.teltario.Ephoto_preferences",
                android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = pref.edit();
        editor.putBoolean("PREF_TUTORIAL_ALREADY_IN_TAG", true);
        editor.commit();
    }

    /**
     * Returns the current call stack from its first frame through the last frame whose text
     * contains packageName.
     */
    public static String callStackToString(String packageName) {
        return stackToString(new RuntimeException(), packageName);
    }

    /**
     * Closing the PrintWriter flushes the BufferedWriter into the StringWriter; reading the buffer
     * before that could miss text.
     */
    private static String stackToString(Throwable e, String packageName) {
        StringWriter sw = new StringWriter();
        BufferedWriter bw = new BufferedWriter(sw);
        PrintWriter pw = new PrintWriter(bw);

        e.printStackTrace(pw);
        pw.close();
        String s = sw.getBuffer().toString();
        // Skips the exception's first line and starts at the first "at" of the frames.
        s = s.substring(s.indexOf("at"));
        int index = s.lastIndexOf(packageName);
        // Cuts after the ')' that closes the last frame mentioning packageName. If packageName is
        // absent, lastIndexOf gives -1, the search starts at 0 and only the first frame remains.
        s = s.substring(0, s.indexOf(")", index) + 1);
        return s;
    }

    // Scales the image to the share icon size.
    public static Drawable bitmap_resize(Drawable image) {
        int icon_size = sContext.getResources().getDimensionPixelSize(
                R.dimen.share_icon_size);
        // A drawable of another kind than BitmapDrawable (an adaptive or default app icon) is
        // drawn onto a bitmap of share_icon_size. A bitmap is scaled to a square of
        // share_icon_size without filtering, so the aspect ratio is not kept.
        if (!(image instanceof BitmapDrawable)) {
            Bitmap bitmap = Bitmap.createBitmap(icon_size, icon_size, Bitmap.Config.ARGB_8888);
            image.setBounds(0, 0, icon_size, icon_size);
            image.draw(new Canvas(bitmap));
            return new BitmapDrawable(bitmap);
        }
        // The bitmap case skips drawing and scales the existing bitmap straight to the square
        // size.
        Bitmap bitmapOrig = Bitmap.createScaledBitmap(
                ((BitmapDrawable) image).getBitmap(), icon_size, icon_size, false);
        return new BitmapDrawable(bitmapOrig);
    }

    /**
     * bitmap is a resource id that must decode to a bitmap; the result is scaled to a square of
     * share_icon_size without filtering.
     */
    public static Drawable bitmap_resize(int bitmap) {
        int icon_size = sContext.getResources().getDimensionPixelSize(
                R.dimen.share_icon_size);
        Bitmap bitmapOrig = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(sContext.getResources(), bitmap),
                icon_size, icon_size, false);

        return new BitmapDrawable(bitmapOrig);
    }

    /**
     * Setting a background applies the drawable's own padding, so the four values are saved first
     * and restored afterwards.
     */
    public static void fixTabPadding(View v) {
        int b = v.getPaddingBottom();
        int t = v.getPaddingTop();
        int r = v.getPaddingRight();
        int l = v.getPaddingLeft();
        v.setBackgroundResource(R.drawable.asus_tab_bg_click);
        v.setPadding(l, t, r, b);
    }

    /**
     * Writes the drawable's padding into r and returns whether it has any.
     */
    public static boolean getDrawablePadding(int drawable_id, Rect r) {
        return sContext.getResources().getDrawable(
                drawable_id).getPadding(r);
    }

    /**
     * The brand must match the constant exactly, case included, while the manufacturer matches
     * ignoring case; either match is enough.
     */
    public static boolean checkModelName() {
        String BrandName = AsusSystemProperties.get("ro.product.brand");
        String ManufacturerName = AsusSystemProperties.get("ro.product.manufacturer");
        boolean BrandMatch = ASUS_BRAND_NAME.equals(BrandName);
        boolean ManufacturerMatch = ASUS_MANUFACTURER_NAME.equalsIgnoreCase(ManufacturerName);
        return BrandMatch || ManufacturerMatch;
    }

    /**
     * Makes the window follow the stored preference, which defaults to showing the bar: both flags
     * are cleared to show it or added to hide it.
     */
    public static void checkStatusBarVisibility(Activity activity) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sContext);
        boolean showStatusBar = pref.getBoolean("status_bar_visibility", true);
        if (showStatusBar) {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        } else {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
    }

    /**
     * Changes the window only when the requested state differs from the preference, so it relies
     * on the window already matching the preference.
     */
    public static void forceStatusBarShowHide(Activity activity, boolean status) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sContext);
        boolean showStatusBar = pref.getBoolean("status_bar_visibility", true);
        if (status != showStatusBar) {
            if (status) {
                activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            } else {
                activity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            }
        }
    }


    public static boolean isShowStatusBar() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sContext);
        return pref.getBoolean("status_bar_visibility", true);
    }

    /**
     * 25 dp times density, truncated, e.g. density 1.5 gives 37.
     */
    public static int getStatusBarHeight() {
        return (int) (STATUS_BAR_IN_DP * sContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Center-crops to width/height = expectRatio, e.g. 1000x500 at ratio 1 keeps 500x500 from
     * x=250, and 500x1000 keeps 500x500 from y=250.
     */
    public static Bitmap cropBitmap(Bitmap bmp, float expectRatio) {
        Bitmap newBitmap;

        if ((float) bmp.getWidth() / bmp.getHeight() > expectRatio) {
            int cropWidth = (int) (bmp.getHeight() * expectRatio);
            int cropStartX = (bmp.getWidth() - cropWidth) / 2;

            // The clamps keep the crop rectangle inside the bitmap, as createBitmap requires;
            // overflow falls back to the full width.
            if (((cropStartX) < 0)) {
                cropStartX = 0;
            }

            if ((cropStartX + cropWidth) > bmp.getWidth()) {
                cropStartX = 0;
                cropWidth = bmp.getWidth();
            }

            newBitmap = Bitmap.createBitmap(bmp, cropStartX, 0, cropWidth,
                    bmp.getHeight());

        } else {
            int cropHeight = (int) (bmp.getWidth() / expectRatio);
            int cropStartY = (bmp.getHeight() - cropHeight) / 2;

            if ((cropStartY) < 0) {
                cropStartY = 0;
            }

            // Same clamp for the vertical case, falling back to the full height.
            if ((cropStartY + cropHeight) > bmp.getHeight()) {
                cropStartY = 0;
                cropHeight = bmp.getHeight();
            }

            newBitmap = Bitmap.createBitmap(bmp, 0, cropStartY, bmp.getWidth(),
                    cropHeight);
        }

        return newBitmap;
    }

    /**
     * Same center crop as above, with the rotation applied to the cropped region and filtering on;
     * a 90 degree angle swaps the output's width and height.
     */
    public static Bitmap cropBitmap(Bitmap bmp, float expectRatio, float angle) {
        // Draw the image to the size of center crop.
        Bitmap newBitmap;
        Matrix m = new Matrix();
        if (angle != 0f) {
            m.preRotate(angle);
        }

        if ((float) bmp.getWidth() / bmp.getHeight() > expectRatio) {
            int cropWidth = (int) (bmp.getHeight() * expectRatio);
            int cropStartX = (bmp.getWidth() - cropWidth) / 2;

            if (((cropStartX) < 0)) {
                cropStartX = 0;
            }

            if ((cropStartX + cropWidth) > bmp.getWidth()) {
                cropStartX = 0;
                cropWidth = bmp.getWidth();
            }

            newBitmap = Bitmap.createBitmap(bmp, cropStartX, 0, cropWidth,
                    bmp.getHeight(), m, true);
        } else {
            int cropHeight = (int) (bmp.getWidth() / expectRatio);
            int cropStartY = (bmp.getHeight() - cropHeight) / 2;

            if ((cropStartY) < 0) {
                cropStartY = 0;
            }

            if ((cropStartY + cropHeight) > bmp.getHeight()) {
                cropStartY = 0;
                cropHeight = bmp.getHeight();
            }

            newBitmap = Bitmap.createBitmap(bmp, 0, cropStartY, bmp.getWidth(),
                    cropHeight, m, true);
        }

        return newBitmap;
    }

    /**
     * Border visibility is recomputed afterwards so it follows the row's new state.
     */
    public static void SetMainPageRecentViewVisible(AbstractEPhotoActivity activity, boolean isVisible) {
        if (isVisible == true) {
            activity.getMainPage()
                    .findViewById(R.id.asus_main_recent_view)
                    .setVisibility(View.VISIBLE);
        } else {
            activity.getMainPage()
                    .findViewById(R.id.asus_main_recent_view)
                    .setVisibility(View.GONE);
        }
        checkBoader(activity);
    }

    public static void SetMainPageMostViewVisible(AbstractEPhotoActivity activity, boolean isVisible) {
        if (isVisible == true) {
            activity.getMainPage()
                    .findViewById(R.id.asus_main_most_view)
                    .setVisibility(View.VISIBLE);
        } else {
            activity.getMainPage()
                    .findViewById(R.id.asus_main_most_view)
                    .setVisibility(View.GONE);
        }
        checkBoader(activity);
    }

    /**
     * The border is hidden only when both rows are GONE; INVISIBLE still counts as shown.
     */
    public static void checkBoader(AbstractEPhotoActivity activity) {
        View mainPage = activity.getMainPage();
        int recentState = mainPage.findViewById(R.id.asus_main_recent_view).getVisibility();
        int mostState = mainPage.findViewById(R.id.asus_main_most_view).getVisibility();
        if (recentState == View.GONE && mostState == View.GONE) {
            mainPage.findViewById(R.id.asus_main_border).setVisibility(View.GONE);
        } else {
            mainPage.findViewById(R.id.asus_main_border).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the DATA column of the first row, or null when there is no cursor, no row or any
     * exception; the finally block always closes the cursor.
     */
    public static String getRealPathFromURI(Uri contentUri) {
        String[] proj = {
                MediaStore.Images.Media.DATA
        };
        Cursor cursor = getContext().getContentResolver()
                .query(contentUri, proj, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Scans every external image row and compares DATA with path exactly. The first match's _ID is
     * appended to the media URI; with no match it returns null.
     */
    public static Uri getImageUriFromPath(String path){
        Uri mUri = Uri.parse("content://media/external/images/media");
        Uri mImageUri = null;
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, 
                null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            if(path.equals(data)){
                int ID = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                mImageUri = Uri.withAppendedPath(mUri, "" + ID);
                break;
            }
            cursor.moveToNext();
        }

        if(cursor != null){
            cursor.close();
        }
        return mImageUri;
    }

    /**
     * Each flag lives in its own preferences file named like its key; recent defaults to on and
     * most-viewed to off.
     */
    public static boolean IsRecentOrMostOpened() {
        return IsRecentOpened() || IsMostOpened();
    }

    public static boolean IsRecentOpened() {
        return sContext.getSharedPreferences("show_recent_pref", Context.MODE_PRIVATE).getBoolean("show_recent_pref", true);
    }

    public static boolean IsMostOpened() {
        return sContext.getSharedPreferences("show_most_viewed_pref", Context.MODE_PRIVATE).getBoolean("show_most_viewed_pref", false);
    }

    // Type bits 2 (video) and 6 (video, local only) use the video picker.
    public static void showPhotoPickerItem(EPhotoActionBar actionBar, int typeBits) {
        if (typeBits == 2 || typeBits == 6) {
            actionBar.showVideoPickerItem();
        } else {
            actionBar.showPickerItem();
        }
    }

    /**
     * When nothing is picked, the picker item is hidden whatever the type bits.
     */
    public static void handleShowPickerItem(EPhotoActionBar actionBar, boolean isPicked, int typeBits) {
        if (isPicked) {
            if (typeBits == 2 || typeBits == 6) {
                actionBar.showVideoPickerItem();
            } else {
                actionBar.showPickerItem();
            }
        } else {
            actionBar.hidePickerItem();
        }
    }

    public static boolean isMultiSelectMode() {
        return isMultiSelectMode;
    }

    public static void setMultiSelectMode(boolean b) {
        isMultiSelectMode = b;
    }

    public static HashMap<String, Integer> getMultiSelectFileID() {
        return mMultiSelectFileID;
    }

    public static void setMultiSelectFileID(HashMap<String, Integer> b) {
        mMultiSelectFileID = b;
    }

    public static HashMap<Path, Path> getMultiSelectAlbumID() {
        return mMultiSelectAlbumID;
    }

    public static void setMultiSelectAlbumID(HashMap<Path, Path> b) {
        mMultiSelectAlbumID = b;
    }

    /**
     * Only checks that the Maps package is installed (getPackageInfo does not throw); it does not
     * check whether the package is enabled.
     */
    public static boolean isSupportMap() {
        boolean isFound = true;
        PackageManager packageManager = EPhotoUtils.sContext.getApplicationContext()
                .getPackageManager();
        try {
            packageManager.getPackageInfo(MAPS_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            isFound = false;
        }
        return isFound;
    }

    /**
     * 24 dp times density, truncated, e.g. 48 px at density 2.
     */
    public static int getAutoScrollRange() {
        return (int) (AUTO_SCROLL_ZONE_HEIGHT_DP * sContext.getResources().getDisplayMetrics().density);
    }

    /**
     * 8 dp times density, truncated, e.g. 12 px at density 1.5.
     */
    public static int getAutoScrollLength() {
        return (int) (AUTO_SCROLL_LENGTH * sContext.getResources().getDisplayMetrics().density);
    }

    /**
     * The four lists are index-aligned and are reordered in place, and the same item list is
     * returned. Preset packages go to the front in a fixed order; the rest are sorted by the first
     * character of their label.
     */
    public static ArrayList<String> getSortedShareItemList(
            ArrayList<String> _mItemList, ArrayList<Drawable> _mItemListIcon,
            ArrayList<String> _mInfoName, ArrayList<String> _mInfoPackageName) {
        mItemList = _mItemList;
        mItemListIcon = _mItemListIcon;
        mInfoName = _mInfoName;
        mInfoPackageName = _mInfoPackageName;
        int currentPathIndex = 0;
        int preSetAppNumber = 0;
        String tempItem;
        String packageNameTemp;
        String nameTemp;
        // email
        preSetAppNumber += setMenuOrder(SHAREITEM_EMAIL_PKGNAME, preSetAppNumber + currentPathIndex);

        // sms
        preSetAppNumber += setMenuOrder(SHAREITEM_SMS_PKGNAME, preSetAppNumber + currentPathIndex);

        // ATT Locker
        preSetAppNumber += setMenuOrder(SHAREITEM_ATT_LOCKER_PKGNAME, preSetAppNumber + currentPathIndex);

        // Web storage
        preSetAppNumber += setMenuOrder(SHAREITEM_WEBSTORAGE_PKGNAME, preSetAppNumber + currentPathIndex);

        // GalleryNet
        preSetAppNumber += setMenuOrder(SHAREITEM_GALLERYNET_PKGNAME, preSetAppNumber + currentPathIndex);

        // Facebook
        preSetAppNumber += setMenuOrder(SHAREITEM_FACEBOOK_PKGNAME, preSetAppNumber + currentPathIndex);

        // Google plus
        preSetAppNumber += setMenuOrder(SHAREITEM_GOOGLEPLUS_PKGNAME, preSetAppNumber + currentPathIndex);

        // Google picasa
        preSetAppNumber += setMenuOrder(SHAREITEM_PICASA_PKGNAME, preSetAppNumber + currentPathIndex);

        // Sorting starts after the preset slots so they keep their fixed order.
        currentPathIndex += preSetAppNumber;

        // Exchange sort on the first character only: each smaller label at j is swapped into i, so
        // labels sharing a first letter end in no set order. Every label in this range needs at
        // least one character, and all four lists are swapped together to stay aligned.
        for (int i = currentPathIndex; i < mItemList.size() - 1; i++) {
            for (int j = i; j < mItemList.size(); j++) {
                char s1 = mItemList.get(j).charAt(0);
                char s2 = mItemList.get(i).charAt(0);
                if (s1 < s2) {
                    tempItem = mItemList.get(i);
                    Drawable mDrawableTemp = mItemListIcon.get(i);
                    nameTemp = mInfoName.get(i);
                    packageNameTemp = mInfoPackageName.get(i);

                    mItemList.set(i, mItemList.get(j));
                    mItemListIcon.set(i, mItemListIcon.get(j));
                    mItemList.set(j, tempItem);
                    mItemListIcon.set(j, mDrawableTemp);

                    mInfoName.set(i, mInfoName.get(j));
                    mInfoName.set(j, nameTemp);
                    mInfoPackageName.set(i, mInfoPackageName.get(j));
                    mInfoPackageName.set(j, packageNameTemp);
                }
            }
        }
        return mItemList;
    }
    
    /**
     * Moves the first entry for each package in SHAREFRONTLIST to the front, in that list's order,
     * matching names case-insensitively. Other entries keep their relative order, e.g. [a,
     * facebook, email] becomes [email, facebook, a].
     */
    public static void sortShareItemList(
            ArrayList<ShareItem> shareItemList) {
        int currentIndex = 0;
        int oldIndex = -1;

        for (String pkgName : SHAREFRONTLIST) {
            oldIndex = -1;
            for (int i = 0; i < shareItemList.size(); i++) {
                if (shareItemList.get(i).pkgName.equalsIgnoreCase(pkgName)) {
                    oldIndex = i;
                    break;
                }
            }
            if (oldIndex != -1) {
                ShareItem shareItem = shareItemList.get(oldIndex);
                shareItemList.remove(oldIndex);
                shareItemList.add(currentIndex, shareItem);
                currentIndex++;
            }
        }
    }

    /**
     * Swaps the first entry with this package into slot preSetApp in all four lists and returns 1;
     * with no match nothing changes and it returns 0. If the entry is already at preSetApp, the
     * swap changes nothing.
     */
    private static int setMenuOrder(String shareItemPkgName, int preSetApp) {
        for (int i = 0; i < mItemList.size(); i++) {
            if (mInfoPackageName.get(i).equalsIgnoreCase(shareItemPkgName)) {

                String tempItem;
                String packageNameTemp;
                String nameTemp;


                // The plus package's label gets the suffix before the swap, so the suffix moves
                // with the entry.
                if(mInfoPackageName.get(i).equalsIgnoreCase(SHAREITEM_GOOGLEPLUS_PKGNAME)){
                    String item = mItemList.get(i) + " (Picasa)";
                    mItemList.set(i,item);
                }


                tempItem = mItemList.get(preSetApp);
                nameTemp = mInfoName.get(preSetApp);
                packageNameTemp = mInfoPackageName.get(preSetApp);
                Drawable mDrawableTemp = mItemListIcon.get(preSetApp);

                mItemList.set(preSetApp, mItemList.get(i));
                mItemList.set(i, tempItem);
                mItemListIcon.set(preSetApp, mItemListIcon.get(i));
                mItemListIcon.set(i, mDrawableTemp);
                mInfoName.set(preSetApp, mInfoName.get(i));
                mInfoName.set(i, nameTemp);
                mInfoPackageName.set(preSetApp, mInfoPackageName.get(i));
                mInfoPackageName.set(i, packageNameTemp);

                return 1;
            }
        }
        return 0;
    }

    /**
     * The icon list as last reordered by getSortedShareItemList, the same object the caller passed
     * in.
     */
    public static ArrayList<Drawable> getSortedShareItemListIcon() {
        return mItemListIcon;
    }

    /**
     * True when any activity handling action with this mime type belongs to package apName,
     * compared exactly, case included.
     */
    public static boolean checkShareSupport(String action, String apName, String mMimeType,
            AbstractEPhotoActivity activity) {
        ResolveInfo mInfo;
        String mPackageName;

        PackageManager packageManager = ((ContextWrapper) activity).getPackageManager();
        List<ResolveInfo> infos = packageManager.queryIntentActivities(
                new Intent(action).setType(mMimeType), 0);
        for (int i = 0; i < infos.size(); i++) {
            mInfo = infos.get(i);
            mPackageName = mInfo.activityInfo.packageName;
            if (mPackageName.equals(apName)) {
                return true;
            }
        }
        return false;

    }

    public static Intent getStartCameraActivityIntent(){
        final Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        // NEW_TASK with CLEAR_TOP lets a non-activity context start the camera and reuses an
        // existing camera task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Starts the camera from getStartCameraActivityIntent; requestCode -1 starts it without a
     * result. A failed start is logged and told to the user. Returns whether it started.
     */
    public static boolean startCameraActivity(Activity activity, int requestCode) {
        try {
            activity.startActivityForResult(getStartCameraActivityIntent(), requestCode);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "failed to start camera activity: ", e);
            Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    
    /**
     * SIM_STATE_UNKNOWN is 0 and every other state is higher, so an absent SIM (state 1) also
     * returns true.
     */
    public static boolean haveSIMSlot() {
        TelephonyManager tm = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() > TelephonyManager.SIM_STATE_UNKNOWN;
    }

    // A share target, ordered by sortShareItemList.
    public static class ShareItem {
        /**
         * Compared ignoring case against SHAREFRONTLIST by sortShareItemList.
         */
        public String pkgName;
    }

    /**
     * Written only by the dialog's OK button; once true, the question is never shown again.
     */
    private static final String KEY_CTA_NETWORK_ALLOWED = "cta_network_allowed";

    /**
     * CTA builds ask the user once before the app uses the network: until the user agrees this
     * shows the question and returns false. Other builds always may.
     */
    public static boolean checkCTANetworkPermission(final Context context) {
        if (!CloudUtils.isCTA()) {
            return true;
        }
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref.getBoolean(KEY_CTA_NETWORK_ALLOWED, false)) {
            return true;
        }
        // The dialog does not block: this call returns false at once, and only later calls see the
        // stored consent.
        new AlertDialog.Builder(context, AsusThemeUtility.AlertDialogTheme)
                .setTitle(R.string.data_usage_title)
                .setMessage(R.string.data_usage_warning)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel stores nothing, so the next check asks again.
                        pref.edit().putBoolean(KEY_CTA_NETWORK_ALLOWED, true).commit();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return false;
    }

    // True when the activity shares the screen with another one (multi-window).
    public static boolean isDualMode(Activity activity) {
        // isInMultiWindowMode exists only on API level 24 and higher.
        return activity.isInMultiWindowMode();
    }

    // The photo clustering service's event provider is installed.
    public static boolean isPhotoEventCotentPrvoiderExist(Context context) {
        // The provider counts as present when the package manager resolves the authority of
        // PhotoClusterUtility.CONTENT_URI to a provider.
        return context.getPackageManager().resolveContentProvider(
                PhotoClusterUtility.CONTENT_URI.getAuthority(), 0) != null;
    }

    // "Play from" needs the DLNA media controller service.
    public static boolean supportPlayFrom() {
        return DMCUtils.getDMCService() != null;
    }
}
