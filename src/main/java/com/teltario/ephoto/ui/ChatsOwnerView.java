/*
 * Draws a scrollable strip of contact head buttons for a chats album on a GL canvas, each with its
 * publish count, as a horizontal row or as a vertical list that also shows names. update() reads
 * contact IDs and counts from the album, reuses or creates one button per ID in
 * mHeadButtonSparseArray, and stores the full content length in mBaseScrollLimit. A background
 * task may fill head textures under the render-thread lock. init() and the padding setters derive
 * mScrollLimit from that length and the view size. render() lays out slots from a cached first
 * visible index, masks partly clipped buttons, draws the text, hides the rest and lets the
 * superclass draw the buttons.
 */
package com.teltario.ephoto.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.text.TextUtils;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.common.AsyncTaskUtil;
import com.teltario.ephoto.omlet.OmletChatsAlbum;
import com.teltario.ephoto.omlet.OmletIdentitiesThumbnailHolder;

public class ChatsOwnerView extends OmletOwnersView {
  /**
   * Contact identity IDs in display order, indexed in step with mContactPublishNums; both are null
   * until update() receives a non-null album.
   */
  protected int[] mContactIDs;
  protected int[] mContactPublishNums;
  protected OmletChatsAlbum mOmletAlbum;
  /**
   * Width of a rendered "0" in the count paint plus 2 px padding; update() multiplies it by the
   * digit count to estimate a horizontal slot's width.
   */
  protected int mSingleCharacterTextureWidth;
  /**
   * Text height of one slot: the count line alone when horizontal, the count line plus a name line
   * when vertical.
   */
  protected int mSingleCharacterTextureHeight;
  /**
   * Origin of the view in the caller's canvas, set by init() and applied by render(GLCanvas, int).
   */
  protected int mStartX;
  protected int mStartY;
  protected int mWidth;
  protected int mHeight;
  /**
   * Full content length along the scroll axis from update(); mScrollLimit is this minus the
   * visible extent plus both paddings, floored at 0.
   */
  protected int mBaseScrollLimit;
  /**
   * When set, render() uses white text paints and fills a background color over the view after the
   * children are drawn.
   */
  protected boolean mDark;
  
  /**
   * Dark paints are created lazily by render() the first time mDark is set.
   */
  protected TextPaint mContactPublishNumPaintDark;
  protected TextPaint mContactPublishNumPaint;

  protected TextPaint mContactNamePaintDark;
  protected TextPaint mContactNamePaint;
  
  public ChatsOwnerView(Activity activity, boolean horizontally) {
    super(activity, horizontally);
    mSingleCharacterTextureWidth = 0;
    mSingleCharacterTextureHeight = 0;

    mStartX = 0;
    mStartY = 0;
    mWidth = 0;
    mHeight = 0;

    mBaseScrollLimit = 0;
    mDark = false;
    
    mContactPublishNumPaint = getDefaultPaint(mContext.getResources().getDimension(R.dimen.chats_text_font_size), Color.BLACK, mContext);
    // The name paint is 2 px larger and bold; the "A" measured below gives the name line height
    // added to vertical slots.
    mContactNamePaint = getDefaultPaint(mContext.getResources().getDimension(R.dimen.chats_text_font_size) + 2.0f, Color.BLACK, mContext);
    mContactNamePaint.setFakeBoldText(true);
    StringTexture singleCharacterTexture = StringTexture.newInstance("0", mContactPublishNumPaint);
    mSingleCharacterTextureWidth = singleCharacterTexture.getWidth() + 2;// padding = 2
    if(horizontally) {
      mSingleCharacterTextureHeight = singleCharacterTexture.getHeight();
    } else {
      mSingleCharacterTextureHeight =  singleCharacterTexture.getHeight() + StringTexture.newInstance("A", mContactNamePaint).getHeight();
    }
  }

  public void update(OmletChatsAlbum omletAlbum) {
    // Children are dropped so render() re-adds and lays out each button the first time it sees
    // button.mParent == null.
    if (getComponentCount() > 0) {
      removeAllComponents();
    }

    mContactIDs = null;
    mContactPublishNums = null;
    mOmletAlbum = omletAlbum;
    if (omletAlbum != null) {
      // The result of this first call is ignored; the loop then re-reads IDs and counts as long as
      // isContactsDirty() reports true after a read.
      omletAlbum.isContactsDirty();
      do {
        int[][] contactIDsAndPublishNums = omletAlbum.getContactIDsAndPublishNums();
        mContactIDs = contactIDsAndPublishNums[0];
        mContactPublishNums = contactIDsAndPublishNums[1];
      } while (omletAlbum.isContactsDirty());
      // Horizontal limits are summed per contact in the loop below; vertical ones estimate each
      // row as the larger of mask height and text height, e.g. 10 contacts, mask 80, text 60 gives
      // 800.
      if (mIsScrollingHorizontally) {
        mScrollLimit = 0;
      } else {
        mScrollLimit = mContactIDs.length * Math.max(mRoundMaskHeight, mSingleCharacterTextureHeight);
      }
      
      // Only taken while no holder is cached; otherwise render() loads the head textures itself.
      if(mOmletIdentitiesThumbnailHolder == null) {
        // A local copy, because a later update() can replace mContactIDs while the task runs.
        final int[] contactIDs = mContactIDs;
        AsyncTaskUtil.executeInParallel(new AsyncTask<Void, Void, Void>() {
          @Override
          protected Void doInBackground(Void... params) {
            // The buttons and the holder are shared with render(), so they are changed under the
            // render lock.
            GLRoot root = ((AbstractEPhotoActivity) mActivity).getGLRoot();
            if (root != null) root.lockRenderThread();
            try {
              mOmletIdentitiesThumbnailHolder = OmletIdentitiesThumbnailHolder.getInstance();
              if(mOmletIdentitiesThumbnailHolder != null) {
                for(int index = 0; index < contactIDs.length; index++) {
                  int id = contactIDs[index];
                  OmletHeadButtonView button = mHeadButtonSparseArray.get(id);
                  // the button may not have been created yet by the loop below
                  if(button != null && button.mTexture == null) {
                    Bitmap headBM = mOmletIdentitiesThumbnailHolder.getThumbnailWithBackground(id);
                    if(headBM == null) {
                      if(mDefaultHeadIcon  == null) {
                        mDefaultHeadIcon = new ResourceTexture(mContext, R.drawable.omlet_head_default);
                      }
                      button.setTexture(mDefaultHeadIcon);
                    } else {
                      BitmapTexture bmt = new BitmapTexture(headBM);
                      bmt.setOpaque(false);
                      button.setTexture(bmt);
                    }
                  }
                }
              }
            } finally {
              if (root != null) root.unlockRenderThread();
            }
            return null;
          }
        }, new Void[0]);
      }

      for (int i = 0; i < mContactIDs.length; i++) {
        if (mIsScrollingHorizontally) {
          // Number of decimal digits in the count, e.g. 345 gives floor(2.54) + 1 = 3, so the slot
          // is the wider of 3 character widths and the mask width.
          int publishNumberLength = (int)(Math.floor(Math.log10(mContactPublishNums[i])) + 1);
          mScrollLimit += Math.max(mSingleCharacterTextureWidth*publishNumberLength, mRoundMaskWidth);
        }
        int identityId = mContactIDs[i];
        OmletHeadButtonView headButton = mHeadButtonSparseArray.get(identityId);
        // Buttons persist across updates per identity ID; a reused one has its clip masks from the
        // last render reset.
        if (headButton == null) {
          mHeadButtonSparseArray.put(identityId, new OmletHeadButtonView(
                  this.mActivity, null,  omletAlbum, identityId)); 
        } else {
          headButton.clearMask();
        }
      }
    }

    // Example for horizontal: base 1000, width 400, paddings 20 and 20 give a limit of 1000 - 400
    // + 40 = 640.
    mBaseScrollLimit = mScrollLimit;
    if (mIsScrollingHorizontally) {
      mScrollLimit = Math.max(0, mBaseScrollLimit - getWidth() + mStartPadding + mEndPadding);
    } else {
      mScrollLimit = Math.max(0, mBaseScrollLimit - getHeight() + mStartPadding + mEndPadding);
    }
    // Current scroll positions and the scroller are clamped so a shorter list does not leave the
    // view scrolled past its end.
    mScrollX = Math.min(this.mScrollLimit, this.mScrollX);
    mScrollY = Math.min(mScrollLimit, mScrollY);
    if (mScroller.getPosition() > mScrollLimit) {
      mScroller.setPosition(mScrollLimit);
    }
    // Dropping the cached positions makes the next render() allocate a fresh array and start its
    // walk at index 0.
    mHeadPositions = null;
    mVisibleStart = 0;
    invalidate();
  }

  public void update() {
    // Re-reads the same album, e.g. after its contacts change.
    this.update(this.mOmletAlbum);
  }

  @Override
  public void clear() {
    // Album data and paints are released before the superclass clears its own state.
    mOmletAlbum = null;
    mContactIDs = null;
    mContactPublishNums = null;
    
    mContactPublishNumPaint = null;
    mContactPublishNumPaintDark = null;
    mContactNamePaint = null;
    mContactNamePaintDark = null;
    super.clear();
  }

  @Override
  public int getHeight() {
    // Horizontal height is mask height plus text height plus half a text height; vertical height
    // is the one given to init().
    return mIsScrollingHorizontally 
      ? mRoundMaskHeight + mSingleCharacterTextureHeight + mSingleCharacterTextureHeight/2
      : this.mHeight;
  }

  @Override
  public int getWidth() {
    return this.mWidth;
  }

  public int getX() {
    return this.mStartX;
  }

  public int getY() {
    return this.mStartY;
  }
  
  public void setDark(boolean dark) {
    mDark = dark;
  }

  @Override
  public void setScrollingHorizontally(boolean isScrollingHorizontally) {
    super.setScrollingHorizontally(isScrollingHorizontally);
    // The text height depends on orientation, so it is re-measured before update() recomputes the
    // scroll limits with it.
    StringTexture singleCharacterTexture = StringTexture.newInstance("0", mContactPublishNumPaint);
    if(isScrollingHorizontally) {
      mSingleCharacterTextureHeight = singleCharacterTexture.getHeight();
    } else {
      mSingleCharacterTextureHeight =  singleCharacterTexture.getHeight() + StringTexture.newInstance("A", mContactNamePaint).getHeight();
    }
    update(this.mOmletAlbum);
  }

  @Override
  public void setStartPadding(int padding) {
    // Re-derives the limit from mBaseScrollLimit along the current axis.
    mStartPadding = padding;
    if (mIsScrollingHorizontally) {
      mScrollLimit = Math.max(0, mBaseScrollLimit - getWidth() + mStartPadding + mEndPadding);
    } else {
      mScrollLimit = Math.max(0, mBaseScrollLimit - getHeight() + mStartPadding + mEndPadding);
    }
  }

  @Override
  public void setEndPadding(int padding) {
    mEndPadding = padding;
    if (mIsScrollingHorizontally) {
      mScrollLimit = Math.max(0, mBaseScrollLimit - getWidth() + mStartPadding + mEndPadding);
    } else {
      mScrollLimit = Math.max(0, mBaseScrollLimit - getHeight() + mStartPadding + mEndPadding);
    } 
  }

  /**
   * Sets placement and size, re-derives the limit for the new extent and pulls the scroll position
   * and scroller back if they now exceed it.
   */
  public void init(int x, int y, int width, int height) {
    mStartX = x;
    mStartY = y;
    mWidth = width;
    mHeight = height;
    if (mIsScrollingHorizontally) {
      mScrollLimit = Math.max(0, mBaseScrollLimit - width + mStartPadding + mEndPadding);
      if (mScrollX > mScrollLimit) {
        mScrollX = mScrollLimit;
        mScroller.setPosition(mScrollLimit);
      } 
    } else {
      mScrollLimit = Math.max(0, mBaseScrollLimit - height + mStartPadding + mEndPadding);
      if (mScrollY > mScrollLimit) {
        mScrollY = mScrollLimit;
        mScroller.setPosition(mScrollLimit);
      } 
    } 
  }

  @Override
  protected void render(GLCanvas glCanvas) {
    // Steps the scroll animation; a true result means it is still moving, so invalidate() is
    // called at the end of the frame.
    boolean more = mScroller.advanceAnimation(AnimationTime.get());
      
    if(mIsScrollingHorizontally) {
      // Visible width left after both paddings; slots outside [0, width) are hidden or clipped.
      int width = mWidth - mStartPadding - mEndPadding;
      int x = mScroller.getPosition();
      mScrollX = x;
      // x is the on-screen start of the current slot: its content position minus the scroll
      // offset.
      x = -x;
      boolean firstDrawFlag = false;
      int contactIDNum = mContactIDs == null ? 0 : mContactIDs.length;
      // After update() the cache is null and the walk starts at 0. Otherwise mVisibleStart moves
      // back while its cached position lies past the scroll or is still 0. Example: positions
      // [0,100,200], scroll 150, start 2: 200 > 150 steps to 1, 100 stops it, x = -150 + 100 =
      // -50.
      if(mHeadPositions == null) {
        mHeadPositions = new int[contactIDNum];
      } else if(mHeadPositions.length > 0) {
        while((mHeadPositions[mVisibleStart] > mScrollX || mHeadPositions[mVisibleStart] == 0) && mVisibleStart > 0) {
          mVisibleStart--;
        }
        x += mHeadPositions[mVisibleStart];
      }
      for(int i = mVisibleStart; i < contactIDNum; i++) {
        int id = mContactIDs[i];
        OmletHeadButtonView button = mHeadButtonSparseArray.get(id);
        if(button != null) {
          // A texture is fetched again when the button's is recycled or still the default icon, so
          // a thumbnail that becomes available later replaces the placeholder.
          if(button.isRecycled() || button.useSameTexture(mDefaultHeadIcon)) {
            Bitmap headBM = null;
            if(mOmletIdentitiesThumbnailHolder == null) {
              mOmletIdentitiesThumbnailHolder = OmletIdentitiesThumbnailHolder.getInstance();
            }
            if(mOmletIdentitiesThumbnailHolder != null) {
              headBM = mOmletIdentitiesThumbnailHolder.getThumbnailWithBackground(id);
            }
            if(headBM == null) {
              if(mDefaultHeadIcon  == null) {
                mDefaultHeadIcon = new ResourceTexture(mContext, R.drawable.omlet_head_default);
              }
              button.setTexture(mDefaultHeadIcon);
            } else {
              BitmapTexture bmt = new BitmapTexture(headBM);
              bmt.setOpaque(false);
              button.setTexture(bmt);
            }
          }
          int oldx = x;
          StringTexture publishNumbertexture;
          if(mDark) {
            if(mContactPublishNumPaintDark == null) {
              mContactPublishNumPaintDark = getDefaultPaint(mContext.getResources().getDimension(R.dimen.chats_text_font_size), Color.WHITE, mContext);
            }
            publishNumbertexture = StringTexture.newInstance(String.valueOf(mContactPublishNums[i]), mContactPublishNumPaintDark);
          } else {
            publishNumbertexture = StringTexture.newInstance(String.valueOf(mContactPublishNums[i]), mContactPublishNumPaint);
          }
          // Each slot is as wide as the wider of the count text and the button, with the button
          // centered in it.
          int slotWidth = Math.max(publishNumbertexture.getWidth(), button.getWidth());
          x += slotWidth;
          // A button is added and laid out only once, in content coordinates, by adding the scroll
          // offset back.
          if(button.mParent == null) {
            this.addComponent(button);
            button.layout( oldx + mScrollX + (slotWidth - button.getWidth())/2, 0,
                          oldx + mScrollX + (button.getWidth() + slotWidth)/2, button.getHeight());
          }
          
          // True when the slot overlaps the visible span [0, width).
          if(x > 0 && oldx < width) {
            if(!firstDrawFlag) {
              mVisibleStart = i;
              firstDrawFlag = true;
            }
            
            // Masks give how many pixels of the button fall outside the span, e.g. oldx = -30
            // gives a left mask of 30.
            if(oldx < 0) {
              button.mLeftMask = -oldx;
            } else {
              button.mLeftMask = 0;
            }
            if(x > width) {
              button.mRightMask = x - width;
            } else {
              button.mRightMask = 0;
            }
            // Content position stored for the next frame's starting-index search.
            mHeadPositions[i] = oldx + mScrollX;
            button.setVisibility(GLView.VISIBLE);
            // The count is centered under the button at y = button height; the rect limits source
            // and target to the visible part of the text.
            int publishNumberX = oldx + (slotWidth - publishNumbertexture.getWidth())/2;
            if(publishNumberX < width && publishNumberX + publishNumbertexture.getWidth() > 0) {
              RectF rect = new RectF();
              rect.top = 0;
              rect.bottom = publishNumbertexture.getHeight();
              if(publishNumberX < 0) {
                rect.left = -publishNumberX;
              } else {
                rect.left = 0;
              }
              if(publishNumberX + publishNumbertexture.getWidth() > width) {
                rect.right = width - publishNumberX;
              } else {
                rect.right = publishNumbertexture.getWidth();
              }
              glCanvas.translate(publishNumberX, button.getHeight());
              glCanvas.drawTexture(publishNumbertexture, rect, rect);
              glCanvas.translate(-publishNumberX, -button.getHeight());
            }
          } else {
            button.setVisibility(GLView.INVISIBLE);
            // After a visible slot, the first invisible one means all later slots are past the
            // end, so they are hidden and the loop stops.
            if(firstDrawFlag) {
              for(i++; i < contactIDNum; i++) {
                int notVisibleID = mContactIDs[i];
                OmletHeadButtonView notVisibleButton = mHeadButtonSparseArray.get(notVisibleID);
                if(notVisibleButton != null) {
                  notVisibleButton.setVisibility(GLView.INVISIBLE);
                }
              }
              break;
            }
          }
        }
      }
    } else {
      int height = mHeight - mStartPadding - mEndPadding;
      int y = mScroller.getPosition();
      mScrollY = y;
      y = -y;
      boolean firstDrawFlag = false;
      int contactIDNum = mContactIDs == null ? 0 : mContactIDs.length;
      if(mHeadPositions == null) {
        mHeadPositions = new int[contactIDNum];
      } else if(mHeadPositions.length > 0) {
        while((mHeadPositions[mVisibleStart] > mScrollY || mHeadPositions[mVisibleStart] == 0) && mVisibleStart > 0) {
          mVisibleStart--;
        }
        y += mHeadPositions[mVisibleStart];
      }
      // The vertical branch fetches the holder once per frame, since names come from it as well as
      // thumbnails.
      if(mOmletIdentitiesThumbnailHolder == null) {
        mOmletIdentitiesThumbnailHolder = OmletIdentitiesThumbnailHolder.getInstance();
      }
      for(int i = mVisibleStart; i < contactIDNum; i++) {
        int id = mContactIDs[i];
        OmletHeadButtonView button = mHeadButtonSparseArray.get(id);
        if(button != null) {
          if(button.isRecycled() || button.useSameTexture(mDefaultHeadIcon)) {
            Bitmap headBM = null;
            if(mOmletIdentitiesThumbnailHolder != null) {
              headBM = mOmletIdentitiesThumbnailHolder.getThumbnailWithBackground(id);
            }
            if(headBM == null) {
              if(mDefaultHeadIcon  == null) {
                mDefaultHeadIcon = new ResourceTexture(mContext, R.drawable.omlet_head_default);
              }
              button.setTexture(mDefaultHeadIcon);
            } else {
              BitmapTexture bmt = new BitmapTexture(headBM);
              bmt.setOpaque(false);
              button.setTexture(bmt);
            }
          }
          int oldy = y;
          String name = "";
          StringTexture nametexture;
          StringTexture publishNumbertexture;
          // Names are ellipsized to the view width minus the start x, the button width and a
          // margin, so text to the right of the button fits.
          int nameLengthLimit = getWidth() - mStartX - button.getWidth() - mActivity.getResources().getDimensionPixelSize(R.dimen.clear_icon_margin_left);
          if(mDark) {
            if(mContactPublishNumPaintDark == null) {
              mContactPublishNumPaintDark = getDefaultPaint(mContext.getResources().getDimension(R.dimen.chats_text_font_size), Color.WHITE, mContext);
            }
            publishNumbertexture = StringTexture.newInstance(String.valueOf(mContactPublishNums[i]), mContactPublishNumPaintDark);
            
            if(mContactNamePaintDark == null) {
              mContactNamePaintDark = getDefaultPaint(mContext.getResources().getDimension(R.dimen.chats_text_font_size) + 2.0f, Color.WHITE, mContext);
              mContactNamePaintDark.setFakeBoldText(true);
            }
            if(mOmletIdentitiesThumbnailHolder != null) {
              name = mOmletIdentitiesThumbnailHolder.getName(id);
            }
            name = TextUtils.ellipsize(name, mContactNamePaintDark, (float)nameLengthLimit, TextUtils.TruncateAt.END).toString();
            nametexture = StringTexture.newInstance(name, mContactNamePaintDark);
          } else {
            if(mOmletIdentitiesThumbnailHolder != null) {
              name = mOmletIdentitiesThumbnailHolder.getName(id);
            }
            
            name = TextUtils.ellipsize(name, mContactNamePaint, (float)nameLengthLimit, TextUtils.TruncateAt.END).toString();
            nametexture = StringTexture.newInstance(name, mContactNamePaint);
            publishNumbertexture = StringTexture.newInstance(String.valueOf(mContactPublishNums[i]), mContactPublishNumPaint);
          }
          int textHeight = nametexture.getHeight() + publishNumbertexture.getHeight();
          // Each row is as tall as the larger of the name-plus-count text and the button.
          int slotHeight = Math.max(textHeight, button.getHeight());
          y += slotHeight;
          if(button.mParent == null) {
            this.addComponent(button);
            button.layout( 0, oldy + mScrollY + (slotHeight - button.getHeight())/2,
                          button.getWidth(), oldy + mScrollY + (button.getHeight() + slotHeight)/2);
          }
          
          if(y > 0 && oldy < height) {
            if(!firstDrawFlag) {
              mVisibleStart = i;
              firstDrawFlag = true;
            }
            
            if(oldy < 0) {
              button.mTopMask = -oldy;
            } else {
              button.mTopMask = 0;
            }
            if(y > height) {
              button.mBottomMask = y - height;
            } else {
              button.mBottomMask = 0;
            }
            mHeadPositions[i] = oldy + mScrollY;
            button.setVisibility(GLView.VISIBLE);
            RectF rect;
            // The text block is centered vertically in the row, name first and count below, both
            // drawn to the right of the button.
            int topPadding = (slotHeight - textHeight)/2;
            int nameY = oldy + topPadding;
            int publishY = nameY + nametexture.getHeight();
            // Source and target rects are cut to the visible part of the name, as done for the
            // count below.
            if(nameY < height && nameY + nametexture.getHeight() > 0) {
              rect = new RectF();
              rect.left = 0;
              rect.right = nametexture.getWidth();
              if(nameY < 0) {
                rect.top = -nameY;
              } else {
                rect.top = 0;
              }
              if(nameY + nametexture.getHeight() > height) {
                rect.bottom = height - nameY;
              } else {
                rect.bottom = nametexture.getHeight();
              }
              glCanvas.translate(button.getWidth(), nameY);
              glCanvas.drawTexture(nametexture, rect, rect);
              glCanvas.translate(-button.getWidth(), -nameY);
            }
            
            if(publishY < height && publishY + publishNumbertexture.getHeight() > 0) {
              rect = new RectF();
              rect.left = 0;
              rect.right = publishNumbertexture.getWidth();
              if(publishY < 0) {
                rect.top = -publishY;
              } else {
                rect.top = 0;
              }
              if(publishY + publishNumbertexture.getHeight() > height) {
                rect.bottom = height - publishY;
              } else {
                rect.bottom = publishNumbertexture.getHeight();
              }
              glCanvas.translate(button.getWidth(), publishY);
              glCanvas.drawTexture(publishNumbertexture, rect, rect);
              glCanvas.translate(-button.getWidth(), -publishY);
            }
          } else {
            button.setVisibility(GLView.INVISIBLE);
            // After a visible row, the first hidden one means all later rows are below the end, so
            // they are hidden and the loop stops.
            if(firstDrawFlag) {
              for(i++; i < contactIDNum; i++) {
                int notVisibleID = mContactIDs[i];
                OmletHeadButtonView notVisibleButton = mHeadButtonSparseArray.get(notVisibleID);
                if(notVisibleButton != null) {
                  notVisibleButton.setVisibility(GLView.INVISIBLE);
                }
              }
              break;
            }
          }
        }
      }
    }
    
    // The superclass draws the child buttons after the text above.
    super.render(glCanvas);
    
    if(mDark) {
      
      // In dark mode a background color is filled over the view after the children are drawn.
      glCanvas.fillRect(0, 0, getWidth(), getHeight() ,mActivity.getResources().getColor(R.color.ugc_pip_background_color));
    }
    
    if(more) {
      invalidate();
    }
  }

  public void render(GLCanvas glCanvas, int y) {
    // Nothing is drawn when y is below the view's bottom edge.
    if(y > mStartY + getHeight()) {
      return;
    } else {
      // Clip and alpha are saved so the translation and any changes made in render() are undone by
      // restore().
      glCanvas.save(GLCanvas.SAVE_FLAG_CLIP | GLCanvas.SAVE_FLAG_ALPHA);
      float x = mStartX + mStartPadding;
      y += mStartY;
      // The start padding offsets x in both orientations but y only when vertical.
      glCanvas.translate(x, y + (this.mIsScrollingHorizontally ? 0 : mStartPadding));
      render(glCanvas);
      glCanvas.restore();
    }
  }
}
