/*
 * Draws video playback controls over the video as children of one FrameLayout: a time bar, a
 * loading spinner, a play/pause/replay button with previous and next buttons beside it, and an
 * error text. The show methods record a State and pick a main view, and updateViews then chooses
 * the play button's icon and which controls are visible. Button clicks and time-bar scrubbing go
 * to the ControllerOverlay.Listener. While playing, each show schedules a delayed fade, and the
 * end of that fade calls hide(). onLayout places every child by hand, and a change of screen size
 * category rebuilds all the children.
 */
package com.teltario.ephoto.app;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.util.Log;

public class MovieControllerOverlay extends FrameLayout implements
		ControllerOverlay, View.OnClickListener, Animation.AnimationListener, TimeBar.Listener {
	private static final String TAG = "MovieControllerOverlay";

	/**
	 * Fraction of the overlay width used as the error text's left and right padding; at 1200 px
	 * wide each side gets 200 px, which leaves 800 px for the message.
	 */
	private static final float ERROR_MESSAGE_RELATIVE_PADDING = 1.0f / 6;
        /**
         * Horizontal gap in pixels between the play button and the previous and next buttons, read
         * from resources in the constructor, in onLayout and on a size change.
         */
        private int next_pre_margin = 0;
        /**
         * Added to both the top and bottom of the play row in onLayout, so it moves the row that
         * many pixels below a placement flush with the bottom edge.
         */
        private int play_margin_b = 0;
        /**
         * Subtracted from the play row's vertical position, and only on extra-large screens.
         */
        private int status_bar_h = 0 ;
        private int playW = 0;
        private int playH = 0;
        /**
         * Screen layout size bucket from the configuration; it is -1 until the constructor reads
         * it, and onConfigurationChanged compares against it to decide whether to rebuild.
         */
        private int screenSize = -1;
	/**
	 * When false, the ENDED state hides the play button and a click on it does not replay.
	 */
	private boolean canReplay = true;
	/**
	 * Gates the previous and next buttons: when true they copy the play button's visibility,
	 * otherwise they stay INVISIBLE. A change takes effect at the next showMainView or
	 * updateViews.
	 */
	private boolean nextPreShow = false;

	/**
	 * LOADING is the starting state; only PLAYING schedules the auto-hide, and only PAUSED and
	 * PLAYING show the time bar.
	 */
	private enum State {
		PLAYING, PAUSED, ENDED, ERROR, LOADING
	}

	private State state = State.LOADING;
	private ControllerOverlay.Listener listener;

	/**
	 * View most recently chosen by showMainView; onLayout centres it unless it is one of the three
	 * playback buttons, which go on the bottom row instead.
	 */
	private View mainView;
	private View background;
	private View lowerTimeBarBackground; // darker background of the time bar

	private LinearLayout loadingView;
	private TextView errorView;
	private ImageView playPauseReplayView;

	private ImageView playNextReplayView;
	private ImageView playPreviousReplayView;

	private TimeBar timeBar;
	/**
	 * Compared before and after in show() and hide(), so that onShown and onHidden fire only on a
	 * real change.
	 */
	private boolean hidden;

	/**
	 * Handler bound to the constructing thread's looper; it runs startHidingRunnable after the
	 * auto-hide delay.
	 */
	private final Handler handler;
	private final Runnable startHidingRunnable;
	/**
	 * One fade animation shared by every control; this class listens to it, and its end calls
	 * hide().
	 */
	private final Animation hideAnimation;

	public MovieControllerOverlay(Context context) {
		super(context);
		FrameLayout.LayoutParams wrapContent = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LayoutParams matchParent = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		LayoutInflater.from(context);
		// Children are added back to front, so the error view, added last, is drawn over
		// everything else when it is visible.
		background = new View(context);
		background.setBackgroundColor(0x00000000);
		addView(background, matchParent);

		lowerTimeBarBackground = new View(context);
		lowerTimeBarBackground.setBackgroundColor(0xda000000);
		addView(lowerTimeBarBackground, matchParent);

		timeBar = new TimeBar(context, this);
		addView(timeBar, wrapContent);

		loadingView = new LinearLayout(context);
		loadingView.setOrientation(LinearLayout.VERTICAL);
		loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		loadingView.addView(spinner, wrapContent);
		addView(loadingView, wrapContent);

		playPauseReplayView = new ImageView(context);
		playPauseReplayView.setAlpha(0.9f);
		playPauseReplayView.setScaleType(ScaleType.CENTER);
		playPauseReplayView.setFocusable(true);
		playPauseReplayView.setClickable(true);
		playPauseReplayView.setOnClickListener(this);
		addView(playPauseReplayView, wrapContent);

		// Pixel sizes for the bottom-row layout, cached here and read again in onLayout.
		next_pre_margin = getContext().getResources().getDimensionPixelSize(
				R.dimen.next_pre_margin);
		play_margin_b = getContext().getResources().getDimensionPixelSize(
				R.dimen.play_pause_margin_b);
		status_bar_h = getContext().getResources().getDimensionPixelSize(
				R.dimen.status_bar_height);
		playNextReplayView = new ImageView(context);
		StateListDrawable stateListDrawableNext = new StateListDrawable();
		stateListDrawableNext.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.asus_gallery_btn_video_next_press));
		stateListDrawableNext.addState(new int[] {}, getResources().getDrawable(R.drawable.asus_gallery_btn_video_next_normal));
		playNextReplayView.setImageDrawable(stateListDrawableNext);
		playNextReplayView.setScaleType(ScaleType.CENTER);
		playNextReplayView.setFocusable(true);
		playNextReplayView.setClickable(true);
		playNextReplayView.setOnClickListener(this);
		addView(playNextReplayView, wrapContent);

		playPreviousReplayView = new ImageView(context);
		StateListDrawable stateListDrawablePre = new StateListDrawable();
		stateListDrawablePre.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.asus_gallery_btn_video_previous_press));
		stateListDrawablePre.addState(new int[] {}, getResources().getDrawable(R.drawable.asus_gallery_btn_video_previous_normal));
		playPreviousReplayView.setImageDrawable(stateListDrawablePre);
		playPreviousReplayView.setScaleType(ScaleType.CENTER);
		playPreviousReplayView.setFocusable(true);
		playPreviousReplayView.setClickable(true);
		playPreviousReplayView.setOnClickListener(this);
		addView(playPreviousReplayView, wrapContent);
		errorView = new TextView(context);
		errorView.setGravity(Gravity.CENTER);
		errorView.setBackgroundColor(0xcc000000);
		errorView.setTextColor(Color.WHITE);
		addView(errorView, matchParent);

		// Masking screenLayout keeps only the size bucket, such as SCREENLAYOUT_SIZE_XLARGE, and
		// drops the other flags.
		Configuration conf = context.getResources().getConfiguration();
		screenSize = conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		handler = new Handler();
		startHidingRunnable = new Runnable() {
			@Override
			public void run() {
				startHiding();
			}
		};
		hideAnimation = AnimationUtils.loadAnimation(context,
				R.anim.player_out);
		hideAnimation.setAnimationListener(this);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);

		// Starts invisible. Because hidden is initially false this counts as a change, but no
		// listener is set yet, so no onHidden callback is sent.
		hide();
	}

	@Override
	public void setListener(ControllerOverlay.Listener listener) {
		this.listener = listener;
	}

	@Override
	public void setCanReplay(boolean canReplay) {
		this.canReplay = canReplay;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void showPlaying() {
		state = State.PLAYING;
		// Each showMainView call overwrites mainView, so the previous button ends up as the main
		// view, and the play button is marked INVISIBLE along the way; each call ends in show(),
		// whose updateViews resets the play button's visibility from the state.
		showMainView(playPauseReplayView);
		showMainView(playNextReplayView);
		showMainView(playPreviousReplayView);
	}

	@Override
	public void showPaused() {
		state = State.PAUSED;
		showMainView(playPauseReplayView);
		showMainView(playNextReplayView);
		showMainView(playPreviousReplayView);
	}

	@Override
	public void showEnded() {
		state = State.ENDED;
		showMainView(playPauseReplayView);
		showMainView(playNextReplayView);
		showMainView(playPreviousReplayView);
	}

	@Override
	public void showLoading() {
		state = State.LOADING;
		// Makes the spinner the only main view; updateViews then hides the time bar and sets the
		// play button to GONE.
		showMainView(loadingView);
	}

	@Override
	public void showErrorMessage(String message) {
		state = State.ERROR;
		// Uses the last measured width, so before the first measure pass the padding is 0; at 1080
		// px wide it is 180 px per side.
		int size = (int) (getMeasuredWidth() * ERROR_MESSAGE_RELATIVE_PADDING);
 		errorView.setPadding(size, 10, size, 10);
		errorView.setText(message);
		showMainView(errorView);
	}

	@Override
	public void resetTime() {
		timeBar.resetTime();
	}

	@Override
	public void setTimes(int currentTime, int totalTime) {
		timeBar.setTime(currentTime, totalTime);
	}

	@Override
	public void hide() {
		// Hides the buttons, spinner, background, time bar and the overlay itself; the error view
		// and the darker strip disappear with their parent.
		boolean wasHidden = hidden;
		hidden = true;
		playPauseReplayView.setVisibility(View.INVISIBLE);
		playNextReplayView.setVisibility(View.INVISIBLE);
		playPreviousReplayView.setVisibility(View.INVISIBLE);

		loadingView.setVisibility(View.INVISIBLE);
		background.setVisibility(View.INVISIBLE);
		timeBar.setVisibility(View.INVISIBLE);
		setVisibility(View.INVISIBLE);
		// Keeping the hidden overlay focusable and focused lets key presses reach onKeyDown, which
		// shows the controls again.
		setFocusable(true);
		requestFocus();

		if (listener != null && wasHidden != hidden)
			listener.onHidden();
	}

	/**
	 * Shows the given view only if it is the error view, the spinner or the play button, and sets
	 * the other two INVISIBLE; the previous and next buttons follow the play button only when
	 * nextPreShow is set.
	 */
	private void showMainView(View view) {
		mainView = view;
		errorView.setVisibility(mainView == errorView ? View.VISIBLE
				: View.INVISIBLE);
		loadingView.setVisibility(mainView == loadingView ? View.VISIBLE
				: View.INVISIBLE);
		playPauseReplayView.setVisibility(mainView == playPauseReplayView ? View.VISIBLE
				: View.INVISIBLE);
		playPreviousReplayView.setVisibility(nextPreShow ? playPauseReplayView.getVisibility():View.INVISIBLE);
		playNextReplayView.setVisibility(nextPreShow ? playPauseReplayView.getVisibility():View.INVISIBLE);
		show();
	}

	@Override
	public void show() {
		boolean wasHidden = hidden;
		// hidden must be cleared before updateViews, which returns early while hidden is true.
		hidden = false;
		updateViews();
		setVisibility(View.VISIBLE);
		setFocusable(false);

		if (listener != null && wasHidden != hidden) {
			listener.onShown();
		}
		// Restarts the auto-hide countdown on every show, even when the overlay was already
		// visible.
		maybeStartHiding();
	}

	private void maybeStartHiding() {
		// Cancelling first keeps at most one pending hide, so repeated shows restart a single 2.5
		// second countdown instead of stacking several.
		cancelHiding();
		if (state == State.PLAYING) {
			handler.postDelayed(startHidingRunnable, 2500);
		}
	}

	private void startHiding() {
		// Only views that are VISIBLE get the fade, through the check in startHideAnimation; views
		// that are hidden or GONE are skipped.
		startHideAnimation(timeBar);
		startHideAnimation(playPauseReplayView);
		startHideAnimation(playNextReplayView);
		startHideAnimation(playPreviousReplayView); 
	}

	private void startHideAnimation(View v) {
		if (v.getVisibility() == View.VISIBLE) {
			v.startAnimation(hideAnimation);
		}
	}

	private void cancelHiding() {
		// Removes the pending hide and clears the fade from each control, so a touch or scrub
		// keeps them on screen.
		handler.removeCallbacks(startHidingRunnable);
		background.setAnimation(null);
		timeBar.setAnimation(null);
		playPauseReplayView.setAnimation(null);
		playNextReplayView.setAnimation(null);
		playPreviousReplayView.setAnimation(null);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The fade only dims the controls; the real hide, with its onHidden callback, happens here
		// when the animation finishes.
		hide();
	}

	@Override
	public void onClick(View view) {
		// Without a listener every click is ignored. setPressed shows the pressed drawable from
		// the button's state list.
		if (listener != null) {
			if (view == playPauseReplayView) {
				playPauseReplayView.setPressed(true);
				// The action depends on the state: in ENDED it replays if allowed, in PAUSED or
				// PLAYING it toggles, and in LOADING or ERROR it does nothing.
				if (state == State.ENDED) {
					if (canReplay) listener.onReplay();
				} else if (state == State.PAUSED || state == State.PLAYING) {
					listener.onPlayPause();
				}
			} else if (view == playNextReplayView) {
				Log.d(TAG,"playNextReplayView");
				playNextReplayView.setPressed(true);
				listener.onPlayNext();
			} else if (view == playPreviousReplayView) {
				Log.d(TAG,"playPreviousReplayView");
				playPreviousReplayView.setPressed(true);
				listener.onPlayPrevious();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key shows the controls again while they are hidden, and the event still goes on to
		// the default handling.
		if (hidden) {
			show();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true in every case so the overlay gets the whole gesture, including the
		// ACTION_UP that restarts the timer.
		if (!super.onTouchEvent(event)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch down while the controls are visible hides them at once; a touch on
				// hidden controls leaves them hidden.
				cancelHiding();
				if (!hidden)
					hide();
				if (state == State.PLAYING) {
				} else if (state == State.PAUSED) {
				}
				break;
			case MotionEvent.ACTION_UP:
				// Schedules the fade again, but only in PLAYING.
				maybeStartHiding();
				break;
			}
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int w = right - left;
		int h = bottom - top;

		if (errorView.getVisibility() == View.VISIBLE) {
		}

		int timeBarHeight = timeBar.getBarHeightForASUS();
		int bh = timeBarHeight;

		// The background strip spans the bottom of the overlay with the same height as the time
		// bar.
		int btnStartY = bottom - bh;

		background.layout(left, btnStartY, right, bottom);

		// The darker strip may be a different height from the time bar, and it is also anchored to
		// the bottom edge.
		int lowerTimeBarBound = timeBar.getPaddingBarHeightForASUS();
		lowerTimeBarBackground.layout(left, bottom - lowerTimeBarBound, right, bottom);

		timeBar.layout(left,bottom-timeBar.getBarHeightForASUS(), right,bottom);
	
		next_pre_margin = getContext().getResources().getDimensionPixelSize(
				R.dimen.next_pre_margin);
		play_margin_b = getContext().getResources().getDimensionPixelSize(
				R.dimen.play_pause_margin_b);
		status_bar_h = getContext().getResources().getDimensionPixelSize(
				R.dimen.status_bar_height);
		int playbackButtonsCenterlineX = left + w / 2;
		int playbackButtonsCenterlineY = top + h / 2;
		int bw = playPauseReplayView.getMeasuredWidth();
		bh = playPauseReplayView.getMeasuredHeight();
		// This centred placement of the play button is replaced below by the bottom-row layout, so
		// the later layout call sets its final bounds.
		playPauseReplayView.layout(playbackButtonsCenterlineX - bw / 2,
				playbackButtonsCenterlineY - bh / 2, playbackButtonsCenterlineX + bw / 2,
				playbackButtonsCenterlineY + bh / 2);

		int size = (int) (w * ERROR_MESSAGE_RELATIVE_PADDING);

		// The play button sits near the bottom, with previous/next on either side
		int scopeX = 0;
		int scopeY = 0;
		int scopeRight = 0;
		int scopeBottom = 0;
		int transYNext = 0;

		int playW = playPauseReplayView.getMeasuredWidth();
		int playH = playPauseReplayView.getMeasuredHeight();

		// The play button is centred horizontally and sits flush with the bottom, moved down by
		// play_margin_b. With w=1080, h=1920, a 200x200 button and a margin of 40: left 440, right
		// 640, top 1760, bottom 1960.
		scopeX = (w - playW) / 2;
		scopeY = h - playH + play_margin_b;

		scopeRight = (w - playW) / 2 + playW;
		scopeBottom = h + play_margin_b;

		// Centres the smaller side buttons vertically against the play button; a 200 px play
		// button and a 120 px next button give an inset of 40 at top and bottom.
		transYNext =  (playH - playNextReplayView.getMeasuredHeight()) / 2;

		// On extra-large screens the whole row is lifted by the status bar height.
		if(screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE){
			scopeY -= status_bar_h;
			scopeBottom -= status_bar_h;
		}
		playPauseReplayView.layout(scopeX, scopeY, scopeRight,
				scopeBottom);
		// Right-aligned to scopeX minus the gap; with scopeX 440, a gap of 30 and a width of 120,
		// it spans 290 to 410.
		playPreviousReplayView.layout(scopeX - next_pre_margin - playNextReplayView.getMeasuredWidth(),
				scopeY + transYNext , scopeX - next_pre_margin ,
				scopeBottom - transYNext);
		// Mirrors the previous button to the right: with scopeRight 640, a gap of 30 and a width
		// of 120, it spans 670 to 790.
		playNextReplayView.layout(scopeRight + next_pre_margin , scopeY + transYNext ,
				scopeRight + next_pre_margin + playNextReplayView.getMeasuredWidth(),
				scopeBottom - transYNext  );
		// The spinner or the error view is centred over the whole overlay; the buttons keep their
		// bottom-row positions.
		if (mainView != null && mainView != playPreviousReplayView && mainView != playNextReplayView
				&& mainView != playPauseReplayView)
			layoutCenteredView(mainView, 0, 0, w, h);
	}

	/**
	 * Offsets are relative to the given bounds and use integer division; a child larger than the
	 * bounds gets a negative offset and spills evenly over both sides.
	 */
	private void layoutCenteredView(View view, int left, int top, int right,
			int bottom) {
		int cw = view.getMeasuredWidth();
		int ch = view.getMeasuredHeight();
		int cl = (right - left - cw) / 2;
		int ct = (bottom - top - ch) / 2;
		view.layout(cl, ct, cl + cw, ct + ch);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measures every child so that onLayout can read their measured sizes when it places them
		// by hand.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	private void updateViews() {
		// A hidden overlay keeps its current icon and visibilities until show() runs.
		if (hidden) {
			return;
		}

		background.setVisibility(View.VISIBLE);
		if (state == State.PAUSED || state == State.PLAYING) {
			timeBar.setVisibility(View.VISIBLE);
		} else {
			timeBar.setVisibility(View.INVISIBLE);
		}

		// PAUSED shows the play icon, PLAYING shows the stop icon, and the other states (ENDED,
		// LOADING, ERROR) show the reload icon without a pressed variant.
		if (state == State.PAUSED) {
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources()
		               .getDrawable(R.drawable.asus_gallery_btn_video_play_press));
			stateListDrawable.addState(new int[]{} , getResources()
			       	   .getDrawable(R.drawable.asus_gallery_btn_video_play_normal));
			playPauseReplayView.setImageDrawable(stateListDrawable);
		} else if (state == State.PLAYING) {
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources()
		               .getDrawable(R.drawable.asus_gallery_btn_video_stop_press));
			stateListDrawable.addState(new int[]{} , getResources()
			       	   .getDrawable(R.drawable.asus_gallery_btn_video_stop_normal));
			playPauseReplayView.setImageDrawable(stateListDrawable);
		} else {
			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[]{} , getResources()
			       	   .getDrawable(R.drawable.ic_vidcontrol_reload));
			playPauseReplayView.setImageDrawable(stateListDrawable);
		}
		// GONE instead of INVISIBLE in LOADING, in ERROR, and in ENDED when replay is not allowed.
		playPauseReplayView
				.setVisibility(state == State.LOADING || state == State.ERROR
						|| (state == State.ENDED && !canReplay) ? View.GONE
						: View.VISIBLE);
		
		playNextReplayView.setVisibility(nextPreShow ? playPauseReplayView.getVisibility():View.INVISIBLE);
		playPreviousReplayView.setVisibility(nextPreShow ? playPauseReplayView.getVisibility():View.INVISIBLE);    
		// The bottom-row positions depend on which views are shown and how big they are, so layout
		// must run again.
		requestLayout();
	}

	// TimeBar listener

	@Override
	public void onScrubbingStart() {
		// Touching the bar stops the pending hide while the user drags. The listener is called
		// without a null check, so it must be set before the time bar can be used.
		cancelHiding();
		listener.onSeekStart();
	}

	@Override
	public void onScrubbingMove(int time) {
		cancelHiding();
		listener.onSeekMove(time);
	}

	@Override
	public void onScrubbingEnd(int time) {
		// Once the drag ends the countdown starts again if still playing, and the final time goes
		// to the listener.
		maybeStartHiding();
		listener.onSeekEnd(time);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int screenSize = newConfig.screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// Only a change of size bucket rebuilds anything; other configuration changes leave the
		// views as they are.
		if (this.screenSize != screenSize) {
			this.screenSize = screenSize;
			Context context = this.getContext();
			FrameLayout.LayoutParams wrapContent = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LayoutParams matchParent = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			// Every child is recreated, so the old views are discarded. The listener, the state,
			// the handler and the shared fade animation are kept.
			this.removeAllViews();

			LayoutInflater.from(context);
			background = new View(context);
			background.setBackgroundColor(0x00000000);
			addView(background, matchParent);

			lowerTimeBarBackground = new View(context);
			lowerTimeBarBackground.setBackgroundColor(0xda000000);
			addView(lowerTimeBarBackground, matchParent);

			timeBar = new TimeBar(context, this);
			addView(timeBar, wrapContent);

			loadingView = new LinearLayout(context);
			loadingView.setOrientation(LinearLayout.VERTICAL);
			loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
			ProgressBar spinner = new ProgressBar(context);
			spinner.setIndeterminate(true);
			loadingView.addView(spinner, wrapContent);
			addView(loadingView, wrapContent);

			playPauseReplayView = new ImageView(context);
			playPauseReplayView.setAlpha(0.9f);
			
			StateListDrawable stateListDrawable = new StateListDrawable(); 
			stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.asus_gallery_btn_video_play_press)); 
			stateListDrawable.addState(new int[] {}, getResources().getDrawable(R.drawable.asus_gallery_btn_video_play_normal));
			// The new play button starts with the play icon; updateViews swaps in the right icon
			// for the current state unless the overlay is hidden.
			playPauseReplayView.setImageDrawable(stateListDrawable);
			
			playPauseReplayView.setScaleType(ScaleType.CENTER);
			playPauseReplayView.setFocusable(true);
			playPauseReplayView.setClickable(true);
			playPauseReplayView.setOnClickListener(this);
			addView(playPauseReplayView, wrapContent);
			next_pre_margin = getContext().getResources().getDimensionPixelSize(
					R.dimen.next_pre_margin);
			play_margin_b = getContext().getResources().getDimensionPixelSize(
					R.dimen.play_pause_margin_b);
			status_bar_h = getContext().getResources().getDimensionPixelSize(
					R.dimen.status_bar_height);
			playNextReplayView = new ImageView(context);
			StateListDrawable stateListDrawableNext = new StateListDrawable();
			stateListDrawableNext.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.asus_gallery_btn_video_next_press));
			stateListDrawableNext.addState(new int[] {}, getResources().getDrawable(R.drawable.asus_gallery_btn_video_next_normal));
			playNextReplayView.setImageDrawable(stateListDrawableNext);
			
			playNextReplayView.setScaleType(ScaleType.CENTER);
			playNextReplayView.setFocusable(true);
			playNextReplayView.setClickable(true);
			playNextReplayView.setOnClickListener(this);
			addView(playNextReplayView, wrapContent);

			playPreviousReplayView = new ImageView(context);
			StateListDrawable stateListDrawablePre = new StateListDrawable();
			stateListDrawablePre.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.asus_gallery_btn_video_previous_press));
			stateListDrawablePre.addState(new int[] {}, getResources().getDrawable(R.drawable.asus_gallery_btn_video_previous_normal));
			playPreviousReplayView.setImageDrawable(stateListDrawablePre);
			playPreviousReplayView.setScaleType(ScaleType.CENTER);
			playPreviousReplayView.setFocusable(true);
			playPreviousReplayView.setClickable(true);
			playPreviousReplayView.setOnClickListener(this);
			addView(playPreviousReplayView, wrapContent);
			errorView = new TextView(context);
			errorView.setGravity(Gravity.CENTER);
			errorView.setBackgroundColor(0xcc000000);
			errorView.setTextColor(Color.WHITE);
			addView(errorView, matchParent);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			this.setLayoutParams(params);

			// Chooses the main view again from the state: ERROR gives the error view, LOADING
			// gives the spinner, and any other state gives the play button.
			mainView = state == State.ERROR ? errorView
					: state == State.LOADING ? loadingView : playPauseReplayView;
			errorView.setVisibility(mainView == errorView ? View.VISIBLE : View.INVISIBLE);
			loadingView.setVisibility(mainView == loadingView ? View.VISIBLE : View.INVISIBLE);
			updateViews();
		}
	}

	@Override
	public void setNextPreVisibility(boolean visible) {
		// Only stores the flag; the buttons change at the next showMainView or updateViews.
		nextPreShow = visible;
	}
}
