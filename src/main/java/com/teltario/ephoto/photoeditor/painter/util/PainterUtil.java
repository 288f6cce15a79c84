/*
 * Static helpers for the painter screen that all read the Context and WindowManager kept by
 * initialize, so initialize must run first and recycleUtil clears both. getDeviceState fits the
 * activity's original bitmap within the screen width and getControlViewHeight and centers it,
 * never enlarging it, and getShrinkInfo compares two such states by width. The other methods read
 * image rotation from the media store or EXIF, recycle an ImageView's bitmap, detach view
 * backgrounds recursively, and report screen size, orientation and a stored preference.
 */
package com.teltario.ephoto.photoeditor.painter.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.teltario.ephoto.photoeditor.painter.PainterActivity;
import com.teltario.ephoto.photoeditor.painter.manager.DrawingState;
import com.teltario.ephoto.util.EPhotoUtils;

import java.io.IOException;

public class PainterUtil {
    private static final String TAG = "PainterUtil";
    private static final boolean DBG_TAG = true;

    public static final String UNUSUAL_LEAVE = "leave_painter_unusual";

    /**
     * Null until initialize and again after recycleUtil; calls such as getScreenOrientation then
     * throw NullPointerException.
     */
    private static Context mContext = null;

    private static WindowManager mWindowManager = null;

    /**
     * When true, getControlViewHeight subtracts the status bar height; callers set it directly.
     */
    public static boolean mShowStatusBar = false;

    /**
     * Keeps the context, which getDeviceState later casts to PainterActivity, and its window
     * service.
     */
    public static void initialize(Context context) {
        mContext = context;
        mWindowManager =(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * True for a device matched by is7InchTablet or for any device EPhotoUtils does not report as
     * a tablet.
     */
    public static boolean isPhoneor7InchTablet() {
        return is7InchTablet() || !EPhotoUtils.isTablet();
    }

    public static boolean is7InchTablet() {
        // Only exact pairs match: width 1280 or 800 at density 213, or width 1024 or 600 at
        // density 160. This covers both orientations of those panels, and any other width or
        // density gives false.
        if(((getDisplayMetrics().widthPixels == 1280) || (getDisplayMetrics().widthPixels == 800)) && (mContext.getResources().getDisplayMetrics().densityDpi == 213) ||
                ((getDisplayMetrics().widthPixels == 1024) || (getDisplayMetrics().widthPixels == 600)) && (mContext.getResources().getDisplayMetrics().densityDpi == 160)) {
            return true;
        }else{
            return false;
        }
    }

    public static int getScreenOrientation(){
        return mContext.getResources().getConfiguration().orientation;
    }

    /**
     * If reading the default display throws, for example after recycleUtil nulled the window
     * manager, the metrics come from EPhotoUtils instead.
     */
    public static DisplayMetrics getDisplayMetrics(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try{
            mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
        } catch (Exception e){
             displayMetrics = EPhotoUtils.getDisplayMetrics();
        }
        return displayMetrics;
    }

    public static DrawingState getDeviceState(){
        // With no original bitmap, callers get a default DrawingState rather than null.
        if(((PainterActivity)mContext).getOriginalPicBitmap()==null){
            Log.e(TAG, "Gallery Painter original bitmap null");
            return new DrawingState();
        }
        float originalWidth = ((PainterActivity)mContext).getOriginalPicBitmap().getWidth();
        float originalHeight = ((PainterActivity)mContext).getOriginalPicBitmap().getHeight();
        float scaleOfWidth = originalWidth / getDisplayMetrics().widthPixels;
        float scaleOfHeight = originalHeight / getControlViewHeight();

        // The larger ratio bounds both sides. For a 4000x3000 bitmap on a 1080x1920 view the
        // ratios are 3.70 and 1.56, so the bitmap is scaled to 1080x810.
        float scale = scaleOfWidth > scaleOfHeight ? scaleOfWidth : scaleOfHeight;

        float newWidth =0f;
        float newHeight = 0f;

        if(scale < 1.0){
            newWidth = originalWidth;
            newHeight = originalHeight;
        } else {
            newWidth = originalWidth / scale;
            newHeight = originalHeight / scale;
        }

        // These margins center the image, and Math.abs keeps the vertical one non-negative; in the
        // example, marginX is 0 and marginY is (1920-810)/2 = 555.
        float originalPointX = (getDisplayMetrics().widthPixels - newWidth)/2;
        float originalPointY = Math.abs((getControlViewHeight() - newHeight)/2);

        DrawingState drawingState= new DrawingState();
        drawingState.setDrawingStateWidth(newWidth);
        drawingState.setDrawingStateHeight(newHeight);
        drawingState.setMraginX(originalPointX);
        drawingState.setMraginY(originalPointY);

        return drawingState;
    }

    public static int getControlViewHeight() {
        return mShowStatusBar ? (getDisplayMetrics().heightPixels - EPhotoUtils.getStatusBarHeight()) : getDisplayMetrics().heightPixels;
    }

    /**
     * Returns saved width divided by current width, e.g. 800 over 1000 gives 0.8. It returns 1
     * directly only when both arguments are the same object, and a current width of 0 yields
     * infinity or NaN.
     */
    public static float getShrinkInfo(DrawingState nowStated, DrawingState savedState){
        Log.d(TAG, "nowStated:" + nowStated + " savedState:" + savedState);
        float scaleMapPreviousRatio = 1.0f;
        if(nowStated == savedState){
            scaleMapPreviousRatio = 1.0f;
        }else{

            float p1 = savedState.getDrawingStateWidth();
            float p2 = nowStated.getDrawingStateWidth();
            scaleMapPreviousRatio = p1/p2;
        }

        return scaleMapPreviousRatio;
    }

    public static void recycleUtil(){
        mContext = null;
        mWindowManager =null;
    }

    /**
     * Recycles the bitmap but leaves it set on the view; drawables that are not BitmapDrawable are
     * left alone.
     */
    public static void recyclePhotoImageView(ImageView photoImageView){
        Drawable drawable = photoImageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)photoImageView.getDrawable();
            Bitmap bitmap = bitmapDrawable.getBitmap();
            bitmap.recycle();
        }
    }

    /**
     * Depth-first: clears each background's callback, empties every ViewGroup after its children
     * are handled, and requests garbage collection once per group.
     */
    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
            System.gc();
        }
    }

    /**
     * Content URIs read the media store orientation column and file URIs map the EXIF tag; any
     * other scheme, an empty cursor or an IOException leaves 0.
     */
    public static float rotationForImage(Uri uri) {

        float rotation = 0f;
        if (uri.getScheme().equals("content")) {
            String[] projection = { Images.ImageColumns.ORIENTATION };
            Cursor c = mContext.getContentResolver().query(uri, projection, null,
                    null, null);
            try {
                if (c.moveToFirst()) {
                    rotation = c.getInt(0);
                }
            } finally {
                c.close();
            }
        } else if (uri.getScheme().equals("file")) {
            try {
                ExifInterface exif = new ExifInterface(uri.getPath());
                int rotationInt = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                rotation = exifOrientationToDegrees(rotationInt);

            } catch (IOException e) {
                Log.e(TAG, "Error checking exif", e);
            }
        }
        return rotation;

    }

    /**
     * Only the three pure rotation tags map to degrees; normal, flipped and transposed values give
     * 0.
     */
    private static float exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * The preference counts as true when it was never stored.
     */
    public static boolean isFullScreenModeOpen() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
            "status_bar_visibility", true);
    }

}
