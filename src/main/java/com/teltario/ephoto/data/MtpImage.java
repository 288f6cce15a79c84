// One picture on a camera attached over USB ("/mtp/item/<device id>/<object handle>").
package com.teltario.ephoto.data;

import com.teltario.hoststubs.UsbCameraHost;

import java.util.Locale;

public class MtpImage extends BytesMediaItem {
    private final int mDeviceId;
    private final int mHandle;

    public MtpImage(Path path, int deviceId, int handle) {
        // The camera is looked up once so name, date and size come from one lookup; with no camera
        // the name is null and date and size are 0.
        this(path, deviceId, handle, UsbCameraHost.getCamera(deviceId));
    }

    private MtpImage(Path path, int deviceId, int handle, UsbCameraHost.Camera camera) {
        super(path, (camera != null) ? camera.getObjectName(handle) : null,
                (camera != null) ? camera.getObjectDate(handle) : 0,
                (camera != null) ? camera.getObjectSize(handle) : 0);
        mDeviceId = deviceId;
        mHandle = handle;
    }

    @Override
    protected byte[] read() {
        UsbCameraHost.Camera camera = UsbCameraHost.getCamera(mDeviceId);
        // The bytes are fetched from the camera on each call; null once the camera is gone.
        return (camera != null) ? camera.getObject(mHandle) : null;
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_IMAGE;
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORT_FULL_IMAGE | SUPPORT_IMPORT;
    }

    @Override
    public String getMimeType() {
        // Locale.US keeps the lowercasing independent of the device locale; "IMG.PNG" gives
        // image/png, and any other name, or a null one, is treated as JPEG.
        return (mName != null && mName.toLowerCase(Locale.US).endsWith(".png"))
                ? "image/png" : MIME_TYPE_JPEG;
    }
}
