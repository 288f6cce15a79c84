/*
 * Draws a share drawer list in which the selected row gets a medium font, dark text and a select
 * icon. More than one data entry turns on the mIsOmletLogin state, and only in that state does
 * getView set the normal icon on unselected rows. setItemSelected picks the selected row from the
 * mChecked flags. dataHasUpdated resizes those flags to match new data and may turn the
 * mIsOmletLogin state on.
 */
package com.teltario.ephoto.drawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.common.Typefaces;

import java.util.List;
import java.util.Map;

public class SimpleShareDrawerAdapter extends SimpleAdapter {
    private Boolean[] mChecked = null;
    /**
     * Set true when data has more than one entry; nothing in this class sets it back to false.
     */
    private Boolean mIsOmletLogin = false;
    public SimpleShareDrawerAdapter(Context context,
            List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
        super(context, data, resource, from, to);
        if(data.size()>1){
            mIsOmletLogin = true;
        }
        // Five flags at first; dataHasUpdated later resizes the array to the data's size.
        mChecked = new Boolean[5];
        for(int i=0 ; i<mChecked.length ; i++){
            mChecked[i]=false;
        }
        if (mNormalTypeface == null) {
            mNormalTypeface = Typefaces.get(context, "fonts/Roboto-Light.ttf");
        }
        if (mPressTypeface == null) {
            mPressTypeface = Typefaces.get(context, "fonts/Roboto-Medium.ttf");
        }
    }
    
    static Typeface mNormalTypeface;
    static Typeface mPressTypeface;
    @Override 
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView mTextView = (TextView) view.findViewById(R.id.drawable_item_title);
        ImageView mIconImageView = (ImageView) view.findViewById(R.id.leftside_drawable_item_icon);
        // The icons at a given position in mShareListIcon and mShareListSelectIcon belong to the
        // same row.
        if(mIsOmletLogin){
            if(mChecked[position]==false){
                mIconImageView.setImageResource(AbstractEPhotoActivity.mShareListIcon[position]);
                mTextView.setTypeface(mNormalTypeface);
                mTextView.setTextColor(Color.parseColor("#eaeaea"));
            }else{
                mIconImageView.setImageResource(AbstractEPhotoActivity.mShareListSelectIcon[position]);
                mTextView.setTypeface(mPressTypeface);
                mTextView.setTextColor(Color.parseColor("#444444"));
            }
            
        }else{
            // With a single entry, an unselected row keeps whatever icon its view already has;
            // only the selected row's icon is set.
            if(mChecked[position]==false){
                mTextView.setTypeface(mNormalTypeface);
                mTextView.setTextColor(Color.parseColor("#eaeaea"));
            }else{
                mIconImageView.setImageResource(AbstractEPhotoActivity.mShareListSelectIcon[position]);
                mTextView.setTypeface(mPressTypeface);
                mTextView.setTextColor(Color.parseColor("#444444"));
            }
        }
        return view;
    }
    
    /**
     * At most one flag stays true. Passing -1, or a position at or past the current array length,
     * clears the selection.
     */
    public void setItemSelected(int position){
        for(int i=0 ; i<mChecked.length ; i++){
            mChecked[i]=false;
        }
        if(position==-1||position>=mChecked.length){
            return;
        }else{
            mChecked[position] = true;
        }
       
    }
    
    /**
     * Resets every selection flag, since the new array starts all false; the rows the superclass
     * binds are not replaced here. For example, data with 3 entries gives 3 flags and turns
     * mIsOmletLogin on.
     */
    public void dataHasUpdated(List<? extends Map<String, ?>> data){
        mChecked = new Boolean[data.size()];
        for(int i=0 ; i<mChecked.length ; i++){
            mChecked[i]=false;
        }
        if(data.size()>1){
            mIsOmletLogin = true;
        }
    }
}
