/*
 * Lays out and exports the painter screen for PainterActivity. bitmapShrink fits a bitmap into a
 * work area and sizes and centres the canvas parent view to match. It then shows the bitmap in the
 * photo view and either restyles the canvas or, on first layout, sets up the activity's canvas,
 * drawing path and saved layout state. saveImageToPhotoEditor renders that parent view back into a
 * bitmap, hands it to the application object and switches to the photo editor.
 * leavePainterCauseImageError switches there with only an error flag.
 */
package com.teltario.ephoto.photoeditor.painter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.photoeditor.painter.constant.BitmapShrinkInfo;
import com.teltario.ephoto.photoeditor.painter.manager.DrawingState;
import com.teltario.ephoto.photoeditor.painter.ui.CanvasView;
import com.teltario.ephoto.photoeditor.painter.util.PainterUtil;

import java.io.File;

public class ActivityFunctionShare {
    private static final boolean DBG_TAG = true;
    private static final String TAG = "Painter.ActivityFunctionShare";
    private static final int portrait = 1;
    private static final int landscape = 2;
    private Context mContext;
    private View mCanvasParentView;
    private ImageView mPhotoView;
    public CanvasView mCanvasView;
    Uri mUri;
    Bitmap mSrinkBitmap;
    /**
     * Set by bitmapShrink to the larger of the width and height ratios, so dividing both sides by
     * it fits the bitmap inside the work area.
     */
    private float scaleNumber = 0;
    private float reverseScaleNumber = 0;
    PainterActivity mPainterActivity;

    /**
     * Only the context is set, so of the methods here only leavePainterCauseImageError and
     * checkFileDir can run without reaching a null field.
     */
    public ActivityFunctionShare(Context c) {
        mContext = c;
    }
    /**
     * The context must be a PainterActivity or the cast throws ClassCastException; the canvas
     * parent view is copied from the activity now, so the activity must have assigned it first.
     */
    public ActivityFunctionShare(Context c, CanvasView canvas ,ImageView photoView) {
        mContext = c;
        mCanvasView = canvas ;
        mPainterActivity = (PainterActivity) c;
        mPhotoView = photoView;
        mCanvasParentView = mPainterActivity.mCanvasParentView;
    }

    //get the device screen information
    public DisplayMetrics getDisplayMetrics(){
        DisplayMetrics metrics = new DisplayMetrics();
        mPainterActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
    /**
     * Keeps the aspect ratio and never enlarges. For example a 2000x1000 bitmap in a 1000x800 area
     * gives ratios 2.0 and 1.25, so scaleNumber is 2.0, the bitmap becomes 1000x500 and the
     * margins are X 0, Y 150. A 500x400 bitmap gives scaleNumber 0.5, keeps its size and gets
     * margins 250 and 200.
     */
    public void bitmapShrink(Bitmap tempBmp , int mWorkWidth ,int mWorkHeight , boolean onConfig){
        float widthRatio;
        float heightRatio;
        int billWidth, billHeight;
        int displayX ,displayY;
        Bitmap bitmap;
        billWidth = tempBmp.getWidth();
        billHeight = tempBmp.getHeight();
        // A zero work width or height makes the ratio infinite and the scaled size zero, which
        // Bitmap.createScaledBitmap rejects.
        widthRatio = ((float)billWidth)/mWorkWidth;
        heightRatio = ((float)billHeight)/mWorkHeight;
        scaleNumber = widthRatio;
        if (heightRatio > widthRatio) {
            scaleNumber = heightRatio;
        }
        // to check the devices information
        if(DBG_TAG){
            Log.d(TAG, "=======================================================");
            Log.d(TAG, "Devices=  Width:" + mWorkWidth + "   Height:" + mWorkHeight);
            Log.d(TAG, "Origine_Picture=  Width:" + billWidth + "   Height:" + billHeight);
            Log.d(TAG, "Scale Number:" + scaleNumber);
        }
        // if picture already smaller than devices ,then it is not need to scale the picture
        if(scaleNumber < 1){
            billWidth = tempBmp.getWidth();
            billHeight = tempBmp.getHeight();
        } else {
            // The int casts truncate, so the fitted side never exceeds the work area.
            billWidth = (int) (billWidth / scaleNumber);
            billHeight = (int) (billHeight / scaleNumber);
        }
        displayX = (mWorkWidth - billWidth)/2;
        if(DBG_TAG){
            Log.d(TAG, "Scale result= Width:" + billWidth + "   Height:" + billHeight);
        }
        bitmap = Bitmap.createScaledBitmap(tempBmp,billWidth, billHeight, true);
        //to fill up the screen when picture not to have same ratio of devices
        displayY = Math.abs((mWorkHeight - billHeight)/2);
        // The new size is set first so the getLayoutParams call below returns
        // FrameLayout.LayoutParams, which the cast needs, before the margins are added to that
        // same object.
        mCanvasParentView.setLayoutParams(new FrameLayout.LayoutParams(billWidth, billHeight));

        if(DBG_TAG){
            Log.d(TAG, "Canvas view margin= X:" + displayX + "   Y:" + displayY);
            Log.d(TAG, "=======================================================");
        }
        FrameLayout.LayoutParams canvasParentLP = (FrameLayout.LayoutParams)mCanvasParentView.getLayoutParams();
        canvasParentLP.leftMargin = displayX;
        canvasParentLP.topMargin = displayY;
        mCanvasParentView.setLayoutParams(canvasParentLP);

        mPhotoView.setImageBitmap(bitmap);

        // On a configuration change only the canvas view is restyled with the new bitmap; the
        // drawing path and saved layout state are left untouched.
        if(onConfig){
            mCanvasView.setCanvasStyle(0,bitmap);
        }

        // First layout: the activity builds its canvas at billWidth by billHeight, starts a fresh
        // drawing path and records the current device state as the previous layout.
        if(!onConfig){
            mPainterActivity.setCanvasStyle(bitmap);
            mPainterActivity.scaledCanvasBitmap(billWidth, billHeight);
            mPainterActivity.InitializeDrawingPath();
            mPainterActivity.statusbarExist = false;
            setPreviousState(PainterUtil.getDeviceState());
        }
        mCanvasParentView.invalidate();
        mCanvasView.invalidate();
    }
    public float getReverseScaleNumber(){
        return  reverseScaleNumber;
    }
    public float getScaleNumber(){
        return  scaleNumber;
    }
    // get the previous state of Drawing
    public void setPreviousState(DrawingState state){
        // Margins and size go into static BitmapShrinkInfo fields, which every instance shares
        // rather than keeping them here.
        BitmapShrinkInfo.prevMarginX = state.getMraginX();
        BitmapShrinkInfo.prevMarginY = state.getMraginY();
        BitmapShrinkInfo.prevWidth = state.getDrawingStateWidth() ;
        BitmapShrinkInfo.prevHeight = state.getDrawingStateHeight();
    }
    public void saveImageToPhotoEditor(Uri contentUri, String sourcepath, int imageWidth, int imageHeight, boolean favorite, String tag) {
        try {
            Bitmap tempBMP;
            // The view is captured at its on-screen size and only then resized to imageWidth by
            // imageHeight.
            tempBMP = getBitmapFromView(mCanvasParentView);
            tempBMP = Bitmap.createScaledBitmap(tempBMP, imageWidth, imageHeight, true);
            ((EPhotoApp)mContext.getApplicationContext()).setPhotoEditorBitmap(null);
            ((EPhotoApp)mContext.getApplicationContext()).setPhotoEditorBitmap(tempBMP);
            // The editor is started by class name with ACTION_EDIT and a JPEG type; the read grant
            // lets it open contentUri.
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setClassName(mContext, "com.teltario.ephoto.photoeditor.PhotoEditor");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("sourcepath", sourcepath);
            intent.putExtra("favorite", favorite);
            intent.putExtra("tag", tag);
            intent.setDataAndType(contentUri, "image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.placepage_fixed_alpha, R.anim.placepage_fixed_alpha);
            ((Activity) mContext).finish();

            // recycle Drawing Stacks Bitmap
            mPainterActivity.recycleDrawingStack();
        }catch(OutOfMemoryError e){
            // If the bitmaps cannot be allocated, the error is only logged: no editor is started
            // and this activity is not finished, so the user stays in the painter.
            if(DBG_TAG) {
                Log.e(TAG,"SaveImageToPhotoEditor Out of Memory: "+ e.toString());
            }
        }

    }
    /**
     * The view must already be laid out, since a zero width or height makes Bitmap.createBitmap
     * throw; the background drawable is drawn before view.draw.
     */
    public Bitmap getBitmapFromView(View view){
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        returnedBitmap.setDensity(Bitmap.DENSITY_NONE);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null) {
            bgDrawable.draw(canvas);
        }else{
            canvas.drawColor(Color.TRANSPARENT);
        }
        view.draw(canvas);
        return returnedBitmap;
    }
    /**
     * Returns to the photo editor carrying only the leave_painter_unusual flag and no image data,
     * then finishes this activity.
     */
    public void leavePainterCauseImageError(){
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setClassName(mContext, "com.teltario.ephoto.photoeditor.PhotoEditor");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("leave_painter_unusual",true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.placepage_fixed_alpha, R.anim.placepage_fixed_alpha);
        ((Activity) mContext).finish();
    }

    // check the folder exist
    public void checkFileDir (String path){
        // mkdirs also creates missing parent folders; its result is not checked, so a failure,
        // such as a plain file already at path, goes unnoticed here.
        File mFile = new File(path);
        if (!mFile.isDirectory()) {
            File newMFile = new File(path);
            newMFile.mkdirs();
        }
    }
}
