package com.teltario.ephoto.face;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

/**
 * The face engine used when the vendor's native face library (jni_face_detection) is not there:
 * faces are found by the framework's android.media.FaceDetector. The "feature" of a face is its
 * 16x16 grey patch, and two features match by the correlation of their patches, a plain pixel
 * comparison in place of the vendor's face recognition.
 */
public class FrameworkFaceDetector extends ArcSoftFace {
    private static final int MAX_FACES = 8;
    private static final int FEATURE_SIDE = 16;
    private static final float MIN_CONFIDENCE = 0.3f;

    @Override
    public boolean linkLib() {
        return true;
    }

    @Override
    public void initArcsoftFaceDetection() {
    }

    @Override
    public void uninitArcsoftFaceDetection() {
    }

    @Override
    public void initArcsoftFaceRecognition() {
    }

    @Override
    public void uninitArcsoftFaceRecognition() {
    }

    @Override
    public int hasface(int[] data, int pixwidth, int pixheight) {
        return getFaceInfo(data, pixwidth, pixheight).length / 5;
    }

    /**
     * Five ints per face: left, top, right, bottom, orient (always 0); {0} when there is none.
     */
    @Override
    public int[] getFaceInfo(int[] data, int pixwidth, int pixheight) {
        // The framework detector takes RGB_565 bitmaps of even width.
        int w = pixwidth & ~1;
        if (w < 2 || pixheight < 2) return new int[] {0};
        Bitmap argb = Bitmap.createBitmap(data, 0, pixwidth, w, pixheight,
                Bitmap.Config.ARGB_8888);
        Bitmap rgb565 = argb.copy(Bitmap.Config.RGB_565, false);
        argb.recycle();
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        int found = 0;
        try {
            found = new FaceDetector(w, pixheight, MAX_FACES).findFaces(rgb565, faces);
        } finally {
            rgb565.recycle();
        }
        int count = 0;
        int[] info = new int[found * 5];
        PointF mid = new PointF();
        for (int i = 0; i < found; i++) {
            FaceDetector.Face face = faces[i];
            if (face == null || face.confidence() < MIN_CONFIDENCE) continue;
            face.getMidPoint(mid);
            float eyes = face.eyesDistance();
            info[count * 5] = Math.max(0, (int) (mid.x - eyes));
            info[count * 5 + 1] = Math.max(0, (int) (mid.y - eyes));
            info[count * 5 + 2] = Math.min(w - 1, (int) (mid.x + eyes));
            info[count * 5 + 3] = Math.min(pixheight - 1, (int) (mid.y + eyes * 1.5f));
            info[count * 5 + 4] = 0;
            count++;
        }
        if (count == 0) return new int[] {0};
        if (count == found) return info;
        int[] result = new int[count * 5];
        System.arraycopy(info, 0, result, 0, result.length);
        return result;
    }

    @Override
    public int[] getFaceInfoThreadSafe(int[] data, int pixwidth, int pixheight) {
        return getFaceInfo(data, pixwidth, pixheight);
    }

    /** The face's grey patch, FEATURE_SIDE square, sampled from facerect (left, top, right, bottom). */
    @Override
    public byte[] extractFRFeature(int[] data, int[] facerect, int pixwidth, int pixheight) {
        int left = Math.max(0, Math.min(facerect[0], pixwidth - 1));
        int top = Math.max(0, Math.min(facerect[1], pixheight - 1));
        int right = Math.max(left + 1, Math.min(facerect[2], pixwidth));
        int bottom = Math.max(top + 1, Math.min(facerect[3], pixheight));
        byte[] feature = new byte[FEATURE_SIDE * FEATURE_SIDE];
        for (int y = 0; y < FEATURE_SIDE; y++) {
            int sy = Math.min(pixheight - 1, top + (bottom - top) * y / FEATURE_SIDE);
            for (int x = 0; x < FEATURE_SIDE; x++) {
                int sx = Math.min(pixwidth - 1, left + (right - left) * x / FEATURE_SIDE);
                int c = data[sy * pixwidth + sx];
                int grey = (((c >> 16) & 0xff) * 30 + ((c >> 8) & 0xff) * 59 + (c & 0xff) * 11) / 100;
                feature[y * FEATURE_SIDE + x] = (byte) grey;
            }
        }
        return feature;
    }

    /** The correlation of the two patches, 0 (unlike or unknown) to 1 (the same patch). */
    @Override
    public float FacePairMatching(byte[] fr1, byte[] fr2) {
        if (fr1 == null || fr2 == null || fr1.length != fr2.length || fr1.length == 0) return 0f;
        int n = fr1.length;
        double mean1 = 0;
        double mean2 = 0;
        for (int i = 0; i < n; i++) {
            mean1 += fr1[i] & 0xff;
            mean2 += fr2[i] & 0xff;
        }
        mean1 /= n;
        mean2 /= n;
        double cov = 0;
        double var1 = 0;
        double var2 = 0;
        for (int i = 0; i < n; i++) {
            double d1 = (fr1[i] & 0xff) - mean1;
            double d2 = (fr2[i] & 0xff) - mean2;
            cov += d1 * d2;
            var1 += d1 * d1;
            var2 += d2 * d2;
        }
        if (var1 == 0 || var2 == 0) {
            return (var1 == var2 && mean1 == mean2) ? 1f : 0f;
        }
        return (float) Math.max(0, cov / Math.sqrt(var1 * var2));
    }
}
