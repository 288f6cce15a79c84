package com.teltario.ephoto.app;

import com.teltario.ephoto.data.Path;

/**
 * Builds the media paths for the cluster spinner and the media-type filters.
 * Cluster types: 0 albums (the base set itself), 1 time ("/time/album"), 2 location, 3 people
 * (faces), 4 tags ("/cluster/{base}/stamp"). Filter types: 1 images, 2 videos, 4 all.
 */
public class FilterUtils {
    public static final int CLUSTER_BY_ALBUM = 0;
    public static final int CLUSTER_BY_TIME = 1;
    public static final int CLUSTER_BY_LOCATION = 2;
    public static final int CLUSTER_BY_FACE = 3;
    public static final int CLUSTER_BY_TAG = 4;

    public static final int FILTER_IMAGE_ONLY = 1;
    public static final int FILTER_VIDEO_ONLY = 2;
    public static final int FILTER_ALL = 4;

    private static final String TIME_SET_PATH = "/time/album";
    private static final String CLUSTER_PREFIX = "/cluster/";
    private static final String FILTER_PREFIX = "/filter/mediatype/";

    private FilterUtils() {
    }

    /** Clusters the given base set. */
    public static String newClusterPath(String base, int clusterType) {
        switch (clusterType) {
            case CLUSTER_BY_TIME:
                return TIME_SET_PATH;
            case CLUSTER_BY_LOCATION:
                return CLUSTER_PREFIX + "{" + base + "}/location";
            case CLUSTER_BY_FACE:
                return CLUSTER_PREFIX + "{" + base + "}/face";
            case CLUSTER_BY_TAG:
                return CLUSTER_PREFIX + "{" + base + "}/stamp";
            default:
                return base;
        }
    }

    /** Replaces the cluster of a path: the cluster around the base set is removed first. */
    public static String switchClusterPath(String base, int clusterType) {
        return newClusterPath(removeCluster(base), clusterType);
    }

    /** Filters a set by media type (images 2, videos 4 in the data layer). */
    public static String newFilterPath(String base, int filterType) {
        int mediaType;
        if (filterType == FILTER_IMAGE_ONLY) {
            mediaType = 2;
        } else if (filterType == FILTER_VIDEO_ONLY) {
            mediaType = 4;
        } else {
            return base;
        }
        return FILTER_PREFIX + mediaType + "/{" + base + "}";
    }

    public static String switchFilterPath(String base, int filterType) {
        return newFilterPath(removeFilter(base), filterType);
    }

    /** "/cluster/{X}/kind" gives X; any other path is returned unchanged. */
    static String removeCluster(String path) {
        if (path.startsWith(CLUSTER_PREFIX + "{")) {
            int end = matchingBrace(path, CLUSTER_PREFIX.length());
            if (end > 0) return path.substring(CLUSTER_PREFIX.length() + 1, end);
        }
        return path;
    }

    /** "/filter/mediatype/N/{X}" gives X; any other path is returned unchanged. */
    static String removeFilter(String path) {
        if (path.startsWith(FILTER_PREFIX)) {
            int start = path.indexOf('{', FILTER_PREFIX.length());
            if (start > 0) {
                int end = matchingBrace(path, start);
                if (end > 0) return path.substring(start + 1, end);
            }
        }
        return path;
    }

    private static int matchingBrace(String s, int open) {
        int depth = 0;
        for (int i = open; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth == 0) return i;
            }
        }
        return -1;
    }

    /**
     * Turns on the cluster spinner's items for the shown path. Web sets have no places or
     * people; an album page (inAlbum) offers only the album and time groupings.
     */
    public static void setupMenuItems(EPhotoActionBar actionBar, Path path, boolean inAlbum) {
        if (actionBar == null) return;
        String prefix = path == null ? "local" : path.getPrefix();
        boolean local = "local".equals(prefix) || "cluster".equals(prefix)
                || "filter".equals(prefix) || "combo".equals(prefix) || "time".equals(prefix);
        actionBar.setClusterItemEnabled(CLUSTER_BY_ALBUM, true);
        actionBar.setClusterItemEnabled(CLUSTER_BY_TIME, true);
        actionBar.setClusterItemEnabled(CLUSTER_BY_LOCATION, local && !inAlbum);
        actionBar.setClusterItemEnabled(CLUSTER_BY_FACE, local && !inAlbum);
        actionBar.setClusterItemEnabled(CLUSTER_BY_TAG, local);
        actionBar.setClusterItemEnabled(21, local && !inAlbum);
    }
}
