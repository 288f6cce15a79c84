/*
 * Plays an animated GIF full-screen by splitting the file's bytes into frames itself. onCreate
 * shows a downsampled still of the file at once, and onStart starts a Decoder thread and a Player
 * thread that share a bounded queue of Frame objects. The Decoder reads the whole file into static
 * state and finds each graphic control block. It decodes each frame as a one-frame GIF built from
 * the header plus that frame's bytes, and loops over all frames until stopped. The Player takes
 * frames, posts them to the UI thread through handler1 and sleeps for each frame's delay, while
 * lifecycle callbacks steer both threads through static volatile flags.
 */
package com.teltario.ephoto.animatedgifplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.util.DebugLog;
import com.teltario.ephoto.util.EPhotoUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

@SuppressLint("HandlerLeak")
public class GifPlayer2 extends Activity {

    /**
     * Negative states are load failures that Decoder.run sends to handler1, which shows a toast
     * and finishes; STATE_READY is the Decoder's value before loading, and the positive states let
     * decoding go on.
     */
    private static final int STATE_FILE_SIZE_TOO_LARGE = -1;
    private static final int STATE_UNKNOWN_ERROR = -2;
    private static final int STATE_READY = -3;
    private static final int STATE_IMAGE_RECT_TOO_LARGE = -4;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_BEYOND_FRAMES_COUNT = 2;

    private final String TAG = "GifPlayer";

    /**
     * Whole GIF file held in memory by LoadUri; static, so it outlives an activity instance until
     * onDestroy clears it, and Decoder.run skips reloading while it and indices are set.
     */
    private static byte[] fileBytes = null;

    /**
     * Logical screen size read from bytes 6 to 9 of the file; composited frames are created at
     * this size.
     */
    private static int width = 0;
    private static int height = 0;

    // store every Index 21 F9
    private static int[] indices;
    /**
     * Offset of the first graphic control block, which is the count of bytes before it (header,
     * screen descriptor, global color table and any earlier extensions); this prefix is copied in
     * front of each later frame.
     */
    private static int headerAndAELength;

    /**
     * Written by lifecycle callbacks on the UI thread and polled by the Decoder and Player
     * threads, hence volatile; isDecording keeps the decoder looping, isPlaying lets the player
     * take frames, and isPause keeps the player thread alive while not playing.
     */
    private static volatile boolean isPlaying = false;
    private static volatile boolean isDecording = false;
    private static volatile boolean isLoad = false;
    /**
     * Number of frames found by LoadUri's scan, capped at ALLOW_FRAMES_COUNT; reset to 0 before
     * each load and when indices disappear mid-decode.
     */
    private static int framesCount = 0;
    private static volatile boolean isPause = false;

    /**
     * Static so that onStart only starts a thread when none exists; onDestroy nulls them so the
     * next start creates fresh ones.
     */
    private static Thread mDecoderThread = null;
    private static Thread mPlayerThread = null;

    private ImageView gifView;

    /**
     * Downsampled still shown by onCreate before the first decoded frame arrives.
     */
    private Bitmap mFirstShowBitmap;
    /**
     * Frame most recently taken by the Player thread and handed to mUpdateFrame on the UI thread.
     */
    private Bitmap showBitmap;

    /**
     * Capacity 10 bounds how far the decoder runs ahead: put blocks while ten frames wait, and
     * take blocks the player while the queue is empty.
     */
    private BlockingQueue mQueue;
    private final int QUEUE_SIZE_LIMIT = 10;

    private static Uri fileUri;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.d(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gif_player);
        gifView = (ImageView) findViewById(R.id.gif_view);
        // Static, so both runnables read it.
        fileUri = getIntent().getParcelableExtra("fileUri");
        try {
            // An IOException from the preview is only printed; playback still starts in onStart.
            decodeFistViewBitmap();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DebugLog.d(TAG, "fileUri = " + fileUri);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DebugLog.d(TAG, "onRestoreInstanceState");
        // Restores the URI saved under the key "uri" by onSaveInstanceState, falling back to the
        // current value.
        fileUri = Uri.parse(savedInstanceState.getString("uri", fileUri.toString()));
    }

    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        DebugLog.d(TAG, "onSaveInstanceState");
        if (fileUri != null) {
            String uri = fileUri.toString();
            savedInstanceState.putString("uri", uri);
        }
    }


    protected void onResume() {
        super.onResume();
        DebugLog.d(TAG, "onResume");
        isPlaying = true;
    }

    protected void onStart() {
        super.onStart();
        EPhotoAppImpl.activityStarted(this);
        DebugLog.d(TAG, "onStart");
        // Without a URI no thread starts, leaving only the preview from onCreate.
        if (fileUri != null) {
            // The queue survives a stop and restart of the same instance, since running threads
            // hold it.
            if (mQueue == null) {
                mQueue = new ArrayBlockingQueue(QUEUE_SIZE_LIMIT);
            }

            Decoder mDecoder = new Decoder(mQueue);
            Player mPlayer = new Player(mQueue);

            isDecording = true;
            isPlaying = true;

            // A thread still running from an earlier start is kept, and the runnables built above
            // are then left unused.
            if (mDecoderThread == null) {
                DebugLog.d(TAG, "create decorder thread");
                mDecoderThread = new Thread(mDecoder);
                mDecoderThread.start();
            }

            if (mPlayerThread == null) {
                DebugLog.d(TAG, "create player thread");
                mPlayerThread = new Thread(mPlayer);
                mPlayerThread.start();
            }
        }
    }

    protected void onPause() {
        super.onPause();
        DebugLog.d(TAG, "onPause");
        // isPause with isPlaying false keeps the Player thread looping idle instead of exiting, so
        // playback resumes when onResume sets isPlaying again.
        isPause = true;
        isPlaying = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DebugLog.d(TAG, "onBackPressed");
        // Clearing isPause along with isPlaying makes the Player thread leave its loop on its next
        // check.
        isPause = false;
        isPlaying = false;
    }

    protected void onDestroy() {
        super.onDestroy();
        DebugLog.d(TAG, "onDestroy");
        isPause = false;
        isPlaying = false;
        // Clearing isDecording and nulling indices ends an in-progress pass, since decodeGifFrame
        // and the inner loop of Decoder.run check indices for null.
        isDecording = false;
        isLoad = false;
        mDecoderThread = null;
        mPlayerThread = null;
        fileBytes = null;
        indices = null;
        // Drains frames still queued and recycles their bitmaps.
        while (mQueue != null) {
            Frame temp = null;
            if ((temp = (Frame) mQueue.poll()) != null) {
                if (temp.getBitmap() != null)
                    temp.getBitmap().recycle();
            } else {
                break;
            }
        }
        if (showBitmap != null)
            showBitmap.recycle();
        if (gifView != null)
            gifView = null;
        if (mFirstShowBitmap != null && !mFirstShowBitmap.isRecycled()) {
            mFirstShowBitmap.recycle();
            mFirstShowBitmap = null;
        }
        System.gc();
    }

    protected void onStop() {
        super.onStop();
        EPhotoAppImpl.activityStopped(this);
        DebugLog.d(TAG, "onStop");
    }

    /**
     * Shows a still of the file scaled by a sample size picked from its pixel count; the first
     * decode only reads bounds, so the stream is reopened for the real decode.
     */
    private void decodeFistViewBitmap() throws IOException {
        InputStream inputStream = null;
        /* image size */
        BitmapFactory.Options opts = new BitmapFactory.Options();
        /* auto config options */
        opts.inJustDecodeBounds = true;
        try {
            inputStream = getContentResolver().openInputStream(fileUri);
            BitmapFactory.decodeStream(inputStream, null, opts);
            int imagePixels = opts.outWidth * opts.outHeight;
            // E.g. 2000x2000 = 4,000,000 pixels picks 2, and 4000x3000 = 12,000,000 picks 4.
            if (imagePixels < 3000000) {
                opts.inSampleSize = 1;
            } else if (imagePixels >= 3000000 && imagePixels < 12000000) {
                opts.inSampleSize = 2;
            } else {
                opts.inSampleSize = 4;
            }
            opts.inJustDecodeBounds = false;
            inputStream.close();
            inputStream = getContentResolver().openInputStream(fileUri);
            mFirstShowBitmap = BitmapFactory.decodeStream(inputStream, null, opts);
            if (mFirstShowBitmap != null) {
                gifView.setImageBitmap(mFirstShowBitmap);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Created with the activity on the UI thread, so messages and posted runnables run there; only
     * the three error states are acted on, each showing a toast and closing the activity.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == STATE_FILE_SIZE_TOO_LARGE) {
                Toast.makeText(EPhotoUtils.getContext(), R.string.error_file_too_large, Toast.LENGTH_SHORT)
                        .show();
                DebugLog.e("GifPlayer", "STATE_FILE_SIZE_TOO_LARGE");
                finish();
            } else if (msg.what == STATE_IMAGE_RECT_TOO_LARGE) {
                Toast.makeText(EPhotoUtils.getContext(), 2131296559, Toast.LENGTH_SHORT)
                        .show();
                DebugLog.e("GifPlayer", "STATE_IMAGE_RECT_TOO_LARGE");
                finish();
            } else if (msg.what == STATE_UNKNOWN_ERROR) {
                Toast.makeText(EPhotoUtils.getContext(), "Unknown error.", Toast.LENGTH_SHORT)
                        .show();
                DebugLog.e("GifPlayer", "STATE_UNKNOWN_ERROR");
                finish();
            }
        }
    };

    /**
     * One decoded image and how long to show it, in milliseconds.
     */
    private class Frame {
        private Bitmap mBitmap;
        private int mDuration;

        public Frame(Bitmap bitmap, int duration) {
            mBitmap = bitmap;
            mDuration = duration;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public int getDuration() {
            return mDuration;
        }
    }

    private class Decoder implements Runnable {
        private final String TAG = "GifPlayerDecoder";
        private final BlockingQueue queue;

        /**
         * LoadUri's scan stops once the count exceeds this, and the count is then cut back to it.
         */
        private final int ALLOW_FRAMES_COUNT = 6000; // < 6000 frames
        private final int ALLOW_FILE_SIZE = Integer.MAX_VALUE; // < 2147483648
        /**
         * E.g. 1920x1440 = 2,764,800 pixels is allowed, 1921x1440 is not.
         */
        private final int ALLOW_IMAGE_RECT = 2764800; // < 2764800 pixels

        private int decodeState = STATE_READY;

        /**
         * Disposal method read once from the first frame's control block and applied to every
         * later frame; 0 is treated as 1.
         */
        int dispose = 0;
        /**
         * Starts at framesCount and drops by one per frame that fails to decode; below 2 the
         * decode state becomes STATE_UNKNOWN_ERROR.
         */
        int realFramesCount = 0;
        private Rect rect;
        int l, t, w, h;
        private long time = 0;
        /**
         * Last image queued; later frames are drawn over it unless dispose is 2, and reset clears
         * it after each full pass.
         */
        private Bitmap prevBitmap = null;
        private InputStream inStream = null;
        private int bytesArrayLength;

        Decoder(BlockingQueue q) {
            queue = q;
        }

        /**
         * Combines two bytes into a little-endian 16-bit value via hex strings: the low byte's hex
         * is padded and cut to its last two digits, then appended to the high byte's hex. E.g. a =
         * 0x2C, b = 0x01 gives "1" + "2c", 0x12C = 300; a = 0x05 becomes "05" from "005".
         */
        private int readLSD(byte a, byte b) {
            String highHex = Integer.toHexString(b);
            String lowHex = Integer.toHexString(a);
            String zero = "00";
            String padded = zero + lowHex;
            int length = lowHex.length();
            int start = 2 - (2 - length);
            String lowTwoDigits = padded.substring(start, padded.length());
            String hex = highHex + lowTwoDigits;
            return Integer.valueOf(hex, 16);
        }

        /**
         * Maps a signed byte value into 0..255, e.g. -1 to 255.
         */
        private int toRealInt(int i) {
            return i < 0 ? i + 256 : i;
        }

        /**
         * Reads the whole file into fileBytes, checks the screen size, and records in indices the
         * offset of each graphic control extension plus a final end offset; the outcome goes to
         * decodeState rather than being thrown.
         */
        public void LoadUri(Context context, Uri uri) {
            try {
                inStream = context.getContentResolver().openInputStream(uri);
                // available() is taken as the file length; the loop below reads until that many
                // bytes arrive or the stream ends.
                bytesArrayLength = inStream.available();
                fileBytes = new byte[bytesArrayLength];
                DebugLog.d(TAG, "bytes1Length = " + bytesArrayLength);
                if (bytesArrayLength <= ALLOW_FILE_SIZE) {
                    int reads = 0;

                    // read animate file
                    while (reads < bytesArrayLength) {
                        int n = inStream.read(fileBytes, reads, bytesArrayLength - reads);
                        if (n < 0) {
                            break;
                        }
                        reads += n;
                    }
                    while (inStream.read() != -1) ;
                    inStream.close();

                    // GIF logical screen descriptor: width at bytes 6-7 and height at 8-9,
                    // little-endian.
                    width = readLSD(fileBytes[6], fileBytes[7]);
                    height = readLSD(fileBytes[8], fileBytes[9]);
                    DebugLog.d(TAG, "width = " + width + ", height = " + height);
                    if (width * height > ALLOW_IMAGE_RECT) {
                        decodeState = STATE_IMAGE_RECT_TOO_LARGE;
                        DebugLog.e(TAG, "STATE_IMAGE_RECT_TOO_LARGE");
                        return;
                    }

                    ArrayList<Integer> tempIndices = new ArrayList<Integer>();
                    int i = 0;
                    // Each 0x21 0xF9 0x04 sequence opens a graphic control extension, one per
                    // frame; the offset recorded is that of the 0x21.
                    for (byte b : fileBytes) {
                        if (b == (byte) (0xF9) && fileBytes[i - 1] == (byte) 0x21
                                && fileBytes[i + 1] == (byte) 0x04) {
                            DebugLog.d(TAG, "find 21 F9 04 on image, index = " + (i - 1));
                            framesCount++;
                            tempIndices.add(i - 1);
                            if (framesCount > ALLOW_FRAMES_COUNT) {
                                DebugLog.e(TAG, "framesCount > ALLOW_FRAMES_COUNT");
                                break;
                            }
                        }
                        i++;
                    }
                    DebugLog.d(TAG, "framesCount = " + framesCount);
                    // One extra slot holds the end offset, so frame k spans indices[k] to
                    // indices[k+1]. E.g. blocks at 800, 1500 and 2200 in a 3000-byte file give
                    // {800, 1500, 2200, 2999} and framesCount 3.
                    indices = new int[framesCount + 1];
                    for (int j = 0; j < tempIndices.size(); j++) {
                        indices[j] = tempIndices.get(j);
                    }
                    tempIndices.clear();
                    decodeState = STATE_SUCCESS;
                    // When the scan stopped past the limit, the count is cut to 6000 and
                    // STATE_BEYOND_FRAMES_COUNT still lets playback go on.
                    if (framesCount < ALLOW_FRAMES_COUNT + 1) {
                        indices[framesCount] = reads - 1;
                    } else {
                        framesCount = ALLOW_FRAMES_COUNT;
                        decodeState = STATE_BEYOND_FRAMES_COUNT;
                    }
                    realFramesCount = framesCount;

                    // In the example above this shared prefix is 800 bytes.
                    headerAndAELength = indices[0];
                    DebugLog.d(TAG, "headerAndAELength = " + headerAndAELength);
                    isLoad = true;
                } else {
                    inStream.close();
                    fileBytes = null;
                    decodeState = STATE_FILE_SIZE_TOO_LARGE;
                    DebugLog.e(TAG, "STATE_FILE_SIZE_TOO_LARGE");
                }
            } catch (Exception e) {
                decodeState = STATE_UNKNOWN_ERROR;
                e.printStackTrace();
                DebugLog.e(TAG, "load file error = " + e.getMessage());
            }
        }

        /**
         * Decodes one frame and puts it in the queue, blocking while the queue is full; any
         * failure is logged and counted, and false is returned.
         */
        public boolean decodeGifFrame(int index) {
            boolean result = false;
            try {
                DebugLog.d(TAG, "decodeGif index: " + index);
                if (index == 0) {
                    // The byte after 21 F9 04 is the packed field; bits 2-4 hold the disposal
                    // method.
                    dispose = (fileBytes[indices[index] + 3] & 0x1c) >> 2;
                    if (dispose == 0) {
                        dispose = 1;
                    }
                    DebugLog.d(TAG, "dispose = " + dispose);
                    // Frame 0 is decoded from the file's start up to the second control block, so
                    // the header plus the first frame.
                    prevBitmap = BitmapFactory.decodeByteArray(fileBytes, 0, indices[1]);
                    // set duration
                    int duration = readLSD(fileBytes[indices[index] + 4], fileBytes[indices[index] + 5]);
                    duration = duration * 10;
                    DebugLog.d(TAG, "index = " + index + " duration = " + duration);
                    // set duration end
                    queue.put(new Frame(prevBitmap, duration));
                } else {
                    if (indices == null) {
                        framesCount = 0;
                        return false;
                    }
                    int tempIndex = indices[index];
                    // Builds a one-frame GIF from the shared prefix and this frame's bytes; with
                    // the example indices, frame 1 takes (2200 - 1500) + 800 = 1500 bytes.
                    byte[] frameBytes = new byte[(indices[index + 1] - tempIndex) + headerAndAELength];
                    DebugLog.d(TAG, "bytes2.length = " + frameBytes.length);
                    System.arraycopy(fileBytes, 0, frameBytes, 0, headerAndAELength);
                    System.arraycopy(fileBytes, tempIndex, frameBytes, headerAndAELength, indices[index + 1] - tempIndex);

                    // set duration
                    int duration = readLSD(frameBytes[headerAndAELength + 4], frameBytes[headerAndAELength + 5]);
                    duration = duration * 10;
                    DebugLog.d(TAG, "index = " + index + " duration = " + duration);
                    // set duration end

                    l = toRealInt(readLSD(frameBytes[headerAndAELength + 9], frameBytes[headerAndAELength + 10]));
                    t = toRealInt(readLSD(frameBytes[headerAndAELength + 11], frameBytes[headerAndAELength + 12]));
                    w = toRealInt(readLSD(frameBytes[headerAndAELength + 13], frameBytes[headerAndAELength + 14]));
                    h = toRealInt(readLSD(frameBytes[headerAndAELength + 15], frameBytes[headerAndAELength + 16]));
                    rect.set(l, t, l + w, t + h);
                    DebugLog.d(TAG, "l = " + l + ", t = " + t + ", w = " + w + ", h = " + h);
                    // With disposal 2 each frame is decoded on its own; otherwise it is drawn over
                    // a copy of the previous image only within its own rectangle, so the other
                    // pixels carry over.
                    if (dispose == 2) {
                        prevBitmap = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length);
                        queue.put(new Frame(prevBitmap, duration));
                    } else {
                        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(image);
                        if (prevBitmap != null) {
                            canvas.drawBitmap(prevBitmap, 0, 0, null);
                        }
                        Bitmap frameBitmap = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length);
                        canvas.drawBitmap(frameBitmap, rect, rect, null);
                        prevBitmap = image;
                        queue.put(new Frame(image, duration));
                    }
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                realFramesCount--;
                if (realFramesCount < 2) {
                    decodeState = STATE_UNKNOWN_ERROR;
                }
                DebugLog.e(TAG, "index = " + index + ", UNKNOWN_ERROR = " + e.getMessage());
                result = false;
            }
            return result;
        }

        /**
         * Drops the composited image so the next pass starts frame 0 fresh.
         */
        private void reset() {
            try {
                prevBitmap = null;
                System.gc();
            } catch (Exception e) {
                DebugLog.e(TAG, e.getMessage());
            }
        }

        public void run() {
            // Loads the file only when no data is kept from an earlier run; a load failure is sent
            // to handler1 and ends the thread.
            if (fileBytes == null || indices == null) {
                framesCount = 0;
                LoadUri(getApplicationContext(), fileUri);
                if (decodeState != STATE_SUCCESS && decodeState != STATE_BEYOND_FRAMES_COUNT) {
                    handler1.sendEmptyMessage(decodeState);
                    return;
                }
            }
            rect = new Rect();
            // Each pass decodes every frame in order, so the animation loops until isDecording is
            // cleared.
            while (isDecording) {
                decodeGifFrame(0);
                for (int i = 1; i < framesCount; i ++) {
                    DebugLog.d(TAG + "queue", "queue.size() = " + queue.size());
                    decodeGifFrame(i);
                    // indices goes null when onDestroy runs, which ends decoding.
                    if (indices == null || framesCount == 0) {
                        realFramesCount = 0;
                        isDecording = false;
                        break;
                    }
                }
                decodeState = STATE_SUCCESS;
                reset();
            }
        }
    }

    private class Player implements Runnable {
        private final String TAG = "GifPlayerPlayer";
        private final BlockingQueue queue;

        private long mCostTimeStart;
        private long mCostTimeEnd;

        Player(BlockingQueue q) {
            queue = q;
        }

        /**
         * Shows each frame for its delay, with a zero delay taken as 100 ms; time spent taking and
         * posting the frame is subtracted from the sleep, never below zero. E.g. a 100 ms frame
         * that took 30 ms to fetch sleeps 70 ms.
         */
        public void run() {
            try {
                while (true) {
                    if (isPlaying) {
                        mCostTimeStart = System.currentTimeMillis();
                        // Blocks until the decoder supplies a frame.
                        Frame showData = (Frame) queue.take();
                        int tempDuration;
                        if (showData.getDuration() == 0) {
                            tempDuration = 100;
                        } else {
                            tempDuration = showData.getDuration();
                        }
                        showBitmap = showData.getBitmap();
                        // The ImageView is changed only on the UI thread, through handler1.
                        handler1.post(mUpdateFrame);
                        mCostTimeEnd = System.currentTimeMillis();

                        tempDuration = (int) (tempDuration - (mCostTimeEnd - mCostTimeStart));
                        if (tempDuration <= 0) {
                            tempDuration = 0;
                        }
                        Thread.sleep(tempDuration);
                    } else {
                        // Not playing: stay in the loop while paused, otherwise end the thread.
                        if (isPause) {
                            continue;
                        } else {
                            break;
                        }
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Runs on the UI thread; does nothing once onDestroy has nulled gifView.
     */
    private Runnable mUpdateFrame = new Runnable() {
        @Override
        public void run() {
            if (gifView != null && showBitmap != null) {
                gifView.setImageBitmap(showBitmap);
            }
        }
    };
}
