/*
 * Shares four mutable static floats, all starting at zero, across the whole process.
 */
package com.teltario.ephoto.photoeditor.painter.constant;

public class BitmapShrinkInfo{
	static public float prevWidth = 0;
	static public float prevHeight = 0;
	static public float prevMarginX = 0;
	static public float prevMarginY = 0;
}
