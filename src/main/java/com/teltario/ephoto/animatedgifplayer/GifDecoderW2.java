/*
 * Decodes an animated GIF held in memory into per-frame bitmaps stored through GifUtils, using one
 * shared decoder from getInstance. decodeBegin reads the whole file and checks its size and screen
 * area. It then records where each graphic control extension starts and decodes frame 0. decodeGif
 * must follow to decode the remaining frames in ascending order, because each step rewrites bytes
 * of earlier frames to build a standalone GIF for BitmapFactory. Results come back through
 * decodeState and the synchronized getters, and setDecodeStop halts the loop and resets the
 * counters.
 */
package com.teltario.ephoto.animatedgifplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GifDecoderW2 {
    private static GifDecoderW2 instance = null;
    private static Object lock = new Object();

    private final String TAG = "GifDecoderW2";
    /**
     * Whole file contents; decodeGifFrame overwrites parts of this buffer while decoding.
     */
    private byte[] fileBytes;
    private int fileBytesLength;
    /**
     * Offset of each 0x21 introducer of a graphic control extension, followed by one end sentinel.
     */
    private int[] indices;
    /**
     * The bytes before the first extension: header, screen descriptor, global palette and any
     * earlier blocks. They are reused as the header for later frames.
     */
    private int headerAndAELength;
    /**
     * True when the first frame's span is shorter than the header block; this selects how later
     * frames are rebuilt.
     */
    private boolean isGCEL_smallerThan_headerAndAELength;

    private int rectLeft;
    private int rectTop;
    private int rectWidth;
    private int rectHeight;
    private Rect rect;

    private int width;
    private int height;
    private int framesCount = 0;
    /**
     * Starts as the count found by the scan and drops by one for each frame whose decode throws.
     */
    private int realFramesCount = 0;
    private final int ALLOW_FRAMES_COUNT = 6000;
    private final int ALLOW_FILE_SIZE = 3000000;
    private final int ALLOW_IMAGE_RECT = 640 * 480;
    private int currentFramesCount = 0;
    private List<Integer> duration = new ArrayList<Integer>();
    /**
     * Disposal method read from the first frame and applied to every frame. A value of 2 decodes
     * each frame alone; any other value composites it onto the previous frame.
     */
    private int dispose = 0;
    private boolean isStop = false;
    private int decodeState = STATE_INDICES_NOT_READY;

    public static final int STATE_FILE_SIZE_TOO_LARGE = -1;
    public static final int STATE_UNKNOWN_ERROR = -2;
    public static final int STATE_INDICES_NOT_READY = -3;
    public static final int STATE_IMAGE_RECT_TOO_LARGE = -4;
    public static final int STATE_ANYTHING_OK = 1;
    public static final int STATE_FRAMES_COUNT_TOO_MANY = 2;

    private GifDecoderW2() {
    }

    /**
     * The shared instance and all getters use this same lock.
     */
    static GifDecoderW2 getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new GifDecoderW2();
            }
            return instance;
        }
    }

    /**
     * Drops the shared reference, so the next getInstance call builds a fresh decoder with reset
     * fields.
     */
    static void destroyInstance() {
        synchronized (lock) {
            if (instance != null)
                instance = null;
        }
    }

    static boolean hasInstance() {
        synchronized (lock) {
            return instance != null ? true : false;
        }
    }

    /**
     * A failure to open sets STATE_UNKNOWN_ERROR and skips decoding.
     */
    public void decodeBegin(String path) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(path));
        } catch (Exception e) {
            decodeState = STATE_UNKNOWN_ERROR;
            e.printStackTrace();
        }
        if (fis != null)
            doDecodeBegin(fis);
    }

    public void decodeBegin(Context context, Uri uri) {
        InputStream fis = null;
        try {
            fis = context.getContentResolver().openInputStream(uri);
        } catch (Exception e) {
            decodeState = STATE_UNKNOWN_ERROR;
            e.printStackTrace();
        }
        if (fis != null)
            doDecodeBegin(fis);
    }

    private void doDecodeBegin(InputStream inputStream) {
        try {
            // available() is taken as the full length, and the buffer is sized from it before any
            // reading.
            fileBytesLength = inputStream.available();
            fileBytes = new byte[fileBytesLength];

            // Files over 3,000,000 bytes are rejected after the buffer has already been allocated.
            if (fileBytesLength > ALLOW_FILE_SIZE) {
                inputStream.close();
                fileBytes = null;
                decodeState = STATE_FILE_SIZE_TOO_LARGE;
                return;
            }

            int bytesRead = 0;

            // Reads in bulk while at least 1024 bytes are available, then one byte at a time until
            // the buffer is full or the stream ends.
            while (true) {
                Log.d(TAG, "available1()=" + inputStream.available());
                if (inputStream.available() >= 1024) {
                    int read = inputStream.read(fileBytes, bytesRead, fileBytesLength - bytesRead);
                    if (read <= 0)
                        break;
                    bytesRead += read;
                    Log.d(TAG, "value1 = " + bytesRead);
                } else {
                    while (bytesRead < fileBytesLength) {
                        int remain = inputStream.read();
                        if (remain != -1) {
                            Log.d(TAG, "remain = " + remain);
                            fileBytes[bytesRead++] = (byte) remain;
                        } else
                            break;
                    }
                    break;
                }
            }

            inputStream.close();

            // Bytes 6 to 9 hold the logical screen width and height, each little-endian.
            width = readLSD(fileBytes[6], fileBytes[7]);
            height = readLSD(fileBytes[8], fileBytes[9]);
            Log.d(TAG, "width =" + width + ", height = " + height);

            // The area limit is 640*480 = 307200 pixels, so 640x480 passes and 641x480 is
            // rejected.
            if (width * height > ALLOW_IMAGE_RECT){
                decodeState = STATE_IMAGE_RECT_TOO_LARGE;
                return;
            }

            // Locate every graphic control extension (21 F9 04), one per frame.
            indices = new int[ALLOW_FRAMES_COUNT + 1];
            int index = 0;
            for (byte b : fileBytes) {
                if (b == (byte) 0xF9 && fileBytes[index - 1] == 0x21
                        && fileBytes[index + 1] == (byte) 0x04) {
                    Log.d(TAG, "find 21 F9 04 on image" + ", index = "
                            + (index - 1));
                    framesCount++;
                    indices[framesCount - 1] = index - 1;
                    // The 6001st match is still stored, filling the array, and then the scan
                    // stops.
                    if (framesCount > ALLOW_FRAMES_COUNT) {
                        break;
                    }
                }
                index++;
            }

            decodeState = STATE_ANYTHING_OK;

            // With room left, the slot after the last frame gets the last byte offset, so each
            // span is indices[i+1]-indices[i]. Otherwise the count is cut to 6000 and the 6001st
            // offset serves as the end.
            if (framesCount < ALLOW_FRAMES_COUNT+1) {
                indices[framesCount] = bytesRead - 1;
            } else {
                framesCount = ALLOW_FRAMES_COUNT;
                decodeState = STATE_FRAMES_COUNT_TOO_MANY;
            }

            realFramesCount = framesCount;
            rect = new Rect();

            // With a single frame, indices[1] is the end sentinel.
            headerAndAELength = indices[0];
            isGCEL_smallerThan_headerAndAELength = indices[1] - indices[0] < headerAndAELength ? true
                    : false;

            // Frame 0 is decoded now, so its disposal method and delay are known before decodeGif
            // runs.
            this.decodeGifFrame(0);

        } catch (Exception e) {
            e.printStackTrace();
            decodeState = STATE_UNKNOWN_ERROR;
        }
    }

    private boolean decodeGifFrame(int index) {
        boolean result = false;
        try {
            Log.d(TAG, "decodeGif index: " + index);

            int pos;
            int temp;

            if (index != 0) {
                // The header fits inside the previous frame's span, which is already decoded. It
                // is copied in front of this frame's extension and decoding starts there.
                if (!isGCEL_smallerThan_headerAndAELength) {
                    pos = indices[index] - headerAndAELength;
                    temp = 0;

                    for (byte b : fileBytes) {
                        if (temp == headerAndAELength) {
                            break;
                        }
                        fileBytes[pos + temp] = fileBytes[temp];
                        temp++;
                    }

                    // The image descriptor follows the 8-byte extension, with left, top, width and
                    // height at offsets 9 to 16.
                    rectLeft = toRealInt(readLSD(
                            fileBytes[indices[index] + 9],
                            fileBytes[indices[index] + 10]));
                    rectTop = toRealInt(readLSD(fileBytes[indices[index] + 11],
                            fileBytes[indices[index] + 12]));
                    rectWidth = toRealInt(readLSD(
                            fileBytes[indices[index] + 13],
                            fileBytes[indices[index] + 14]));
                    rectHeight = toRealInt(readLSD(
                            fileBytes[indices[index] + 15],
                            fileBytes[indices[index] + 16]));

                    rect.set(rectLeft, rectTop, rectLeft + rectWidth, rectTop
                            + rectHeight);

                    // The delay at offsets 4 and 5 is in hundredths of a second; multiplying by 10
                    // gives milliseconds, e.g. 10 becomes 100 ms.
                    duration.add(readLSD(fileBytes[indices[index] + 4],
                            fileBytes[indices[index] + 5]) * 10);

                    if (dispose == 2) {
                        GifUtils.putFrame(
                                currentFramesCount,
                                BitmapFactory.decodeByteArray(fileBytes, pos,
                                        indices[index + 1] - indices[index]
                                                + headerAndAELength));
                    } else {
                        // The previous full frame is copied first, then only this frame's
                        // rectangle is drawn over it, so pixels outside the rectangle keep the
                        // earlier content.
                        Bitmap lastBitmap = GifUtils
                                .getFrame(currentFramesCount - 1);

                        Bitmap newBitmap = Bitmap.createBitmap(width, height,
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(newBitmap);

                        canvas.drawBitmap(lastBitmap, 0, 0, null);
                        canvas.drawBitmap(BitmapFactory.decodeByteArray(
                                fileBytes, pos, indices[index + 1]
                                        - indices[index] + headerAndAELength),
                                rect, rect, null);

                        GifUtils.putFrame(currentFramesCount, newBitmap);
                    }
                    currentFramesCount++;
                    Log.d(TAG, "currentFramesCount = " + currentFramesCount);
                } else {
                    // Otherwise the frame is copied to sit directly after the header at the start
                    // of the buffer, replacing the first frame's bytes.
                    pos = indices[index + 1] - indices[index];
                    temp = 0;

                    for (byte b : fileBytes) {
                        if (temp == pos) {
                            break;
                        }
                        fileBytes[headerAndAELength + temp] = fileBytes[indices[index]
                                + temp];
                        temp++;
                    }
                    rectLeft = toRealInt(readLSD(
                            fileBytes[headerAndAELength + 9],
                            fileBytes[headerAndAELength + 10]));
                    rectTop = toRealInt(readLSD(
                            fileBytes[headerAndAELength + 11],
                            fileBytes[headerAndAELength + 12]));
                    rectWidth = toRealInt(readLSD(
                            fileBytes[headerAndAELength + 13],
                            fileBytes[headerAndAELength + 14]));
                    rectHeight = toRealInt(readLSD(
                            fileBytes[headerAndAELength + 15],
                            fileBytes[headerAndAELength + 16]));

                    rect.set(rectLeft, rectTop, rectLeft + rectWidth, rectTop
                            + rectHeight);

                    duration.add(readLSD(fileBytes[headerAndAELength + 4],
                            fileBytes[headerAndAELength + 5]) * 10);

                    if (dispose == 2) {
                        GifUtils.putFrame(
                                currentFramesCount,
                                BitmapFactory.decodeByteArray(fileBytes, 0,
                                        headerAndAELength + pos));
                    } else {
                        Bitmap lastBitmap = GifUtils
                                .getFrame(currentFramesCount - 1);

                        Bitmap newBitmap = Bitmap.createBitmap(width, height,
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(newBitmap);

                        canvas.drawBitmap(lastBitmap, 0, 0, null);
                        canvas.drawBitmap(BitmapFactory.decodeByteArray(
                                fileBytes, 0, headerAndAELength + pos), rect,
                                rect, null);

                        GifUtils.putFrame(currentFramesCount, newBitmap);
                    }
                    currentFramesCount++;
                    Log.d(TAG, "currentFramesCount = " + currentFramesCount);
                }
            } else {
                // For the first frame, the bytes before indices[1] already form a header plus one
                // complete frame.
                GifUtils.putFrame(currentFramesCount,
                        BitmapFactory.decodeByteArray(fileBytes, 0, indices[1]));
                // The packed byte at offset 3 holds the disposal method in bits 2 to 4; 0 is
                // treated as 1.
                temp = fileBytes[indices[index] + 3];
                dispose = (temp & 0x1C) >> 2;
                if (dispose == 0)
                    dispose = 1;
                Log.d(TAG, "dispose = " + dispose);

                duration.add(readLSD(fileBytes[indices[index] + 4],
                        fileBytes[indices[index] + 5]) * 10);
                currentFramesCount++;
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed frame lowers the usable count, and below two frames the whole decode is
            // marked failed. currentFramesCount is not advanced, so the next frame reuses this
            // slot.
            realFramesCount--;
            if (realFramesCount < 2) {
                decodeState = STATE_UNKNOWN_ERROR;
            }
            Log.d(TAG, "catch exception");
        }

        return result;
    }

    public void decodeGif() {
        // Stops early once setDecodeStop sets isStop.
        for (int i = 1; !isStop && i < framesCount; i++) {
            decodeGifFrame(i);
        }
        Log.d(TAG, "finish decode");
        // Error and too-many states are kept; any other state becomes OK.
        if (decodeState != STATE_UNKNOWN_ERROR
                && decodeState != STATE_FRAMES_COUNT_TOO_MANY)
            decodeState = STATE_ANYTHING_OK;
    }

    /**
     * Adds 256 to a negative value, e.g. -1 becomes 255; other values pass through unchanged.
     */
    private int toRealInt(int temp) {
        return temp < 0 ? temp + 256 : temp;
    }

    // Combines two little-endian bytes into a 16-bit value via hex strings.
    private int readLSD(byte byte1, byte byte2) {
        // Example: bytes 0x05 and 0x01 give lowHex "05" after padding and s = "105", which is 261.
        int temp;

        String highHex = Integer.toHexString((int) byte2);
        String lowHex = Integer.toHexString((int) byte1);
        Log.d(highHex, "s1: " + highHex);
        Log.d(TAG, "s2: " + lowHex);
        String padded = "00"
                + lowHex;
        // df is the number of zeros needed to pad the low byte to two hex digits.
        int df = 2 - lowHex.length();
        lowHex = padded.substring(2 - df, padded.length());

        String s = highHex + lowHex;
        Log.d(TAG, "s = " + s);
        temp = Integer.valueOf(s, 16);
        Log.d(TAG, "t = " + temp);

        return temp;
    }

    public int getImageWidth() {
        synchronized (lock) {
            return width;
        }
    }

    public int getImageHeight() {
        synchronized (lock) {
            return height;
        }
    }

    public int getImageDuration(int i) {
        synchronized (lock) {
            return duration.get(i);
        }
    }

    public int getImageDispose() {
        synchronized (lock) {
            return dispose;
        }
    }

    public int getFramesCount() {
        synchronized (lock) {
            return realFramesCount;
        }
    }

    public int getCurrentFramesCount() {
        synchronized (lock) {
            return currentFramesCount;
        }
    }

    public int getDecodeState() {
        synchronized (lock) {
            return decodeState;
        }
    }

    /**
     * Sets isStop, which ends decodeGif before its next frame, and clears the counters and delays;
     * cached bitmaps stay in GifUtils.
     */
    public void setDecodeStop() {
        synchronized (lock) {
            isStop = true;
            width = 0;
            height = 0;
            duration.clear();
            framesCount = 0;
            realFramesCount = 0;
            currentFramesCount = 0;
            decodeState = STATE_INDICES_NOT_READY;
        }
    }
}
