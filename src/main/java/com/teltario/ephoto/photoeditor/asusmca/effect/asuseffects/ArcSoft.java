/*
 * Declares native face-retouching calls backed by the jni_face_effect library, with int codes for
 * four face effects.
 */
package com.teltario.ephoto.photoeditor.asusmca.effect.asuseffects;

public class ArcSoft {

	public static final int EFFECT_SKIN_SOFTEN = 1;
	public static final int EFFECT_SLENDER_FACE = 2;
	public static final int EFFECT_BIG_EYES = 3;
	public static final int EFFECT_BLUSH_FACE = 4;

	static {
		// Runs once when the class is initialized, so a missing library makes that initialization
		// fail before any native call.
		System.loadLibrary("jni_face_effect");
	}

	public native boolean linkLib();

	public native void closeLib();

	public native boolean InitArcsoft();

	public native int[] flawlessFace(int[] RBGAData, int w, int h,
			int nTotalColorThreshold, int nSkinColorThreshold,int strength, int color, int face);

	public native void UnInitArcsoft();
}
