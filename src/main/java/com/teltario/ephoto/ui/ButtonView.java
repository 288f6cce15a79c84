package com.teltario.ephoto.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.data.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ButtonView.
 */
public class ButtonView extends GLView 
{
    
    /** The m activity. */
    private AbstractEPhotoActivity mActivity;
    
    /** The m width. */
    private int mWidth;
    
    /** The m hight. */
    private int mHight;
    
    /** The m left margin. */
    private int mLeftMargin;
    
    /** The m top margin. */
    private int mTopMargin;
    
    /** The m button normal. */
    private ResourceTexture mButtonNormal;
    
    /** The m button down. */
    private ResourceTexture mButtonDown;
    
    /** The m button all set. */
    private ResourceTexture mButtonAllSet;
    
    /** The m button part set. */
    private ResourceTexture mButtonPartSet;
    
    /**
     * Only the constructor that takes resIDDisabled loads this texture. render draws it whenever
     * Effect_State is set and mEffectEnabled is false.
     */
    private ResourceTexture mButtonDisabled = null;
    
    /**
     * True only when the last EFFECT_STATE call to updatePaths had exactly one path.
     */
    private boolean mEffectEnabled = false;
    
    /** The m gesture detector. */
    private final GestureDetector mGestureDetector;
    
    /**
     * Only updatePaths with EFFECT_STATE sets this, and nothing clears it. The same holds for
     * Favorite_State and Tag_State, so one button can end up with several of these flags set.
     */
    private boolean Effect_State = false;
    
    /** The multiple select on. */
    private boolean MultipleView_State = false;
    
    /** The is favorite. */
    private boolean Favorite_State = false;
    
    private boolean Tag_State = false;
    
    /** The m photo. */
    private Path mPath;
    
    /** The m photos. */
    private List<Path> mPaths = new ArrayList<Path>();
    
    /** The m listener. */
    private Listener mListener;
    
    /** The is on down. */
    private boolean mIsOnDown = false;
    
    /** The is set. */
    private boolean mIsSet = false;

    /**
     * In multiple mode, render maps mStampState to a texture: FAVORITE_STATE draws all-set,
     * FLAG_STATE draws part-set and TAG_STATE draws normal or disabled. NO_STATE and EFFECT_STATE
     * draw no button texture.
     */
    public static final int NO_STATE = -1;
    public static final int FAVORITE_STATE = 1;
    public static final int FLAG_STATE = 2;
    public static final int TAG_STATE = 3;
    public static final int EFFECT_STATE = 4;
    
    /**
     * Starts at TAG_STATE so that a button with no stamp data draws the normal texture.
     */
    private int mStampState = TAG_STATE;

    /**
     * The listener interface for receiving listener events. The class that is
     * interested in processing a listener event implements this interface, and
     * the object created with that class is registered with a component using
     * the component's setListener method. When the listener event occurs, that
     * object's appropriate method is invoked.
     * 
     */
    public interface Listener {
        
        /**
         * onSingleTapUp.
         */
        public void onSingleTapUp();
        
        /**
         * onLongPress.
         */
        public void onLongPress();
    }

    /**
     * The Class SimpleListener.
     */
    public static class SimpleListener implements Listener {

        /* (non-Javadoc)
         * @see com.teltario.ephoto.ui.ButtonView.Listener#onSingleTapUp()
         */
        @Override
        public void onSingleTapUp() {
        }

        /* (non-Javadoc)
         * @see com.teltario.ephoto.ui.ButtonView.Listener#onLongPress()
         */
        @Override
        public void onLongPress() {
        }

    }

    /**
     * Instantiates a new Button view. Set single photo on.
     * 
     * @param activity the activity
     * @param resID the resource id
     * @param LeftMargin the left margin
     * @param TopMargin the top margin
     * @param Width the width
     * @param Hight the hight
     */
    public ButtonView(AbstractEPhotoActivity activity, int resID, int LeftMargin,
            int TopMargin, int Width, int Hight) {
        // This constructor leaves Favorite_State and Tag_State false, so mIsSet stays false and
        // render never reaches mButtonAllSet, which stays null here.
        this.mLeftMargin = LeftMargin;
        this.mTopMargin = TopMargin;
        this.mWidth = Width;
        this.mHight = Hight;
        this.mActivity = activity;
        layout(mLeftMargin, mTopMargin, mLeftMargin + mWidth, mTopMargin
                + mHight);
        mButtonNormal = new ResourceTexture(activity.getAndroidContext(), resID);
        mButtonDown = new ResourceTexture(activity.getAndroidContext(), resID);
        mGestureDetector = new GestureDetector(activity.getAndroidContext(),
                new MyGestureListener());
    }

    /**
     * Instantiates a new Button view. Set multiple photo on.
     * 
     * @param activity the activity
     * @param resID the resource id
     * @param resIDPart the button for photos part stamped
     * @param resIDAll the button for photos all stamped
     * @param resIDDown the button for on pressed view
     * @param paths the paths
     * @param state the stamp state for the photos
     * @param LeftMargin the left margin
     * @param TopMargin the top margin
     * @param Width the width
     * @param Hight the hight
     */
    public ButtonView(AbstractEPhotoActivity activity, int resID, int resIDPart,
            int resIDAll, int resIDDown, List<Path> paths, int state,
            int LeftMargin, int TopMargin, int Width, int Hight) {
        this.mLeftMargin = LeftMargin;
        this.mTopMargin = TopMargin;
        this.mWidth = Width;
        this.mHight = Hight;
        // Selects the multiple-selection branch of render, which reads mStampState instead of
        // querying one path.
        this.MultipleView_State = true;
        this.mPaths = paths;
        mActivity = activity;
        // Any state other than FAVORITE_STATE or TAG_STATE leaves mStampState at TAG_STATE.
        if (state == FAVORITE_STATE) {
            this.Favorite_State = true;
            mStampState = mActivity.getEPhotoApplication().getEPhotoStampManager().getImagesFavoriteState(mPaths);
        } else if (state == TAG_STATE) {
            this.Tag_State = true;
            mStampState = mActivity.getEPhotoApplication().getEPhotoStampManager().getImagesTagState(mPaths);
        }
        layout(mLeftMargin, mTopMargin, mLeftMargin + mWidth, mTopMargin
                + mHight);
        mButtonNormal = new ResourceTexture(activity.getAndroidContext(), resID);
        mButtonPartSet = new ResourceTexture(activity.getAndroidContext(), resIDPart);
        mButtonAllSet = new ResourceTexture(activity.getAndroidContext(), resIDAll);
        mButtonDown = new ResourceTexture(activity.getAndroidContext(), resIDDown);
        mGestureDetector = new GestureDetector(activity.getAndroidContext(),
                new MyGestureListener());
    }
    
    /**
     * Instantiates a new Button view for a single photo with a stamp state.
     */
    public ButtonView(AbstractEPhotoActivity activity, int resID, int resIDDown,
		Path path, int state, int LeftMargin, int TopMargin, int Width, int Hight) {
		this.mLeftMargin = LeftMargin;
		this.mTopMargin = TopMargin;
		this.mWidth = Width;
		this.mHight = Hight;
		this.mPath = path;
		mActivity = activity;
		if (state == FAVORITE_STATE) {
			this.Favorite_State = true;
		} else if (state == TAG_STATE) {
			this.Tag_State = true;
		}
		layout(mLeftMargin, mTopMargin, mLeftMargin + mWidth, mTopMargin + mHight);
		mButtonNormal = new ResourceTexture(activity.getAndroidContext(), resID);
		// Pressed and set states share the resIDDown image.
		mButtonDown = new ResourceTexture(activity.getAndroidContext(), resIDDown);
		mButtonAllSet = new ResourceTexture(activity.getAndroidContext(), resIDDown);
		mGestureDetector = new GestureDetector(activity.getAndroidContext(), new MyGestureListener());
    }
    
    /**
     * Instantiates a new Button view for a single photo with an extra disabled texture.
     */
    public ButtonView(AbstractEPhotoActivity activity, int resID, int resIDDown, int resIDDisabled,
		Path path, int state, int LeftMargin, int TopMargin, int Width, int Hight) {
    	// Delegate first so that mActivity is assigned before it is used below.
    	this(activity, resID, resIDDown, path, state, LeftMargin, TopMargin, Width, Hight);
    	
    	mButtonDisabled = new ResourceTexture(mActivity.getAndroidContext(), resIDDisabled);
    }

    /**
     * Update current photo.Reset path for single photo view.
     * 
     * @param path the path
     */
    public void updateCurrentPhoto(Path path) {
        mPath = path;
    }

    /**
     * Update background layout.
     * 
     * @param width the width
     */
    public void updateBackgroundLayout(int width){
        // Only the width changes; margins and height are kept.
        mWidth = width;
        layout(mLeftMargin, mTopMargin, mLeftMargin + mWidth, mTopMargin
                + mHight);
    }
    
    /**
     * Update stamp state.
     * 
     * @param state the state
     */
    public void updateStampState(int state) {
        // This is not a plain setter. FAVORITE_STATE becomes TAG_STATE and any other value becomes
        // FAVORITE_STATE.
        if (state == FAVORITE_STATE)
            mStampState = TAG_STATE;
        else
            mStampState = FAVORITE_STATE;
    }
    
    public int getStampState() {
    	return mStampState;
    }
    
    /**
     * Update paths and state to decide the stamp state of the photos.
     * Resets the stamp state if paths is empty.
     * 
     * @param paths the List paths
     * @param state the state
     */
    public void updatePaths(List<Path> paths, int state) {
        // An empty list keeps the previous mPaths and flags and only resets the stamp state to
        // TAG_STATE, which draws the normal texture.
        if (paths.size() == 0) {
                mStampState = TAG_STATE;
        } else {
            mPaths = paths;
	        if (state == FAVORITE_STATE) {
	            this.Favorite_State = true;
	            mStampState = mActivity.getEPhotoApplication().getEPhotoStampManager().getImagesFavoriteState(mPaths);
	        } else if (state == TAG_STATE) {
	            this.Tag_State = true;
	            mStampState = mActivity.getEPhotoApplication().getEPhotoStampManager().getImagesTagState(mPaths);
			} else if (state == EFFECT_STATE) {
				Effect_State = true;
				// The effect button is enabled only for a single selected path. With 0 or 2 or
				// more paths it is drawn disabled.
				if (paths != null && paths.size() == 1) {
					mEffectEnabled = true;
				} else {
					mEffectEnabled = false;
				}
			}
        }
    }

    /**
     * Sets the listener.
     * 
     * @param listener the new listener
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Change left margin.
     * 
     * @param left the left
     */
    public void changeLeftMargin(int left) {
        this.mLeftMargin = left;
        layout(mLeftMargin, mTopMargin, mLeftMargin + mWidth, mTopMargin
                + mHight);
    }
    /**
     * Get left Margin.
     * 
     */
    public int getLeftMargin(){
    	return mLeftMargin;
    }

    /* (non-Javadoc)
     * @see com.teltario.ephoto.ui.GLView#render(com.teltario.ephoto.ui.GLCanvas)
     */
    @Override
    protected void render(GLCanvas canvas) {
        // In single mode the set state is queried from the stamp manager on every frame that is
        // not pressed, so a stamp change shows on the next redraw.
        if (MultipleView_State == false) {// for single_photo mode
	        if (mIsOnDown) {
	            mButtonDown.draw(canvas, 0, 0, getWidth(), getHeight());
	        } else {
	            // Favorite_State is checked first, so it wins if both flags are set. If neither is
	            // set, mIsSet keeps its last value.
	            if (Favorite_State) {
	                mIsSet = mActivity.getEPhotoApplication().getEPhotoStampManager()
	                        .isFavorite(mPath);
	            } else if (Tag_State) {
	                mIsSet = mActivity.getEPhotoApplication().getEPhotoStampManager()
	                        .isTagged(mPath);
	            }
	            // The set texture takes priority over the disabled texture, and the disabled
	            // texture takes priority over the normal one.
	            if (mIsSet) {
	                mButtonAllSet.draw(canvas, 0, 0, getWidth(), getHeight());
				} else if (Effect_State && !mEffectEnabled) {
					mButtonDisabled.draw(canvas, 0, 0, getWidth(), getHeight());
	            } else {
	                mButtonNormal.draw(canvas, 0, 0, getWidth(), getHeight());
	            }
	        }
		} else {// for multiple selectable mode
			if (mIsOnDown) {
				mButtonDown.draw(canvas, 0, 0, getWidth(), getHeight());
			} else {
				// While pressed, mButtonDown replaces every stamp texture in both modes.
				if (mStampState == FAVORITE_STATE) {
		            mButtonAllSet.draw(canvas, 0, 0, getWidth(), getHeight());
	            } else if (mStampState == FLAG_STATE) {
	            	mButtonPartSet.draw(canvas, 0, 0, getWidth(), getHeight());
	            } else if (mStampState == TAG_STATE) {
					if (Effect_State && !mEffectEnabled) {
						mButtonDisabled.draw(canvas, 0, 0, getWidth(), getHeight());
	            	} else {
	            		mButtonNormal.draw(canvas, 0, 0, getWidth(), getHeight());
	            	}
	            }
			}
		}
        // Children are drawn after the button texture, so they appear on top of it.
        super.render(canvas);
    }

    /* (non-Javadoc)
     * @see com.teltario.ephoto.ui.GLView#onTouch(android.view.MotionEvent)
     */
    @Override
    protected boolean onTouch(MotionEvent event) {
        // The detector sees every event before the pressed flag changes. Taps and long presses are
        // reported through MyGestureListener.
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsOnDown = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                mIsOnDown = false;
                invalidate();
                break;
            default:
                break;
        }
        // Returning true consumes the whole sequence, so the detector also receives the matching
        // move and up events.
        return true;
    }


    /**
     * Gesture listener that forwards long presses and single taps to the
     * registered Listener.
     */
    private class MyGestureListener implements GestureDetector.OnGestureListener {

        /* (non-Javadoc)
         * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        /* (non-Javadoc)
         * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return false;
        }

        /* (non-Javadoc)
         * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
         */
        @Override
        public void onLongPress(MotionEvent e) {
            if (mListener != null) {
                mListener.onLongPress();
            }
        }

        /* (non-Javadoc)
         * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return false;
        }

        /* (non-Javadoc)
         * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
         */
        @Override
        public void onShowPress(MotionEvent e) {

        }

        /* (non-Javadoc)
         * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Redraw only after the listener runs, so the frame reflects any stamp change it made.
            if (mListener != null) {
                mListener.onSingleTapUp();
                invalidate();
            }
            return false;
        }

    };

}
