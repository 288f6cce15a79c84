/*
 * A settings page with one toggle for face detection, whose state is kept in the EPhotoApp. An
 * example image shows the on or off picture. Turning detection on also calls
 * FaceUtils.StartFaceDetect, while turning it off only stores the flag. free releases the example
 * image's cached bitmap.
 */
package com.teltario.ephoto.viewpagersettings;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.face.FaceUtils;

public class FaceDetectionView extends ScrollView {
    private Context mContext;
	private EPhotoApp mApp;
	private LayoutInflater mInflater;
	private ImageView mFaceExampleImage;

	public FaceDetectionView(Context context, EPhotoApp app) {
        super(context);
        mContext = context;
        mApp = app;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View containerView = mInflater.inflate(R.layout.vp_face_detection_setting, null, false);
        addView(containerView);
        
        boolean isOpenFaceDetection = mApp.isOpenFaceDetection();
        final CheckedTextView checkView = (CheckedTextView) findViewById(R.id.show_face_detect_check);
        mFaceExampleImage = (ImageView) findViewById(R.id.example_face_photo);
        // When detection starts off, no image is set here, so the example keeps whatever the
        // layout gives it until the first click.
        if(isOpenFaceDetection){
        	checkView.setChecked(true);
        	mFaceExampleImage.setImageResource(R.drawable.asus_setting_detection_on);
        }
        else {
        	checkView.setChecked(false);
        }
        
        checkView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// The stored flag, not the checkbox, decides the direction of each toggle.
				boolean isOpenFaceDetection = mApp.isOpenFaceDetection();
				if(!isOpenFaceDetection){
					checkView.setChecked(true);
					mFaceExampleImage.setImageResource(R.drawable.asus_setting_detection_on);
					// The flag is stored before StartFaceDetect runs, so the app already reports
					// detection as on during that call.
					mApp.setOpenFaceDetection(!isOpenFaceDetection);
					FaceUtils.StartFaceDetect(mApp);
				}
				else {
					checkView.setChecked(false);
					mFaceExampleImage.setImageResource(R.drawable.asus_setting_detection_off);
					mApp.setOpenFaceDetection(!isOpenFaceDetection);
				}
			}
        	
        });
	}
	
	/**
	 * Same release as on the display page: the cached bitmap is recycled and the field is nulled,
	 * so free must not be called twice.
	 */
	public void free(){
		mFaceExampleImage.setDrawingCacheEnabled(true);
		Bitmap b=mFaceExampleImage.getDrawingCache();
		if (b != null) {
			b.recycle();
		}
		mFaceExampleImage = null;
		System.gc();
	}
}
