/*
 * Forwards to the EPhoto activity with the action "usb_device_attached" and then closes itself.
 */
package com.teltario.ephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public final class UsbDeviceActivity extends Activity
{
    static final String TAG = "UsbDeviceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "PTP?..................................................");

        Intent intent = new Intent(this, EPhoto.class);
        // NEW_TASK lets the start run from this activity; CLEAR_TOP removes any activities above
        // an existing EPhoto in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("usb_device_attached");
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Log.e(TAG, "unable to start EPhoto activity", e);
        }

        // Runs whether or not the start succeeded, so this activity never stays open.
        finish();
    }
}
