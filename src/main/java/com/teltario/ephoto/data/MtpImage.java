// One picture on a camera attached over USB ("/mtp/item/<device id>/<object handle>").
package com.teltario.ephoto.data;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;

import com.teltario.ephoto.util.ThreadPool.Job;
import com.teltario.ephoto.util.ThreadPool.JobContext;
import com.teltario.hoststubs.UsbCameraHost;

import java.util.Locale;

public class MtpImage extends MediaItem {
    private final int mDeviceId;
    private final int mHandle;
    private final String mName;
    private final long mDate;
    private final long mSize;

    public MtpImage(Path path, int deviceId, int handle) {
        super(path, nextVersionNumber());
        mDeviceId = deviceId;
        mHandle = handle;
        UsbCameraHost.Camera camera = UsbCameraHost.getCamera(deviceId);
        mName = (camera != null) ? camera.getObjectName(handle) : null;
        mDate = (camera != null) ? camera.getObjectDate(handle) : 0;
        mSize = (camera != null) ? camera.getObjectSize(handle) : 0;
    }

    private byte[] read() {
        UsbCameraHost.Camera camera = UsbCameraHost.getCamera(mDeviceId);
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
    public String getName() {
        return mName;
    }

    @Override
    public long getDateInMs() {
        return mDate;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public String getMimeType() {
        return (mName != null && mName.toLowerCase(Locale.US).endsWith(".png"))
                ? "image/png" : MIME_TYPE_JPEG;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public Job<Bitmap> requestImage(final int type) {
        return new Job<Bitmap>() {
            @Override
            public Bitmap run(JobContext jc) {
                byte[] bytes = read();
                return (bytes == null || jc.isCancelled())
                        ? null : PlayFromItem.decodeThumbnail(jc, bytes, type);
            }
        };
    }

    @Override
    public Job<BitmapRegionDecoder> requestLargeImage() {
        return new Job<BitmapRegionDecoder>() {
            @Override
            public BitmapRegionDecoder run(JobContext jc) {
                byte[] bytes = read();
                if (bytes == null || bytes.length == 0) return null;
                return DecodeUtils.requestCreateBitmapRegionDecoder(
                        jc, bytes, 0, bytes.length, false);
            }
        };
    }
}
