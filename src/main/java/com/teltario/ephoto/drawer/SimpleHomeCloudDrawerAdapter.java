/*
 * Shows home cloud accounts in a drawer list, with one busy state shared by all rows and a single
 * selected row. SimpleAdapter binds each row's text from the list given to the constructor, while
 * getItem answers from a separate copy that swipeHomeCloudList can replace. setProgressing
 * switches every row between a progress bar and a status image. setItemSelected picks the row
 * drawn with the medium font and dark text, and both settings take effect when getView next binds
 * the rows.
 */
package com.teltario.ephoto.drawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.common.Typefaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleHomeCloudDrawerAdapter extends SimpleAdapter {
    /**
     * A shallow copy of the constructor's list, so replacing it does not change what the
     * superclass binds.
     */
    private List<HashMap<String, String>> mHomeCloudList = null;
    /**
     * One flag for the whole list, not one per row.
     */
    private boolean mIsProgressing = false;
    private Boolean[] mChecked = null;
    @SuppressWarnings("unchecked")
    public SimpleHomeCloudDrawerAdapter(Context context,
            List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to) {
        super(context, data, resource, from, to);
        mHomeCloudList = new ArrayList<HashMap<String, String>>((List<HashMap<String, String>>)data);
        // Fifteen selection flags, indexed by row position.
        mChecked = new Boolean[15];
        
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
    
    /**
     * Replaces the list that getItem reads with a new copy of data. The method is synchronized
     * with getItem, so a later getItem call on another thread sees the new list.
     */
    @SuppressWarnings("unchecked")
    public synchronized void swipeHomeCloudList(List<? extends Map<String, ?>> data){
        mHomeCloudList = new ArrayList<HashMap<String, String>>((List<HashMap<String, String>>)data);
    }
    
    @Override 
    public synchronized Object getItem(int position){
        return mHomeCloudList.get(position);
    }
    
    public void setProgressing(boolean progressing){
        mIsProgressing = progressing;
    }
    static Typeface mNormalTypeface;
    static Typeface mPressTypeface;
    @Override 
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView mTitleTextView = (TextView) view.findViewById(R.id.home_cloud_item_title);
        EllipsizingTextView mAccountTextView = (EllipsizingTextView) view.findViewById(R.id.home_cloud_item_account);
        mAccountTextView.setMaxLines(1);
        ImageView mStatusImageView = (ImageView)view.findViewById(R.id.home_cloud_item_status);
        ProgressBar mProgressBar = (ProgressBar)view.findViewById(R.id.progressbar_accountlistfragment);
        
        // While busy, the progress bar takes the status image's place. INVISIBLE keeps each view's
        // space in the layout, so the row does not shift.
        if(mIsProgressing == false){
            mProgressBar.setVisibility(View.INVISIBLE);
            mStatusImageView.setVisibility(View.VISIBLE);
        }else{
            mProgressBar.setVisibility(View.VISIBLE);
            mStatusImageView.setVisibility(View.INVISIBLE);
        }
        
        if(mChecked[position]==false){
            mTitleTextView.setTypeface(mNormalTypeface);
            mAccountTextView.setTypeface(mNormalTypeface);
            mAccountTextView.setTextColor(Color.parseColor("#eaeaea"));
            mTitleTextView.setTextColor(Color.parseColor("#eaeaea"));
        }else{
            mTitleTextView.setTypeface(mPressTypeface);
            mAccountTextView.setTypeface(mPressTypeface);
            mAccountTextView.setTextColor(Color.parseColor("#444444"));
            mTitleTextView.setTextColor(Color.parseColor("#444444"));
        }
        return view;
    }
    
    /**
     * Clears all 15 flags first, so at most one row is selected. Passing -1, or any position of 15
     * or more, leaves none selected.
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
