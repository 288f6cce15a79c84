/*
 * Renders the photo view with OpenGL. It sets up a perspective camera whose z = 0 plane maps one
 * unit to one pixel. On each frame it either only clears the screen while still uploading pending
 * textures, or hands drawing to the rotate controller during an orientation animation and to the
 * flip controller otherwise. It owns both controllers, forwards view captures to the flip
 * controller only after the surface exists, and exposes the flip state and angle to callers.
 */
package com.teltario.ephoto.flip;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.View;

import com.teltario.ephoto.flip.utils.GLUtils;
import com.teltario.ephoto.flip.utils.LogUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This call begin to handle the Surface event, and dispatch the event to RotateController and FlipController
 * also update the texture , handle the texture shift, and update texture if do some animation
 */
public class FrameRenderer implements GLSurfaceView.Renderer{
	
	private final static boolean DEBUG = false;
	private final static String TAG = FrameRenderer.class.getSimpleName();
    
    private final static int OLD_ANGLE_INDEX = 0 ;
    private final static int NEW_ANGLE_INDEX = 1;
    
    private FrameDispatcher mFrameDispatcher;
    
    private FlipController mFlipController ;
    private RotateController mRotateController;
    private BrickViewsController mBrickController;
    
    /**
     * Replaced in onSurfaceChanged so that the light sits on the camera axis.
     */
    public static float[] mLight0Position = {0.0f, 0.0f, 100.0f, 0};
    private boolean mRotateAnimation = false;
    private boolean mIsHandleRotateInfo = false;
    /**
     * Set in onSurfaceCreated; until then, view captures are dropped.
     */
    private boolean mCreated = false;
    /**
     * When false, onDrawFrame only clears the screen and uploads textures.
     */
    private boolean mVisiable = false;
    private boolean mOnlyApplyTexture = false;
    
    /**
     * touchSlop is passed on to the flip controller for click detection.
     */
    public FrameRenderer(FrameDispatcher flipViewGroup, BrickViewsController componentController, int touchSlop) {
    	mFrameDispatcher = flipViewGroup;
    	mFlipController = new FlipController(touchSlop);
    	mRotateController = new RotateController();
		mBrickController = componentController;
    }
    
    public FlipController getFlipController() {
    	return mFlipController;
    }
    
    public RotateController getRotateController() {
    	return mRotateController;
    }
    
    public void setFilpedListener(FlipController.FlipeListener listener) {
		mFlipController.setFilpedListener(listener);
	}
    
    public void setRotateListener(RotateController.RotateListener listener) {
		mRotateController.setRotateListener(listener);
	}
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	
    	gl.glClearColor(0f, 0f, 0f, 0f);
    	gl.glShadeModel(GL10.GL_SMOOTH); 
    	
    	// Depth buffer setup.
    	gl.glClearDepthf(1.0f);
    	gl.glEnable(GL10.GL_DEPTH_TEST);
    	gl.glDepthFunc(GL10.GL_LEQUAL);
    	
    	gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
    	mCreated = true;
    	// Textures from an earlier context are destroyed before the dispatcher starts the surface.
    	mFlipController.invalidateTexture(gl);
    	mFrameDispatcher.startSurface();

    	
	}
    
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
        gl.glViewport(0, 0, width, height);
         
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
       /** 透视投影 **/
        float fovy;
        // Landscape uses a narrower field of view; a portrait height of 1280 at 45 degrees gives
        // cameraZ = 640 / tan(22.5°) ≈ 1545, and the far plane is never nearer than 2500.
        if (width>height) {
        	fovy = 31.0f; 	
        }else{
        	fovy = 45.0f;
        }
        // eye distance at which the full height fits the field of view
        float cameraZ = height / 2.0f / (float)Math.tan(GLUtils.d2r(fovy / 2.0f));
        /**近裁面.0.5单位**/
        GLU.gluPerspective(gl, fovy , (float) width / height, 0.5f , Math.max(2500f, cameraZ));
        gl.glMatrixMode(GL10.GL_MODELVIEW);   
        gl.glLoadIdentity();
         // (width/2 , height/2 , cameraZ) (width/2 , height/2 , 0) (0,1.0f,0)
		GLU.gluLookAt(gl, width / 2.0f, height / 2.0f,
				 cameraZ,
				 width / 2.0f, height / 2.0f, 0.0f,
				 0.0f, 1f, 0.0f);
		
		//set light on 
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_LIGHT0);
		
		/**光源环境色**/
		float[] light_Ambient = { 3.5f, 3.5f, 3.5f, 1.0f };
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, light_Ambient, 0);
		
		// for 3D coordinate view
		mLight0Position = new float[] { 0, 0, cameraZ, 0 };
		// With w = 0, OpenGL treats this as a directional light coming from +z along the view
		// axis.
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, mLight0Position, 0);
		
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		
		 if (!mVisiable) {
		
			 LogUtils.d(TAG,"====== do clear =======") ;
			 gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			 // Uploads continue while hidden, so the textures are ready when the view becomes
			 // visible.
			 mFlipController.applyTexture(gl);
			
			return ;
		}
		
        /** Clear Screen And Depth Buffer. */
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        
        // While rotation info is being handled, only the cleared screen is shown.
        if (!mIsHandleRotateInfo) {
			if (mRotateAnimation) {
				mRotateController.draw(gl);
			} else {
				mFlipController.draw(gl);
			}
		}
        
	}
	
	public void setOnlyApplyTexture (boolean ApplyTexture ) {
		mOnlyApplyTexture = ApplyTexture ;
	}
	
	public boolean getApplyTextureState() {
		return mOnlyApplyTexture;
	}
	
	/*
	 * get and set the current view visibility
	 */
	public void setVisiable (boolean visiable) {
		mVisiable = visiable ;
	}
	public boolean getVisiable () {
		return mVisiable ;
	}
	
	public void setHandleRotateInfo (boolean b){
		mIsHandleRotateInfo = b;
	}
	
	/**
	 * Reads the old and new orientation angles and the rotate pair from the brick controller, then
	 * prepares the rotate controller before draws switch to it; the setup time is logged.
	 */
	public void onRotateAnimation() {
		mRotateAnimation = true;
		
		int[] o = mBrickController.getOrientationAngle();
		long st = System.currentTimeMillis();
		mRotateController.initRotatController(o[OLD_ANGLE_INDEX], o[NEW_ANGLE_INDEX], mBrickController.getRotatePair());
		LogUtils.d(TAG, "init rotate controller cast time: %d", System.currentTimeMillis() - st);
	}

	public void updateViewBitmap (View nextFrame, View currentFrame, View lastFrame) {
		
		if (mCreated) {
			mFlipController.updateViewBitmap(nextFrame, currentFrame, lastFrame);
		}
	    // A render is requested even before the surface exists.
	    mFrameDispatcher.getSurfaceView().requestRender();
		
	}
	
	
	public void updateViewBitmap (View newView, int action) {
		if (mCreated) {
			mFlipController.updateViewBitmap(newView, action);
		}
	}
	
	public void updateViewBitmap(View newView) {
		if (mCreated) {
		    mFlipController.updateViewBitmap(newView);
		}
	}
	
	public void updateFrameBorder (int frameType) {
		mFlipController.setBorderFrame(frameType);
	}
	
	/**
	 * Logs and throws on a pending GL error; FlipController calls this after each texture upload.
	 */
	public static void checkError(GL10 gl) {
		int error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
			LogUtils.d(TAG, "checkError(GL10 gl) error:%d", error);
		    throw new RuntimeException(GLU.gluErrorString(error));
		}
	}
	
	public void offRotateAnimation() {
		mRotateAnimation = false;
	}
	
	/**
	 * Frees the flip bitmaps and textures and stops the rotation.
	 */
	public void stopRenderer() {
		mFlipController.stop();
		mRotateController.stop();
	}
	
	public boolean isAnimation() {
		
		LogUtils.d(TAG,"flip:%f, rotate:%d", mFlipController.getAngle(), mRotateController.getAngle());
		
		// True only while a rotation is under way and the flip has not reached an edge.
		return mRotateController.getAngle() != 0 && mFlipController.getAngle() < 180f && mFlipController.getAngle() > -180f;
	}
	
	public boolean isAngleBorder() {
		return mFlipController.getAngle() == 180f || mFlipController.getAngle() == -180f;
	}
	
	public int getState() {
		return mFlipController.getState();
	}
	
	public boolean isFinish(){
		return mFlipController.getState() == FlipController.STATE_FINSIH;
	}
	
	public boolean isAutoRotate() {
		return mFlipController.getState() == FlipController.STATE_AUTO_ROTATE;
	}
	
	public boolean isWaitShiftTexture() {
		return mFlipController.isWaitShiftTexture();
	}

	public boolean isWaitTextureUpdate() {
		return mFlipController.isWaitTextureUpdate();
	}
	
	/**
	 * Keeps the images and textures, unlike stopRenderer.
	 */
	public void pauseFlip() {
		mFlipController.pause();
	}
}
