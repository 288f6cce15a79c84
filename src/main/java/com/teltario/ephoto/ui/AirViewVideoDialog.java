/*
 * Shows a video in a small translucent, title-less dialog placed by the caller, looping it until a
 * hover leaves the dialog's content view. Creating the surface builds and prepares a MediaPlayer.
 * Playback begins only once onPrepared and a non-zero onVideoSizeChanged have both set their
 * flags, and startVideoPlayback then resizes the window to the video's aspect ratio. Dismissal or
 * surface destruction releases the player. A listener must be set through setListener before any
 * hover exit or touch, since both handlers call it without a null check.
 */
package com.teltario.ephoto.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AlbumPage;
import com.teltario.pen.PenLibrary;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AirViewVideoDialog extends Dialog implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
    private static final String TAG = "MediaPlayerDemo";
    private int mVideoWidth;
    private int mVideoHeight;
    private MediaPlayer mMediaPlayer;
    private SurfaceView mPreview;
    private SurfaceHolder holder;
    private Context mContext;
    private AlbumPage.VideoDialogListener mVideoDialogListener;
    private Uri mUri;
    /**
     * Position passed back to onEnterPhotoPage when the video is touched.
     */
    private int mIndex;
    private final int KEY_PARAMETER_MULTITASK_DISABLE = 5100;

    public AirViewVideoDialog(Context context, Uri uri, int index) {

        // The translucent no-title theme lets the dialog show only the video surface over the
        // screen beneath.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        mUri = uri;
        mIndex = index;

        setContentView(R.layout.asus_airview_videodialog_layout);

        mPreview = (SurfaceView) findViewById(R.id.surface);
        View outerPhoneWindow = getWindow().getDecorView().findViewById(android.R.id.content);
        if (null != mPreview) {
            try {
                // The icon id is passed as given; any exception from the pen library is logged and
                // ignored so the dialog still opens.
                PenLibrary.setStylusIcon(mPreview, 10001);
            } catch (Exception e) {
                Log.d(TAG, "catch exception");
            }
        }

        holder = mPreview.getHolder();
        // Registering the callback ties playback to the surface lifecycle: surfaceCreated starts
        // the player and surfaceDestroyed releases it.
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Releases the player first, then clears the size and readiness flags so a later
                // surface starts from a clean state.
                releaseMediaPlayer();
                doCleanUp();
            }
        });

        outerPhoneWindow.setOnHoverListener(new View.OnHoverListener() {
            /**
             * This method will be invoked when a hover event is dispatched to
             * the view.
             *
             * @param v The view the hover event has been dispatched to.
             * @param event The MotionEvent object containing full information
             *            about the event.
             * @return True if the listener has consumed the event, false
             *         otherwise.
             */
            @Override
            public boolean onHover(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    // The dismissal is posted 50 ms later on a Handler for the current thread's
                    // looper rather than run inside the hover callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVideoDialogListener.onDismiss();
                            dismiss();
                        }
                    }, 50);
                }
                // Returning false leaves the hover event unconsumed.
                return false;
            }
        });

        mPreview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a touch down acts: the dialog closes and the listener is asked to open the
                // photo page at mIndex.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                    mVideoDialogListener.onEnterPhotoPage(mIndex);
                }

                return false;
            }
        });

    }

    public void setListener(AlbumPage.VideoDialogListener listener) {
        mVideoDialogListener = listener;
    }

    /**
     * Places the window by its top-left corner, shifted up and left by 11 scaled pixels; for
     * example, with scaledDensity 2.0 and mX 300, x becomes 300 - 22 = 278. Width and height set
     * the initial size, which startVideoPlayback later replaces.
     */
    public void setDialogParams(int mX, int mY, int mWidth, int mHeight) {

        float scaleRate = mContext.getResources()
                .getDisplayMetrics().scaledDensity;

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        wmlp.x = mX - (int) (11 * scaleRate);
        wmlp.y = mY - (int) (11 * scaleRate);
        wmlp.width = mWidth;
        wmlp.height = mHeight;
        getWindow().setAttributes(wmlp);
        // Clearing the dim flag keeps the screen behind the dialog undimmed, and outside touches
        // do not cancel the dialog.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(false);
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
    }

    public void surfaceCreated(SurfaceHolder surfaceholder) {
        playVideo();
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        releaseMediaPlayer();
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    public void onCompletion(MediaPlayer mp) {
    }

    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;

    /**
     * Playback needs both flags because the window size depends on the video dimensions; whichever
     * of the two callbacks arrives last starts it.
     */
    public void onPrepared(MediaPlayer mediaplayer) {
        Log.d(TAG, "onPrepared called");
        mIsVideoReadyToBePlayed = true;
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged called");
        // A zero dimension would break the aspect-ratio sizing, so it is ignored and the size flag
        // stays false.
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height
                    + ")");
            return;
        }
        mIsVideoSizeKnown = true;
        mVideoWidth = width;
        mVideoHeight = height;
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    private void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }

    /**
     * Resets the flags first so playback waits for fresh prepared and size callbacks for this
     * player.
     */
    private void playVideo() {
        doCleanUp();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mContext, mUri);
            // Applied through reflection before prepare; on players without a setParameter(int,
            // int) method nothing is sent.
            setParameter(mMediaPlayer, KEY_PARAMETER_MULTITASK_DISABLE);
            mMediaPlayer.setDisplay(holder);
            mMediaPlayer.prepare();
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Looping makes the clip repeat until the dialog is dismissed, which is why
            // onCompletion has nothing to do.
            mMediaPlayer.setLooping(true);

        } catch (Exception e) {
            // Any failure during setup is only logged, and the dialog stays open without video.
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
    }

    private void startVideoPlayback() {
        Log.v(TAG, "startVideoPlayback");

        int maxHeight = mContext.getResources()
                .getDimensionPixelSize(R.dimen.screen_height);
        int maxWidth = mContext.getResources()
                .getDimensionPixelSize(R.dimen.screen_width);
        int actionBarHeight = mContext.getResources()
                .getDimensionPixelSize(R.dimen.action_bar_height);
        float scaleRate = mContext.getResources()
                .getDisplayMetrics().scaledDensity;

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        int dialogWidth = wmlp.width;
        int dialogHeight = wmlp.height;

        int videoWidth = 0, videoHeight = 0;
        int min = Math.min(mVideoWidth, mVideoHeight);

        // Portrait or square video (width not larger than height) is sized from the dialog width,
        // landscape video from the dialog height. The chosen side is widened by 12 scaled pixels
        // and the other follows the video's ratio. Example: dialog 200x150, scaledDensity 2.0,
        // video 1920x1080 is landscape, so height = 150 + 24 = 174 and width = 174 * 1920 / 1080 =
        // 309.
        if (min == mVideoWidth) {

            videoWidth = dialogWidth + (int) (12 * scaleRate);
            videoHeight = (int) ((double) videoWidth * mVideoHeight / mVideoWidth);
            // Only the dependent side is cut by 10% when it exceeds the screen limit, so the shown
            // ratio changes slightly.
            if (videoHeight > maxHeight) {
                videoHeight = (int) (videoHeight * 0.9);
            }
            
        } else {

            if (min == mVideoHeight) {
                videoHeight = dialogHeight + (int) (12 * scaleRate);
                videoWidth = (int) ((double) videoHeight * mVideoWidth / mVideoHeight);
                if (videoWidth > maxWidth) {

                    videoWidth = (int) (videoWidth * 0.9);
                }
            }
        }

        // Keeps the video at least as large as the dialog: if a side came out smaller than the
        // dialog's, both sides are scaled by the same factor. For example, a width of 180 against
        // a 200-pixel dialog scales both sides by 200/180.
        if (videoWidth < dialogWidth) {
            double scale = (double) dialogWidth / videoWidth;
            videoWidth = dialogWidth;
            videoHeight = (int) (videoHeight * scale);
        } else if (videoHeight < dialogHeight) {
            double scale = (double) dialogHeight / videoHeight;
            videoHeight = dialogHeight;
            videoWidth = (int) (videoWidth * scale);
        }

        // The surface buffer and the window get the same size, so frames fill the window.
        holder.setFixedSize(videoWidth, videoHeight);
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        wmlp.width = videoWidth;
        wmlp.height = videoHeight;
        // Keeps the window's top offset at no less than half the action bar height.
        if (wmlp.y < actionBarHeight / 2) {
            wmlp.y = actionBarHeight / 2;
        }
        getWindow().setAttributes(wmlp);
        mMediaPlayer.start();
    }

    /**
     * Nulls the field after release, so a second call, from both surfaceDestroyed and dismissal,
     * does nothing.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    // Calls the vendor-specific MediaPlayer.setParameter(int, int) via reflection, if present.
    private void setParameter(MediaPlayer mp, int key) {

        Class <? > playerClass = mp.getClass();
        Method method = null;
        try {

            // getMethod finds only public methods, including inherited ones; when none matches,
            // method stays null and the call below is skipped.
            method = playerClass.getMethod("setParameter", Integer.TYPE,
                    Integer.TYPE);

        } catch (NoSuchMethodException e1) {

            e1.printStackTrace();

        }

        if (null != method) {

            try {

                // The key is sent with value 0; invocation errors are printed and otherwise
                // ignored.
                method.invoke(mp, key, (Integer) 0);

            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            }

        }
    }

}
