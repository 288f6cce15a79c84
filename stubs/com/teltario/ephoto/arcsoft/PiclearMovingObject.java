// Stands in for the ArcSoft Piclear engine's moving objects and their mask (filled by the vendor native library).
package com.teltario.ephoto.arcsoft;

public class PiclearMovingObject {
    public int nObject;
    public byte[] maskBuffer;
    public int maskWidth;
    public int maskHeight;
    public int[] topArray;
    public int[] bottomArray;
    public int[] leftArray;
    public int[] rightArray;
}
