// Makes an animated GIF (GIF89a, looping) from picture files: each frame is scaled to fit 480 pixels,
// turned by the rotation, given its own 256-colour palette (median cut over sampled pixels) and
// LZW-compressed. Runs on a worker thread; the callback hears back on the starting thread.
package com.teltario.ephoto.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArcGifEncoder {
    private static final String TAG = "ArcGifEncoder";
    /**
     * Longest side of an output frame, and the limit that loadFrame's power-of-two decode sampling
     * stays at or above.
     */
    private static final int MAX_SIDE = 480;

    /**
     * Volatile because setCancel runs on the caller's thread while encode reads the flag on the
     * worker. doEncode never resets it, so once cancelled the encoder stays cancelled until
     * setCancel(false).
     */
    private volatile boolean mCancel = false;

    public void setCancel(boolean cancel) {
        mCancel = cancel;
    }

    /**
     * quality: pixel sampling step of the palette search (1 best, 10 usual); interval: ms per frame;
     * time: the file's modification time.
     */
    public void doEncode(Context context, final ArrayList<String> files, final int quality,
            final int interval, final String savePath, final int rotation, final long time,
            final GifOnDoneCallback callback) {
        // Callbacks go through a Handler on the calling thread's looper, or on the main looper
        // when that thread has none, so no callback runs on the worker thread.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        // Called synchronously, before the worker starts, with the frame count; each finished
        // frame later posts onGIFEncodingProgress(1).
        callback.onGIFEncoding(files.size());
        new Thread(new Runnable() {
            public void run() {
                // Quality is the sampling step in buildPalette, so it is raised to at least 1; a
                // step of 0 would divide by zero when counting samples.
                final int result = encode(files, Math.max(1, quality), interval, savePath, rotation,
                        handler, callback);
                // The modification time is set only on success, and only after encode has closed
                // the stream in its finally block.
                if (result == RESULT_DONE) {
                    new File(savePath).setLastModified(time);
                }
                handler.post(new Runnable() {
                    public void run() {
                        switch (result) {
                            case RESULT_DONE:
                                callback.onDone();
                                break;
                            case RESULT_CANCEL:
                                callback.onCancel();
                                break;
                            case RESULT_DAMAGED:
                                callback.onFileDamaged();
                                break;
                            default:
                                callback.onException();
                                break;
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Outcome codes of encode; doEncode maps each one to one callback, and RESULT_EXCEPTION takes
     * the default branch.
     */
    private static final int RESULT_DONE = 0;
    private static final int RESULT_CANCEL = 1;
    private static final int RESULT_DAMAGED = 2;
    private static final int RESULT_EXCEPTION = 3;

    private int encode(List<String> files, int quality, int interval, String savePath,
            int rotation, Handler handler, final GifOnDoneCallback callback) {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(savePath));
        } catch (IOException e) {
            Log.w(TAG, "can't write " + savePath, e);
            return RESULT_EXCEPTION;
        }
        try {
            int width = 0;
            int height = 0;
            for (int i = 0; i < files.size(); i++) {
                // Cancellation is checked only between frames, so the frame being encoded always
                // finishes first.
                if (mCancel) return RESULT_CANCEL;
                // The first call passes 0 x 0 so that loadFrame chooses the size. Later calls pass
                // the first frame's size, so every frame has the same dimensions, and pictures of
                // another aspect are scaled on each axis separately to fill it.
                Bitmap frame = loadFrame(files.get(i), rotation, width, height);
                if (frame == null) return RESULT_DAMAGED;
                // The header needs the screen size, so it is written only after the first frame
                // has been decoded.
                if (i == 0) {
                    width = frame.getWidth();
                    height = frame.getHeight();
                    writeHeader(out, width, height);
                }
                // Reads the pixels row by row with stride width into one array, then recycles the
                // bitmap so that only one decoded frame is held at a time.
                int[] argb = new int[width * height];
                frame.getPixels(argb, 0, width, 0, 0, width, height);
                frame.recycle();
                int[] palette = buildPalette(argb, quality);
                byte[] indices = mapPixels(argb, palette);
                writeFrame(out, width, height, palette, indices, interval);
                handler.post(new Runnable() {
                    public void run() {
                        callback.onGIFEncodingProgress(1);
                    }
                });
            }
            // 0x3B is the GIF trailer that ends the stream after the last frame.
            out.write(0x3B);
            out.flush();
            return RESULT_DONE;
        } catch (IOException e) {
            Log.w(TAG, "encoding failed", e);
            return RESULT_EXCEPTION;
        } finally {
            try {
                // out cannot be null here, because a failed open returns before the try.
                out.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    // Decodes a picture scaled to fit MAX_SIDE (or to width x height once the first frame set them).
    private static Bitmap loadFrame(String path, int rotation, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, which are needed to choose inSampleSize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that yields no dimensions gives null, and encode reports it as RESULT_DAMAGED.
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int sample = 1;
        // Halves the decode while the result still keeps at least MAX_SIDE on its long side. For
        // 4000x3000: 2000, 1000 and 500 pass, 250 does not, so sample = 8 and the decode is
        // 500x375.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) return null;
        // At 90 or 270 degrees the source's sides swap, so srcW and srcH describe the picture
        // after rotation.
        boolean turned = rotation % 180 != 0;
        int srcW = turned ? source.getHeight() : source.getWidth();
        int srcH = turned ? source.getWidth() : source.getHeight();
        if (width == 0) {
            // Fits the rotated picture inside MAX_SIDE without enlarging it. The 500x375 decode
            // turned by 90 gives 375x500, scale 0.96, and a 360x480 frame.
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(srcW, srcH));
            width = Math.max(1, Math.round(srcW * scale));
            height = Math.max(1, Math.round(srcH * scale));
        }
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Matrix matrix = new Matrix();
        // The order matters: move the source centre to the origin, rotate about it, scale to the
        // frame, then move to the frame centre.
        matrix.postTranslate(-source.getWidth() / 2f, -source.getHeight() / 2f);
        matrix.postRotate(rotation);
        matrix.postScale((float) width / srcW, (float) height / srcH);
        matrix.postTranslate(width / 2f, height / 2f);
        // Black fills whatever the scaled picture leaves uncovered.
        canvas.drawColor(0xFF000000);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        source.recycle();
        return frame;
    }

    // Median cut: split the box with the widest channel range at its median until 256 boxes.
    static int[] buildPalette(int[] argb, int step) {
        // Sample count rounded up; 172800 pixels at step 10 give 17280 samples.
        int count = (argb.length + step - 1) / step;
        int[] samples = new int[count];
        for (int i = 0, j = 0; j < count; i += step, j++) {
            // Alpha is dropped, so every sample is a non-negative 24-bit RGB value.
            samples[j] = argb[i] & 0xFFFFFF;
        }
        ArrayList<int[]> boxes = new ArrayList<int[]>(); // {from, to}
        boxes.add(new int[] {0, count});
        while (boxes.size() < 256) {
            int best = -1;
            int bestRange = 0;
            int bestShift = 0;
            for (int b = 0; b < boxes.size(); b++) {
                int[] box = boxes.get(b);
                if (box[1] - box[0] < 2) continue;
                // Shift 0 reads blue, 8 green and 16 red. Across all boxes with at least two
                // samples, this picks the box and channel with the largest max minus min.
                for (int shift = 0; shift <= 16; shift += 8) {
                    int min = 255;
                    int max = 0;
                    for (int i = box[0]; i < box[1]; i++) {
                        int c = (samples[i] >> shift) & 0xFF;
                        if (c < min) min = c;
                        if (c > max) max = c;
                    }
                    if (max - min > bestRange) {
                        bestRange = max - min;
                        best = b;
                        bestShift = shift;
                    }
                }
            }
            // The loop ends before 256 boxes when no box has any spread. A single-colour picture
            // keeps one box, so its palette is that colour followed by 255 zero entries.
            if (best < 0) break;
            int[] box = boxes.get(best);
            sortByChannel(samples, box[0], box[1], bestShift);
            // Splits at the sorted median position, for example {0, 17280} into {0, 8640} and
            // {8640, 17280}.
            int mid = (box[0] + box[1]) / 2;
            boxes.set(best, new int[] {box[0], mid});
            boxes.add(new int[] {mid, box[1]});
        }
        int[] palette = new int[256];
        for (int b = 0; b < boxes.size(); b++) {
            int[] box = boxes.get(b);
            long r = 0, g = 0, bl = 0;
            // n is at least 1, so an empty pixel array, one {0, 0} box, gives a black entry
            // instead of dividing by zero.
            int n = Math.max(1, box[1] - box[0]);
            for (int i = box[0]; i < box[1]; i++) {
                r += (samples[i] >> 16) & 0xFF;
                g += (samples[i] >> 8) & 0xFF;
                bl += samples[i] & 0xFF;
            }
            // Each entry is the integer mean of its box; entries past the number of boxes stay 0.
            palette[b] = (int) ((r / n) << 16 | (g / n) << 8 | (bl / n));
        }
        return palette;
    }

    private static void sortByChannel(int[] samples, int from, int to, int shift) {
        long[] keyed = new long[to - from];
        for (int i = from; i < to; i++) {
            // The channel value goes in the high 32 bits and the whole sample in the low 32, so
            // the sort orders by that channel and then by full colour.
            keyed[i - from] = ((long) ((samples[i] >> shift) & 0xFF) << 32) | (samples[i] & 0xFFFFFFFFL);
        }
        Arrays.sort(keyed);
        for (int i = from; i < to; i++) {
            // The int cast keeps the low 32 bits, which hold the original sample.
            samples[i] = (int) keyed[i - from];
        }
    }

    // Nearest palette entry per pixel, cached per 15-bit colour.
    static byte[] mapPixels(int[] argb, int[] palette) {
        byte[] indices = new byte[argb.length];
        // One entry per 5-bit-per-channel colour, 32768 entries in all; -1 marks a bucket not yet
        // searched.
        int[] cache = new int[1 << 15];
        Arrays.fill(cache, -1);
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;
            // Keeps the top 5 bits of each channel. RGB (200, 100, 50) gives 25 << 10 | 12 << 5 |
            // 6 = 25990.
            int key = (r >> 3) << 10 | (g >> 3) << 5 | (b >> 3);
            int index = cache[key];
            // The first pixel that lands in a bucket decides its palette entry, and later pixels
            // in that bucket reuse it without a new search.
            if (index < 0) {
                int bestDist = Integer.MAX_VALUE;
                for (int p = 0; p < palette.length; p++) {
                    int dr = r - ((palette[p] >> 16) & 0xFF);
                    int dg = g - ((palette[p] >> 8) & 0xFF);
                    int db = b - (palette[p] & 0xFF);
                    int dist = dr * dr + dg * dg + db * db;
                    if (dist < bestDist) {
                        bestDist = dist;
                        index = p;
                    }
                }
                cache[key] = index;
            }
            // Indices 128 to 255 become negative bytes; LzwWriter reads them back with & 0xFF.
            indices[i] = (byte) index;
        }
        return indices;
    }

    private static void writeHeader(OutputStream out, int width, int height) throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        out.write(0x70); // no global colour table, 8-bit colour resolution
        // Background colour index and pixel aspect ratio, both 0.
        out.write(0);
        out.write(0);
        // NETSCAPE2.0 application extension: loop for ever
        out.write(new byte[] {0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        // Sub-block of length 3: sub-block id 1, loop count 0 as a little-endian short (0 means
        // repeat forever), then the block terminator.
        out.write(new byte[] {3, 1, 0, 0, 0});
    }

    private static void writeFrame(OutputStream out, int width, int height, int[] palette,
            byte[] indices, int interval) throws IOException {
        // graphic control extension: disposal 1 (keep), delay in 1/100 s
        out.write(new byte[] {0x21, (byte) 0xF9, 4, 1 << 2});
        // The GIF delay is in hundredths of a second, so 500 ms becomes 50; anything below 10 ms
        // becomes 0.
        writeShort(out, Math.max(0, interval / 10));
        // Transparent colour index, unused because the transparency bit in the packed byte is
        // clear, then the block terminator.
        out.write(0);
        out.write(0);
        // image descriptor with a 256-entry local colour table
        out.write(0x2C);
        // Every frame covers the whole screen from the top-left corner.
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        // The local colour table flag plus size 7 gives 2^(7+1) = 256 entries, which matches the
        // 256-entry palette buildPalette always returns.
        out.write(0x80 | 7);
        for (int c : palette) {
            out.write((c >> 16) & 0xFF);
            out.write((c >> 8) & 0xFF);
            out.write(c & 0xFF);
        }
        new LzwWriter(out).write(indices);
    }

    /**
     * Low byte first, because GIF stores 16-bit values little-endian; only the low 16 bits are
     * written.
     */
    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    // GIF LZW with 8-bit minimum code size, variable codes up to 12 bits, packed into sub-blocks.
    private static class LzwWriter {
        /**
         * With an 8-bit minimum code size, codes 0 to 255 are the literal pixels, so clear is 256
         * and end of information is 257.
         */
        private static final int CLEAR = 256;
        private static final int EOI = 257;
        private final OutputStream mOut;
        /**
         * GIF data sub-blocks hold at most 255 bytes each.
         */
        private final byte[] mBlock = new byte[255];
        private int mBlockSize;
        /**
         * mBits holds bits not yet written, lowest first, and mBitCount says how many of them are
         * valid.
         */
        private int mBits;
        private int mBitCount;
        /**
         * Indexed by prefix << 8 | next pixel and holding code + 1, so 0 means no entry. Its 4096
         * x 256 slots cover every 12-bit prefix.
         */
        private final int[] mTable = new int[4096 << 8];

        LzwWriter(OutputStream out) {
            mOut = out;
        }

        void write(byte[] pixels) throws IOException {
            mOut.write(8);
            int codeSize = 9;
            int next = EOI + 1;
            output(CLEAR, codeSize);
            // An empty pixel array still writes CLEAR, code 0 and EOI.
            int prefix = pixels.length > 0 ? pixels[0] & 0xFF : 0;
            for (int i = 1; i < pixels.length; i++) {
                int k = pixels[i] & 0xFF;
                int key = prefix << 8 | k;
                int code = mTable[key];
                // The string plus this pixel is already in the table, so it becomes the new prefix
                // and nothing is written.
                if (code != 0) {
                    prefix = code - 1;
                    continue;
                }
                output(prefix, codeSize);
                // Widens the codes once the next code number no longer fits the current width, up
                // to the 12-bit limit.
                if (next >= (1 << codeSize) && codeSize < 12) codeSize++;
                if (next < 4096) {
                    mTable[key] = next + 1;
                    next++;
                } else {
                    // At 4096 codes the table is full: a CLEAR code is written, the table is
                    // emptied and the code width goes back to 9.
                    output(CLEAR, codeSize);
                    Arrays.fill(mTable, 0);
                    next = EOI + 1;
                    codeSize = 9;
                }
                prefix = k;
            }
            output(prefix, codeSize);
            if (next >= (1 << codeSize) && codeSize < 12) codeSize++;
            output(EOI, codeSize);
            // Pads the last partial byte with zero bits.
            if (mBitCount > 0) {
                addByte(mBits & 0xFF);
            }
            flushBlock();
            // A zero-length sub-block ends the image data.
            mOut.write(0);
        }

        private void output(int code, int size) throws IOException {
            // Appends the code above the pending bits. At most 7 bits are pending and codes are at
            // most 12 bits wide, so the total fits in the int.
            mBits |= code << mBitCount;
            mBitCount += size;
            while (mBitCount >= 8) {
                addByte(mBits & 0xFF);
                mBits >>>= 8;
                mBitCount -= 8;
            }
        }

        private void addByte(int b) throws IOException {
            mBlock[mBlockSize++] = (byte) b;
            // A full 255-byte block is written at once, so mBlock never overflows.
            if (mBlockSize == 255) flushBlock();
        }

        private void flushBlock() throws IOException {
            if (mBlockSize > 0) {
                mOut.write(mBlockSize);
                mOut.write(mBlock, 0, mBlockSize);
                mBlockSize = 0;
            }
        }
    }
}
