/*
 * Draws one map marker: a background, the item's image inset by padding, and a bold black count
 * label below the image. The paint, the drawables and their paddings are static, so every instance
 * shares them. The constructor loads them on first use and reloads them whenever the screen
 * density differs from the one they were loaded for. The marker's intrinsic size is the
 * background's, which the renderer uses to size the bitmap it draws into.
 */
package com.teltario.ephoto.mapv2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.teltario.ephoto.R;
import com.teltario.ephoto.common.Typefaces;

public class ImageItemDrawable extends Drawable{
   private final Drawable mDrawable;
   private String mGroupCountString;
   private final float mGroupCountStringLeftPadding;
   private final float mGroupCountStringTopPadding;
   private static TextPaint mPaint = null;
   private static Drawable mBackground = null;
   private static Drawable mCircle = null;
   private static float mCirclePadding;
   private static float mBackgroundPadding;
   private static float mCirclePadding_y;
   private static float mBackgroundPadding_x;
   /**
    * Density the static resources were loaded for; 0 until the first instance is built.
    */
   private static int mDpi = 0;
   
   public ImageItemDrawable(Context context, Bitmap bitmap, int mSize){
	   this(context, new BitmapDrawable(context.getResources(), bitmap), mSize);
   }
   
   public ImageItemDrawable(Context context, Drawable drawable, int mSize) {
	   mDrawable = drawable;
	   // A drawable with no width yet gets its intrinsic size as bounds, so draw() paints it at
	   // full size from the padded origin.
	   if(mDrawable.getBounds().width() == 0){
		   mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
	   }
	   
	   // Group count label, capped at "99+"
	   mGroupCountString = String.valueOf(mSize);
	   
	   // A count of 150 shows "99+", while 42 shows "42".
	   if(mSize > 99){
		   mGroupCountString = "99+";
	   }
	   
	   int dpi = context.getResources().getDisplayMetrics().densityDpi;
	 
	   // Shared resources are reloaded when the screen density changes.
	   if(mDpi == 0 || mDpi != dpi){
		   mDpi = dpi;
		   mPaint = null;
		   mBackground = null;
		   mCircle = null;
	   }
	   
	   if(mPaint == null){
		   mPaint = new TextPaint();
		   mPaint.setColor(Color.BLACK);
		   mPaint.setTextSize(context.getResources().getDimension(R.dimen.map_clustering_text_size));
		   mPaint.setAntiAlias(true);
		   mPaint.setFakeBoldText(true);
		   mPaint.setTypeface(Typefaces.get(context, "fonts/Roboto-Medium.ttf"));
	   }
	   
	   if(mBackground == null){
		   mBackground = context.getResources().getDrawable(R.drawable.map_image_bg);
		   mBackground.setBounds(0, 0, mBackground.getIntrinsicWidth(), mBackground.getIntrinsicHeight());
		   mBackgroundPadding = context.getResources().getDimension(R.dimen.map_clustering_backround_padding_y);
		   mBackgroundPadding_x = context.getResources().getDimension(R.dimen.map_clustering_backround_padding_x);
	   }
	   
	   if(mCircle == null){
		   mCircle = context.getResources().getDrawable(R.drawable.map_blue_circle);
		   mCircle.setBounds(0, 0, mCircle.getIntrinsicWidth(), mCircle.getIntrinsicHeight());
		   mCirclePadding_y = context.getResources().getDimension(R.dimen.map_clustering_text_padding_y);
		   mCirclePadding = context.getResources().getDimension(R.dimen.map_clustering_text_padding_x);
	   }

       // Place the text below the image.
       Rect bounds = new Rect();
       mPaint.getTextBounds(mGroupCountString, 0, mGroupCountString.length(), bounds);
       mGroupCountStringLeftPadding = mBackgroundPadding_x;
       // The label's baseline sits one and a half text heights below the image's intrinsic height:
       // an image 100 px tall with text bounds 20 px tall puts the baseline at 100 + 30 = 130. The
       // left offset reuses the background's horizontal padding.
       mGroupCountStringTopPadding = mDrawable.getIntrinsicHeight() + bounds.height() * (1 +0.5f);
   }

    @Override
    public void draw(Canvas canvas) {
        // The outer save/restore undoes the bounds translation for the caller; the inner pairs
        // confine each shift, so the image padding does not carry over into the label's offsets,
        // which count from the bounds' corner.
        canvas.save();

        // Translate to the drawable's bounds.
        Rect bounds = this.getBounds();
        canvas.translate(bounds.left, bounds.top);
        
        // draw background
        canvas.save();
        mBackground.draw(canvas);
        canvas.translate(mBackgroundPadding_x, mBackgroundPadding);
	    // Draw image in background.
        if (mDrawable != null) {
            mDrawable.draw(canvas);
        }
        canvas.restore();

        // Draw the number of items in the group.
        canvas.save();
        canvas.translate(mGroupCountStringLeftPadding, mGroupCountStringTopPadding);
        canvas.drawText(mGroupCountString, 0, 0, mPaint);
        canvas.restore();

        canvas.restore();
    }

    @Override
    public int getOpacity() {
        // Opacity, alpha and color filter involve only the image; the background and the label
        // paint are unaffected.
        return mDrawable.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mDrawable.setColorFilter(cf);
    }
    
    @Override
    public int getIntrinsicHeight(){
    	// Taken from the shared background rather than the image, so every marker has the
    	// background's size whatever its thumbnail.
    	return mBackground.getIntrinsicHeight();
    }
    
    @Override
    public int getIntrinsicWidth(){
    	return mBackground.getIntrinsicWidth();
    }
}
