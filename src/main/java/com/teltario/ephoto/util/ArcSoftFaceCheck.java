/*
 * Exposes one native boolean method, whose library is loaded at class initialization.
 */
package com.teltario.ephoto.util;

public class ArcSoftFaceCheck {
    static{
        System.loadLibrary("checkarcsoftface");
    }

	public native boolean getSoFile();
	
}
