// Stands in for the ArcSoft Picbest engine's candidates for one face (filled by the vendor native library).
package com.teltario.ephoto.arcsoft;

public class PicbestPeopleFaceArray {
    public int faceNum;
    public int faceIndex;
    public PicbestPeopleFace[] peopleFaceArray;
}
