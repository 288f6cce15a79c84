/*
 * Single-method listener notified through onDone, with no result value.
 */
package com.teltario.ephoto.photoeditor;

public interface OnDoneCallback {
    void onDone();
}
