// The pictures on one camera attached over USB ("/mtp/<device id>").
package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.hoststubs.UsbCameraHost;

import java.util.ArrayList;
import java.util.Arrays;

public class MtpDevice extends MediaSet {
    private final EPhotoApp mApplication;
    private final int mDeviceId;
    private final Path mItemPath;
    /**
     * Snapshot of the camera's object handles; item count and paging read only this snapshot, so
     * they change after reload and not when the camera changes.
     */
    private int[] mHandles = new int[0];

    public MtpDevice(Path path, EPhotoApp application, int deviceId) {
        super(path, nextVersionNumber());
        mApplication = application;
        mDeviceId = deviceId;
        // Each item path is this path's child for a handle, i.e. "/mtp/item/<device id>/<handle>",
        // the form MtpSource builds as an MtpImage.
        mItemPath = Path.fromString("/mtp/item/" + deviceId);
        mHandles = handles();
    }

    private int[] handles() {
        UsbCameraHost.Camera camera = UsbCameraHost.getCamera(mDeviceId);
        // A camera that is not attached gives an empty array rather than null, so length and
        // Arrays.equals stay usable.
        return (camera != null) ? camera.getObjectHandles() : new int[0];
    }

    @Override
    public String getName() {
        UsbCameraHost.Camera camera = UsbCameraHost.getCamera(mDeviceId);
        return (camera != null) ? camera.getName() : "";
    }

    @Override
    public int getMediaItemCount() {
        return mHandles.length;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        DataManager dataManager = mApplication.getDataManager();
        // Stops at the end of the handles or at count items; with 5 handles, start 3 and count 10
        // it returns the items for handles 3 and 4.
        for (int i = start; i < mHandles.length && list.size() < count; i++) {
            list.add((MediaItem) dataManager.getMediaObject(mItemPath.getChild(mHandles[i])));
        }
        return list;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public long reload() {
        int[] handles = handles();
        // Compares content and order; the version moves only when the handles differ, so callers
        // holding the old version can tell whether to read again.
        if (!Arrays.equals(handles, mHandles)) {
            mHandles = handles;
            mDataVersion = nextVersionNumber();
        }
        return mDataVersion;
    }
}
