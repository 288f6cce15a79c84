/*
 * Loads the native check library when the class loads and exposes one native query.
 */
package com.teltario.ephoto.face;

public class ArcSoftFaceCheck {

    static {
        System.loadLibrary("checkarcsoftface");
    }

    public native boolean getSoFile();
}
