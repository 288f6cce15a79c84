// Small shared helpers: assertions, null checks, clamping, closing, hashing keys.
package com.teltario.ephoto.common;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;

public class Utils {
    private static final String TAG = "Utils";
    private static final boolean IS_DEBUG_BUILD = false;

    private static final long POLY64REV = 0x95AC9329AC4BC9B5L;
    private static final long INITIALCRC = 0xFFFFFFFFFFFFFFFFL;
    /**
     * Lookup table for the table-driven CRC-64, filled once in the static block below; crc64Long
     * uses it to handle one byte per step.
     */
    private static final long[] sCrcTable = new long[256];

    static {
        long part;
        for (int i = 0; i < 256; i++) {
            part = i;
            for (int j = 0; j < 8; j++) {
                // Each entry is its byte value put through eight steps: shift right one bit, and
                // xor in POLY64REV when the bit shifted out was 1. The int cast is only used to
                // read that low bit.
                long x = ((int) part & 1) != 0 ? POLY64REV : 0;
                part = (part >>> 1) ^ x;
            }
            sCrcTable[i] = part;
        }
    }

    public static void assertTrue(boolean cond) {
        if (!cond) {
            throw new AssertionError();
        }
    }

    public static void assertTrue(boolean cond, String message, Object... args) {
        if (!cond) {
            // Formatting is skipped when no args are given, so a message that contains "%" is used
            // as it is and not parsed as a format string.
            throw new AssertionError(
                    args.length == 0 ? message : String.format(message, args));
        }
    }

    // Warns when a slow call is made on a GL render thread.
    public static void assertNotInRenderThread() {
        // Only the thread name is checked, by its "GLThread" prefix. The call logs a warning with
        // a stack trace and does not throw, so the caller goes on.
        if (Thread.currentThread().getName().startsWith("GLThread")) {
            Log.w(TAG, new Throwable("Should not do this in render thread"));
        }
    }

    public static <T> T checkNotNull(T object) {
        if (object == null) throw new NullPointerException();
        return object;
    }

    public static boolean equals(Object a, Object b) {
        // a == b covers two nulls and the same object. A null a with a non-null b gives false
        // without calling equals.
        return (a == b) || (a == null ? false : a.equals(b));
    }

    public static int clamp(int x, int min, int max) {
        // max is tested before min, and both bounds are inclusive: clamp(12, 0, 10) gives 10,
        // clamp(-3, 0, 10) gives 0, and clamp(7, 0, 10) gives 7.
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    public static float clamp(float x, float min, float max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    public static long clamp(long x, long min, long max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    public static boolean isNullOrEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }

    // (0, 0) means "no location".
    public static boolean isValidLocation(double latitude, double longitude) {
        // Only the exact point (0, 0) is rejected. A point with only latitude 0 or only longitude
        // 0 still counts as valid.
        return (latitude != 0f || longitude != 0f);
    }

    // Hides user data (names, paths) from the log outside debug builds.
    public static String maskDebugInfo(Object info) {
        if (info == null) return null;
        String s = info.toString();
        // With IS_DEBUG_BUILD false, only the first two characters are kept: "/sdcard/a.jpg"
        // becomes "/s***". A one-character string keeps its single character.
        int length = Math.min(s.length(), 2);
        return IS_DEBUG_BUILD ? s : s.substring(0, length) + "***";
    }

    // 64-bit CRC of the bytes; used as the BlobCache key.
    public static final long crc64Long(byte[] buffer) {
        // Each byte picks a table entry from the low 8 bits of crc xor the byte, then crc shifts
        // right 8. The sign-extended byte is cut back to 8 bits by the & 0xff. No final xor is
        // applied, and an empty array returns the starting value unchanged.
        long crc = INITIALCRC;
        for (int k = 0, n = buffer.length; k < n; ++k) {
            crc = sCrcTable[(((int) crc) ^ buffer[k]) & 0xff] ^ (crc >>> 8);
        }
        return crc;
    }

    public static final long crc64Long(String in) {
        // null and the empty string both give 0, so they share a key. Any other string is hashed
        // over its UTF-8 bytes.
        if (in == null || in.length() == 0) {
            return 0;
        }
        return crc64Long(in.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static void closeSilently(Closeable c) {
        // A null argument is ignored. Any Throwable from close is logged and not rethrown, so the
        // method can be called from finally blocks.
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            Log.w(TAG, "close fail", t);
        }
    }

    public static void closeSilently(Cursor cursor) {
        try {
            if (cursor != null) cursor.close();
        } catch (Throwable t) {
            Log.w(TAG, "fail to close", t);
        }
    }

    // Waits on the object's monitor (the caller holds it), swallowing interrupts.
    public static void waitWithoutInterrupt(Object object) {
        try {
            // The caller must hold the object's monitor, or wait throws
            // IllegalMonitorStateException. The method returns on a notify or on an interrupt,
            // which is only logged, so callers recheck their condition after it returns.
            object.wait();
        } catch (InterruptedException e) {
            Log.w(TAG, "unexpected interrupt: " + object);
        }
    }
}
