package com.teltario.ephoto.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.teltario.ephoto.R;
import com.teltario.ephoto.anim.CanvasAnimation;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.app.AlbumSetDataLoader;
import com.teltario.ephoto.app.AlbumSetPage;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.common.Typefaces;
import com.teltario.ephoto.data.CoverItem;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.friends.pin.PinFriends;
import com.teltario.ephoto.glrenderer.CoverTexture;
import com.teltario.ephoto.omlet.OmletAlbum;
import com.teltario.ephoto.omlet.OmletChatsAlbum;
import com.teltario.ephoto.omlet.OmletContactsAlbum;
import com.teltario.ephoto.omlet.OmletIdentitiesThumbnailHolder;
import com.teltario.ephoto.omlet.OmletItem;
import com.teltario.ephoto.omlet.OmletServiceBinder;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.MediaSetUtils;

import java.io.InputStream;
import java.util.HashMap;

import mobisocial.osm.IOsmService;

public class AlbumSetSlotRenderer extends AbstractSlotRenderer {
    protected final LabelSpec mLabelSpec;
    private final ColorTexture mWaitLoadingTexture;
    private final SelectionManager mSelectionManager;

    private SlotView mSlotView;
    private final AbstractEPhotoActivity mActivity;
    protected AlbumSetSlidingWindow mDataWindow;
    private int mPressedIndex = -1;
    private boolean mAnimatePressedUp;
    private Path mHighlightItemPath = null;
    private boolean mInSelectionMode;
    private TextPaint mUnreadTextPaint;
    protected int mviewHeight;
    private boolean isRotateScreen;
    private int runanimslot;
    private int mAnimSize = 3;
    private SlideshowAnimation[] mCurrentAnimation = new SlideshowAnimation[mAnimSize];
    protected boolean requestRender = false;
    private int prerunanimslot = runanimslot;
    private int round = 1;
    private boolean CameraUnVisiable = false;
    private final int mPlaceholderColor2 = Color.rgb(0xd9, 0xd9, 0xd9);
    private final ColorTexture mWaitLoadingTexture2;
    private final int mPlaceholderColor3 = Color.rgb(0xd5, 0xd5, 0xd5);
    private final ColorTexture mWaitLoadingTexture3;
    ColorTexture mSelectionBackground;
    ResourceTexture mSelectionIcon;
    private final int mPlaceholderColor;
    private final ResourceTexture mCameraOverlay;
    private final ResourceTexture mUnreadBackgroundTexture;
    private boolean mResetSuccess = true;

    public static class LabelSpec {
        public int backgroundColor;
        public int titleColor;
        public int titleFontSize;
        public int titleOffset;
        public int countOffset;
        public int countColor;
        public int countFontSize;
        public int leftMargin;
        public int iconSize;
        public int titleRightMargin;
        public int type;
        public int labelBackgroundHeight;
    }

    ResourceTexture mPhotoErrorIcon;
    ResourceTexture mVideoErrorIcon;
    ResourceTexture mPhotoLoadingIcon;
    ResourceTexture mVideoLoadingIcon;
    ResourceTexture mAuCloudIcon;

    public AlbumSetSlotRenderer(AbstractEPhotoActivity activity,
            SelectionManager selectionManager, SlotView slotView,
            LabelSpec labelSpec, int placeholderColor) {
        super(activity);
        mActivity = activity;
        mSelectionManager = selectionManager;
        mSlotView = slotView;
        mLabelSpec = labelSpec;
        mPlaceholderColor = placeholderColor;
        mWaitLoadingTexture = new ColorTexture(mPlaceholderColor);
        mWaitLoadingTexture.setSize(1, 1);

        mWaitLoadingTexture2 = new ColorTexture(mPlaceholderColor2);
        mWaitLoadingTexture2.setSize(1, 1);

        mWaitLoadingTexture3 = new ColorTexture(mPlaceholderColor3);
        mWaitLoadingTexture3.setSize(1, 1);

        mCameraOverlay = new ResourceTexture(activity,
                R.drawable.ic_asus_cameraroll_overlay);

        mUnreadBackgroundTexture = new ResourceTexture(activity,
                R.drawable.omlet_unread_message_bg);
        mPhotoErrorIcon = new ResourceTexture(activity.getBaseContext(),
                R.drawable.ic_image_err);
        mVideoErrorIcon = new ResourceTexture(activity.getBaseContext(),
                R.drawable.ic_video_err);
        mPhotoLoadingIcon = new ResourceTexture(activity.getBaseContext(),
                R.drawable.ic_loading_image_failed);
        mVideoLoadingIcon = new ResourceTexture(activity.getBaseContext(),
                R.drawable.ic_loading_video_failed);

        mAuCloudIcon = new ResourceTexture(activity.getBaseContext(),
                R.drawable.ic_au);
        mSelectionBackground = new ColorTexture(activity.getResources()
                .getColor(R.color.multiselect_bg));
        mSelectionIcon = new ResourceTexture(activity.getBaseContext(),
                R.drawable.ic_album_select_all);
    }

    public void IsRotate() {
        isRotateScreen = true;
    }

    public void resetAnim() {
        runanimslot = 0;
        prerunanimslot = runanimslot;
        for (int i = 0; i < mAnimSize; i++) {
            mCurrentAnimation[i] = null;
        }
        round = 1;
    }

    public void setPressedIndex(int index) {
        if (mPressedIndex == index)
            return;
        mPressedIndex = index;
        mSlotView.invalidate();
    }

    public void setPressedUp() {
        if (mPressedIndex == -1)
            return;
        mAnimatePressedUp = true;
        mSlotView.invalidate();
    }

    public void setHighlightItemPath(Path path) {
        if (mHighlightItemPath == path)
            return;
        mHighlightItemPath = path;
        mSlotView.invalidate();
    }

    public void setModel(AlbumSetDataLoader model) {
        if (mDataWindow != null) {
            mDataWindow.setListener(null);
            mDataWindow = null;
            mSlotView.setSlotCount(0);
        }
        if (model != null) {
            mDataWindow = new AlbumSetSlidingWindow(mActivity, model,
                    mLabelSpec, 3 * 32);
            mDataWindow.setListener(new MyCacheListener());
            mSlotView.setSlotCount(mDataWindow.size());
        }
    }

    private static Texture checkLabelTexture(Texture texture) {
        return ((texture instanceof UploadedTexture) && ((UploadedTexture) texture)
                .isUploading()) ? null : texture;
    }

    private static Texture checkContentTexture(Texture texture) {
        return ((texture instanceof TiledTexture) && !((TiledTexture) texture)
                .isReady()) ? null : texture;
    }

    @Override
    public int renderSlot(GLCanvas canvas, int index, int pass, int width,
            int height) {
        AlbumSetSlidingWindow.AlbumSetEntry entry = mDataWindow.get(index);

        if (entry.isCameraRoll && !EPhotoUtils.isLandscape()
                && entry.album != null && entry.album.getMediaItemCount() > 3) {
            mSlotView.setCameraAnim(true);
        } else {
            mSlotView.setCameraAnim(false);
        }

        if (entry.isCameraRoll
                && !EPhotoUtils.isLandscape()
                && (isRotateScreen || CameraUnVisiable || !mResetSuccess)) {
            if (entry.album.getMediaItemCount() > 3) {
                mResetSuccess = true;
                for (int i = 0; i < entry.mCoverSize; i++) {
                    if (entry.currentcoverbitmap[i] != null) {

                        final CoverTexture mEntry = entry.currentcoverbitmap[i];
                        // Recycle the old cover off the render thread
                        Thread reset = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mEntry.recycle();
                            }
                        });
                        reset.start();

                        entry.currentcoverbitmap[i] = null;

                        if (entry.nextcoverbitmap[i] != null) {
                            entry.nextcoverbitmap[i] = null;
                        }
                        entry.nextcoverDataVersion[i] = -1;
                    }
                    if (entry.coverbitmap[i] != null) {
                        entry.currentcoverbitmap[i] = new CoverTexture(
                                entry.coverbitmap[i].getBitmap());
                    } else {
                        mResetSuccess = false;
                    }
                }

                if (mResetSuccess) {
                    mDataWindow.LoadNextbitmap(entry, 1, 0, 0,
                            mPlaceholderColor);
                    mDataWindow.LoadNextbitmap(entry, 1, 1, 0,
                            mPlaceholderColor);
                    mDataWindow.LoadNextbitmap(entry, 1, 2, 0,
                            mPlaceholderColor);
                }
            }
            if (CameraUnVisiable) {
                CameraUnVisiable = false;
            }
            if (isRotateScreen) {
                isRotateScreen = false;
            }
        }

        int renderRequestFlags = 0;
        renderRequestFlags |= renderContent(canvas, entry, width, height);
        renderRequestFlags |= renderLabel(canvas, entry, width, height);
        renderRequestFlags |= renderOverlay(canvas, index, entry, width,
                height);
        if (11 == entry.sourceType) {
            if (entry.setPath != null) {
                Path parentPath = entry.setPath.getParent();
                renderRequestFlags |= renderUnread(canvas, entry, width, height);
                if (parentPath != null) {
                    renderRequestFlags |= renderContactHead(entry.sourceType, canvas, entry, width, height);
                }
            }
        } else if ((12 == entry.sourceType)
                || (13 == entry.sourceType)) {
            renderRequestFlags |= renderContactHead(entry.sourceType, canvas, entry, width, height);
        }
        if (entry.isAuCloud) {
            int renderY = (int) (height * (1 - AlbumSetPage.getLabelRatio()) - mAuCloudIcon
                    .getHeight());
            mAuCloudIcon.draw(canvas, width - mAuCloudIcon.getWidth(), renderY);
        }
        return renderRequestFlags;
    }

    protected int renderOverlay(GLCanvas canvas, int index,
            AlbumSetSlidingWindow.AlbumSetEntry entry, int width, int height) {
        int renderRequestFlags = 0;
        if (mPressedIndex == index) {
            if (mAnimatePressedUp) {
                if (entry.isCameraRoll && !EPhotoUtils.isLandscape()) {
                    drawPressedUpFrame(
                            canvas,
                            width,
                            height
                                    + (int) (mSlotView.getSlotSize() * AlbumSetPage
                                            .getLabelRatio()));
                } else {
                    drawPressedUpFrame(canvas, width, height);
                }
                renderRequestFlags |= SlotView.RENDER_MORE_FRAME;
                if (isPressedUpFrameFinished()) {
                    mAnimatePressedUp = false;
                    mPressedIndex = -1;
                }
            }
        } else if (((mHighlightItemPath != null)
                && (mHighlightItemPath == entry.setPath))) {
            if (entry.isCameraRoll && !EPhotoUtils.isLandscape()) {
                mSelectionBackground
                        .draw(canvas,
                                0,
                                0,
                                width,
                                height
                                        + (int) (mSlotView.getSlotSize() * AlbumSetPage
                                                .getLabelRatio()));
                int w = (width - mSelectionIcon.getWidth()) / 2;
                int h = (height - mSelectionIcon.getHeight() + (int) (mSlotView
                        .getSlotSize() * AlbumSetPage.getLabelRatio())) / 2;
                mSelectionIcon.draw(canvas, w, h);
            } else {
                mSelectionBackground.draw(canvas, 0, 0, width, height);
                int w = (width - mSelectionIcon.getWidth()) / 2;
                int h = (height - mSelectionIcon.getHeight()) / 2;
                mSelectionIcon.draw(canvas, w, h);
            }
        } else if (mInSelectionMode
                && mSelectionManager.isItemSelected(entry.setPath)) {
            if (entry.isCameraRoll && !EPhotoUtils.isLandscape()) {
                mSelectionBackground
                        .draw(canvas,
                                0,
                                0,
                                width,
                                height
                                        + (int) (mSlotView.getSlotSize() * AlbumSetPage
                                                .getLabelRatio()));
                int w = (width - mSelectionIcon.getWidth()) / 2;
                int h = (height - mSelectionIcon.getHeight() + (int) (mSlotView
                        .getSlotSize() * AlbumSetPage.getLabelRatio())) / 2;
                mSelectionIcon.draw(canvas, w, h);
            } else {
                mSelectionBackground.draw(canvas, 0, 0, width, height);
                int w = (width - mSelectionIcon.getWidth()) / 2;
                int h = (height - mSelectionIcon.getHeight()) / 2;
                mSelectionIcon.draw(canvas, w, h);
            }
        }

        if (EPhotoUtils.isMultiSelectMode() && entry.setPath != null) {
            HashMap<String, Integer> info = EPhotoUtils.getMultiSelectFileID();

            if (info != null && entry.setPath != null
                    && entry.setPath.getSuffix() != null
                    && info.get(entry.setPath.getSuffix()) != null
                    && info.get(entry.setPath.getSuffix()) != 0) {
                int multiSelectNum = 0;

                int countSize = info.get(entry.setPath.getSuffix());

                // Number of digits in the selected count
                if (countSize < 10) {
                    multiSelectNum = 1;
                } else if (countSize < 100) {
                    multiSelectNum = 2;
                } else if (countSize < 1000) {
                    multiSelectNum = 3;
                } else if (countSize < 10000) {
                    multiSelectNum = 4;
                } else if (countSize < 100000) {
                    multiSelectNum = 5;
                } else if (countSize < 1000000) {
                    multiSelectNum = 6;
                } else if (countSize < 10000000) {
                    multiSelectNum = 7;
                }

                float countBGWidth;
                float countBGHeight;
                float countTextX;
                float countTextY;

                countBGWidth = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        mActivity.getResources().getInteger(
                                R.integer.multi_select_photo_count_bg_w),
                        mActivity.getAndroidContext().getResources()
                                .getDisplayMetrics());
                countBGHeight = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        mActivity.getResources().getInteger(
                                R.integer.multi_select_photo_count_bg_h),
                        mActivity.getAndroidContext().getResources()
                                .getDisplayMetrics());
                countTextX = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        mActivity.getResources().getInteger(
                                R.integer.multi_select_photo_count_text_x),
                        mActivity.getAndroidContext().getResources()
                                .getDisplayMetrics());
                countTextY = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        mActivity.getResources().getInteger(
                                R.integer.multi_select_photo_count_text_y),
                        mActivity.getAndroidContext().getResources()
                                .getDisplayMetrics());

                drawPickerFrame(canvas, (int) (width - multiSelectNum
                        * countBGWidth), 0, (int) (multiSelectNum * countBGWidth),
                        (int) countBGHeight, entry.album.getName());
                drawMultiSelectCount(
                        canvas,
                        (int) (width - multiSelectNum
                                * countTextX),
                        (int) (countTextY
                        ),
                        info.get(entry.setPath.getSuffix()), entry.album.getName());
            }
        }
        return renderRequestFlags;
    }

    protected int renderContent(GLCanvas canvas,
            AlbumSetSlidingWindow.AlbumSetEntry entry, int width, int height) {
        int renderRequestFlags = 0;
        Texture content = checkContentTexture(entry.content);
        if (content == null) {
            content = mWaitLoadingTexture;
            entry.isWaitLoadingDisplayed = true;
        } else if (entry.isWaitLoadingDisplayed) {
            entry.isWaitLoadingDisplayed = false;
            content = new FadeInTexture(mPlaceholderColor, entry.bitmapTexture);
            entry.content = content;
        }
        if (entry.isCameraRoll && !EPhotoUtils.isLandscape()) {
            Rect rect = mSlotView.getCameraRollCoverRect();
            if (entry.album.getMediaItemCount() > 3
                    && !mDataWindow.IsContentChange()
                    && (((content instanceof FadeInTexture)
                            && !((FadeInTexture) content).isAnimating())
                            || content instanceof TiledTexture)) {
                drawCoveranimate(canvas, entry, entry.currentcoverbitmap[0],
                        entry.nextcoverbitmap[0], content, rect.right
                                - rect.left, rect.bottom - rect.top,
                        entry.rotation, entry.nextRotation[0], 0);
            } else {
                if (mDataWindow.IsContentChange()) {
                    resetAnim();
                }
                drawContent(canvas, content, width, height, entry.rotation);
            }

            if (mDataWindow.IsContentChange()
                    && entry.album.getMediaItemCount() == 1) {
                mDataWindow.UnlockContentChange();
            }
        } else {
            drawContent(canvas, content, width, height, entry.rotation);
            if (content == mWaitLoadingTexture) {
                if (entry.setPath != null) {
                    MediaItem item = null;
                    try {
                        item = entry.coverItem.getMediaItem();
                    } catch (Exception e) {
                        item = null;
                    }
                    if (MediaSetUtils.isPinFriendPage(entry.setPath)
                            || MediaSetUtils.isWebSource(entry.setPath)) {
                        int renderY = (int) (height * (1 - AlbumSetPage
                                .getLabelRatio()));
                        int loadingIconWidth = (int) (Math.min(width, renderY) * 0.3f);
                        int loadingIconX = (int) (width - loadingIconWidth) / 2;
                        int loadingIconY = (int) (renderY - loadingIconWidth) / 2;

                        if (item != null && item.getMediaType() == MediaItem.MEDIA_TYPE_VIDEO) {
                            mVideoLoadingIcon.draw(canvas, loadingIconX,
                                    loadingIconY, loadingIconWidth,
                                    loadingIconWidth);
                        } else {
                            mPhotoLoadingIcon.draw(canvas, loadingIconX,
                                    loadingIconY, loadingIconWidth,
                                    loadingIconWidth);
                        }
                    } else if (entry.isError) {
                        int renderY = (int) (height * (1 - AlbumSetPage
                                .getLabelRatio()));
                        int loadingIconWidth = (int) (Math.min(width, renderY) * 0.3f);
                        int loadingIconX = (int) (width - loadingIconWidth) / 2;
                        int loadingIconY = (int) (renderY - loadingIconWidth) / 2;

                        if (item != null && item.getMediaType() == MediaItem.MEDIA_TYPE_VIDEO) {
                            mVideoErrorIcon.draw(canvas, loadingIconX,
                                    loadingIconY, loadingIconWidth,
                                    loadingIconWidth);
                        } else {
                            mPhotoErrorIcon.draw(canvas, loadingIconX,
                                    loadingIconY, loadingIconWidth,
                                    loadingIconWidth);
                        }
                    }
                }
            }
        }

        if (content instanceof FadeInTexture
                && ((FadeInTexture) content).isAnimating()) {
            renderRequestFlags |= SlotView.RENDER_MORE_FRAME;
        }

        if (entry.isCameraRoll && !EPhotoUtils.isLandscape()) {
            Texture content2;
            canvas.restore();
            canvas.save(GLCanvas.SAVE_FLAG_MATRIX | GLCanvas.SAVE_FLAG_ALPHA);
            content2 = checkContentTexture(entry.content2);
            Rect rect2 = mSlotView.getCameraRollCover2Rect();
            canvas.translate(rect2.left, rect2.top);
            if (content2 == null) {
                content2 = mWaitLoadingTexture2;
                entry.isWaitLoadingDisplayed2 = true;
            } else if (entry.isWaitLoadingDisplayed2) {
                entry.isWaitLoadingDisplayed2 = false;
                content2 = new FadeInTexture(mPlaceholderColor2,
                        entry.bitmapTexture2);
                entry.content2 = content2;
            }

            if (entry.album.getMediaItemCount() > 3
                    && !mDataWindow.IsContentChange()
                    && (((content2 instanceof FadeInTexture)
                            && !((FadeInTexture) content2).isAnimating())
                            || content2 instanceof TiledTexture)) {
                drawCoveranimate(canvas, entry, entry.currentcoverbitmap[1],
                        entry.nextcoverbitmap[1], content2, rect2.right
                                - rect2.left, rect2.bottom - rect2.top,
                        entry.rotation2, entry.nextRotation[1], 1);
            } else {
                if (mDataWindow.IsContentChange()) {
                    resetAnim();
                }
                drawContent(canvas, content2, width, height, entry.rotation2);
            }

            if (content2 instanceof FadeInTexture
                    && ((FadeInTexture) content2).isAnimating()) {
                renderRequestFlags |= SlotView.RENDER_MORE_FRAME;
            }

            canvas.restore();
            canvas.save(GLCanvas.SAVE_FLAG_MATRIX | GLCanvas.SAVE_FLAG_ALPHA);
            Rect rect3 = mSlotView.getCameraRollCover3Rect();
            Texture content3;
            canvas.translate(rect3.left, rect3.top);
            content3 = checkContentTexture(entry.content3);

            if (content3 == null) {
                content3 = mWaitLoadingTexture3;
                entry.isWaitLoadingDisplayed3 = true;
            } else if (entry.isWaitLoadingDisplayed3) {
                entry.isWaitLoadingDisplayed3 = false;
                content3 = new FadeInTexture(mPlaceholderColor3,
                        entry.bitmapTexture3);
                entry.content3 = content3;
            }

            if (entry.album.getMediaItemCount() > 3
                    && !mDataWindow.IsContentChange()
                    && (((content3 instanceof FadeInTexture)
                            && !((FadeInTexture) content3).isAnimating())
                            || content3 instanceof TiledTexture)) {
                drawCoveranimate(canvas, entry, entry.currentcoverbitmap[2],
                        entry.nextcoverbitmap[2], content3, rect3.right
                                - rect3.left, rect3.bottom - rect3.top,
                        entry.rotation3, entry.nextRotation[2], 2);
            } else {
                if (mDataWindow.IsContentChange()) {
                    resetAnim();
                }
                drawContent(canvas, content3, width, height, entry.rotation3);
            }
            if (content3 instanceof FadeInTexture
                    && ((FadeInTexture) content3).isAnimating()) {
                renderRequestFlags |= SlotView.RENDER_MORE_FRAME;
            }

            if (mDataWindow.IsContentChange()) {
                mDataWindow.UnlockContentChange();
            }
        }
        return renderRequestFlags;
    }

    protected int renderLabel(GLCanvas canvas,
            AlbumSetSlidingWindow.AlbumSetEntry entry, int width, int height) {
        Texture content = checkLabelTexture(entry.labelTexture);
        if (content == null)
            content = mWaitLoadingTexture;
        int b = AlbumLabelMaker.getBorderSize();
        int h = content.getHeight() + 0;
        if (entry.isCameraRoll) {
            canvas.restore();
            canvas.save(GLCanvas.SAVE_FLAG_MATRIX | GLCanvas.SAVE_FLAG_ALPHA);
            Rect rect = mSlotView.getSlotRect(0);
            canvas.translate(rect.left, rect.top);
        }
        if (entry.isCameraRoll && !EPhotoUtils.isLandscape()) {
            content.draw(canvas, -b, height + b, width + b + b, h);
        } else {
            content.draw(canvas, -b, height - h + b, width + b + b, h);
        }
        return 0;
    }

    protected int renderUnread(GLCanvas canvas,
            AlbumSetSlidingWindow.AlbumSetEntry entry, int width, int height) {
        if (!(entry.album instanceof OmletAlbum)) {
            return 0;
        }
        int unread = ((OmletAlbum) entry.album).getUnread();
        if (unread > 0) {
            int b = AlbumLabelMaker.getBorderSize();
            mUnreadBackgroundTexture.draw(canvas, width
                    - mUnreadBackgroundTexture.getWidth(), b);
            if (mUnreadTextPaint == null) {
                mUnreadTextPaint = new TextPaint();
                mUnreadTextPaint.setTextSize(mActivity.getResources()
                        .getDimension(R.dimen.omlet_unread_messages_text_size));
                mUnreadTextPaint.setAntiAlias(true);
                mUnreadTextPaint.setColor(Color.WHITE);
                mUnreadTextPaint.setTypeface(Typefaces.get(mActivity,
                        "fonts/Roboto-Regular.ttf"));
            }
            Texture content = StringTexture.newInstance(String.valueOf(Math
                    .min(99, unread)), mUnreadTextPaint);
            content.draw(canvas, width
                    - (mUnreadBackgroundTexture.getWidth() + content.getWidth())
                    / 2,
                    (mUnreadBackgroundTexture.getHeight() + 1) / 2 + b
                            - content.getHeight() / 2);
        }
        return 0;
    }

    private Bitmap getRoundBitmap(Bitmap bitmap) {
        Bitmap mask = BitmapFactory.decodeResource(mActivity.getResources(),
                R.drawable.bound_mask);
        Bitmap dstBmp = BitmapUtils.cropBySquareWithPosition(bitmap, false, new Point(0,0));
        Bitmap src = Bitmap.createScaledBitmap(dstBmp, mask.getWidth(), mask.getHeight(),
                false);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        Bitmap resizeBmp = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas mCanvas = new Canvas(resizeBmp);
        // draw src into
        mCanvas.drawBitmap(src, 0, 0, null);

        // draw mask into
        mCanvas.drawBitmap(mask, 0, 0, paint);

        if (!dstBmp.equals(src))
            src.recycle();
        if (!bitmap.equals(dstBmp))
            dstBmp.recycle();
        mask.recycle();

        Bitmap bkBitmap = BitmapFactory.decodeResource(
                mActivity.getResources(), R.drawable.home_list_selector_holo_left);
        Bitmap destBitmap = Bitmap.createBitmap(
                bkBitmap.getWidth(), bkBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destBitmap);
        Paint paintroundhead = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkBitmap, 0, 0, null);
        canvas.drawBitmap(resizeBmp, 0, 0, paintroundhead);

        bkBitmap.recycle();
        resizeBmp.recycle();

        return destBitmap;
    }

    protected int renderContactHead(int sourceType, GLCanvas canvas,
            AlbumSetSlidingWindow.AlbumSetEntry entry, int width, int height) {
        BitmapTexture entryTexture;
        if (entry.headTexture == null) {
            Bitmap bitmap = null;
            if (13 == sourceType) {
                PinFriends friendAlbum = (PinFriends) entry.album;
                bitmap = PinFriends.getFriendHead(mActivity,
                        friendAlbum.getFriendId());
            } else if (entry.album instanceof OmletChatsAlbum) {
                IOsmService osmService = OmletServiceBinder
                        .getInstance(mActivity);
                String coverUriString = ((OmletChatsAlbum) entry.album)
                        .getCoverUrl();
                if (coverUriString != null) {
                    Uri coverUri = Uri.parse(coverUriString);
                    try {
                        if (osmService == null
                                || osmService.isBlobAvailable(coverUri)) {
                            InputStream istream = mActivity
                                    .getContentResolver().openInputStream(
                                            coverUri);
                            if (istream != null) {
                                Bitmap originBitmap = BitmapFactory
                                        .decodeStream(istream);
                                bitmap = getRoundBitmap(originBitmap);
                                if (!originBitmap.isRecycled()) {
                                    originBitmap.recycle();
                                }
                                istream.close();
                            }
                        } else {
                            Messenger serviceHandler = OmletServiceBinder
                                    .getMessenger(mActivity
                                            .getAndroidContext(), mActivity
                                            .getDataManager());
                            if (serviceHandler != null) {
                                Bundle reqIntent = new Bundle();
                                reqIntent.putBoolean(
                                        "KEY_IS_ITEM_COVER", true);
                                osmService.requestBlob(coverUri,
                                        serviceHandler, reqIntent);
                            }
                        }
                    } catch (Exception e) {
                        // do nothing.
                    }
                }

                if (bitmap == null) {
                    CoverItem coverItem = ((OmletChatsAlbum) entry.album)
                            .getCoverMediaItem();
                    if (coverItem != null) {
						MediaItem mediaItem = coverItem.getMediaItem();
						if (mediaItem != null) {
							Uri thumbnailUri = ((OmletItem) mediaItem)
									.getThumbnailUrl();
							if (thumbnailUri != null) {
								try {
									if (osmService == null
											|| osmService
													.isBlobAvailable(thumbnailUri)) {
										InputStream is = mActivity
												.getContentResolver()
												.openInputStream(thumbnailUri);
										if (is != null) {
											Bitmap originBitmap = BitmapFactory
													.decodeStream(is);
											bitmap = getRoundBitmap(originBitmap);
											if (!originBitmap.isRecycled()) {
												originBitmap.recycle();
											}
											is.close();
										}
									}
								} catch (Exception ex) {
									// do nothing
								}
							}
						}
                    }
                }
            } else if (entry.album instanceof OmletContactsAlbum) {
                OmletIdentitiesThumbnailHolder bitmapHolder = OmletIdentitiesThumbnailHolder
                        .getInstance();
                if (bitmapHolder != null) {
                    bitmap = bitmapHolder
                            .getThumbnailWithBackground(((OmletContactsAlbum) entry.album)
                                    .getContactID());
                }

                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(
                            mActivity.getResources(),
                            R.drawable.facebook_default_icon);
				}
			} else {
				bitmap = FaceUtils.getFriendHead(mActivity, entry.title);
			}
			if(bitmap == null)
				return 0;
            entryTexture = new BitmapTexture(bitmap);
            entry.headTexture = entryTexture;
        } else {
            entryTexture = entry.headTexture;
        }
        entryTexture.setOpaque(false);
        int b = AlbumLabelMaker.getBorderSize();
        int h = entryTexture.getHeight();
        int renderY = (int) (height * (1 - AlbumSetPage.getLabelRatio()) - h);
        entryTexture.draw(canvas, -b, renderY);
        return 0;
    }

    @Override
    public void prepareDrawing() {
        mInSelectionMode = mSelectionManager.inSelectionMode();
    }

    public void pause() {
        mDataWindow.pause();
        resetAnim();
    }

    public void resume() {
        mDataWindow.resume();
    }

    @Override
    public void onVisibleRangeChanged(int visibleStart, int visibleEnd) {
        if (visibleEnd == 0)
            return;
        if (mDataWindow != null) {
            mDataWindow.setActiveWindow(visibleStart, visibleEnd);
            if (visibleStart != 0) {
                try {
                    if (!mDataWindow.get(visibleStart).isCameraRoll) {
                        resetAnim();
                        CameraUnVisiable = true;
                        mSlotView.setCameraAnim(false);
                    }
                }
                catch (NullPointerException  e) {
                    Log.e("AlbumSetView", "NULLPointer visibleStart: " + visibleStart);
                }
            }
        }

    }

    @Override
    public void onSlotSizeChanged(int width, int height) {
        if (mDataWindow != null) {
            mDataWindow.setCameraSlotWidth(mSlotView.getExpandCameraWidth());
            mDataWindow.onSlotSizeChanged(width, height);
            if (isRotateScreen) {
                resetAnim();
                if (EPhotoUtils.isLandscape()) {
                    mSlotView.setCameraAnim(false);
                }
            }
        }
    }

    protected void drawCoveranimate(GLCanvas canvas,
            AlbumSetSlidingWindow.AlbumSetEntry entry, CoverTexture cover,
            CoverTexture cover2, Texture content, int width, int height,
            int rotation, int nextrotation, final int curIndex) {
        long time = AnimationTime.get();
        requestRender = false;
        if (cover != null) {
            RectF src = new RectF(0, 0, cover.getWidth(), cover.getHeight());
            RectF srcTop = new RectF(0, 0, cover.getWidth(),
                    cover.getHeight() / 2);
            RectF srcbottom = new RectF(0, cover.getHeight() / 2,
                    cover.getWidth(), cover.getHeight());

            RectF target = new RectF(0, 0, width, height);
            RectF targetTop = new RectF(0, 0, width, height / 2);
            RectF targetbottom = new RectF(0, height / 2, width, height);

            if ((curIndex == runanimslot || curIndex == prerunanimslot)
                    && cover2 != null && !mDataWindow.IsContentChange()) {
                RectF src2 = new RectF(0, 0, cover2.getWidth(),
                        cover2.getHeight());
                RectF srcTop2 = new RectF(0, 0, cover2.getWidth(),
                        cover2.getHeight() / 2);
                RectF srcbottom2 = new RectF(0, cover2.getHeight() / 2,
                        cover2.getWidth(), cover2.getHeight());

                if (mCurrentAnimation[curIndex] == null) {
                    if (curIndex == 0) {
                        next(content, rotation, width, height, entry, 3000,
                                curIndex);
                    } else {
                        next(content, rotation, width, height, entry, 0,
                                curIndex);
                    }
                }
                if (mCurrentAnimation[curIndex] != null) {

                    requestRender |= mCurrentAnimation[curIndex]
                            .calculate(time);

                    if (mCurrentAnimation[curIndex].get() < 0.3f) {
                        prerunanimslot = runanimslot + 1;
                    }

                    canvas.save(GLCanvas.SAVE_FLAG_MATRIX | GLCanvas.SAVE_FLAG_ALPHA);
                    try {
                        // Flip the top half of the old cover over the new one
                        canvas.drawTexture(cover2, srcTop2, targetTop);
                        canvas.drawTexture(cover, srcbottom, targetbottom);
                        float angle = 180.0f;
                        canvas.translate(width / 2, height / 2, 0);
                        mCurrentAnimation[curIndex].apply(canvas);
                        canvas.translate(-width / 2, -height / 2, 0);

                        // anim top
                        canvas.save(GLCanvas.SAVE_FLAG_ALPHA);
                        canvas.setAlpha(mCurrentAnimation[curIndex].getFadeOutAlpha());
                        canvas.drawTexture(cover, srcTop, targetTop);
                        canvas.restore();

                        float mMVPMatrix[] = new float[16];
                        Matrix.setIdentityM(mMVPMatrix, 0);
                        Matrix.rotateM(mMVPMatrix, 0, angle, 1.0f, 0f, 0f);

                        canvas.translate(width / 2, height / 2, 0);
                        canvas.multiplyMatrix(mMVPMatrix, 0);
                        canvas.translate(-width / 2, -height / 2, 0);

                        // anim bottom
                        canvas.save(GLCanvas.SAVE_FLAG_ALPHA);
                        canvas.setAlpha(mCurrentAnimation[curIndex].getFadeInAlpha());
                        canvas.drawTexture(cover2, srcbottom2, targetbottom);
                        canvas.restore();
                    } catch (Exception e) {
                        Log.e("test", "cover port bug at album anim: " +
                                "cover: " + cover + " cover2: " + cover2);
                    }
                    canvas.restore();
                }
                if (!requestRender) {
                    mCurrentAnimation[curIndex] = null;
                    nextslotrunanim();
                    if (entry.currentcoverbitmap[curIndex] != null) {
                        final CoverTexture mEntry = entry.currentcoverbitmap[curIndex];
                        // Recycle the old cover off the render thread
                        Thread recycle = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mEntry.recycle();
                            }
                        });
                        recycle.start();
                        entry.currentcoverbitmap[curIndex] = null;
                    }
                    entry.currentcoverbitmap[curIndex] = entry.nextcoverbitmap[curIndex];
                    entry.nextcoverDataVersion[curIndex] = -1;

                    if (curIndex == 2) {
                        round++;
                        if (round * 3 >= entry.album.getMediaItemCount()) {
                            round = 0;
                        }
                        mDataWindow.LoadNextbitmap(entry, round, 0, 0,
                                mPlaceholderColor);
                        mDataWindow.LoadNextbitmap(entry, round, 1, 0,
                                mPlaceholderColor);
                        mDataWindow.LoadNextbitmap(entry, round, 2, 0,
                                mPlaceholderColor);
                    }
                }
            } else {
                try {
                    canvas.drawTexture(cover, src, target);
                } catch (Exception e) {
                    Log.e("test", "cover port bug at album: " + e.getLocalizedMessage());
                }
            }
        } else {
            drawContent(canvas, content, width, height, rotation);
        }
    }

    public void nextslotrunanim() {
        if (runanimslot < 2) {
            runanimslot = runanimslot + 1;
        } else {
            runanimslot = 0;
        }
    }

    public void next(Texture content, int rotation, int width, int height,
            AlbumSetSlidingWindow.AlbumSetEntry entry, int extrastoptime,
            final int curIndex) {
        if (((rotation / 90) & 1) == 0) {
            this.mCurrentAnimation[curIndex] = new SlideshowAnimation(width, height, extrastoptime);
        } else {
            this.mCurrentAnimation[curIndex] = new SlideshowAnimation(width, height, extrastoptime);
        }
        this.mCurrentAnimation[curIndex].start();
    }

    private class SlideshowAnimation extends CanvasAnimation {
        protected int extrastoptime = 0;
        protected int mviewWidth;
        protected float mProgress;
        protected float mtransition;
        protected Interpolator mInterpolator;

        public SlideshowAnimation(int viewwidth, int viewheight,
                int extrastoptime) {
            this.mviewWidth = viewwidth;
            mviewHeight = viewheight;
            this.extrastoptime = extrastoptime;
            setDuration(1000 + extrastoptime);
            this.mInterpolator = new AccelerateDecelerateInterpolator();
        }

        @Override
        public void apply(GLCanvas canvas) {
            mCalculate();
            final float angle = 180f * mtransition;
            canvas.rotate(angle, 1.0f, 0.0f, 0.0f);
        }

        public float getFadeOutAlpha() {
            mCalculate();
            return (mtransition <= 0.53f) ? 1.0f : 0.0f;
        }

        public float getFadeInAlpha() {
            mCalculate();
            return (mtransition <= 0.53f) ? 0.0f : 1.0f;
        }

        protected float get() {
            mCalculate();
            return 1 - mtransition;
        }

        // Maps progress to the flip transition, holding still for extrastoptime ms first
        private void mCalculate() {
            if (this.extrastoptime > 0) {
                if (mProgress * (1000 + extrastoptime) > extrastoptime) {
                    mtransition = (mProgress * (1000 + extrastoptime) - extrastoptime) / 1000;
                } else {
                    mtransition = 0f;
                }
            } else {
                mtransition = mProgress;
            }
        }

        @Override
        protected void onCalculate(float progress) {
            mProgress = (float) progress;
        }

        @Override
        public int getCanvasSaveFlags() {
            return GLCanvas.SAVE_FLAG_MATRIX;
        }
    }

    private class MyCacheListener implements
            AlbumSetSlidingWindow.Listener {
        @Override
        public void onSizeChanged(int size) {
            mSlotView.setSlotCount(size);
        }

        @Override
        public void onContentChanged() {
            mSlotView.invalidate();
        }
    }
}
