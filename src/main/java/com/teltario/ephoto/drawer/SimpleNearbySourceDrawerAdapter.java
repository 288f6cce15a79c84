/*
 * Lists nearby sources in a drawer. The selected row is drawn with a medium font, dark text and
 * the nearby_bt_g icon, and the others use the light font and bt_g. The row count comes from a
 * flag array sized to the data at construction rather than from the superclass, and getItem
 * returns a row's selection flag. setItemSelected updates those flags and getView applies them as
 * rows are bound, logging each call.
 */
package com.teltario.ephoto.drawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.common.Typefaces;

import java.util.List;
import java.util.Map;

public class SimpleNearbySourceDrawerAdapter extends SimpleAdapter {

    private static final String TAG = "SimpleNearbySourceDrawerAdapter";
    private Boolean[] mChecked = null;
    public SimpleNearbySourceDrawerAdapter(Context context,
            List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
        super(context, data, resource, from, to);
        // With null data, no flags are created and the static fonts are not loaded here.
        if(data!=null){
        Log.d(TAG, TAG + " ctor in !!!" + "   data size = " + data.size());
        // One flag per data row. Its length is also what getCount reports, so the count stays
        // fixed at this size.
        mChecked = new Boolean[data.size()];
        for(int i=0 ; i<mChecked.length ; i++){
            mChecked[i]=false;
        }
        Log.d(TAG, TAG + " ctor in !!!" + "   mChecked size = " + mChecked.length);
        if (mNormalTypeface == null) {
            mNormalTypeface = Typefaces.get(context, "fonts/Roboto-Light.ttf");
        }
        if (mPressTypeface == null) {
            mPressTypeface = Typefaces.get(context, "fonts/Roboto-Medium.ttf");
        }}
    }
    
    static Typeface mNormalTypeface;
    static Typeface mPressTypeface;
    @Override 
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        
        Log.w(TAG, TAG + " getView in !!!" + "   mChecked size = " + mChecked.length + ", position = " + position);
        
        TextView mTextView = (TextView) view.findViewById(R.id.drawable_item_title);
        ImageView mIconImageView = (ImageView) view.findViewById(R.id.leftside_drawable_item_icon);
        // Each branch logs which style it applied: 1 for normal, 2 for selected.
        if(mChecked[position]==false){
            Log.w(TAG, TAG + " getView in !!!" + "   1");
            mTextView.setTypeface(mNormalTypeface);
            mTextView.setTextColor(Color.parseColor("#eaeaea"));
            mIconImageView.setImageResource(R.drawable.bt_g);
        }else{
            Log.w(TAG, TAG + " getView in !!!" + "   2");
            mTextView.setTypeface(mPressTypeface);
            mTextView.setTextColor(Color.parseColor("#444444"));
            mIconImageView.setImageResource(R.drawable.nearby_bt_g);
        }
        return view;
    }
    /**
     * Clears every flag, then marks position if it lies below the data size; -1 leaves nothing
     * selected. For example, with 3 rows, position 3 clears the selection.
     */
    public void setItemSelected(int position){
        Log.w(TAG, TAG + " setItemSelected in !!!" + "   mChecked size = " + mChecked.length + ", position = " + position);
        for(int i=0 ; i<mChecked.length ; i++){
            mChecked[i]=false;
        }
        if (position == -1 || position >= mChecked.length) {
            return;
        } else {
            mChecked[position] = true;
        }
       
    }
    
    @Override 
    public int getCount(){
        return mChecked.length;
    }
    /**
     * Returns the row's Boolean selection flag, not the row's map.
     */
    @Override 
    public Object getItem(int position){
        return mChecked[position];
    }
    /**
     * Ids are simply the positions.
     */
    @Override 
    public long getItemId(int position){
        return position;
    }
}
