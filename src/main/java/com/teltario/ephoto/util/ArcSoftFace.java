/*
 * Declares native methods that take int pixel arrays with width and height, or byte arrays. Their
 * bodies come from a native library that is loaded when the class is first initialized.
 */
package com.teltario.ephoto.util;

public class ArcSoftFace {
	static{
		// If the library can't be found, this throws UnsatisfiedLinkError during class
		// initialization, before any native method can run.
		System.loadLibrary("jni_face_detection");
	}
	public native boolean linkLib();

	public native void initArcsoftFaceDetection();

	public native void initArcsoftFaceRecognition();
	
	public native int hasface(final int[] pixelArray, final int w, final int h);

	public native int[] getFaceInfo(final int[] pixelArray, final int w, final int h);

	public native byte[] extractFRFeature(final int[] imagePixelArray, final int[] posPixelArray, final int w, final int h);

	public native float FacePairMatching(final byte[] frfeature1, final byte[] frfeature2);
	
	public native void uninitArcsoftFaceRecognition();
	
	public native void uninitArcsoftFaceDetection();
	
}
