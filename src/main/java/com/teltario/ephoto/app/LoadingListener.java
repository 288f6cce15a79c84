package com.teltario.ephoto.app;

/**
 * Told by a data adapter when it starts and finishes loading its content.
 */
public interface LoadingListener {
    public void onLoadingStarted();

    public void onLoadingFinished();
}
