// The video player: plays the intent's video on a surface with MovieControllerOverlay's controls
// (play/pause, replay at the end, seek with the time bar); errors show on the overlay.
package com.teltario.ephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.teltario.ephoto.R;
import com.teltario.ephoto.util.Log;

import java.io.IOException;

/**
 * Playback is a small state machine in mState, driven both by MediaPlayer callbacks and by the
 * overlay's listener calls. mPrepared gates every call into the player, and mResumePosition with
 * mPlayWhenReady carry the position and play intent across onPause/onResume and across recreation
 * through the saved bundle.
 */
public class MovieActivity extends Activity implements ControllerOverlay.Listener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback {
    private static final String TAG = "MovieActivity";

    private static final String KEY_POSITION = "position";
    private static final String KEY_PLAYING = "playing";
    /**
     * Milliseconds between time bar refreshes, so the bar updates twice a second while playing.
     */
    private static final int PROGRESS_INTERVAL = 500;

    /**
     * LOADING lasts until onPrepared, ENDED is set on completion and ERROR by showError;
     * onPlayPause acts only in PLAYING and PAUSED.
     */
    public enum State { LOADING, PLAYING, PAUSED, ENDED, ERROR }

    private final Handler mHandler = new Handler();
    private MovieControllerOverlay mController;
    private SurfaceView mSurfaceView;
    private MediaPlayer mPlayer;
    private Uri mUri;
    private State mState = State.LOADING;
    /**
     * Set only in onPrepared and cleared whenever a player is released or opened, so seekTo,
     * getDuration and start are never called on an unprepared player.
     */
    private boolean mPrepared;
    // Where to continue and whether to play once prepared (after a pause or a new start).
    private int mResumePosition;
    private boolean mPlayWhenReady = true;
    /**
     * True between onResume and onPause. A video that finishes preparing while the activity is in
     * the background waits in PAUSED, and onResume starts it.
     */
    private boolean mResumed;
    /**
     * While the user drags the time bar, updateTimes skips so player positions do not pull the
     * thumb back.
     */
    private boolean mDragging;
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Reposts itself every PROGRESS_INTERVAL. Pause, completion, error, onPause and onDestroy
     * remove it, and play removes it before posting so only one chain runs.
     */
    private final Runnable mProgressChecker = new Runnable() {
        @Override
        public void run() {
            updateTimes();
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mUri = intent.getData();
        // Restored values override the defaults of position 0 and play-when-ready true.
        if (savedInstanceState != null) {
            mResumePosition = savedInstanceState.getInt(KEY_POSITION, 0);
            mPlayWhenReady = savedInstanceState.getBoolean(KEY_PLAYING, true);
        }
        String title = intent.getStringExtra(Intent.EXTRA_TITLE);
        if (title != null) setTitle(title);
        if (getActionBar() != null) getActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mSurfaceView = new SurfaceView(this);
        mSurfaceView.getHolder().addCallback(this);
        root.addView(mSurfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.Gravity.CENTER));
        mController = new MovieControllerOverlay(this);
        mController.setListener(this);
        mController.setCanReplay(true);
        mController.setNextPreVisibility(false);
        root.addView(mController.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        // With no data URI no player is created, so every later callback that checks mPlayer finds
        // it null and does nothing.
        if (mUri == null) {
            showError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
            return;
        }
        mController.showLoading();
        openVideo();
    }

    private void openVideo() {
        // Any earlier player is released first; callbacks still arriving from it are dropped by
        // the mp != mPlayer checks.
        releasePlayer();
        mPrepared = false;
        mState = State.LOADING;
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer = player;
        try {
            player.setDataSource(this, mUri);
            // The surface may not exist yet. In that case surfaceCreated attaches the display
            // later, so prepare and surface creation can finish in either order.
            if (mSurfaceView.getHolder().getSurface() != null
                    && mSurfaceView.getHolder().getSurface().isValid()) {
                player.setDisplay(mSurfaceView.getHolder());
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot open " + mUri, e);
            showError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    public State getState() {
        return mState;
    }

    public MediaPlayer getMediaPlayer() {
        return mPlayer;
    }

    public ControllerOverlay getController() {
        return mController;
    }

    // MediaPlayer callbacks

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores a late callback from a player already released by openVideo.
        if (mp != mPlayer) return;
        mPrepared = true;
        // Seeks before play() starts the player, so a resumed video continues from its saved
        // position, not from 0.
        if (mResumePosition > 0) mp.seekTo(mResumePosition);
        if (mPlayWhenReady && mResumed) {
            play();
        } else {
            mState = State.PAUSED;
            mController.showPaused();
            updateTimes();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mPlayer) return;
        mState = State.ENDED;
        // Cleared so a pause or recreation after the end starts from the beginning.
        mResumePosition = 0;
        mHandler.removeCallbacks(mProgressChecker);
        updateTimes();
        mController.showEnded();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        showError(what);
        // Returning true marks the error handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    private void showError(int what) {
        mState = State.ERROR;
        mHandler.removeCallbacks(mProgressChecker);
        int message = what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK
                ? R.string.VideoView_error_text_invalid_progressive_playback
                : R.string.VideoView_error_text_unknown;
        mController.showErrorMessage(getString(message));
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        fitSurface();
    }

    // Keeps the picture's aspect ratio inside the screen.
    private void fitSurface() {
        View parent = (View) mSurfaceView.getParent();
        // Waits until both the video size and the parent's laid-out size are known; a zero width
        // means layout has not happened yet.
        if (mVideoWidth <= 0 || mVideoHeight <= 0 || parent == null || parent.getWidth() == 0) {
            return;
        }
        // The smaller ratio fits the whole picture. For example, a 1080x1920 parent and a
        // 1920x1080 video give min(0.5625, 1.78) = 0.5625, so the surface becomes 1080x608.
        float scale = Math.min((float) parent.getWidth() / mVideoWidth,
                (float) parent.getHeight() / mVideoHeight);
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        params.width = Math.round(mVideoWidth * scale);
        params.height = Math.round(mVideoHeight * scale);
        mSurfaceView.setLayoutParams(params);
    }

    // Surface

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer != null) mPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the player from a surface that is going away; surfaceCreated attaches the new
        // one.
        if (mPlayer != null) mPlayer.setDisplay(null);
    }

    // Playback

    private void play() {
        if (mPlayer == null || !mPrepared) return;
        mPlayer.start();
        mState = State.PLAYING;
        // Play and pause keep mPlayWhenReady in step with what the user chose; onPause adjusts it
        // afterwards.
        mPlayWhenReady = true;
        mController.showPlaying();
        mHandler.removeCallbacks(mProgressChecker);
        mHandler.post(mProgressChecker);
    }

    private void pause() {
        if (mPlayer == null || !mPrepared) return;
        if (mPlayer.isPlaying()) mPlayer.pause();
        mState = State.PAUSED;
        mPlayWhenReady = false;
        mHandler.removeCallbacks(mProgressChecker);
        updateTimes();
        mController.showPaused();
    }

    private void updateTimes() {
        if (mPlayer == null || !mPrepared || mDragging) return;
        mController.setTimes(mPlayer.getCurrentPosition(), mPlayer.getDuration());
    }

    // ControllerOverlay.Listener

    @Override
    public void onPlayPause() {
        // In LOADING, ENDED and ERROR the button does nothing; after the end, playback restarts
        // through onReplay.
        if (mState == State.PLAYING) {
            pause();
        } else if (mState == State.PAUSED) {
            play();
        }
    }

    @Override
    public void onSeekStart() {
        mDragging = true;
    }

    @Override
    public void onSeekMove(int time) {
        // Seeking on every move shows the frame under the thumb while dragging.
        if (mPlayer != null && mPrepared) mPlayer.seekTo(time);
    }

    @Override
    public void onSeekEnd(int time) {
        // Clearing mDragging before updateTimes lets the final position show.
        mDragging = false;
        if (mPlayer != null && mPrepared) {
            mPlayer.seekTo(time);
            // Leaving ENDED here lets onPlayPause resume from the chosen point.
            if (mState == State.ENDED) {
                // Seeking back from the end carries on from there, paused.
                mState = State.PAUSED;
                mController.showPaused();
            }
            updateTimes();
        }
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onReplay() {
        if (mPlayer == null || !mPrepared) return;
        mPlayer.seekTo(0);
        play();
    }

    /** The player shows one video, so there is no next or previous one to go to. */
    @Override
    public void onPlayNext() {
    }

    @Override
    public void onPlayPrevious() {
    }

    // Lifecycle

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        if (mPlayer != null && mPrepared) {
            // Read before pause(), which clears mPlayWhenReady; restoring it afterwards lets
            // onResume and the saved bundle continue playing only if the video was playing.
            boolean playing = mState == State.PLAYING;
            // A finished video is saved at 0 rather than at its end.
            mResumePosition = mState == State.ENDED ? 0 : mPlayer.getCurrentPosition();
            pause();
            mPlayWhenReady = playing;
        }
        mHandler.removeCallbacks(mProgressChecker);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        // Only PAUSED is restarted here. A player still LOADING starts in onPrepared, since
        // mResumed is now true.
        if (mPlayer != null && mPrepared && mPlayWhenReady && mState == State.PAUSED) {
            play();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle keeps position and play intent so onCreate can restore them when the activity
        // is recreated.
        outState.putInt(KEY_POSITION, mResumePosition);
        outState.putBoolean(KEY_PLAYING, mPlayWhenReady);
    }

    @Override
    protected void onDestroy() {
        // Drops the progress loop and any other posted work before the player is released.
        mHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up leaves the player like back does ("treat-up-as-back").
            finish();
            return true;
        }
        // Other items are left to the default handling.
        return false;
    }
}
