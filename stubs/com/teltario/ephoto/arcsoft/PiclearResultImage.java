// Stands in for the ArcSoft Piclear engine's result image (NV21 buffer filled by the vendor native library).
package com.teltario.ephoto.arcsoft;

public class PiclearResultImage {
    public byte[] imgBuffer;
    public int w;
    public int h;
}
