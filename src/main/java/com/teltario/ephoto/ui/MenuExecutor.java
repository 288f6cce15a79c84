package com.teltario.ephoto.ui;

import android.view.Menu;
import android.view.MenuItem;

import com.teltario.ephoto.R;
import com.teltario.ephoto.data.MediaObject;

/**
 * Menu helpers shared by the selection pages: the share MIME type of a media type mix and which
 * menu items the supported operations allow.
 */
public class MenuExecutor {

    private static String sShareMimeType = "image/*";

    private MenuExecutor() {
    }

    /** The MIME type of the last share (the collage's share-history entry sets it). */
    public static void setMimeType(String mimeType) {
        sShareMimeType = mimeType;
    }

    /** Media types are bits (2 image, 4 video); a mix of both shares as any media. */
    public static String getMimeType(int type) {
        switch (type) {
            case MediaObject.MEDIA_TYPE_IMAGE:
                return "image/*";
            case MediaObject.MEDIA_TYPE_VIDEO:
                return "video/*";
            default:
                return "*/*";
        }
    }

    public static void updateMenuOperation(Menu menu, int supported) {
        boolean supportDelete = (supported & MediaObject.SUPPORT_DELETE) != 0;
        boolean supportShare = (supported & MediaObject.SUPPORT_SHARE) != 0;
        boolean supportSetAs = (supported & MediaObject.SUPPORT_SETAS) != 0;
        boolean supportInfo = (supported & MediaObject.SUPPORT_INFO) != 0;

        setMenuItemVisibility(menu, R.id.action_delete, supportDelete);
        setMenuItemVisibility(menu, R.id.action_share, supportShare);
        setMenuItemVisibility(menu, R.id.action_set_wallpaper, supportSetAs);
        setMenuItemVisibility(menu, R.id.action_set_contact, supportSetAs);
        setMenuItemVisibility(menu, R.id.action_show_details, supportInfo);
    }

    private static void setMenuItemVisibility(Menu menu, int id, boolean visible) {
        MenuItem item = menu.findItem(id);
        if (item != null) item.setVisible(visible);
    }
}
