// Stands in for the ArcSoft "Picbest" best-face engine (a vendor native library, not on this host):
// linkLib() reports the library missing, so PicbestActivity closes; the engine calls return nothing.
package com.teltario.ephoto.arcsoft;

public class ArcSoftPicbest {

    public boolean linkLib() {
        return false;
    }

    public void closeLib() {
    }

    public void picbestInit(int width, int height) {
    }

    public void picbestUninit() {
    }

    public void sendImagePath(String[] path, int width, int height, long rotate) {
    }

    public void sendImage(int[] pixels, int width, int height, int index) {
    }

    public PicbestFaceObject inPicbestManual(int imageNum, int width, int height) {
        return null;
    }

    public PicbestResultImage resultPicbestManual(int[] replaceFaceIndex) {
        return null;
    }

    public PicbestResultImage resultPicbestAuto(int imageNum, int width, int height) {
        return null;
    }

    public PicbestPeopleFaceArray getPicbestAllFace(int faceIndex) {
        return null;
    }
}
