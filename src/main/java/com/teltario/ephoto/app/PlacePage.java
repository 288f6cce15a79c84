/*
 * An activity state standing in for the place screen: on creation it hides the main page, clears
 * its content pane and starts PlaceActivity for result with the current cluster type, and when
 * that activity returns, whatever its result, it backs out of itself.
 */
package com.teltario.ephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltario.ephoto.place.fragment.PlaceFragment;
import com.teltario.ephoto.util.Log;

public class PlacePage extends ActivityState {
	private static String TAG = "PlacePage";
	
	@Override
	protected void onCreate(Bundle data, Bundle storedState) {
		super.onCreate(data, storedState);
		if (PlaceFragment.DEBUG_LIFECYCLE) {
			android.util.Log.d(TAG, "onCreate()");
		}
		Activity activity = (Activity) mActivity;
        // Hide MainPage first
        mActivity.getMainPage().setVisibility(View.INVISIBLE);
        setContentPane(null);
        mSetActionBarHide = false;
        
        Intent intent = new Intent();
        intent.setClass(activity, PlaceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // PlaceActivity uses this value to choose its slide-in direction.
        intent.putExtra(PlaceActivity.EXTRA_FROM_CLUSTER, mActivity.getEPhotoActionBar().getClusterTypeAction());
        activity.startActivityForResult(intent, 0);
	}
	
	@Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
		onBackPressed();
    }
}
