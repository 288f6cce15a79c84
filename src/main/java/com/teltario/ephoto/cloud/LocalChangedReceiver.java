/*
 * Broadcast receiver that asks the application's cloud data factory to re-sort its cloud data on
 * any intent it receives. It assumes the application context is an EPhotoAppImpl.
 */
package com.teltario.ephoto.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltario.ephoto.app.EPhotoAppImpl;

public class LocalChangedReceiver extends BroadcastReceiver
{
	private static final String TAG = "LocalChangedReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "Local language changed.");
        ((EPhotoAppImpl) context.getApplicationContext()).getCloudDataFactory().sortCloudData(context);
    }
}
