/*
 * Draws a horizontally scrollable likes bar: a like icon, a cross and the total count, then one
 * head button, cross and per-person count for each liker. update() rebuilds the data from an
 * OmletItem. It fills the shared head-button cache, stores the like IDs and counts, works out the
 * text digit width and resets the scroll limit and position. render() reads those arrays every
 * frame, lays out heads lazily as child components and caches each entry's absolute x in
 * mHeadPositions, so later frames can start drawing near the current scroll offset instead of at
 * the first entry. layout() keeps the scroll limit and offset in step with the view width.
 */
package com.teltario.ephoto.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextPaint;

import com.teltario.ephoto.R;
import com.teltario.ephoto.anim.AlphaAnimation;
import com.teltario.ephoto.omlet.OmletIdentitiesThumbnailHolder;
import com.teltario.ephoto.omlet.OmletItem;

public class LikesOwnerView extends OmletOwnersView {
    private ColorTexture mBackground;
    private ResourceTexture mLikeIcon;
    private StringTexture mCrossTexture;

    /**
     * Estimated width of the fixed header (icon, cross and one digit), used as the base of every
     * scroll-limit sum.
     */
    private int mRoughWidth = 0;
    private int mSingleCharacterTextureWidth = 0;
    private OmletItem mOmletItem;
    /**
     * Number of likers that get a head, so owner or anonymous entries are not counted; mLikeIDs
     * can be longer than this.
     */
    private int mLikeIDCount = 0;
    /**
     * Total digits across all shown per-person counts, never below 1, so the scroll limit leaves
     * room for the count text.
     */
    private int mLikesDigits = 1;
    private TextPaint mTextPaint;
    private int[] mLikeIDs;
    private int[] mLikeCounts;
    private int mTotalLikes = 0;

    public LikesOwnerView(Activity activity) {
        super(activity, true);

        //init text paint
        float textSize = mActivity.getResources().getDimension(R.dimen.likestext);
        mTextPaint = getDefaultPaint(textSize, 0xFFFFFFFF, mActivity);

        mLikeIcon = new ResourceTexture(activity, R.drawable.show_like_dot_n);
        mCrossTexture = StringTexture.newInstance(String.valueOf("x"), mTextPaint);
        mBackground = new ColorTexture(activity.getResources().getColor(R.color.likes_bar_color));
        // One digit's width plus 2 pixels of slack, used as the width per digit when estimating
        // content width.
        mSingleCharacterTextureWidth = StringTexture.newInstance("0", mTextPaint).getWidth() + 2;
        mRoughWidth = mLikeIcon.getWidth() + mCrossTexture.getWidth() + mSingleCharacterTextureWidth;
    }

    /**
     * Uses the item's own total, or 0 when there is no item.
     */
    public void update(OmletItem item) {
        int totalLikes = 0;
        if(item != null) {
            totalLikes = item.getTotalLikes();
        }
        update(item, totalLikes);
    }

    public void update(OmletItem item, int totalLikes) {

        // Old head components are detached here, and render() re-adds them from the cache as they
        // become visible.
        if (this.getComponentCount() > 0) {
            this.removeAllComponents();
        }

        if (item != null) {
            long[][] likesInfo = item.getLikeIDsAndCounts();
            if (likesInfo != null && likesInfo[0] != null) {
                mLikeIDCount = likesInfo[0].length;
            } else {
                mLikeIDCount = 0;
            }
            // Kept as the array length because mLikeIDCount is decremented below while the loop
            // still has to walk every entry.
            int totalLikeIDs = mLikeIDCount;
            
            //init Bitmap holder instance
            if (mOmletIdentitiesThumbnailHolder == null) {
                mOmletIdentitiesThumbnailHolder = OmletIdentitiesThumbnailHolder.getInstance();
            }
            

            /* Also take digit length into account so that the scroll limit covers the like counts */
            int likesDigits = 0;

            /* Create head button list */
            for (int i = 0; i < totalLikeIDs; ++i) {
                int likeID = (int) likesInfo[0][i];
                if (mOmletIdentitiesThumbnailHolder != null)
                {
                	// The owner's own like gets no head and is left out of the count and the digit
                	// sum.
                	if(mOmletIdentitiesThumbnailHolder.isOwner(likeID))
                	{
                		mLikeIDCount --;
                		continue;
                	} 
                }
                else
                {	
                	// if bitmap holder can't be initialized, just check whether it is anonymous
                    if (likeID == 1) {
                    	mLikeIDCount --;
                        continue;
                    }
                }
               
                // compute the num of digits 
                likesDigits += Math.floor(Math.log10(likesInfo[1][i])) + 1;

                OmletHeadButtonView headView = mHeadButtonSparseArray.get(likeID);
                // Heads are cached by like ID across updates, so an existing button is reused and
                // only missing ones are built.
                if (headView != null) {
                    continue;
                }

                Bitmap bitmap = null;
                BitmapTexture headTexture = null;

                if (mOmletIdentitiesThumbnailHolder != null) {
                    bitmap = mOmletIdentitiesThumbnailHolder.getThumbnail(likeID);
                }

                if (bitmap != null) {
                    headTexture = new BitmapTexture(bitmap);
                    headTexture.setOpaque(false);
                    headView = new OmletHeadButtonView(mActivity, headTexture, item, likeID);
                    mHeadButtonSparseArray.put(likeID, headView);
                } else {
                    // The default icon is created once and shared by every head that has no
                    // thumbnail, which render() uses to spot heads still waiting for a bitmap.
                    if (mDefaultHeadIcon == null) {
                        mDefaultHeadIcon = new ResourceTexture(mContext, R.drawable.default_profile_btn_n);
                    }
                    headView = new OmletHeadButtonView(mActivity, mDefaultHeadIcon, item, likeID);
                    mHeadButtonSparseArray.put(likeID, headView);
                }

            }
            
            mOmletItem = item;
            // With no liker shown the bar still draws the total count, so at least one digit is
            // reserved.
            if (likesDigits == 0) {
                likesDigits = 1;
            }
            mLikesDigits = likesDigits;

            /* For scrolling */
            mScrollLimit = Math.max(0,
                    mRoughWidth + mLikeIDCount * (mRoundMaskWidth + mCrossTexture.getWidth() + 2) + mSingleCharacterTextureWidth
                            * likesDigits - getWidth());
            mScrollX = 0;
            mScroller.setPosition(0);

            // Dropping cached positions makes render() rebuild them from scratch and start at
            // entry 0.
            mHeadPositions = null;
            
            mVisibleStart = 0;

            // All entries are copied, including owner or anonymous ones, because render() skips
            // them itself and indexes mHeadPositions in parallel with these arrays.
            mLikeIDs = new int[totalLikeIDs];
            mLikeCounts = new int[totalLikeIDs];
            for (int i = 0; i < totalLikeIDs; ++i) {
                mLikeIDs[i] = (int) likesInfo[0][i];
                mLikeCounts[i] = (int) likesInfo[1][i];
            }
            mTotalLikes = totalLikes;
            
            invalidate();
            return;
        }

        // A null item only resets state if one was shown before, so repeated null updates cost
        // nothing beyond the component removal above.
        if (mOmletItem != null) {
            mOmletItem = null;
            mLikesDigits = 1;

            /* For scrolling */
            mScrollLimit = Math.max(0,
                    mRoughWidth + mSingleCharacterTextureWidth - getWidth());
            mScrollX = 0;
            mScroller.setPosition(0);

            mHeadPositions = null;
            
            mVisibleStart = 0;

            mLikeIDs = null;
            mLikeCounts = null;
            mTotalLikes = 0;
            
            invalidate();
        }
    }
    
    /**
     * Changes only the header number, leaving the per-liker heads and counts as they are.
     */
    public void updateTotalLikes(int totalLikes) {
        mTotalLikes = totalLikes;
        invalidate();
    }

    /**
     * Re-reads the total from the stored item, so a value set through updateTotalLikes is replaced
     * by the item's own total.
     */
    public void resume() {
        // Enforce update
        update(mOmletItem);
    }

    @Override
    public void clear() {
        // Textures are released before super.clear() so the base class can release the shared head
        // state afterwards.
        mOmletItem = null;
        if (mLikeIcon != null) {
            mLikeIcon.recycle();
            mLikeIcon = null;
        }
        if (mCrossTexture != null) {
            mCrossTexture.recycle();
            mCrossTexture = null;
        }
        mBackground = null;
        super.clear();
    }

    public void show() {
        if (this.getVisibility() != GLView.VISIBLE) {
            if (getGLRoot() != null) {
                // When attached, starts no animation, so the bar appears at once.
                startAnimation(null);
            }
            this.setVisibility(GLView.VISIBLE);
        }
    }

    public void hide() {
        if (this.getVisibility() != GLView.INVISIBLE) {
            // Fades from fully opaque to transparent over 300 ms; the animation only starts when a
            // GL root is attached.
            AlphaAnimation anim = new AlphaAnimation(1f, 0f);
            anim.setDuration(300);
            if (getGLRoot() != null) {
                startAnimation(anim);
            }
            this.setVisibility(GLView.INVISIBLE);
        }
    }
    
    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        // Same formula as in update(), recomputed because getWidth() changes with layout; the
        // offset is clamped so a shrinking limit never leaves the view scrolled past its content.
        mScrollLimit = Math.max(0,
                mRoughWidth + mLikeIDCount * (mRoundMaskWidth + mCrossTexture.getWidth() + 2) + mSingleCharacterTextureWidth
                        * mLikesDigits - getWidth());
        if (mScrollX > mScrollLimit) {
            mScrollX = mScrollLimit;
            mScroller.setPosition(mScrollX);
        }
    }

    @Override
    public int getHeight() {
    	// The bar is as tall as its tallest element, either a round head mask or the like icon,
    	// and everything else is centred vertically in it.
    	return Math.max(mRoundMaskHeight, mLikeIcon.getHeight());
    }

    @Override
    protected void render(GLCanvas canvas) {
        long currentAnimationTime = AnimationTime.get();
        // Advances any fling or scroll in progress; the result decides at the end whether another
        // frame is requested.
        boolean more = mScroller.advanceAnimation(currentAnimationTime);
        mScrollX = mScroller.getPosition();

        int scrollX = mScrollX;
        // dx is the screen x of the next element: content x minus the scroll offset.
        int dx = -scrollX;

        int height = getHeight();

        mBackground.draw(canvas, 0, 0, getWidth(), height);

        if (mLikeIcon.getWidth() + dx > 0) {
            mLikeIcon.draw(canvas, dx, (height - mLikeIcon.getHeight()) / 2);
        }
        dx += mLikeIcon.getWidth();

        if (mCrossTexture.getWidth() + dx > 0) {
            mCrossTexture.draw(canvas, dx, (height - mCrossTexture.getHeight()) / 2);
        }
        dx += mCrossTexture.getWidth();

        // The total text texture is rebuilt every frame because updateTotalLikes can change the
        // number at any time.
        StringTexture textTexture = StringTexture.newInstance(String.valueOf(mTotalLikes), mTextPaint);
        if (textTexture.getWidth() + dx > 0) {
            textTexture.draw(canvas, dx, (height - textTexture.getHeight()) / 2);
        }
        dx += textTexture.getWidth();

        if (mLikeIDs != null) {
            int left = 0;
            int right = getWidth();
            boolean firstDrawFlag = false;
            int likeIDCount = mLikeIDs.length;

            //init Bitmap holder instance
            if (mOmletIdentitiesThumbnailHolder == null) {
                mOmletIdentitiesThumbnailHolder = OmletIdentitiesThumbnailHolder.getInstance();
            }
            // For first time entering, there is no mHeadPositions, so create a mHeadPositions, and set 0 to mVisibleStart
            if (mHeadPositions == null || likeIDCount != mHeadPositions.length) {
                mHeadPositions = new int[likeIDCount];
                mVisibleStart = 0;
            } else {
                // If there is a mHeadPositions, use it to compute the initial dx to draw head icons
                if (mHeadPositions.length > 0) {
                    // determine the initial position of dx by mHeadPositions
                    while ((mHeadPositions[mVisibleStart] > scrollX || mHeadPositions[mVisibleStart] == 0) && mVisibleStart > 0) {
                        mVisibleStart -= 1;
                    }
                    // The first visible entry is the owner or anonymous, so it has no head icon
                    if (mOmletIdentitiesThumbnailHolder != null && mOmletIdentitiesThumbnailHolder.isOwner(mLikeIDs[mVisibleStart])
                    || mLikeIDs[mVisibleStart] == 1) {
                        // situation 1 : the stored position is still right of the scroll position
                        if (mHeadPositions[mVisibleStart] > scrollX && mVisibleStart > 0) {
                            while (mVisibleStart > 0 && mHeadPositions[mVisibleStart] > scrollX) {
                                mVisibleStart -= 1;
                            }
                        } else {
                            // situation 2 : otherwise step forward to the next entry
                            if (mVisibleStart + 1 < likeIDCount) {
                                mVisibleStart += 1;
                            }
                        }
                    }
                    // Starts drawing at the cached content x of that entry, converted to screen x,
                    // rather than after the header.
                    dx = mHeadPositions[mVisibleStart] - scrollX;
                }

            }

            for (int i = mVisibleStart; i < likeIDCount; i++) {
                int likeID = mLikeIDs[i];
                // Skipped entries store 0 so the backward search above never lands on them as a
                // start.
                if ((mOmletIdentitiesThumbnailHolder != null && mOmletIdentitiesThumbnailHolder.isOwner(likeID))
                		|| likeID == 1) {
                    if (mHeadPositions != null) {
                        mHeadPositions[i] = 0;
                    }
                    continue;
                }

                OmletHeadButtonView headButton = mHeadButtonSparseArray.get(likeID);
                if (headButton == null) {
                    // update() hasn't created this head yet, so drop the cached positions
                    mHeadPositions = null;
                    continue;
                }

                // Heads showing the shared default icon, or whose texture was recycled, retry the
                // thumbnail each frame until a bitmap is available.
                if (headButton.isRecycled() || headButton.useSameTexture(mDefaultHeadIcon)) {
                    Bitmap bitmap = null;
                    if (mOmletIdentitiesThumbnailHolder != null) {
                        bitmap = mOmletIdentitiesThumbnailHolder.getThumbnail(likeID);
                    }
                    
                    // bitmap loading failed
                    if (bitmap == null) {
                        if(mDefaultHeadIcon == null) {
                            mDefaultHeadIcon = new ResourceTexture(mContext, R.drawable.default_profile_btn_n);
                        }
                        headButton.setTexture(mDefaultHeadIcon);
                    } else {
                        BitmapTexture headTexture = new BitmapTexture(bitmap);
                        headTexture.setOpaque(false);
                        headButton.setTexture(headTexture);
                    }

                }
                
                if (mHeadPositions != null) {
                    // Stored in content coordinates so it stays valid when the scroll offset
                    // changes.
                    mHeadPositions[i] = dx + scrollX;
                }

                int oldx = dx;
                dx += headButton.getWidth();

                // A head is added and laid out only once, in content coordinates, the first time
                // render() reaches it after update() removed all components.
                if (headButton.mParent == null) {
                    this.addComponent(headButton);
                    headButton.layout(oldx + scrollX, (height - headButton.getHeight()) / 2, oldx + scrollX + headButton.getWidth(),
                            (headButton.getHeight() + height) / 2);
                }

                // Let head that cover in left or right area visible
                if (dx > left && oldx < right) {
                    headButton.setVisibility(GLView.VISIBLE);
                } else {
                    headButton.setVisibility(GLView.INVISIBLE);
                    // Once something has been drawn, the first head past the right edge ends the
                    // pass, and every later head is hidden so no button stays visible from an
                    // earlier scroll position.
                    if (firstDrawFlag) {
                        for (int j = i + 1; j < likeIDCount; ++j) {
                            int likeID2 = mLikeIDs[j];
                            if ((mOmletIdentitiesThumbnailHolder != null && mOmletIdentitiesThumbnailHolder.isOwner(likeID2))
                            		|| likeID2 == 1) {
                                if (mHeadPositions != null) {
                                    mHeadPositions[j] = 0;
                                }
                                continue;
                            }

                            OmletHeadButtonView headButton2 = mHeadButtonSparseArray.get(likeID2);
                            if (headButton2 == null) {
                                // update() hasn't created this head yet, so drop the cached positions
                                mHeadPositions = null;
                                continue;
                            }
                            headButton2.setVisibility(GLView.INVISIBLE);
                        }
                        break;
                    }
                }

                oldx = dx;
                dx += mCrossTexture.getWidth();
                if (dx > left && oldx < right) {
                    mCrossTexture.draw(canvas, oldx, (height - mCrossTexture.getHeight()) / 2);
                }

                textTexture = StringTexture.newInstance(String.valueOf(mLikeCounts[i]), mTextPaint);
                oldx = dx;
                dx += textTexture.getWidth();
                if (dx > left && oldx < right) {
                    // If drawn area without last draw then set index.
                    if(!firstDrawFlag) {
                        mVisibleStart = i;
                        firstDrawFlag = true;
                    }
                    textTexture.draw(canvas, oldx, (height - textTexture.getHeight()) / 2);

                }

            }

        }

        // Draws the child head buttons on top of the background and text drawn above.
        super.render(canvas);

        if (more) {
            invalidate();
        }
    }

}
