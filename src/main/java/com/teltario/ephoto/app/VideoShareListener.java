/*
 * Single-method callback an implementer uses to learn a video share ended.
 */
package com.teltario.ephoto.app;

public interface VideoShareListener {
    public void onVideoShareEnd();
}
