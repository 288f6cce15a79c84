/*
 * Places the views made by a BaseAdapter into a horizontal LinearLayout as a grid of fixed-size
 * slots. It uses no nested rows: each view's margins push it down by its row, and the first view
 * of every later row gets a negative left margin that pulls it back to the left edge. setAdapter
 * keeps every view it creates in a list. recycle later walks that list to free the bitmaps shown
 * in the views' image slots, then empties the list.
 */
package com.teltario.ephoto.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltario.ephoto.R;
import com.teltario.ephoto.util.EPhotoUtils;

import java.util.ArrayList;

public class PinLayout extends LinearLayout{
	
	
	/**
	 * Views added by setAdapter, in adapter order; recycle walks this list and then clears it.
	 */
	ArrayList<View>subViewList = new ArrayList<View>();
	View view ;
	public PinLayout(Context context, AttributeSet attrs) {
		super(context, attrs);       
        
    }
    
    public void setAdapter(BaseAdapter adapter){
    	int margin = getResources().getDimensionPixelSize(R.dimen.main_margin);
    	int itemrows = getResources().getInteger(R.integer.main_items_of_pin_row);
    	int w = getResources().getDimensionPixelSize(R.dimen.main_pin_slot_width);
    	int h = getResources().getDimensionPixelSize(R.dimen.main_pin_slot_height);
    	// Slots are taller when EPhotoUtils.IsRecentOrMostOpened() returns true; the adapter's
    	// BitmapWorkerTask chooses the same height, so its crop matches the slot.
    	if(EPhotoUtils.IsRecentOrMostOpened())
    		h = getResources().getDimensionPixelSize(R.dimen.main_pin_slot_height_open);
    	for(int i=0;i<adapter.getCount();i++){
    		// No convertView and no parent are passed, so every position gets a freshly built
    		// view.
    		view = adapter.getView(i, null, null);
    		subViewList.add(view);
    		int row = i/itemrows;
    		LayoutParams lp = new LayoutParams(w, h);
    		if(i == 0){
    			lp.setMargins(0, margin, 0, 0);
    		}
    		// Worked example with itemrows 2, w 100 and margin 10: item 0 starts at x 10 and item
    		// 1 at x 120, ending at 220. Item 2 gets a left margin of -(200 + 10) = -210, so it
    		// starts at x 10 again, one row lower at top (h + 10).
    		if(i%itemrows == 0 && i!=0){
    			lp.setMargins(-(w*itemrows + (itemrows-1)* margin), (h + margin) * row, 0, 0);
    		}else{
    			lp.setMargins(margin, (h + margin) * row, 0, 0);
    		}
    		// Orientation 0 is horizontal, and the negative-margin wrap depends on views flowing
    		// left to right.
    		this.setOrientation(0);
    		this.addView(view,lp);
    	}	
    }

    /**
     * For each stored view, looks up its main_gallery_image_slot image. If that image holds a
     * BitmapDrawable, the bitmap is recycled unless it already is, and the image is cleared. Any
     * exception, such as a null image view, is swallowed, so the remaining views are still
     * processed.
     */
    public void recycle(){
        for(int i=0;i<subViewList.size();i++){
            try{
                subViewList.get(i);
                ImageView mImageView = (ImageView)((subViewList.get(i)).findViewById(R.id.main_gallery_image_slot));
                Drawable drawable = mImageView.getDrawable();
                if(drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                     if (bitmap != null && !bitmap.isRecycled()) {
                         bitmap.recycle();
                     }
                     mImageView.setImageBitmap(null);
                 }
            }catch (Exception e) {
            }
        }

        // Only the list is emptied; the views stay attached to this layout.
        subViewList.clear();
    }

}
