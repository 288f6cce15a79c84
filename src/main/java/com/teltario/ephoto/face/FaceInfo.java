package com.teltario.ephoto.face;

/**
 * Plain data holder; IDs and rect edges start at 0, feature at null.
 */
public class FaceInfo {

    // face ID
    public long faceID = 0;
    // face with contact ID
    public long contactID = 0;
    // face rect
    public long top = 0;
    public long left = 0;
    public long bottom = 0;
    public long right = 0;
    // orient
    public long orient = 0;
    // feature data
    public byte[] feature = null;
}
