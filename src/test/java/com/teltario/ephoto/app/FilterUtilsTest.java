/*
 * Checks FilterUtils' path rewriting by comparing the returned strings alone, with no Android
 * runtime. A switch by cluster index wraps a set path in "/cluster/{...}/kind", replaces it, or
 * unwraps it, and the filter calls add, swap or drop a "/filter/mediatype/N/{...}" wrapper around
 * any such path.
 */
package com.teltario.ephoto.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Cluster and filter paths the album pages switch between. */
public class FilterUtilsTest {

    @Test
    public void clusterPathsOfTheTopSet() {
        // Index 0 returns the base path unchanged, 1 replaces it outright with the time album, and
        // 2 to 4 wrap it as its location, face and stamp clusters.
        assertEquals("/local/all", FilterUtils.switchClusterPath("/local/all", 0));
        assertEquals("/time/album", FilterUtils.switchClusterPath("/local/all", 1));
        assertEquals("/cluster/{/local/all}/location", FilterUtils.switchClusterPath("/local/all", 2));
        assertEquals("/cluster/{/local/all}/face", FilterUtils.switchClusterPath("/local/all", 3));
        assertEquals("/cluster/{/local/all}/stamp", FilterUtils.switchClusterPath("/local/all", 4));
    }

    @Test
    public void switchingReplacesTheOldCluster() {
        // The inner set is unwrapped before the new cluster is applied, so switching never nests
        // clusters, and 0 returns the bare combo set.
        String tags = "/cluster/{/combo/{/mtp,/local/all}}/stamp";
        assertEquals("/cluster/{/combo/{/mtp,/local/all}}/face",
                FilterUtils.switchClusterPath(tags, 3));
        assertEquals("/combo/{/mtp,/local/all}", FilterUtils.switchClusterPath(tags, 0));
    }

    @Test
    public void filterPathsKeepOneFilter() {
        // A new filter of 1 gives mediatype 2; switching with 2 swaps it for mediatype 4 rather
        // than nesting, and 4 drops the filter entirely.
        String images = FilterUtils.newFilterPath("/cluster/{/local/all}/stamp", 1);
        assertEquals("/filter/mediatype/2/{/cluster/{/local/all}/stamp}", images);
        assertEquals("/filter/mediatype/4/{/cluster/{/local/all}/stamp}",
                FilterUtils.switchFilterPath(images, 2));
        assertEquals("/cluster/{/local/all}/stamp", FilterUtils.switchFilterPath(images, 4));
    }
}
