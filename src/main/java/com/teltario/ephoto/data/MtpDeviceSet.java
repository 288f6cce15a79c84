// The cameras attached over USB ("/mtp"), one MtpDevice each.
package com.teltario.ephoto.data;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.hoststubs.UsbCameraHost;

import java.util.ArrayList;

public class MtpDeviceSet extends MediaSet {
    private final EPhotoApp mApplication;
    /**
     * One set per attached camera, in the order the host reports them; replaced only by reload.
     */
    private ArrayList<MediaSet> mDevices = new ArrayList<MediaSet>();

    public MtpDeviceSet(Path path, EPhotoApp application) {
        super(path, nextVersionNumber());
        mApplication = application;
    }

    @Override
    public String getName() {
        return "MTP";
    }

    @Override
    public int getSubMediaSetCount() {
        return mDevices.size();
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        // An index past the end gives null; a negative index throws from get.
        return (index < mDevices.size()) ? mDevices.get(index) : null;
    }

    @Override
    public long reload() {
        DataManager dataManager = mApplication.getDataManager();
        ArrayList<MediaSet> devices = new ArrayList<MediaSet>();
        for (UsbCameraHost.Camera camera : UsbCameraHost.getCameras()) {
            // For a set at "/mtp" the child is "/mtp/<device id>", which MtpSource builds as an
            // MtpDevice.
            devices.add(dataManager.getMediaSet(mPath.getChild(camera.getDeviceId())));
        }
        // List equality compares elements in order, so the version moves only when cameras are
        // added, removed or reordered.
        if (!devices.equals(mDevices)) {
            mDevices = devices;
            mDataVersion = nextVersionNumber();
        }
        // Every device is reloaded even when the list is unchanged; the version returned here does
        // not follow a device's own version.
        for (MediaSet device : mDevices) {
            device.reload();
        }
        return mDataVersion;
    }
}
