/*
 * Styles the rows of a cloud list in a drawer, leaving text binding to SimpleAdapter and marking
 * one row at a time as selected. The caller picks a row through setItemSelected, which records it
 * in a fixed flag array. getView then reads that flag to switch the row between a light font with
 * pale text and a medium font with dark text. Both fonts are loaded once into static fields shared
 * by every instance of the class.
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
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.common.Typefaces;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleCloudDrawerAdapter extends SimpleAdapter {
    /**
     * The same list handed to the superclass, cast so that each row's "title" value can be read as
     * a String.
     */
    private List<HashMap<String, String>> mCloudList = null;
    /**
     * One selection flag per position, fixed at 15 entries and indexed by row position in getView
     * and setItemSelected.
     */
    private Boolean[] mChecked = null;
    @SuppressWarnings("unchecked")
    public SimpleCloudDrawerAdapter(Context context,
            List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
        super(context, data, resource, from, to);
        mCloudList = (List<HashMap<String, String>>)data;
        mChecked = new Boolean[15];
        
        for(int i=0 ; i<mChecked.length ; i++){
            mChecked[i]=false;
        }
        
        // The fonts are static, so only the first construction loads them and later adapters reuse
        // them.
        if (mNormalTypeface == null) {
            mNormalTypeface = Typefaces.get(context, "fonts/Roboto-Light.ttf");
        }
        if (mPressTypeface == null) {
            mPressTypeface = Typefaces.get(context, "fonts/Roboto-Medium.ttf");
        }
    }
    
    @Override 
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView mTitleTextView = (TextView) view.findViewById(R.id.cloud_item_title);
        EllipsizingTextView mAccountTextView = (EllipsizingTextView) view.findViewById(R.id.cloud_item_account);
        mAccountTextView.setMaxLines(1);
        ImageView mIconImageView = (ImageView)view.findViewById(R.id.cloud_item_status);
        
        String title = mCloudList.get(position).get("title");
        if(mChecked[position]==false){
            // Only the row whose title equals CloudUtils.STR_SKYDRIVE has its status image swapped
            // here; other rows' status images are not touched by this method.
            if(title.equals(CloudUtils.STR_SKYDRIVE)){
                mIconImageView.setImageResource(R.drawable.drawer_drawable_cloud_status);
            }
            
            mTitleTextView.setTypeface(mNormalTypeface);
            mAccountTextView.setTypeface(mNormalTypeface);
            mAccountTextView.setTextColor(Color.parseColor("#eaeaea"));
            mTitleTextView.setTextColor(Color.parseColor("#eaeaea"));
        }else{
            if(title.equals(CloudUtils.STR_SKYDRIVE)){
                mIconImageView.setImageResource(R.drawable.drawer_drawable_cloud_status_press);
            }
            
            mTitleTextView.setTypeface(mPressTypeface);
            mAccountTextView.setTypeface(mPressTypeface);
            mAccountTextView.setTextColor(Color.parseColor("#444444"));
            mTitleTextView.setTextColor(Color.parseColor("#444444"));
        }
        return view;
    }
    static Typeface mNormalTypeface;
    static Typeface mPressTypeface;
    
    /**
     * Clears every flag, then marks the given position. Passing -1 or a position of 15 or more
     * leaves nothing selected. The list shows the change only once its rows are bound again.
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
