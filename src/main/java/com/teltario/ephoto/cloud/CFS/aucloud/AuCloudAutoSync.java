/*
 * Runs a background sync of the cloud's albums. doSync binds the cloud service and waits for its
 * callback, then starts a sync of all videos. When that sync finishes, mVideoListener starts video
 * and image syncs for each album folder and then unbinds the service after a delay. setRepeatAlerm
 * schedules a daily broadcast to AuCloudReceiver.
 */
package com.teltario.ephoto.cloud.CFS.aucloud;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.CFS.CFSScheme;
import com.teltario.ephoto.cloud.WaitDataCallback;
import com.teltario.ephoto.cloud.WebServiceStub;

import java.util.Calendar;

public class AuCloudAutoSync {
    EPhotoApp mApplication;

    public AuCloudAutoSync(EPhotoApp application) {
        mApplication = application;
    }

    /**
     * The sync starts only from onDataGot, after the service bound here reports ready;
     * mVideoListener later unbinds it.
     */
    public void doSync() {
        ((EPhotoAppImpl) mApplication).bindCloudServiceForAuCloud();
        ((EPhotoAppImpl) mApplication).setCFSServiceCallback(new WaitDataCallback(false) {

            @Override
            public void onDataGot() {
                WebServiceStub.startSyncAllVideo(9,
                        mApplication.getAndroidContext(), mVideoListener);

            }

        });
    }

    public static void setRepeatAlerm(Context context) {

        Calendar calendar = Calendar.getInstance();

        // Sets the first trigger to 4:00 AM on the current day. If that time has already passed,
        // AlarmManager fires right away and then repeats every day.
        calendar.set(Calendar.AM_PM, Calendar.AM);
        calendar.set(Calendar.HOUR, 4);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Intent intent = new Intent("intent_action_sync_aucloud");
        intent.setClass(context, AuCloudReceiver.class);
        // A fixed request code of 1 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each
        // call, so rescheduling replaces the alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pi);

    }

    private WebServiceStub.SyncServiceListener mVideoListener = new WebServiceStub.SyncServiceListener() {
        @Override
        public void onSyncDone(int result) {
            // for all albums, sync album video and images
            Cursor cursor = null;
            ContentResolver cr = mApplication.getAndroidContext().getContentResolver();
            try {
                cursor = cr.query(CFSScheme.FOLDER_URI, new String[] {
                    "_id"
                },
                        "cloud_type=8", null, null);
                while (cursor.moveToNext()) {
                    // The service is checked again for each folder, and folders reached after it
                    // becomes unavailable are skipped. The per-album calls pass no listener, so
                    // their results are not observed.
                    if (((EPhotoAppImpl) mApplication).isCFSServiceAvailable()) {
                        int album_id = cursor.getInt(0);
                        WebServiceStub.startSyncAlbumVideo(9,
                                mApplication.getAndroidContext(), String.valueOf(album_id), null);
                        WebServiceStub.startSyncAlbumImage(9,
                                mApplication.getAndroidContext(), String.valueOf(album_id), null);

                    }
                }
            } finally {

                if (cursor != null) {
                    cursor.close();
                }
                // delay
                try {
                    // Waits ten seconds before unbinding, blocking the thread that delivered this
                    // callback; the unbind still runs if the query or loop threw.
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                }
                ((EPhotoAppImpl) mApplication).unbindCloudServiceForAuCloud();
            }

        }
    };
}
