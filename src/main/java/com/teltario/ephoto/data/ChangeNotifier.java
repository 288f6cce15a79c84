package com.teltario.ephoto.data;

import android.net.Uri;

import com.teltario.ephoto.app.EPhotoApp;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches a content URI for a media set. It starts dirty; isDirty() reads and clears the flag,
 * and a change marks it dirty again and tells the set's content listeners.
 */
public class ChangeNotifier {
    private MediaSet mMediaSet;
    private AtomicBoolean mContentDirty = new AtomicBoolean(true);

    public ChangeNotifier(MediaSet set, Uri uri, EPhotoApp application) {
        mMediaSet = set;
        application.getDataManager().registerChangeNotifier(uri, this);
    }

    public ChangeNotifier(MediaSet set, Uri[] uris, EPhotoApp application) {
        mMediaSet = set;
        for (int i = 0; i < uris.length; i++) {
            application.getDataManager().registerChangeNotifier(uris[i], this);
        }
    }

    /** Returns whether a change came since the last call, and clears the flag. */
    public boolean isDirty() {
        return mContentDirty.compareAndSet(true, false);
    }

    public void clearDirty() {
        mContentDirty.set(false);
    }

    public void fakeChange() {
        onChange(false);
    }

    protected void onChange(boolean selfChange) {
        if (mContentDirty.compareAndSet(false, true)) {
            if (mMediaSet != null) mMediaSet.notifyContentChanged();
        }
    }
}
