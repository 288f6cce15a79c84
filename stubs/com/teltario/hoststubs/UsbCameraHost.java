// Stands in for cameras attached over USB (PTP/MTP) and the USB host stack that reaches them, which
// this host lacks: an attached camera's storage is a local folder, its objects the pictures in it.
package com.teltario.hoststubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class UsbCameraHost {

    private static final LinkedHashMap<Integer, Camera> sCameras =
            new LinkedHashMap<Integer, Camera>();

    /** One attached camera; object handles are 1-based positions in its sorted picture list. */
    public static class Camera {
        private final int mDeviceId;
        private final String mName;
        private final File mStorage;

        Camera(int deviceId, String name, File storage) {
            mDeviceId = deviceId;
            mName = name;
            mStorage = storage;
        }

        public int getDeviceId() {
            return mDeviceId;
        }

        public String getName() {
            return mName;
        }

        /**
         * Handles here are 1-based positions in a freshly sorted listing, so adding or removing a
         * picture shifts the handles of every picture after it. On a real MTP/PTP camera, handles
         * are ids that the device assigns, not positions.
         */
        public int[] getObjectHandles() {
            int[] handles = new int[objects().size()];
            for (int i = 0; i < handles.length; i++) handles[i] = i + 1;
            return handles;
        }

        public String getObjectName(int handle) {
            File file = object(handle);
            return (file != null) ? file.getName() : null;
        }

        public long getObjectDate(int handle) {
            File file = object(handle);
            return (file != null) ? file.lastModified() : 0;
        }

        public long getObjectSize(int handle) {
            File file = object(handle);
            return (file != null) ? file.length() : 0;
        }

        /** The object's bytes, or null when it is gone. */
        public byte[] getObject(int handle) {
            File file = object(handle);
            if (file == null) return null;
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                byte[] bytes = new byte[(int) file.length()];
                int off = 0;
                int n;
                while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                    off += n;
                }
                return bytes;
            } catch (IOException e) {
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // nothing to do
                    }
                }
            }
        }

        private File object(int handle) {
            List<File> objects = objects();
            return (handle >= 1 && handle <= objects.size()) ? objects.get(handle - 1) : null;
        }

        /**
         * Only regular .jpg, .jpeg and .png files directly in the storage folder count as objects.
         * A real camera's storage also reports folders and objects of other formats.
         */
        private List<File> objects() {
            ArrayList<File> list = new ArrayList<File>();
            File[] files = mStorage.listFiles();
            if (files == null) return list;
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.US);
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg")
                        || name.endsWith(".png"))) {
                    list.add(file);
                }
            }
            return list;
        }
    }

    public static synchronized void attach(int deviceId, String name, File storage) {
        sCameras.put(deviceId, new Camera(deviceId, name, storage));
    }

    public static synchronized void detach(int deviceId) {
        sCameras.remove(deviceId);
    }

    public static synchronized List<Camera> getCameras() {
        return new ArrayList<Camera>(sCameras.values());
    }

    public static synchronized Camera getCamera(int deviceId) {
        return sCameras.get(deviceId);
    }
}
