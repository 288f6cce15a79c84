/*
 * A marker drawable that layers a photo under a frame background, then a count badge circle and
 * its text. Paint, frame, circle and paddings are static and shared by every instance. They are
 * rebuilt whenever an instance is created at a different screen density, so all instances draw
 * with the latest density's resources. Intrinsic size comes from the frame, while opacity, alpha
 * and color filter apply to the photo only.
 */
package com.teltario.ephoto.place.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.teltario.ephoto.R;

public class ImageItemGroupDrawable extends Drawable {
     private final Drawable mDrawable;

     /**
      * Reset together with the other static fields whenever densityDpi changes.
      */
     private static TextPaint mPaint = null; 
     private static Drawable mBackground = null;
     private static Drawable mCircle = null;

     private static int mDpi = 0; 

     private static float mBackgroundPadding = 0;
     private static float mBackgroundPadding_x = 0;
     private static float mCirclePadding = 0;
     private static float mCirclePadding_y = 0;

     private final float mGroupCountStringLeftPadding;
     private final float mGroupCountStringTopPadding;

     private String mGroupCountString;

     public ImageItemGroupDrawable(Context context, Bitmap bitmap, int groupCount) {
          this(context, new BitmapDrawable(context.getResources(), bitmap), groupCount);
     }

     public ImageItemGroupDrawable(Context context, Drawable drawable, int groupCount) {
          mDrawable = drawable;
          // A drawable without bounds gets its intrinsic size; otherwise it would draw nothing.
          if(mDrawable.getBounds().width() == 0){
              mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
          }
          mGroupCountString = String.valueOf(groupCount);
          // Counts above 99 show as 99+ so the text fits the badge.
          if(groupCount > 99){
              mGroupCountString = "99+";
          }

          int dpi = context.getResources().getDisplayMetrics().densityDpi;
          // Existing instances keep their text offsets but draw with the rebuilt shared resources.
          if(mDpi == 0 || mDpi != dpi){
              mDpi  = dpi;
              mPaint = null;
              mBackground = null; 
              mCircle = null;

          }

          if(mPaint == null ){
              mPaint = new TextPaint();
              mPaint.setColor(Color.WHITE);
              mPaint.setTextSize(context.getResources().getDimension(R.dimen.image_item_number_font_size));
              mPaint.setAntiAlias(true);
              mPaint.setFakeBoldText(true);
              mPaint.setTypeface(Typeface.MONOSPACE);
          }

          if(mBackground == null){
              mBackground = context.getResources().getDrawable(R.drawable.asus_place_image_group_bg);
              mBackground.setBounds(0, 0, mBackground.getIntrinsicWidth(), mBackground.getIntrinsicHeight());
              mBackgroundPadding = context.getResources().getDimension(R.dimen.image_item_background_padding);
              mBackgroundPadding_x = context.getResources().getDimension(R.dimen.image_item_background_padding_x);
          }

          if(mCircle == null){
              mCircle = context.getResources().getDrawable(R.drawable.asus_place_image_group_number);
              mCircle.setBounds(0, 0, mCircle.getIntrinsicWidth(), mCircle.getIntrinsicHeight());
              mCirclePadding = context.getResources().getDimension(R.dimen.image_item_circle_margin);
              mCirclePadding_y = context.getResources().getDimension(R.dimen.image_item_circle_margin_y);
          }

          Rect rect = new Rect();
          mPaint.getTextBounds(mGroupCountString, 0, mGroupCountString.length(), rect);

          // Integer division centers the text in the circle and rounds odd gaps down; a 40 px
          // circle and 14 px text give mCirclePadding plus 13.
          mGroupCountStringLeftPadding = mCirclePadding + (mCircle.getIntrinsicWidth() - rect.width())/2;
          // drawText places text by its baseline, so the text height is added below the centered
          // top edge.
          mGroupCountStringTopPadding = mCirclePadding_y + ((mCircle.getIntrinsicHeight() - rect.height())/2) + rect.height();
     }

     @Override
     public void draw(Canvas canvas) {
          canvas.save();
          Rect curBounds = getBounds();

          // Every layer is positioned relative to the top-left of the current bounds.
          canvas.translate(curBounds.left, curBounds.top);

          canvas.save();

          //draw mDrawable
          canvas.translate(mBackgroundPadding_x, mBackgroundPadding);
          if(mDrawable != null) 
              mDrawable.draw(canvas);


          //draw mBackground
          canvas.translate(-mBackgroundPadding_x, -mBackgroundPadding);
          // The frame is drawn after the photo, so it covers the photo's edges.
          mBackground.draw(canvas);
          canvas.restore();

          //draw mCircle
          canvas.save();
          canvas.translate(mCirclePadding, mCirclePadding_y);
          mCircle.draw(canvas);
          canvas.restore();

          //draw mGroupCountString
          canvas.save();
          canvas.translate(mGroupCountStringLeftPadding, mGroupCountStringTopPadding);
          canvas.drawText(mGroupCountString, 0, 0, mPaint);
          canvas.restore();

          canvas.restore();
     }

     /**
      * Only the photo's opacity is reported, not the frame's or the badge's.
      */
     @Override
     public int getOpacity() {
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
 
     /**
      * Size follows the frame background, not the photo.
      */
     @Override
     public int getIntrinsicHeight() {
          return mBackground.getIntrinsicHeight();
     }

     @Override
     public int getIntrinsicWidth() {
          return mBackground.getIntrinsicWidth();
     }

}
