/*
 * Stands in for the service of the social app com.teltario.AMAX.SNS, which cannot be had. The real
 * one downloads friends, albums and photos into its provider; this one has no network: the data is
 * what BuddyBuzzProvider holds, so each request is answered at once with its "finished" broadcast.
 * Register it in tests (the app's manifest does not declare it).
 */
package com.teltario.AMAX.SNS.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BuddyBuzzService extends Service {
    private static final String PREFIX = "com.teltario.AMAX.SNS.action.";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        String finished = null;
        if ((PREFIX + "FRIEND_LIST_AND_STREAM").equals(action)
                || (PREFIX + "GET_USER_ALL_ALBUMS").equals(action)
                || (PREFIX + "GET_ALBUM_PHOTOS").equals(action)
                || (PREFIX + "GET_ALBUM").equals(action)) {
            finished = action + "_FINISHED";
        } else if ((PREFIX + "GET_FRIENDS_RECENT_PHOTO").equals(action)) {
            finished = action + "_FINISH";
        }
        if (finished != null) {
            sendBroadcast(new Intent(finished));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
