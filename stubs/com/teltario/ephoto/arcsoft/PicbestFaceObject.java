// Stands in for the ArcSoft Picbest engine's detected faces (filled by the vendor native library).
package com.teltario.ephoto.arcsoft;

public class PicbestFaceObject {
    public int faceNum;
    public int[] bestArray;
    public int[] topArray;
    public int[] bottomArray;
    public int[] leftArray;
    public int[] rightArray;
}
