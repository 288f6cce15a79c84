package com.teltario.ephoto.util;

import android.os.Environment;

import com.teltario.ephoto.data.Path;

/**
 * Tells media sets apart by their paths: the camera bucket, the cloud ("web") sources and the
 * friends pages.
 */
public class MediaSetUtils {
    public static final int CAMERA_BUCKET_ID = EPhotoUtils.getBucketId(
            Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera");
    /** The camera folder of the removable card (/Removable/MicroSD). */
    public static final int SD_CAMERA_BUCKET_ID = EPhotoUtils.getBucketId(
            "/Removable/MicroSD/DCIM/Camera");

    private static final String[] WEB_PREFIXES = {
            "picasa", "asus", "dropbox", "facebook", "skydrive", "flickr", "googledrive",
            "homebox", "baidu", "aucloud", "buddybuzz"};

    public static boolean isCameraSource(int bucketId) {
        return bucketId == CAMERA_BUCKET_ID || bucketId == SD_CAMERA_BUCKET_ID;
    }

    /** True for a local album whose last segment is a camera bucket id. */
    public static boolean isCameraSource(Path path) {
        if (path == null || !"local".equals(path.getPrefix())) return false;
        try {
            return isCameraSource(Integer.parseInt(path.getSuffix()));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** True for paths of the cloud sources, e.g. "/facebook/all". */
    public static boolean isWebSource(Path path) {
        if (path == null) return false;
        String prefix = path.getPrefix();
        for (String web : WEB_PREFIXES) {
            if (web.equals(prefix)) return true;
        }
        return false;
    }

    public static boolean isFriendsSource(Path path) {
        return path != null && "friends".equals(path.getPrefix());
    }

    public static boolean isPinFriendPage(Path path) {
        return path != null && "pinfriends".equals(path.getPrefix());
    }
}
