// Small helpers for the flip's OpenGL ES 1.0 drawing: degree to radian, direct buffers, texture check.
package com.teltario.ephoto.flip.utils;

import com.teltario.ephoto.flip.Texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class GLUtils {

    private GLUtils() {
    }

    public static float d2r(float degree) {
        // For example, 90 gives about 1.5708 and 180 gives π.
        return degree * (float) Math.PI / 180f;
    }

    public static FloatBuffer toFloatBuffer(float[] values) {
        // GL reads vertex data from direct buffers in native byte order, at 4 bytes per float. The
        // position is reset to 0 after the put so that drawing starts at the first value.
        ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(values);
        fb.position(0);
        return fb;
    }

    public static ShortBuffer toShortBuffer(short[] values) {
        // Same as the float case, with 2 bytes per short.
        ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 2);
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer sb = bb.asShortBuffer();
        sb.put(values);
        sb.position(0);
        return sb;
    }

    public static boolean isValidTexture(Texture texture) {
        // A texture is usable only if it exists, is not destroyed and has a non-zero first id;
        // OpenGL never hands out 0 as a texture name.
        return texture != null && !texture.isDestroyed() && texture.getId()[0] != 0;
    }
}
