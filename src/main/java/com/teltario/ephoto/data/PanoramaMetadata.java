/*
 * Immutable pair of flags: whether an image opens in the panorama viewer, and whether it is a full
 * 360 panorama.
 */
package com.teltario.ephoto.data;

public class PanoramaMetadata {
    public final boolean mUsePanoramaViewer;
    public final boolean mIsPanorama360;

    public PanoramaMetadata(boolean usePanoramaViewer, boolean isPanorama360) {
        mUsePanoramaViewer = usePanoramaViewer;
        mIsPanorama360 = isPanorama360;
    }
}
