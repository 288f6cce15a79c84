/*
 * Marks one row of a drawer list as selected by changing only its title font and color, while
 * SimpleAdapter does the text binding. setItemSelected stores the chosen position among five
 * flags. getView applies the matching style as each row is bound. Both fonts are held in static
 * fields loaded by the first instance.
 */
package com.teltario.ephoto.drawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.common.Typefaces;

import java.util.List;
import java.util.Map;

public class SimpleFriendDrawerAdapter extends SimpleAdapter {
    private Boolean[] mChecked = null;
    public SimpleFriendDrawerAdapter(Context context,
            List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
        super(context, data, resource, from, to);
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
        // Unselected rows use the light font with "#eaeaea" text; the selected row uses the medium
        // font with "#444444" text.
        if(mChecked[position]==false){
            mTextView.setTypeface(mNormalTypeface);
            mTextView.setTextColor(Color.parseColor("#eaeaea"));
        }else{
            mTextView.setTypeface(mPressTypeface);
            mTextView.setTextColor(Color.parseColor("#444444"));
        }
        return view;
    }
    
    /**
     * Resets all five flags before setting one, so at most one row is selected. Passing -1, or any
     * position of 5 or more, leaves every row unselected.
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
