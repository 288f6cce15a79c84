/*
 * Provides the display rotation and a compensation value as integers.
 */
package com.teltario.ephoto.ui;

public interface OrientationSource {
    public int getDisplayRotation();
    public int getCompensation();
}
