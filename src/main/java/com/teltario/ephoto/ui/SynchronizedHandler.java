package com.teltario.ephoto.ui;

import android.os.Handler;
import android.os.Message;

/**
 * A main-thread handler whose messages are handled with the GL render lock held, so they can
 * change the view tree safely.
 */
public class SynchronizedHandler extends Handler {

    private final GLRoot mRoot;

    public SynchronizedHandler(GLRoot root) {
        mRoot = root;
    }

    @Override
    public void dispatchMessage(Message message) {
        if (mRoot == null) {
            super.dispatchMessage(message);
            return;
        }
        mRoot.lockRenderThread();
        try {
            super.dispatchMessage(message);
        } finally {
            mRoot.unlockRenderThread();
        }
    }
}
