/*
 * Holds four independent pen options as booleans, each with a setter and getter. No logic links
 * them, and all start false because Java field defaults are false until a setter runs.
 */
package com.teltario.ephoto.photoeditor.painter.ui;

public class PenSetting {

	private boolean mPressureOpacity;
	private boolean mPressureSize;
	private boolean mRotatePattern;
	private boolean mUsePattern;

	public void setPressureOpacity(boolean mPressureOpacity) {
		this.mPressureOpacity = mPressureOpacity;
	}

	public boolean isPressureOpacity() {
		return mPressureOpacity;
	}

	public void setPressureSize(boolean mPressureSize) {
		this.mPressureSize = mPressureSize;
	}

	public boolean isPressureSize() {
		return mPressureSize;
	}

	public void setRotatePattern(boolean mRotatePattern) {
		this.mRotatePattern = mRotatePattern;
	}

	public boolean isRotatePattern() {
		return mRotatePattern;
	}

	public void setUsePattern(boolean mUsePattern) {
		this.mUsePattern = mUsePattern;
	}

	public boolean isUsePattern() {
		return mUsePattern;
	}
}
