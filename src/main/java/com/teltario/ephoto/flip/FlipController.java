/*
 * Drives a page-flip animation across three captured view images kept as a last/current/next ring
 * of frames. Touch events turn a horizontal drag into a signed angle, where positive flips forward
 * toward the next frame and negative flips back toward the last. On release, an accelerating
 * auto-rotation either completes the flip to ±180 or returns it to 0. Each draw call uploads dirty
 * bitmaps as textures, renders the pages by angle, then advances the state machine. Reaching ±180
 * posts a message that waits for a fresh capture from updateViewBitmap(View), then rotates the
 * ring so the new image fills the vacated slot; mFrames is locked by the upload, the draw and the
 * shift.
 */
package com.teltario.ephoto.flip;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.teltario.ephoto.flip.utils.GrabIt;
import com.teltario.ephoto.flip.utils.LogUtils;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class FlipController {

	private static final String TAG = FlipController.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	/**
	 * Scales a drag into degrees: a drag across the full texture width gives 180 * 1.5 = 270
	 * degrees before clamping.
	 */
	private static final float MOVEMENT_RATE = 1.5f;
	/**
	 * The per-frame step grows by this much on each auto-rotated frame, so after n frames the page
	 * has moved 1.3*n*(n+1)/2 degrees; finishing from 90 to 180 takes 12 frames (1.3*78 = 101.4,
	 * while 11 frames give only 85.8).
	 */
	private static final float ACCELERATION = 1.3f;
	private static final boolean LAST_BACKRWARD = false;
	private static final boolean LAST_FORWARD = true;

	/**
	 * The drag direction is only recorded while the absolute angle is below this, so small
	 * back-swings near the end of a flip do not change the release decision.
	 */
	private static final int ACTION_MOVE_SLOP = 170;
	/**
	 * Minimum pixel movement for a move to count as a direction, and also the angle below which a
	 * release may still be treated as a click.
	 */
	private static final int SCROLL_SLOP = 3;
	
	/**
	 * How the auto-rotation after release moves: CONTINUE runs on to ±180, ABANDON returns to 0.
	 */
	private static final int AUTO_NONE = 0;
	private static final int AUTO_FORWARD_CONTINUE = 1;
	private static final int AUTO_FORWARD_ABANDON = 2;
	private static final int AUTO_BACKWARD_CONTINUE = 3;
	private static final int AUTO_BACKWARD_ABANDON = 4;

	/**
	 * Handler message codes; each message retries every 50 ms until the replacement capture has
	 * arrived.
	 */
	private static final int MSG_SHIFT_NEXT_TEXTURE = 1;
	private static final int MSG_SHIFT_LAST_TEXTURE = 2;

	/**
	 * Position of the current frame in the sequence, which limits rotateBy and setAutoRotateState.
	 */
	public static final int TYPE_FIRST_FRAME = 0;
	public static final int TYPE_LAST_FRAME = 1;
	public static final int TYPE_NORMAL_FRAME = 2;
	public static final int TYPE_ONLY_ONE_FRAME = 3;
	
	private static final int AXIS_X = 0;
	private static final int AXIS_Y = 1;
	
	/**
	 * Indices into mFrames; the list holds exactly three frames, and shiftTexture rotates it so
	 * these indices keep their meaning.
	 */
	private static final int INDEX_LAST = 0;
	private static final int INDEX_CURRENT = 1;
	private static final int INDEX_NEXT = 2;
	
	
	protected static final int STATE_FINSIH = 0;
	protected static final int STATE_TOUCH = 1;
	protected static final int STATE_AUTO_ROTATE = 2;
	
	private FlipeListener mFilpeListener;
	
	public static interface FlipeListener {
		public void backward(boolean isAnimated);
		public void forward(boolean isAnimated);
		public void current();
		public void onTextureUpdate();
		public void onForwardFliped();
		public void onForwardPreUpdate();
		public void onBackwardFliped();
		public void onBackwardPreUpdate();
		public void onDrawRender();
		public void onNoneFliped();
	}
	
	// for simple there is only 3 frame
	private LinkedList<Frame> mFrames = new LinkedList<Frame>();
	/**
	 * True when the last qualifying drag step moved forward, that is, the finger moved left.
	 */
	private boolean mLastFilp;
	private float mAngle = 0f;
	private int mCurrentFrameType = 0;// default is first frame
	/**
	 * Touch while the finger is down, auto-rotate after release, finish otherwise; changed only
	 * through setState so that mAnimatedFrame restarts on each change.
	 */
	private int mState = STATE_FINSIH;
	/**
	 * Frames drawn since the last state change; drives the acceleration in autoRotate.
	 */
	private int mAnimatedFrame = 0;
	private int mAutoRotate;
	/**
	 * Set while a shift of the frame ring is pending, cleared by shiftTexture.
	 */
	private boolean mWaitShiftTexture = false;
	/**
	 * Set once a flip reached ±180 and a shift was posted, and cleared when applyTexture uploads a
	 * dirty frame; while it is set, draw shows only the fully turned page and posts no new shift.
	 */
	private boolean mWaitTextureUpdate = false;
	/**
	 * Set while the replacement capture is awaited; updateViewBitmap(View) clears it, which
	 * releases the queued shift message.
	 */
	private boolean mWaitViewBuffer = false;
	/**
	 * Lets forward/backward be called at most once per gesture, either at 30 degrees while
	 * dragging or on release.
	 */
	private boolean mNeedUpdate;
	
	/**
	 * Built without a Looper argument, so its messages run on the thread that constructed this
	 * controller; shiftTexture therefore locks mFrames against the GL-side upload and draw.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean handled = true;
			switch (msg.what) {
			case MSG_SHIFT_NEXT_TEXTURE:
				if (mWaitViewBuffer) {
					mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_SHIFT_NEXT_TEXTURE), 50);
				} else {
					shiftTexture(INDEX_NEXT);
				}
				break;
			case MSG_SHIFT_LAST_TEXTURE:
				if (mWaitViewBuffer) {
					mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_SHIFT_LAST_TEXTURE), 50);
				} else {
					shiftTexture(INDEX_LAST);
				}
				break;
			default:
				handled = false;
				break;
			}
			return handled;
		}
	});
	
	/**
	 * touchSlop is the pixel distance, summed over both axes, below which a release counts as a
	 * click.
	 */
	public FlipController(int touchSlop) {
		mFrames.add(new Frame());
		mFrames.add(new Frame());
		mFrames.add(new Frame());
		mTouchSlop = touchSlop;
	}
	
	/**
	 * Replaces all three images at once; every frame is marked dirty so the next applyTexture
	 * rebuilds each texture.
	 */
	public void updateViewBitmap (View nextFrame, View currentFrame, View lastFrame) {
		LogUtils.d(TAG, "updateViewBitmap");
		mFrames.get(INDEX_NEXT).bitmap = GrabIt.takeViewShotARGB8888(nextFrame);
		mFrames.get(INDEX_CURRENT).bitmap = GrabIt.takeViewShotARGB8888(currentFrame);
		mFrames.get(INDEX_LAST).bitmap = GrabIt.takeViewShotARGB8888(lastFrame);
		
		for(Frame f : mFrames) {
			f.isDirty = true ;
		}
	}
	
	
	/**
	 * action is one of the INDEX_ values; any other value leaves the frames untouched.
	 */
	public void updateViewBitmap (View newView, int action) {
		LogUtils.d(TAG, " updateViewBitmap(View newView, int action) action:%d", action);
		
		if (action == INDEX_NEXT) {
			mFrames.get(INDEX_NEXT).bitmap = GrabIt.takeViewShotARGB8888(newView);
			mFrames.get(INDEX_NEXT).isDirty = true;
		} else if (action == INDEX_CURRENT) {
			mFrames.get(INDEX_CURRENT).bitmap = GrabIt.takeViewShotARGB8888(newView);
			mFrames.get(INDEX_CURRENT).isDirty = true;
		} else if (action == INDEX_LAST){
			mFrames.get(INDEX_LAST).bitmap = GrabIt.takeViewShotARGB8888(newView);
			mFrames.get(INDEX_LAST).isDirty = true;
		}
	
	}
	
	/**
	 * frameType is one of the TYPE_ constants; the default 0 is TYPE_FIRST_FRAME.
	 */
	public void setBorderFrame (int frameType) {
		mCurrentFrameType = frameType ;
	}
	
	public void setFilpedListener(FlipeListener listener) {
		mFilpeListener = listener;
	}
	
	/**
	 * Setting the same state again keeps the frame counter, so the acceleration is not restarted.
	 */
	private void setState(int state) {
		if (mState != state) {
			mState = state;
			mAnimatedFrame = 0;
		}
		LogUtils.d(TAG, ":::::::::   [State] : %s :::::::::",
				mState == STATE_FINSIH ? "State_Finish" : mState == STATE_TOUCH ? "State_Touch" : "State_AutoRotate");
	}
	
	public boolean isWaitShiftTexture() {
		return mWaitShiftTexture;
	}

	public boolean isWaitTextureUpdate() {
		return mWaitTextureUpdate;
	}

	public int getState() {
		return mState;
	}
	
	public float getAngle() {
		return mAngle;
	}
	/**
	 * Unlike pause, also recycles the bitmaps and destroys the textures, so the frames need new
	 * captures before they can be drawn again.
	 */
	public void stop() {
		mHandler.removeMessages(MSG_SHIFT_NEXT_TEXTURE);
		mHandler.removeMessages(MSG_SHIFT_LAST_TEXTURE);
		mAngle = 0f;
		mWaitShiftTexture = false;
		mWaitViewBuffer = false;
		setState(STATE_FINSIH);
		
		for (Frame f: mFrames) {
			if (f.bitmap != null) {
				f.bitmap.recycle();
			}
			if (f.texture.getTexture() != null) {
				f.texture.toDestroy() ;
			}
		}
		
	}
	
	/**
	 * Drops pending shifts and returns to an unturned, finished state while keeping the images and
	 * textures.
	 */
	public void pause() {
		mHandler.removeMessages(MSG_SHIFT_NEXT_TEXTURE);
		mHandler.removeMessages(MSG_SHIFT_LAST_TEXTURE);
		mAngle = 0f; 
		mWaitShiftTexture = false;
		mWaitViewBuffer = false;
		setState(STATE_FINSIH);
	}
	
	private Bitmap mUpdateViewBuffer;
	
	/**
	 * Capture for the slot the pending shift will free; clearing mWaitViewBuffer lets the retrying
	 * handler message call shiftTexture.
	 */
	public void updateViewBitmap(View newView) {
		
		mUpdateViewBuffer = GrabIt.takeViewShotARGB8888(newView);
		mWaitViewBuffer = false;
		
	}
	
	/**
	 * Going forward, old current becomes last, old next becomes current, and the freed slot takes
	 * the new capture; going backward mirrors this. Resetting the angle to 0 makes draw show the
	 * new current frame flat.
	 */
	public void shiftTexture(int action) {
		
		synchronized (mFrames) {
			
			if (action == INDEX_NEXT) {
				
				// Forward example: [L, C, N] becomes [C, N, L], then L's bitmap is replaced by the
				// new capture.
				Frame tmp = mFrames.get(INDEX_LAST);
				mFrames.removeFirst();
				mFrames.addLast(tmp);

				// recycle bitmap
				mFrames.get(INDEX_NEXT).bitmap.recycle();
				// update
				mFrames.get(INDEX_NEXT).bitmap = mUpdateViewBuffer;
				// Dirty makes the next applyTexture rebuild this slot's texture, which also clears
				// mWaitTextureUpdate.
				mFrames.get(INDEX_NEXT).isDirty = true;
				
			} else if (action == INDEX_LAST) {

				// Backward example: [L, C, N] becomes [N, L, C], then N's bitmap is replaced by
				// the new capture.
				Frame tmp = mFrames.get(INDEX_NEXT);
				mFrames.removeLast();
				mFrames.addFirst(tmp);
					  				
				// recycle bitmap
				mFrames.get(INDEX_LAST).bitmap.recycle();
				// update
				mFrames.get(INDEX_LAST).bitmap = mUpdateViewBuffer;
				mFrames.get(INDEX_LAST).isDirty = true;
			}
		} 
	
		mWaitShiftTexture = false;
		mAngle = 0 ;

	}
	
	/**
	 * Destroys each frame's texture with the given context; a frame is rebuilt by applyTexture
	 * only if it is dirty and holds a bitmap.
	 */
	public void invalidateTexture(GL10 gl) {
		for (Frame f : mFrames) {
			f.texture.toDestroy(gl) ;
		}
	}
	
	/**
	 * Uploads only frames that are dirty and have a bitmap, replacing any earlier texture;
	 * checkError throws if GL reported an error.
	 */
	public void applyTexture(GL10 gl) {
		synchronized (mFrames) {
			for (Frame f : mFrames) {
				if(f.isDirty && f.bitmap != null) {
					if(f.texture.getTexture() != null) {
	 					f.texture.toDestroy(gl) ;
					}
					f.texture.setTexture(Texture.createTexture(f.bitmap, gl), f.bitmap);
					f.isDirty = false;
					FrameRenderer.checkError(gl) ;
			
					// Any upload ends the wait for the shifted texture.
					mWaitTextureUpdate = false;
				}
			}
		}
	}
	
	/**
	 * Order for each frame: upload textures, render by angle, advance the state, then react to a
	 * finished flip.
	 */
	public void draw(GL10 gl) {
		
		applyTexture(gl);
		
		synchronized (mFrames) {
		// Nothing is drawn until all three textures exist.
		if (mFrames.get(INDEX_CURRENT).texture.getTexture() == null ||
				mFrames.get(INDEX_LAST).texture.getTexture() == null ||
				mFrames.get(INDEX_NEXT).texture.getTexture() == null) {
			LogUtils.d(TAG, "null");
			return;
		}
		
		// During the wait, the fully turned page is shown as a flat frame: at 180 that is the next
		// frame, at -180 the last.
		if (mWaitTextureUpdate) {
			//restore finish

			if (mAngle == 180f) {
				// need render last page to prevent black screen
				mFrames.get(INDEX_NEXT).texture.drawFrame(gl, 0f);
			} else if (mAngle == -180f) {
				mFrames.get(INDEX_LAST).texture.drawFrame(gl, 0f);
			}

		} else if (mAngle == 0f) {
			mFrames.get(INDEX_CURRENT).texture.drawFrame(gl, 0f);
		} else if (mAngle > 0f) {
			// Below 90 the current page is still turning over the next one; from 90 on, the next
			// page takes over at 180 - angle, so 120 draws it at 60 and it keeps settling flat.
			if (mAngle < 90f) {
				// front page NEXT
				mFrames.get(INDEX_NEXT).texture.drawPage(gl, 0f, true);
				// back page CURRENT
				mFrames.get(INDEX_CURRENT).texture.drawPage(gl, 0f, false);
				// front page CURRENT
				mFrames.get(INDEX_CURRENT).texture.drawPage(gl, mAngle, true);
			} else {
				// front page CURRENT
				mFrames.get(INDEX_CURRENT).texture.drawPage(gl, 0f, false);
				// back page NEXT
				mFrames.get(INDEX_NEXT).texture.drawPage(gl, 0f, true);
				// front page NEXT
				mFrames.get(INDEX_NEXT).texture.drawPage(gl, 180f-mAngle, false);
			}
		} else {
			// The magnitude is truncated to whole degrees, so -37.8 draws at 37.
			int angle = (int) Math.abs(mAngle);
			// Mirror of the forward case with the last frame underneath; past 90, the last page is
			// drawn at 180 - angle.
			if (angle < 90) {
				// front page CURRENT
				mFrames.get(INDEX_CURRENT).texture.drawPage(gl, 0f, true);
				// back page LAST
				mFrames.get(INDEX_LAST).texture.drawPage(gl, 0f, false);
				// rotating page CURRENT
				mFrames.get(INDEX_CURRENT).texture.drawPage(gl, angle, false);
			} else {
				// front page CURRENT
				mFrames.get(INDEX_CURRENT).texture.drawPage(gl, 0f, true);
				// back page LAST
				mFrames.get(INDEX_LAST).texture.drawPage(gl, 0f, false);
				// front page LAST
				mFrames.get(INDEX_LAST).texture.drawPage(gl, 180 - angle, true);
			}
		}
		
		}
		// handle state
		handleState();
		
		// While auto-rotating, the listener is told to render again, which keeps the animation
		// going frame by frame.
		if(mState == STATE_AUTO_ROTATE) {
			mFilpeListener.onDrawRender();
		} else {
			if (mWaitTextureUpdate) {
				return;
			} else {
				if (mAngle >= 180) {
					// Dragged all the way to the edge, so the preparations a release would make
					// for an auto flip are made here instead.
					if (mState == STATE_TOUCH) {
						mWaitViewBuffer = true;
						mWaitShiftTexture = true;
						mFilpeListener.onForwardPreUpdate();
						setState(STATE_FINSIH);
					}
					// Set before posting so that later draws, which check this flag, do not post
					// the shift a second time.
					mWaitTextureUpdate = true;
					mHandler.sendMessage(Message.obtain(mHandler, MSG_SHIFT_NEXT_TEXTURE));
					mFilpeListener.onForwardFliped();
				} else if(mAngle <= -180) {
					if (mState == STATE_TOUCH) {
						mWaitViewBuffer = true;
						mWaitShiftTexture = true;
						mFilpeListener.onBackwardPreUpdate();
						setState(STATE_FINSIH);
					}
					mWaitTextureUpdate = true;
					mHandler.sendMessage(Message.obtain(mHandler, MSG_SHIFT_LAST_TEXTURE));
					mFilpeListener.onBackwardFliped();
				}
			}
		}

	}
	
	/**
	 * Called once per drawn frame. In auto-rotate, reaching ±180, or reaching 0 when abandoning,
	 * ends the animation, and the step still advances afterwards.
	 */
	private void handleState() {
		switch (mState) {
		case STATE_FINSIH:
			mAutoRotate = AUTO_NONE;
			break;
		case STATE_TOUCH:
			break;
		case STATE_AUTO_ROTATE:
			
			if (mAngle == 180f || mAngle == -180f) {
				setState(STATE_FINSIH);
			} else if (mAngle == 0f){
				// A return to 0 ends only an abandon; a continue does not stop at 0.
				if (mAutoRotate == AUTO_FORWARD_ABANDON || mAutoRotate == AUTO_BACKWARD_ABANDON) {
					mFilpeListener.onNoneFliped();
					setState(STATE_FINSIH);
				}
			}
			// Incremented before autoRotate, so the first auto frame moves 1.3 degrees.
			mAnimatedFrame ++ ;

			 autoRotate();
			
			break;
		default:
			LogUtils.e(TAG, "Invalid state: " + mState);
			break;
		}
	}
	
	// get event coordinate
	
	private float mLastX = 0 ;
	private float[] mDownXY = new float[] {
			0f,
			0f
	};
	
    private int mTouchSlop;
    
    /**
     * Returns false for down, for move and for a click, and true otherwise.
     */
    public boolean handleTouchEvent(MotionEvent event) {
		boolean handled = false;
	
		
		switch (event.getAction()) {
		
			case MotionEvent.ACTION_DOWN:
				
				mFilpeListener.current();
				
				LogUtils.d(TAG, "== ACTION_DOWN ==");
				
				// getX is used for the drag distance; raw coordinates are used only for the click
				// test.
				mLastX = event.getX();
				
				//for check the click event
				//use raw x/y will return the ratural position of x/y
				mDownXY[AXIS_X] = event.getRawX();
				mDownXY[AXIS_Y] = event.getRawY();

				setState(STATE_TOUCH);
				// Arms the one-time forward/backward call for this gesture.
				mNeedUpdate = true;
				break;

			case MotionEvent.ACTION_MOVE:

				LogUtils.d(TAG, "== ACTION_MOVE == mAngle:%f", mAngle);
				
				// Past 30 degrees, the listener is asked without animation to prepare the adjacent
				// frame.
				if(mAngle > 30 && mNeedUpdate) {
					mFilpeListener.forward(false);
					mNeedUpdate = false;
				}else if (mAngle < -30 && mNeedUpdate) {
					mFilpeListener.backward(false);
					mNeedUpdate = false;
				}
				// At ±180, further moves are ignored until draw handles the finished flip.
				if (mAngle == 180f || mAngle == -180f) {
					
				}else {
					// Positive when the finger moves left, which raises the angle; 40 px on a 720
					// px wide texture gives 180*40/720*1.5 = 15 degrees.
					float delta = mLastX - event.getX();
					rotateBy(180 * delta / mFrames.get(INDEX_CURRENT).texture.getWidth() * MOVEMENT_RATE);
	
					mLastX = event.getX();
					
					if (delta != 0f && Math.abs(delta) >= SCROLL_SLOP) {
						if (Math.abs(mAngle) < ACTION_MOVE_SLOP) {
							mLastFilp = delta > 0;
						}
					}
					
				}

				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				
				LogUtils.d(TAG, "== ACTION_UP & ACTION_CANCEL == [mAngle]:%f [mLastFilp]:%s", mAngle,
						mLastFilp ? "LAST_FORWARD" : "LAST_BACKRWARD");
				
				// A flip already at the edge, or a gesture already finished, is left to draw.
				if ((mAngle == 180f || mAngle == -180f) || mState == STATE_FINSIH) {
					handled = true;
					break;
				}
				
				// handled stays false for a click.
				if (isClick(event.getRawX(), event.getRawY())) {
					setState(STATE_FINSIH);
					mFilpeListener.onNoneFliped();
					break;
				}
				
				// Must run before the state checks below, which read mAutoRotate.
				setAutoRotateState();

				if (mAngle == 0) {
					setState(STATE_FINSIH);
				} else {
					setState(STATE_AUTO_ROTATE);
					
					// A continued flip needs a replacement capture, so the wait flags are set now
					// and the listener is asked to supply it through updateViewBitmap(View).
					if (mAutoRotate == AUTO_FORWARD_CONTINUE) {
						
						if(mNeedUpdate) {
							mFilpeListener.forward(true);
							mNeedUpdate = false;
						}
						
						mWaitViewBuffer = true;
						LogUtils.d(TAG, "mWaitViewBuffer = true || if(mAutoRotate == AUTO_FORWARD_CONTINUE)");
						mWaitShiftTexture = true;
						mFilpeListener.onForwardPreUpdate();
						
					}  else if (mAutoRotate == AUTO_BACKWARD_CONTINUE) {
						
						if(mNeedUpdate) {
							mFilpeListener.backward(true);
							mNeedUpdate = false;
						}
						
						mWaitViewBuffer = true;
						LogUtils.d(TAG, "mWaitViewBuffer = true || if (mAutoRotate == AUTO_BACKWARD_CONTINUE)");
						mWaitShiftTexture = true;
						mFilpeListener.onBackwardPreUpdate();						
					}
				}
				
				handled = true;
				
				break;
				
			default:
				handled = true;
				break;
	}
	
		return handled;
	}
	
	/* if touch action is small than mTouchSlop, 
     * and rotation angle also small than SCROLL_SLOP
     * we think the event is Click Event, else not
     */
    private boolean isClick(float eventX, float eventY) {
    	float touchDiff = Math.abs(mDownXY[AXIS_X] - eventX) + Math.abs(mDownXY[AXIS_Y] - eventY);
		return touchDiff < mTouchSlop && Math.abs(mAngle) < SCROLL_SLOP;
	} 
	
	/**
	 * Border frames cap the angle at 65 degrees toward the missing side, so the page lifts but can
	 * never complete a flip; the overall range is -180 to 180.
	 */
	public void rotateBy(float delta) {

		mAngle += delta;
		
		if (mCurrentFrameType == TYPE_FIRST_FRAME) {
			if (mAngle < -65f) {
				mAngle = -65f;
			}
		} else if (mCurrentFrameType == TYPE_LAST_FRAME) {
			if (mAngle > 65f) {
				mAngle = 65f;
			}
		} else if (mCurrentFrameType == TYPE_ONLY_ONE_FRAME) {
			if (mAngle < -65f) {
				mAngle = -65f;
			}
			if (mAngle > 65f) {
				mAngle = 65f;
			}
		}
		if (mAngle > 180f) {
			mAngle = 180f;
		} else if (mAngle < -180f) {
			mAngle = -180f;
		}
	}
	
	/**
	 * On release, decides whether the auto-rotation completes or undoes the flip.
	 */
	private void setAutoRotateState() {
		
		if (0f < mAngle && mAngle < 180f) {
			
			// With no next frame, a forward drag always springs back.
			if(mCurrentFrameType == TYPE_LAST_FRAME || mCurrentFrameType == TYPE_ONLY_ONE_FRAME) {
				mAutoRotate = AUTO_FORWARD_ABANDON ;
			}else {
				// A forward drag continues only if the last recorded movement was forward; a drag
				// to 120 that then eases back by 3 px or more is abandoned.
				mAutoRotate = mLastFilp ? AUTO_FORWARD_CONTINUE : AUTO_FORWARD_ABANDON ;
			}
			
		} else if (-180f < mAngle && mAngle < 0f) {
			
			if(mCurrentFrameType == TYPE_FIRST_FRAME || mCurrentFrameType == TYPE_ONLY_ONE_FRAME) {
				mAutoRotate = AUTO_BACKWARD_ABANDON;
			}else {
				// A backward drag continues only if the last recorded movement was backward, that
				// is, mLastFilp is false.
				mAutoRotate = mLastFilp ? AUTO_BACKWARD_ABANDON : AUTO_BACKWARD_CONTINUE ;
			}
			
		} else if (mAngle == 180f) {
			
			// Already sitting at an edge counts as a completed flip.
			mAutoRotate = AUTO_FORWARD_CONTINUE;
			
		} else if (mAngle == -180f) {
			
			mAutoRotate = AUTO_BACKWARD_CONTINUE;
			
		} else {
			LogUtils.e(TAG, "mAngle:%f mAutoRotate:%d", mAngle, mAutoRotate);
		}
	}
	
	/**
	 * Moves the angle one accelerated step toward 180, -180 or 0 according to mAutoRotate, and
	 * clamps it there so the exact-equality tests in handleState match.
	 */
	private void autoRotate() {
		float autoDelta = ACCELERATION * mAnimatedFrame;

		switch (mAutoRotate) {
		case AUTO_FORWARD_CONTINUE:
			mAngle += autoDelta;
			
			if (mAngle >= 180f) {
				mAngle = 180f;
			}

			break;
		case AUTO_FORWARD_ABANDON:
			mAngle -= autoDelta;
			
			if (mAngle <= 0f) {
				mAngle = 0f;
			}

			break;
		case AUTO_BACKWARD_CONTINUE:
			mAngle -= autoDelta;
		
			if (mAngle <= -180f) {
				mAngle = -180f;
			}

			break;
		case AUTO_BACKWARD_ABANDON:
			
			mAngle += autoDelta;

			if (mAngle >= 0f) {
				mAngle = 0f;
			}

			break;	
		}
	}
	
	/**
	 * One slot of the ring: a captured bitmap, its GL texture, and whether that texture must be
	 * rebuilt.
	 */
	class Frame {
		
		Bitmap bitmap ;
		FrameTexture texture ;
		boolean isDirty ;
		
		/**
		 * Starts dirty so the first applyTexture after a bitmap is set uploads it.
		 */
		Frame () {
			
			texture = new FrameTexture() ;
			isDirty = true ;
		}
	}
	
	
}
