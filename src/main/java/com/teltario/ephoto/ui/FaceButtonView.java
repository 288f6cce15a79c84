/*
 * Shows a tappable name tag for a face, drawn on a stretchable background. The constructor loads
 * padding sizes and starts hidden with the text "Unnamed". setInFo supplies the name and ids,
 * sizes the tag and shows it. setPosition then lays it out around an anchor point. render sizes
 * the background to fit the text, and single taps are passed to the owning ActivityState together
 * with the stored contact and face ids.
 */
package com.teltario.ephoto.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.ActivityState;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.util.EPhotoUtils;

/**
 * The Class FaceButtonView.
 */
public class FaceButtonView extends GLView {

    /** The m gesture detector. */
    private final GestureDetector mGestureDetector;

    /** The m width. */
    private int mWidth = 200;

    /** The m hight. */
    private int mHight = 95;

    /** The m left margin. */
    private int mLeftMargin;

    /** The m top margin. */
    private int mTopMargin;

    /**
     * Static, so every instance shares one activity reference, and each new FaceButtonView
     * replaces it.
     */
    static AbstractEPhotoActivity mActivity;
    private StringTexture mStringTexture;
    private NinePatchTexture mButtonImage;

    int buttonImg_y, text_y, padding_x, padding_y, layout_padding_y;
    private int drawX = 0;
    private int drawY = 0;

    private long mContact_id = 0;
    private long mFace_id = 0;
    private int mx = 0;
    private int my = 0;

    private AlbumPageInterface mAlbumPageFunc;
    private int mTextPaddingTagBottom;

    public interface AlbumPageInterface {
        public void _onTagNameClick(MotionEvent ev, long contact_id, long face_id);
    }

    public FaceButtonView(AbstractEPhotoActivity activity, ActivityState state) {

        mActivity = activity;
        // The given state must implement AlbumPageInterface, or this cast throws
        // ClassCastException.
        mAlbumPageFunc = (AlbumPageInterface) state;
        int textSize = mActivity.getResources().getDimensionPixelSize(R.dimen.face_tag_text_size);
        activity.getResources();
        padding_x = mActivity.getResources().getDimensionPixelSize(R.dimen.face_tag_padding_x);
        padding_y = mActivity.getResources().getDimensionPixelSize(R.dimen.face_tag_padding_y);
        text_y = mActivity.getResources().getDimensionPixelSize(R.dimen.face_tag_text_y);
        buttonImg_y = mActivity.getResources().getDimensionPixelSize(R.dimen.face_tag_buttonimg_y);
        layout_padding_y = mActivity.getResources().getDimensionPixelSize(
                R.dimen.face_tag_layout_padding_x);
        mTextPaddingTagBottom = mActivity.getResources().getDimensionPixelSize(
                R.dimen.face_tag_text_padding_bottom);
        mLeftMargin = 0;
        mTopMargin = 0;
        mButtonImage = new NinePatchTexture(activity.getAndroidContext(), R.drawable.tag_name);

        // The first layout uses the default 200 by 95 size plus layout_padding_y, until
        // setPosition lays the view out again.
        layout(mLeftMargin, mTopMargin, mLeftMargin + mWidth, mTopMargin + mHight
                + layout_padding_y);
        mStringTexture = StringTexture.newInstance("Unnamed", textSize,
                R.color.faceselect_cluster_name_text_color);
        mGestureDetector = new GestureDetector(activity.getAndroidContext(), new MyGestureListener());
        // The tag stays hidden until setInFo makes it visible.
        setVisibility(View.INVISIBLE);
    }

    private boolean mFaceTagClicked = false;

    /**
     * Swaps the background between the normal and the clicked tag drawable, building a new texture
     * each time.
     */
    public void setFaceTagClicked(boolean state) {
        mFaceTagClicked = state;
        if (mButtonImage != null) {
            if (!mFaceTagClicked) {
                mButtonImage = new NinePatchTexture(mActivity.getAndroidContext(),
                        R.drawable.tag_name);
            } else {
                mButtonImage = new NinePatchTexture(mActivity.getAndroidContext(),
                        R.drawable.asus_people_name_tag_click);
            }
            mButtonImage.invalidateContent();
        }
    }

    @Override
    protected void render(GLCanvas canvas) {
        // The drawn width is the larger of the view width plus padding_x and the nine-patch's own
        // width; for example, width 200, padding_x 10 and an image width of 150 give 210.
        int layoutWidth = getWidth() + padding_x >= mButtonImage.getWidth() ? getWidth()
                + padding_x : mButtonImage.getWidth();
        FaceFunctionMenu.setTagMenuSize(layoutWidth, getHeight() + padding_y,
                mStringTexture.getWidth());
        mButtonImage.draw(canvas, 0, 0, layoutWidth, getHeight() + padding_y);
        // text_y is recomputed on every frame, which overwrites the resource value loaded in the
        // constructor, so that the text's bottom sits mTextPaddingTagBottom above the bottom of
        // the background.
        text_y = getHeight() + padding_y - mStringTexture.getHeight() - mTextPaddingTagBottom;

        // Centers the text horizontally within the drawn background width.
        canvas.drawTexture(mStringTexture, (layoutWidth - mStringTexture.getWidth()) / 2, text_y,
                mStringTexture.getWidth(), mStringTexture.getHeight());
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Returns true for every event, so touches on the tag never reach views behind it.
        return true;
    }

    public void setInFo(String string, long contact_id, long face_id) {
        mFace_id = face_id;
        mContact_id = contact_id;
        int textSize = mActivity.getResources().getDimensionPixelSize(R.dimen.face_tag_text_size);
        mStringTexture = StringTexture.newInstance(string, textSize,
                R.color.faceselect_cluster_name_text_color,
                mActivity.getResources().getDimensionPixelSize(R.dimen.face_button_length), false);
        // The width is the text width plus 30, raised to the background's own width if that is
        // larger; for example, text 100 wide gives 130, but a background 160 wide gives 160. It
        // only takes effect at the next setPosition.
        mWidth = mStringTexture.getWidth() + 30;
        if (mWidth < mButtonImage.getWidth()) {
            mWidth = mButtonImage.getWidth();
        } else {
            mWidth = mStringTexture.getWidth() + 30;
        }
        setVisibility(View.VISIBLE);
    }

    public void setPosition(int x, int y) {
        mx = x;
        my = y;
        // Usable height is the screen height minus the status bar.
        int ScreenHeight = EPhotoUtils.getScreenHeight() - EPhotoUtils.getStatusBarHeight();
        // Centers the tag on x; for example, x 300 with width 130 gives a left edge of 235 and a
        // right edge of 365. Nothing clamps the left, right or top edges.
        drawX = x - mWidth / 2;
        drawY = y;
        int drawRight = drawX + mWidth;
        int drawBottom = drawY + mHight + layout_padding_y;
        // keep the tag above the bottom of the screen
        if (drawBottom > ScreenHeight) {
            drawY = drawY - (drawBottom - ScreenHeight);

            drawBottom = drawBottom - (drawBottom - ScreenHeight);
        }

        layout(drawX, drawY, drawRight, drawBottom);
    }

    /**
     * Returns the anchor x given to setPosition, not the laid-out left edge.
     */
    public int getX() {
        return mx;
    }

    public int getY() {
        return my;
    }

    /**
     * The stored long id is widened to float for the comparison.
     */
    public boolean matchFaceID(float fid) {
        if (mFace_id == fid)
            return true;
        else
            return false;

    }

    private class MyGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The ids are 0 if setInFo has not been called yet.
            mAlbumPageFunc._onTagNameClick(e, mContact_id, mFace_id);
            return false;
        }
    };

}
