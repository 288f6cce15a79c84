// Stands in for the ArcSoft "Piclear" moving-object removal engine (a vendor native library, not on this
// host): linkLib() reports the library missing, so PiclearActivity closes; the engine calls return nothing.
package com.teltario.ephoto.arcsoft;

public class ArcSoftPiclear {

    public boolean linkLib() {
        return false;
    }

    public void closeLib() {
    }

    public void EngineStart() {
    }

    public void EngineEnd() {
    }

    public void sendImagePath(String[] path, int width, int height, long rotate) {
    }

    public void sendImage(int[] pixels, int width, int height, int index) {
    }

    public PiclearMovingObject inPiclearManual(int imageNum, int width, int height) {
        return null;
    }

    public PiclearResultImage resultPiclearManualByIndex(int imageNum, int index) {
        return null;
    }

    public PiclearResultImage resultPiclearAuto(int imageNum, int width, int height) {
        return null;
    }

    public int getObjectResultByPoint(int imageNum, int x, int y) {
        return -1;
    }

    public PiclearResultImage getResultImage() {
        return null;
    }
}
