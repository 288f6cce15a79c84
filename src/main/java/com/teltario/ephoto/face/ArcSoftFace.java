package com.teltario.ephoto.face;

public class ArcSoftFace {

    static {
        // A load failure is caught rather than rethrown, so the class still initializes. FaceUtils
        // records whether the library loaded; any native method below throws UnsatisfiedLinkError
        // when it did not.
        try {
            System.loadLibrary("jni_face_detection");
            FaceUtils.setLoadLib(true);
        } catch (UnsatisfiedLinkError e) {
            System.err.println("WARNING: Could not load library!");
            FaceUtils.setLoadLib(false);
        }
    }

    /**
     * 人脸检测初始化 Initialize face detection
     */
    public native void initArcsoftFaceDetection();
    /**
     * 人脸检测注销化 Uninitialize face detection
     */
    public native void uninitArcsoftFaceDetection();
    /**
     * 人脸识别初始化 Initialize face recognition
     */
    public native void initArcsoftFaceRecognition();
    /**
     * 人脸识别注销化 Uninitialize face recognition
     */
    public native void uninitArcsoftFaceRecognition();
    /**
     * 是否检测到人脸 hasFace
     */
    public native int hasface(int[] data, int pixwidth, int pixheight);
    /**
     * 人脸检测 Face detection
     */
    public native int[] getFaceInfo(int[] data, int pixwidth, int pixheight);

    public native int[] getFaceInfoThreadSafe(int[] data, int pixwidth, int pixheight);
    /**
     * 人脸特征提取 Face feature extraction
     */
    public native byte[] extractFRFeature(int[] data, int[] facerect, int pixwidth, int pixheight);
    /**
     * 人脸特征比对 Face feature comparison
     */
    public native float FacePairMatching(byte[] fr1, byte[] fr2);

    public native boolean linkLib();
}
