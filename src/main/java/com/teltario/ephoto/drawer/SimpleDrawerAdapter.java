/*
 * Styles the rows of a drawer list, swapping each row's icon, font and text color according to
 * whether it is the selected one. setItemSelected records a single selected position in a
 * five-entry flag array. getView reads that array when it binds a row, after SimpleAdapter has
 * filled in the text. Icons come from two static arrays on AbstractEPhotoActivity, indexed by row
 * position.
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

public class SimpleDrawerAdapter extends SimpleAdapter {
    private Boolean[] mChecked = null;
    public SimpleDrawerAdapter(Context context,
            List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
        super(context, data, resource, from, to);
        // Five flags, indexed by row position in both getView and setItemSelected.
        mChecked = new Boolean[5];
        for(int i=0 ; i<mChecked.length ; i++){
            mChecked[i]=false;
        }
        
        // Static fonts: the first instance loads them and every later instance shares them.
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
        ImageView mIconImageView  = (ImageView) view.findViewById(R.id.leftside_drawable_item_icon);
        if(mChecked[position]==false){
            // The normal and selected icons for a row sit at the same index in mDeviceListIcon and
            // mDeviceListSelectIcon.
            mIconImageView.setImageResource(AbstractEPhotoActivity.mDeviceListIcon[position]);
            mTextView.setTypeface(mNormalTypeface);
            mTextView.setTextColor(Color.parseColor("#eaeaea"));
        }else{
            mIconImageView.setImageResource(AbstractEPhotoActivity.mDeviceListSelectIcon[position]);
            mTextView.setTypeface(mPressTypeface);
            mTextView.setTextColor(Color.parseColor("#444444"));
        }
        return view;
    }
    /**
     * Only one row is selected at a time, because all flags are cleared first. Passing -1, or any
     * position of 5 or more, clears the selection.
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
}
