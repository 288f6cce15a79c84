// Watches one social network provider URI (e.g. a user's avatar) and tells CommentDialog's
// callback when it changes.
package com.teltario.ephoto.cloud.SNS;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.teltario.ephoto.app.EPhotoApp;

public class CommentDataNotifier extends ContentObserver {
    private final CommentDialog.CommentIconCallback mCallback;

    public CommentDataNotifier(CommentDialog.CommentIconCallback callback) {
        super(new Handler(Looper.getMainLooper()));
        mCallback = callback;
    }

    public void register(Uri uri, EPhotoApp application) {
        application.getContentResolver().registerContentObserver(uri, false, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        mCallback.onIconUpdated();
    }
}
