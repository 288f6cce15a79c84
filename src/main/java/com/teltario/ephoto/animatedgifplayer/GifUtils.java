/*
 * Holds decoded GIF frames in a process-wide map from frame index to bitmap, written by the
 * decoder and read back by index.
 */
package com.teltario.ephoto.animatedgifplayer;

import android.graphics.Bitmap;

import java.util.HashMap;

public class GifUtils {
    /**
     * putFrame replaces any bitmap already stored at the same index.
     */
    private static final HashMap<Integer, Bitmap> frames = new HashMap<Integer, Bitmap>();

    public static Bitmap getFrame(Integer index) {
        Bitmap bitmap = null;
        try {
            bitmap = frames.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static void putFrame(Integer index, Bitmap bitmap) {
        frames.put(index, bitmap);
    }

    /**
     * Recycles the bitmaps at keys 0 to size-1 while holding the map's lock, then empties the map;
     * keys outside that range are removed without recycling.
     */
    public static void clearFramesCache() {
        synchronized (frames) {
            for (int i = 0; i < frames.size(); i++) {
                try {
                    if (frames.containsKey(i)) {
                        frames.get(i).recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            frames.clear();
        }
    }
}
