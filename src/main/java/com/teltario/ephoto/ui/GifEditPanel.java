/*
 * Shows a bottom-anchored editing bar with a delay seek bar, a playback mode button and a rotate
 * button, built by inflating a layout into this LinearLayout. The panel keeps the current mode and
 * rotation itself: button clicks advance them and pass the new value to the caller's listener,
 * while refreshPanel pushes a delay and mode in from outside. The constructor ends with relayout,
 * which casts the context to Activity, so the panel must be created with an Activity context.
 */
package com.teltario.ephoto.ui;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teltario.ephoto.R;
import com.teltario.ephoto.util.EPhotoUtils;

public class GifEditPanel extends LinearLayout {
    
    public static final int MODE_NORMAL = 0;
    public static final int MODE_REVERSE = 1;
    public static final int MODE_ROUND = 2;
    private static final int NORMAL_IMAGE = R.drawable.asus_ic_photo_sequence_a;
    private static final int REVERSE_IMAGE = R.drawable.asus_ic_photo_sequence_b;
    private static final int ROUND_IMAGE = R.drawable.asus_ic_photo_sequence_c;
    /**
     * Delay applied each time a seek bar listener is attached, overriding any earlier progress.
     */
    private static final int DEFAULT_SEEKBAR_VALUE = 7;
    
    private int mMode = MODE_NORMAL;

    /**
     * Advanced only by rotate clicks through 0, 90, 180 and 270; refreshPanel does not reset it.
     */
    private int mRotation = 0;
    View mRootView = null;
    GifEditSeekBar mSeekBar = null;
    Button mModeButton = null;
    Button mRotateButton = null;
    
    View mLayoutView = null;
    
    public GifEditPanel(Context context) {
        super(context);
        
        mRootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.asus_gifedit_panel, this, true);
                
        if(mRootView != null){
            mLayoutView = mRootView.findViewById(R.id.gifeditpanel_root);
            mSeekBar = (GifEditSeekBar)mRootView.findViewById(R.id.gifeditpanel_seekBar_delay);
            mModeButton = (Button)mRootView.findViewById(R.id.gifeditpanel_modebutton);
            mModeButton.setBackgroundResource(NORMAL_IMAGE);
            mRotateButton = (Button) mRootView.findViewById(R.id.gifeditpanel_rotatebutton);
        }
        relayout(context);
    }
    
    public void setSeekBarChangeListener(GifEditSeekBar.OnScaleChangeListener l){
        if(mSeekBar != null){
            mSeekBar.setOnScaleChangeListener(l);
            // The progress is reset after the listener is attached, so calling this later discards
            // a delay set by setSeekBarProgress or refreshPanel.
            mSeekBar.setProgress(DEFAULT_SEEKBAR_VALUE);
        }
    }
    
    public void setSeekBarProgress(int progress){
        if(mSeekBar != null){
            mSeekBar.setProgress(progress);
        }
    }
    
    public interface OnModeChangeListener {
        void onModeChanged(int mode);
    }
    
    public interface OnRotateChangeListener {
        void onRotateChanged(int rotation);
    }
    
    /**
     * Unlike the setters, this uses mSeekBar and mModeButton without null checks, so inflation
     * must have found both. A mode outside 0 to 2 still updates the delay but leaves mMode and the
     * button image unchanged.
     */
    public void refreshPanel(int delay, int mode){
        mSeekBar.setProgress(delay);
        
        // keep the click cycle in step with the mode shown
        if (mode >= MODE_NORMAL && mode <= MODE_ROUND) mMode = mode;
        switch (mode) {
            case MODE_NORMAL:
                mModeButton.setBackgroundResource(NORMAL_IMAGE);
                break;
            
            case MODE_REVERSE:
                mModeButton.setBackgroundResource(REVERSE_IMAGE);
                break;
            
            case MODE_ROUND:
                mModeButton.setBackgroundResource(ROUND_IMAGE);
                break;
        }
    }
    
    public void setModeButtonChangeListener(final OnModeChangeListener listener){
        if(mModeButton != null){
            mModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cycles NORMAL, REVERSE, ROUND and back; from ROUND (2), 3 % 3 gives NORMAL
                    // (0). The image is updated before the listener is told, and a null listener
                    // would throw here on click.
                    mMode = (mMode+1) % 3;
                   
                    switch (mMode) {
                        case MODE_NORMAL:
                            mModeButton.setBackgroundResource(NORMAL_IMAGE);
                            break;
                        
                        case MODE_REVERSE:
                            mModeButton.setBackgroundResource(REVERSE_IMAGE);
                            break;
                        
                        case MODE_ROUND:
                            mModeButton.setBackgroundResource(ROUND_IMAGE);
                            break;
                    }
                    listener.onModeChanged(mMode);
                }
            });
        }
    }
    
    public void setRotateButtonChangeListener(final OnRotateChangeListener listener){
        if(mRotateButton != null){
            mRotateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From 270, 360 % 360 wraps back to 0.
                    mRotation = (mRotation + 90) % 360; // 0, 90, 180, 270
                    listener.onRotateChanged(mRotation);
                }
            });
        }
    }
    
    public int getPanelWidth(){
        return getResources().getDimensionPixelSize(R.dimen.gif_seekbar_width);
    }
    
    public int getPanelHeight(){
        return getResources().getDimensionPixelSize(R.dimen.gif_seekbar_bg_height);
    }
    
    /**
     * The screen width is ignored, so the panel always sits at the left edge.
     */
    private int caculateX(int screenWidth){
        return 0;
    }
    
    /**
     * Aligns the panel's bottom with the given height; a height of 1920 with a panel height of 200
     * gives y = 1720.
     */
    private int caculateY(int screenHeight){
        int y = screenHeight-getPanelHeight();
        return y;
    }
    
    /**
     * With the status bar hidden the full display height is used; otherwise the height of the
     * Activity's content view is used, so the panel sits at the bottom of the content area.
     */
    public void relayout(Context context){
        View content = ((Activity) context).getWindow().findViewById(android.R.id.content);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        
        this.setX(caculateX(displaymetrics.widthPixels));
        if (!EPhotoUtils.isShowStatusBar()) {
            this.setY(caculateY(displaymetrics.heightPixels));
        } else {
            this.setY(caculateY(content.getHeight()));
        }
        // The inner root is made visible only once the position has been set.
        mLayoutView.setVisibility(View.VISIBLE);
    }

}
