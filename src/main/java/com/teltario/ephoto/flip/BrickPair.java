// The landscape and portrait bricks of one frame that share an id, and the post (photo view) they hold.
package com.teltario.ephoto.flip;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

public class BrickPair implements Comparable<BrickPair> {
    private int mId;
    private View mPost;
    public Brick ViewOfLandscape;
    public Brick ViewOfPortrait;

    public BrickPair(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * The first view given becomes the landscape brick and every later one the portrait brick, so
     * the order of registration decides which is which. A third call replaces the portrait brick,
     * and a view that is not a Brick makes the cast fail.
     */
    public void updatePair(View v) {
        if (ViewOfLandscape == null) {
            ViewOfLandscape = (Brick) v;
        } else {
            ViewOfPortrait = (Brick) v;
        }
    }

    /**
     * Falls back to the other brick when the requested one is missing, so a pair with only one
     * brick serves both orientations; the result is null only when both are null.
     */
    public Brick getBrick(int orientation) {
        Brick b = orientation == Configuration.ORIENTATION_LANDSCAPE ? ViewOfLandscape : ViewOfPortrait;
        if (b == null) {
            b = (b == ViewOfLandscape) ? ViewOfPortrait : ViewOfLandscape;
        }
        return b;
    }

    public void setPostBrick(View post, int orientation) {
        mPost = post;
        movePost(getBrick(orientation));
    }

    public void swapPostComponent(int orientation) {
        movePost(getBrick(orientation));
    }

    private void movePost(Brick target) {
        // Does nothing without a post or a target, or when the post is already in the target.
        // Otherwise the post is removed from its current parent first, because a view can have
        // only one parent.
        if (mPost == null || target == null || mPost.getParent() == target) return;
        if (mPost.getParent() instanceof ViewGroup) {
            ((ViewGroup) mPost.getParent()).removeView(mPost);
        }
        target.addPost(mPost);
    }

    @Override
    public int compareTo(BrickPair another) {
        // Ordering, equality and hash all use only the id, so they agree with each other.
        return mId < another.mId ? -1 : (mId == another.mId ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BrickPair && ((BrickPair) o).mId == mId;
    }

    @Override
    public int hashCode() {
        return mId;
    }
}
