// Stands in for one candidate face of the ArcSoft Picbest engine (NV21 buffer from the vendor native library).
package com.teltario.ephoto.arcsoft;

public class PicbestPeopleFace {
    public byte[] imgBuffer;
    public int w;
    public int h;
}
