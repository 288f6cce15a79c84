// One photo or video full screen: swipe to the neighbours, a film strip of the set, the button bar
// (burst, favourite, tag, effect, delete; download and comment on a cloud photo), the details
// window, share, slideshow and wallpaper/contact, the face tag menu on a tap on a face; viewing a
// photo raises it in the most-viewed list.
package com.teltario.ephoto.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.cloud.CloudImage;
import com.teltario.ephoto.cloud.CommentDialog;
import com.teltario.ephoto.cloud.DownloadWebSource;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.LocalImage;
import com.teltario.ephoto.data.MediaDetails;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.data.StampAlbum;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.provider.FaceImageMap;
import com.teltario.ephoto.ui.DetailsHelper;
import com.teltario.ephoto.ui.FaceTagMenu;
import com.teltario.ephoto.ui.FilmStripView;
import com.teltario.ephoto.ui.GLCanvas;
import com.teltario.ephoto.ui.GLView;
import com.teltario.ephoto.ui.MenuExecutor;
import com.teltario.ephoto.ui.PhotoPageButtonView;
import com.teltario.ephoto.ui.PhotoView;
import com.teltario.ephoto.ui.UserInteractionListener;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.util.MediaSetUtils;
import com.teltario.gallerynet.cloud.CommentData;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen page for one item of a set, built as a GL view tree. It listens to the photo view,
 * the film strip, the button bar, the face tag menu and the tag dialog, and routes all of them
 * through two shared fields, mCurrentPath and mCurrentItem. Those two are only changed together in
 * updateCurrentPhoto, which then refreshes the buttons, the film strip, the details, the menu and
 * the state result.
 */
public class PhotoPage extends ActivityState implements PhotoView.PhotoTapListener,
        PhotoPageButtonView.PhotoPageInterface, FaceTagMenu.PhotoPageInterface,
        FilmStripView.Listener, UserInteractionListener, TagDialogFragment.TagDialogListener {
    private static final String TAG = "PhotoPage";

    /**
     * Keys read from the launch bundle in onCreate and written back by updateResult and
     * onSaveState, so a caller and a restored page see the same names.
     */
    public static final String KEY_MEDIA_SET_PATH = "media-set-path";
    public static final String KEY_MEDIA_ITEM_PATH = "media-item-path";
    public static final String KEY_INDEX_HINT = "index-hint";
    // Same key as AlbumPage's: the sort order of the grid the page was opened from.
    public static final String KEY_SORT_TYPE = "sort-type";
    public static final String KEY_FROM_CAMERA = "from-camera";

    /**
     * Request codes given to startStateForResult and startActivityForResult; onStateResult
     * switches on them.
     */
    private static final int REQUEST_SLIDESHOW = 1;
    private static final int REQUEST_BURST = 2;
    private static final int REQUEST_PICK_CONTACT = 3;

    /**
     * Contract that the photo view's model must meet for this page; mModel is a PhotoDataAdapter
     * and getModel hands it out as this type.
     */
    public interface Model extends PhotoView.Model {
        public void resume();

        public void pause();

        public boolean isEmpty();

        public MediaItem getCurrentMediaItem();

        public int getCurrentIndex();

        public void setCurrentPhoto(Path path, int indexHint);

        public void updateCurrentIndexBySwitchButton();
    }

    private PhotoView mPhotoView;
    /**
     * Stays null when onCreate found no item and finished the page early; onResume, onPause,
     * onSaveState and onSlotSelected check for that.
     */
    private PhotoDataAdapter mModel;
    private FilmStripView mFilmStripView;
    private PhotoPageButtonView mButtonView;
    private FaceTagMenu mFaceTagMenu;
    private DetailsHelper mDetailsHelper;
    private boolean mShowDetails;
    /**
     * Null until onCreateActionBar runs, so updateMenuOperations does nothing before then.
     */
    private Menu mMenu;
    private ShareActionProvider mShareActionProvider;

    private MediaSet mMediaSet;
    private Path mCurrentPath;
    /**
     * Null until the first successful updateCurrentPhoto; the button handlers return early while
     * it is null.
     */
    private MediaItem mCurrentItem;
    private int mSortType = MediaSet.SORT_BY_TIME_DESC;
    /**
     * Remembered so onResume can put the bars back as they were; keepBarsShown sets it from
     * outside.
     */
    private boolean mShowBars = true;
    /**
     * True between onResume and onPause; updateCurrentPhoto only records a view while it is true.
     */
    private boolean mIsActive;
    private boolean mFromCamera;
    private boolean mIsStampMode;
    /**
     * Set by tapFace and onSingleTapOnFace, read by tagFace, which ignores the value 0.
     */
    private long mTappedFaceId;
    private byte[] mTappedFaceFeature;
    /**
     * Created on the first download click on a cloud photo and reused after that.
     */
    private DownloadWebSource mWebDownloader;
    // The item last counted as viewed, so a redraw of the same item isn't counted twice.
    private Path mLastViewedPath;

    /**
     * Content pane. The photo fills it, the button bar sits at the bottom, and the film strip sits
     * just above the bar.
     */
    private final GLView mRootPane = new GLView() {
        @Override
        protected void renderBackground(GLCanvas canvas) {
            // Cleared on every frame before the children draw, so nothing from an earlier frame
            // shows through.
            canvas.clearBuffer();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left;
            int height = bottom - top;
            mPhotoView.layout(0, 0, width, height);
            int buttonHeight = 0;
            if (mButtonView != null) {
                // A height spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so the bar picks its
                // own height while its width is fixed to the pane's.
                mButtonView.measure(View.MeasureSpec.makeMeasureSpec(width,
                        View.MeasureSpec.EXACTLY), 0);
                buttonHeight = mButtonView.getMeasuredHeight();
                mButtonView.layout(0, height - buttonHeight, width, height);
                // Only the film strip's position is raised here; the bar keeps its own rectangle.
                // With an extra height of 40 and a top margin of 10, the strip moves up by 30 more
                // pixels. When the margin is larger the max keeps the shift at 0.
                if (!EPhotoUtils.isLandscape()) {
                    // In portrait the bar's background reaches above it (PhotoPageButtonView.render).
                    buttonHeight += Math.max(0, mActivity.getResources().getDimensionPixelSize(
                            R.dimen.gl_button_view_extra_height)
                            - PhotoPageButtonView.BUTTON_TOP_MARGIN);
                }
            }
            if (mFilmStripView != null) {
                mFilmStripView.measure(View.MeasureSpec.makeMeasureSpec(width,
                        View.MeasureSpec.EXACTLY), 0);
                int stripHeight = mFilmStripView.getMeasuredHeight();
                // The strip's bottom edge is height minus the bar height, and its top edge is a
                // strip height above that.
                mFilmStripView.layout(0, height - buttonHeight - stripHeight, width,
                        height - buttonHeight);
            }
        }
    };

    /** Centres the button row: a 1080-pixel screen and a 500-pixel row give 290. */
    public static int getLeftMarginWidth() {
        // The result goes negative when the row is wider than the screen.
        return (EPhotoUtils.getScreenWidth() - PhotoPageButtonView.TOTAL_BUTTON_WIDTH) / 2;
    }

    @Override
    protected void onCreate(Bundle data, Bundle restoreState) {
        DataManager dm = mActivity.getDataManager();
        String setPathString = data.getString(KEY_MEDIA_SET_PATH);
        String itemPathString = data.getString(KEY_MEDIA_ITEM_PATH);
        int indexHint = data.getInt(KEY_INDEX_HINT, 0);
        mSortType = data.getInt(KEY_SORT_TYPE, MediaSet.SORT_BY_TIME_DESC);
        mFromCamera = data.getBoolean(KEY_FROM_CAMERA, false);
        // The page underneath is hidden while this one is up.
        mActivity.getMainPage().setVisibility(View.INVISIBLE);
        if (restoreState != null) {
            itemPathString = restoreState.getString(KEY_MEDIA_ITEM_PATH, itemPathString);
            indexHint = restoreState.getInt(KEY_INDEX_HINT, indexHint);
        }

        mPhotoView = new PhotoView(mActivity);
        mPhotoView.setPhotoTapListener(this);
        mRootPane.addComponent(mPhotoView);

        if (setPathString != null) {
            mMediaSet = dm.getMediaSet(setPathString);
        }
        Path itemPath = itemPathString != null ? Path.fromString(itemPathString) : null;
        // Without an item path, the item at the index hint is looked up in the set using the same
        // sort order, so the index matches the grid the page came from. An index past the end
        // gives an empty list.
        if (itemPath == null && mMediaSet != null) {
            ArrayList<MediaItem> items = mMediaSet.getMediaItem(indexHint, 1, mSortType);
            if (!items.isEmpty() && items.get(0) != null) itemPath = items.get(0).getPath();
        }
        // With no item to show, the page closes right away and mModel stays null.
        if (itemPath == null) {
            Toast.makeText(mActivity.getAndroidContext(), R.string.no_such_item,
                    Toast.LENGTH_SHORT).show();
            mActivity.getStateManager().finishState(this);
            return;
        }
        mCurrentPath = itemPath;
        // Stamp mode holds only when the set is a StampAlbum, and a null set is not one. The
        // button view receives the flag.
        mIsStampMode = StampAlbum.class.isInstance(mMediaSet);

        mModel = new PhotoDataAdapter(mActivity, mPhotoView, mMediaSet, itemPath, indexHint,
                mSortType);
        mModel.setOpenedItem(itemPath);
        // The model reports photo changes here. A null item means nothing is at the current
        // position, and the page is left through the back handling once the model is empty.
        mModel.setDataListener(new PhotoDataAdapter.DataListener() {
            @Override
            public void onPhotoChanged(int index, Path item) {
                if (item == null) {
                    if (mModel.isEmpty()) onBackPressed();
                    return;
                }
                updateCurrentPhoto(index, item);
            }

            @Override
            public void onLoadingStarted() {
            }

            @Override
            public void onLoadingFinished() {
                // Thumbnails in the strip are refreshed once the model finishes a load.
                if (mFilmStripView != null) mFilmStripView.onSlotViewChanged();
            }
        });
        mPhotoView.setModel(mModel);

        mButtonView = new PhotoPageButtonView(mActivity, this, getButtonBarHeight(), itemPath,
                mIsStampMode);
        mRootPane.addComponent(mButtonView);

        // A film strip is only built when the page was opened from a set. Its sizes are given in
        // dp and scaled by the screen density: at density 2.0, 56 becomes 112 pixels and 4 becomes
        // 8.
        if (mMediaSet != null) {
            DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
            int thumbSize = Math.round(56 * metrics.density);
            int margin = Math.round(4 * metrics.density);
            mFilmStripView = new FilmStripView(mActivity, mMediaSet, margin, margin, margin,
                    thumbSize + margin, thumbSize, Math.round(3 * metrics.density),
                    Math.round(24 * metrics.density), Math.round(2 * metrics.density));
            mFilmStripView.setListener(this);
            mFilmStripView.setUserInteractionListener(this);
            mFilmStripView.setStartIndex(indexHint);
            mRootPane.addComponent(mFilmStripView);
        }

        // Hidden until a tap lands on a detected face.
        mFaceTagMenu = new FaceTagMenu(mActivity, this);
        mFaceTagMenu.setVisibility(GLView.INVISIBLE);
        mRootPane.addComponent(mFaceTagMenu);

        MediaObject object = dm.getMediaObject(itemPath);
        // The first refresh only runs when the path resolves to a MediaItem; otherwise the fields
        // stay empty until the model reports a photo.
        if (object instanceof MediaItem) {
            updateCurrentPhoto(mModel.getCurrentIndex(), itemPath);
        }
    }

    private int getButtonBarHeight() {
        // Two top margins plus one button height: with 12 and 48 pixels the bar is 72 pixels high.
        return mActivity.getResources().getDimensionPixelOffset(R.dimen.button_top_margin) * 2
                + mActivity.getResources().getDimensionPixelOffset(R.dimen.button_height);
    }

    public Model getModel() {
        return mModel;
    }

    public PhotoView getPhotoView() {
        return mPhotoView;
    }

    public MediaItem getCurrentMediaItem() {
        return mCurrentItem;
    }

    /**
     * The one place where the shown item changes. Paths that don't resolve to a MediaItem are
     * ignored and keep the previous item. mCurrentItem is set before updateButtons and
     * updateMenuOperations because both read it. While the page is paused the view is not counted;
     * onResume counts it later.
     */
    private void updateCurrentPhoto(int index, Path path) {
        MediaObject object = mActivity.getDataManager().getMediaObject(path);
        if (!(object instanceof MediaItem)) return;
        mCurrentPath = path;
        mCurrentItem = (MediaItem) object;
        mActivity.setCurrentPhotoIndexInPhotoPage(index);
        ((Activity) mActivity).setTitle(mCurrentItem.getName());
        mButtonView.updateCurrentPhoto(path);
        updateButtons();
        if (mFilmStripView != null) mFilmStripView.setFocusIndex(index);
        if (mShowDetails && mDetailsHelper != null) mDetailsHelper.reloadDetails(index);
        updateMenuOperations();
        updateResult();
        if (mIsActive) recordView();
    }

    // Viewing an item raises it in the most-viewed list of the home page.
    private void recordView() {
        // The check uses ==, so only the same Path object counts as already recorded. The path is
        // marked before the manager check, so an item is not retried when the manager is missing.
        if (mCurrentItem == null || mCurrentPath == mLastViewedPath) return;
        mLastViewedPath = mCurrentPath;
        final MediaItem item = mCurrentItem;
        final EPhotoStampManager manager = mActivity.getEPhotoStampManager();
        if (manager == null) return;
        // The database write runs on its own thread so swiping is not held up. A runtime failure
        // is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.addMostViewRank(item.getPath(), item.getName(),
                            item.getDateInMs(), item.getMediaType(), false);
                } catch (RuntimeException e) {
                    Log.w(TAG, "cannot record the view of " + item.getPath(), e);
                }
            }
        }, "most-viewed").start();
    }

    /**
     * One of four layouts is chosen in this order: a cloud photo, a burst member, a video or
     * non-editable item, then everything else. For example, a local editable photo with burst id 5
     * gets burst and delete, not the effect button. Each layout then shifts the row by
     * getLeftMarginWidth.
     */
    private void updateButtons() {
        int left;
        if (MediaSetUtils.isWebSource(mCurrentPath)) {
            // A cloud photo can be downloaded, and commented where its cloud keeps comments.
            if (getCommentWeb() != -1) {
                mButtonView.showComment();
                mButtonView.setLeftMarginWithComment(getLeftMarginWidth());
            } else {
                mButtonView.showDownloadOnly();
                mButtonView.setLeftMarginOnlyDownload(getLeftMarginWidth());
            }
        } else if (mCurrentItem.getBurstBucketId() != -1) {
            mButtonView.showBurstAndDelete();
            mButtonView.setLeftMarginBurstAndDelete(getLeftMarginWidth());
        } else if (mCurrentItem.getMediaType() == MediaObject.MEDIA_TYPE_VIDEO
                || (mCurrentItem.getSupportedOperations() & MediaObject.SUPPORT_EDIT) == 0) {
            mButtonView.showAllWithoutEffect();
            mButtonView.setLeftMarginNoEffect(getLeftMarginWidth());
        } else {
            mButtonView.showAll();
            mButtonView.setLeftMargin(getLeftMarginWidth(), 0);
        }
    }

    /**
     * The result is rebuilt on every photo change, so the page that opened this one receives the
     * last photo shown, its index and the sort order.
     */
    private void updateResult() {
        Intent result = new Intent();
        result.putExtra(KEY_INDEX_HINT, mModel.getCurrentIndex());
        result.putExtra(KEY_SORT_TYPE, mSortType);
        result.putExtra(KEY_MEDIA_ITEM_PATH, mCurrentPath.toString());
        setStateResult(Activity.RESULT_OK, result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page that closed itself in onCreate has nothing to resume.
        if (mModel == null) return;
        mIsActive = true;
        setContentPane(mRootPane);
        mModel.resume();
        mPhotoView.resume();
        if (mFilmStripView != null) mFilmStripView.resume();
        if (mShowBars) showBars(); else hideBars();
        // Counts the photo that was set up in onCreate while the page was still inactive, or the
        // photo shown again after a pause.
        recordView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before the null check, so views are never recorded while paused.
        mIsActive = false;
        if (mModel == null) return;
        DetailsHelper.pause();
        mModel.pause();
        mPhotoView.pause();
        if (mFilmStripView != null) mFilmStripView.pause();
    }

    @Override
    protected void onDestroy() {
        // Drops the bitmap the application kept for opening this page.
        mActivity.getEPhotoApplication().setLaunchPhotoPageBitmap(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // Read back by the restoreState branch of onCreate.
        if (mCurrentPath != null) outState.putString(KEY_MEDIA_ITEM_PATH, mCurrentPath.toString());
        if (mModel != null) outState.putInt(KEY_INDEX_HINT, mModel.getCurrentIndex());
    }

    @Override
    protected void onSortTypeChanged(int sortType) {
        // Used by later results and slideshows; the model keeps the order it was built with.
        mSortType = sortType;
    }

    @Override
    protected void onBackPressed() {
        // Back first closes the details window, then the face tag menu, and only then leaves the
        // page.
        if (mShowDetails) {
            hideDetails();
            return;
        }
        if (mFaceTagMenu != null && mFaceTagMenu.getVisibility() == GLView.VISIBLE) {
            cancelMenu();
            return;
        }
        super.onBackPressed();
    }

    // Bars: the action bar, the buttons and the film strip show and hide together on a tap.

    private void showBars() {
        // The flag is set first so that onResume can repeat the last choice.
        mShowBars = true;
        ((Activity) mActivity).getActionBar().show();
        mButtonView.show();
        if (mFilmStripView != null) mFilmStripView.show();
    }

    private void hideBars() {
        mShowBars = false;
        ((Activity) mActivity).getActionBar().hide();
        mButtonView.hide();
        if (mFilmStripView != null) mFilmStripView.hide();
    }

    @Override
    public void onSingleTapUp(int x, int y) {
        // A tap is taken in this order: on the play icon it starts the video, on a face of a local
        // image it opens the face menu, and otherwise it toggles the bars.
        if (mCurrentItem != null && mPhotoView.isOnPlayIcon(x, y)) {
            playVideo((Activity) mActivity, mCurrentItem.getPlayUri(), mCurrentItem.getName());
            return;
        }
        if (mCurrentItem instanceof LocalImage && tapFace(x, y)) return;
        if (mShowBars) hideBars(); else showBars();
    }

    // Opens the face tag menu when (x, y) is on a face that the face detection found. FaceUtils
    // keeps each face's rectangle in pixels of the picture's thumbnail (MediaItem.TYPE_THUMBNAIL),
    // which is the picture scaled down to the thumbnail size on its longer side.
    private boolean tapFace(int x, int y) {
        // The point is multiplied by the picture's width and height, so it is taken as a fraction
        // of the picture. A null point, meaning the tap is off the picture, or an unknown size
        // gives no face.
        PointF point = mPhotoView.getImagePoint(x, y);
        int width = mCurrentItem.getWidth();
        int height = mCurrentItem.getHeight();
        if (point == null || width <= 0 || height <= 0) return false;
        // min(1, ...) keeps small pictures from being scaled up. If the thumbnail size were 640, a
        // 4000×3000 picture would give a scale of 0.16, and a tap at (0.5, 0.5) would give (320,
        // 240) in thumbnail pixels. A 400×300 picture keeps a scale of 1.
        float scale = Math.min(1f, (float) MediaItem.getTargetSize(MediaItem.TYPE_THUMBNAIL)
                / Math.max(width, height));
        float faceX = point.x * width * scale;
        float faceY = point.y * height * scale;
        Cursor cursor = mActivity.getEPhotoStampManager().getFaceInfoByImagePath(mCurrentPath);
        if (cursor == null) return false;
        try {
            // The first face whose rectangle holds the point wins, and the edges count as inside.
            while (cursor.moveToNext()) {
                if (faceX >= cursor.getLong(cursor.getColumnIndex(FaceImageMap.COLUMN_LEFT))
                        && faceX <= cursor.getLong(cursor.getColumnIndex(FaceImageMap.COLUMN_RIGHT))
                        && faceY >= cursor.getLong(cursor.getColumnIndex(FaceImageMap.COLUMN_TOP))
                        && faceY <= cursor.getLong(
                                cursor.getColumnIndex(FaceImageMap.COLUMN_BOTTOM))) {
                    // The feature is stored before onSingleTapOnFace, which reads it to recommend
                    // contacts.
                    mTappedFaceFeature = cursor.getBlob(
                            cursor.getColumnIndex(FaceImageMap.COLUMN_FEATURE));
                    onSingleTapOnFace(x, y, cursor.getLong(
                            cursor.getColumnIndex(FaceImageMap.COLUMN_FACE_ID)));
                    return true;
                }
            }
        } finally {
            // Runs on the early return as well, so the cursor is closed on every path.
            cursor.close();
        }
        return false;
    }

    /** Plays a video in MovieActivity. */
    public static void playVideo(Activity activity, Uri uri, String title) {
        try {
            // The class name is explicit, so only this app's player is asked. Without it the user
            // gets a toast instead of a crash.
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setClassName(activity, "com.teltario.ephoto.app.MovieActivity")
                    .setDataAndType(uri, "video/*")
                    .putExtra(Intent.EXTRA_TITLE, title);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onSlotSelected(int slotIndex) {
        if (mModel == null) return false;
        MediaItem target = null;
        // Tapping the slot already shown succeeds without reloading. Any other slot moves the
        // model by index; the null path makes it look the item up. The call succeeds only if an
        // item is found there.
        int offset = slotIndex - mModel.getCurrentIndex();
        if (offset == 0) return true;
        mModel.setCurrentPhoto(null, slotIndex);
        target = mModel.getCurrentMediaItem();
        return target != null;
    }

    @Override
    public void onUserInteractionBegin() {
    }

    @Override
    public void onUserInteractionEnd() {
    }

    @Override
    public void onUserInteraction() {
    }

    // Menu

    @Override
    protected boolean onCreateActionBar(Menu menu) {
        ((Activity) mActivity).getMenuInflater().inflate(R.menu.photo, menu);
        // Setting a cover is never offered from this page.
        menu.findItem(R.id.action_confirm_set_cover).setVisible(false);
        mShareActionProvider = EPhotoActionBar.initializeShareActionProvider(menu);
        mMenu = menu;
        // Fills the menu if the item is already known. Otherwise updateCurrentPhoto does it later,
        // whichever of the two runs second.
        updateMenuOperations();
        return true;
    }

    private void updateMenuOperations() {
        if (mMenu == null || mCurrentItem == null) return;
        // Info is always added, so details can be opened for any item.
        int supported = mCurrentItem.getSupportedOperations() | MediaObject.SUPPORT_INFO;
        MenuExecutor.updateMenuOperation(mMenu, supported);
        MenuItem slideshow = mMenu.findItem(R.id.action_slideshow);
        // A slideshow needs a set to step through.
        if (slideshow != null) slideshow.setVisible(mMediaSet != null);
        if (mShareActionProvider != null) {
            // Rebuilt for each photo, with a read grant so the receiving app can open the content
            // URI.
            Intent share = new Intent(Intent.ACTION_SEND)
                    .setType(mCurrentItem.getMimeType())
                    .putExtra(Intent.EXTRA_STREAM, mCurrentItem.getContentUri())
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mShareActionProvider.setShareIntent(share);
        }
    }

    @Override
    protected boolean onItemSelected(MenuItem item) {
        // Nothing is handled before an item is shown.
        if (mCurrentItem == null) return false;
        Activity activity = (Activity) mActivity;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_slideshow) {
            // These are SlideshowPage's own keys. The photo it ends on comes back under
            // media-item-path and photo-index, and onStateResult reads them. The menu only shows
            // this item when mMediaSet is set.
            Bundle data = new Bundle();
            data.putString("media-set-path", mMediaSet.getPath().toString());
            data.putString("media-item-path", mCurrentPath.toString());
            data.putInt("photo-index", mModel.getCurrentIndex());
            data.putInt("key_sort_type", mSortType);
            data.putBoolean("repeat", true);
            mActivity.getStateManager().startStateForResult(SlideshowPage.class,
                    REQUEST_SLIDESHOW, data);
            return true;
        } else if (id == R.id.action_show_details) {
            if (mShowDetails) hideDetails(); else showDetails();
            return true;
        } else if (id == R.id.action_delete) {
            _onDeleteClick();
            return true;
        } else if (id == R.id.action_set_wallpaper) {
            // The crop action is redirected to this app's CropImage by setClass. The aspect ratio
            // is the wallpaper's minimum width to height, so the cut matches the wallpaper shape.
            Intent request = new Intent("com.android.camera.action.CROP")
                    .setDataAndType(mCurrentItem.getContentUri(), "image/*")
                    .putExtra("outputX", activity.getWallpaperDesiredMinimumWidth())
                    .putExtra("outputY", activity.getWallpaperDesiredMinimumHeight())
                    .putExtra("aspectX", activity.getWallpaperDesiredMinimumWidth())
                    .putExtra("aspectY", activity.getWallpaperDesiredMinimumHeight())
                    .putExtra("scale", true)
                    .putExtra("set-as-wallpaper", true);
            request.setClass(activity, CropImage.class);
            activity.startActivity(request);
            return true;
        } else if (id == R.id.action_set_contact) {
            // Wrapped in a chooser so the user picks which app attaches the picture to a contact.
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA)
                    .setDataAndType(mCurrentItem.getContentUri(), mCurrentItem.getMimeType())
                    .putExtra("mimeType", mCurrentItem.getMimeType());
            try {
                activity.startActivity(Intent.createChooser(intent,
                        activity.getString(R.string.set_as_contact_photo)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    // Details

    private void showDetails() {
        mShowDetails = true;
        // Built on first use. Its close listener keeps mShowDetails right when the window is shut
        // from inside.
        if (mDetailsHelper == null) {
            mDetailsHelper = new DetailsHelper(mActivity, mRootPane, new MyDetailsSource());
            mDetailsHelper.setCloseListener(new DetailsHelper.CloseListener() {
                @Override
                public void onClose() {
                    mShowDetails = false;
                }
            });
        }
        mDetailsHelper.reloadDetails(mModel.getCurrentIndex());
        mDetailsHelper.show();
    }

    private void hideDetails() {
        mShowDetails = false;
        if (mDetailsHelper != null) mDetailsHelper.hide();
    }

    /**
     * Always describes the model's current item. findIndex ignores its hint and gives -1 once the
     * model is empty, and the width and height are reported as 0.
     */
    private class MyDetailsSource implements DetailsHelper.DetailsSource {
        @Override
        public int size() {
            return mModel.getCount();
        }

        @Override
        public int getIndex() {
            return mModel.getCurrentIndex();
        }

        @Override
        public int findIndex(int indexHint) {
            return mModel.isEmpty() ? -1 : mModel.getCurrentIndex();
        }

        @Override
        public MediaDetails getDetails() {
            MediaItem item = mModel.getCurrentMediaItem();
            return item == null ? null : item.getDetails();
        }

        @Override
        public int getWidth() {
            return 0;
        }

        @Override
        public int getHeight() {
            return 0;
        }
    }

    // Buttons

    @Override
    public void _onBurstClick() {
        if (mCurrentItem == null) return;
        int burstId = mCurrentItem.getBurstBucketId();
        // A burst id of -1 means the item is not in a burst. The item must also have a parent
        // path.
        if (burstId == -1 || mCurrentPath.getParent() == null) return;
        Path setPath = mMediaSet != null ? mMediaSet.getPath()
                : mActivity.getDataManager().getDefaultSetOf(mCurrentPath);
        Bundle data = new Bundle();
        // The burst set is a sibling of the current set: if the set's parent prints as /a/b and
        // the burst id is 42, the burst page opens /a/b/42 on the same item.
        data.putString("media-set-path", setPath.getParent().toString() + "/" + burstId);
        data.putString("media-item-path", mCurrentPath.toString());
        data.putInt("index-hint", 0);
        mActivity.getStateManager().startStateForResult(BurstPage.class, REQUEST_BURST, data);
    }

    /** Time-shift shots are burst folders too and open the same page. */
    public void _onTimeShiftClick() {
        _onBurstClick();
    }

    /** Called by the burst page when it opens over a photo page while its frames are prepared. */
    public void keepBarsShown() {
        // Only the flag changes; the bars appear on the next onResume.
        mShowBars = true;
    }

    @Override
    public void _onFavoriteClick() {
        if (mCurrentItem == null) return;
        final EPhotoStampManager manager = mActivity.getEPhotoStampManager();
        boolean isSet = manager.isFavorite(mCurrentPath); // set: the mark is removed
        // Passing the current state flips it: a marked photo is unmarked and the other way round.
        // invalidate redraws the star.
        manager.setFavorite(mCurrentPath, mCurrentItem.getName(), mCurrentItem.getDateInMs(),
                isSet);
        mButtonView.invalidate();
    }

    @Override
    public void _onTagClick() {
        if (mCurrentItem == null) return;
        final EPhotoStampManager manager = mActivity.getEPhotoStampManager();
        final Path path = mCurrentPath;
        final MediaItem item = mCurrentItem;
        // The dialog works on a snapshot of the tag list. before keeps the starting ticks so that
        // OK writes only the tags whose tick changed.
        final List<String> allTags = manager.getAllTagsName();
        List<String> photoTags = manager.getTagNameListByImageId(path);
        final String[] names = allTags.toArray(new String[allTags.size()]);
        final boolean[] checked = new boolean[names.length];
        for (int i = 0; i < names.length; i++) checked[i] = photoTags.contains(names[i]);
        final boolean[] before = checked.clone();
        // With no tags yet, the list dialog is skipped and the new-tag dialog opens directly.
        if (names.length == 0) {
            showNewTagDialog(allTags);
            return;
        }
        new AlertDialog.Builder((Context) mActivity, AsusThemeUtility.AlertDialogTheme)
                .setTitle(R.string.tag_page_title)
                .setMultiChoiceItems(names, checked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                    boolean isChecked) {
                                // The dialog writes into the same array it was given, so checked
                                // always holds what is shown.
                                checked[which] = isChecked;
                            }
                        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < names.length; i++) {
                            if (checked[i] == before[i]) continue;
                            if (checked[i]) {
                                manager.addTagToImage(path, item.getName(), item.getDateInMs(),
                                        names[i]);
                            } else {
                                manager.deleteTagfromImage(path, names[i]);
                            }
                        }
                        mButtonView.invalidate();
                    }
                })
                .setNeutralButton(R.string.tag_add_dialog_title,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A tag made there is applied to the photo through
                                // notifyTagsDataChanged.
                                showNewTagDialog(allTags);
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showNewTagDialog(List<String> allTags) {
        TagDialogFragment.newInstance(mActivity, this, allTags).showManageTagDialog();
    }

    // A tag made in the new-tag dialog is put on the photo shown.
    @Override
    public void notifyTagsDataChanged(String name) {
        // The tag is created, then put on the photo shown now, which may differ from the photo the
        // dialog was opened on.
        if (mCurrentItem == null) return;
        mActivity.getEPhotoStampManager().addNewTag(name);
        mActivity.getEPhotoStampManager().addTagToImage(mCurrentPath, mCurrentItem.getName(),
                mCurrentItem.getDateInMs(), name);
        mButtonView.invalidate();
    }

    @Override
    public void _onEffectClick() {
        if (mCurrentItem == null) return;
        // On a cloud photo this is the download button, which shares the listener.
        if (MediaSetUtils.isWebSource(mCurrentPath)) {
            // Nothing is downloaded unless the network check passes.
            if (mWebDownloader == null) {
                mWebDownloader = new DownloadWebSource(mActivity, this, mModel);
            }
            if (mWebDownloader.checkNetworkSettings()) {
                mWebDownloader.setCurrentPhoto(mCurrentItem);
                mWebDownloader.showDialog();
            }
            return;
        }
        Activity activity = (Activity) mActivity;
        // The file path from the details is passed along when known, or null otherwise, together
        // with the rotation and a read grant.
        Object sourcePath = mCurrentItem.getDetails().getDetail(MediaDetails.INDEX_PATH);
        try {
            activity.startActivity(new Intent(Intent.ACTION_EDIT)
                    .setClassName(activity, "com.teltario.ephoto.photoeditor.PhotoEditor")
                    .putExtra("rotation", mCurrentItem.getRotation())
                    .putExtra("sourcepath", sourcePath == null ? null : sourcePath.toString())
                    .setDataAndType(mCurrentItem.getContentUri(), mCurrentItem.getMimeType())
                    .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (Throwable t) {
            Log.w(TAG, "failed to start edit activity: ", t);
            Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    // The companion's clouds that keep comments and likes (1 Facebook, 2 Picasa), or -1.
    private int getCommentWeb() {
        // A non-cloud item gives -1, so updateButtons shows only the download button for it.
        if (!(mCurrentItem instanceof CloudImage)) return -1;
        String prefix = mCurrentPath.getPrefix();
        return "facebook".equals(prefix) ? 1 : "picasa".equals(prefix) ? 2 : -1;
    }

    private void requestComments(int web, CloudImage image) {
        // Only the id and album of the photo are sent; the answer comes back through the callback
        // that _onCommentClick installs.
        WebServiceStub.requestCommentData(web, image.getPhotoEntry().id, image.getAlbumId(), null,
                0, null, mActivity.getAndroidContext());
    }

    // The dialog posts and likes through the companion, whose answers come back on the callback;
    // the photo's comments are asked for as it opens and again after each post.
    @Override
    public void _onCommentClick() {
        // Nothing happens unless the activity is an EPhoto holding a comment dialog. The listener
        // and callback are replaced on each open, bound to the photo shown at that moment.
        if (mActivity instanceof EPhoto && ((EPhoto) mActivity).getCommentDialog() != null) {
            final CommentDialog dialog = ((EPhoto) mActivity).getCommentDialog();
            final Context context = mActivity.getAndroidContext();
            final int web = getCommentWeb();
            final CloudImage image = (CloudImage) mCurrentItem;
            dialog.setListener(new CommentDialog.PostListener() {
                @Override
                public void onSendClick(String postComment) {
                    WebServiceStub.addPhotoComment(web, postComment, context);
                }

                @Override
                public void onCommentLike(boolean like, String id) {
                    WebServiceStub.likeComment(context, like, id);
                }

                @Override
                public void onPhotoLike(boolean like) {
                    WebServiceStub.likePhoto(context, like);
                }
            });
            WebServiceStub.setCallback(web, new WebServiceStub.CommentCallback() {
                @Override
                public void onGetComplete(CommentData data) {
                    dialog.setData(data);
                }

                @Override
                public void onPostComplete() {
                    // A successful post or delete asks for the comments again, so the dialog shows
                    // the new list.
                    requestComments(web, image);
                }

                @Override
                public void onDeleteComplete() {
                    requestComments(web, image);
                }

                @Override
                public void onError() {
                    Log.w(TAG, "the companion refused a comment or like on " + image.getPath());
                }
            });
            // Asked for before the dialog shows, so the comments fill in as they arrive.
            requestComments(web, image);
            dialog.showDialog();
        }
    }

    @Override
    public void _onDeleteClick() {
        if (mCurrentItem == null) return;
        // The path is fixed when the dialog opens, so the confirmation deletes the photo that was
        // asked about.
        final Path path = mCurrentPath;
        new AlertDialog.Builder((Context) mActivity, AsusThemeUtility.AlertDialogTheme)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_item)
                .setPositiveButton(R.string.tag_delete_dialog_delet_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCurrent(path);
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    void deleteCurrent(Path path) {
        // The file is removed first, then its tags and favourite record and its most-viewed entry,
        // and then the model drops its current item. The page closes when the set is empty.
        mActivity.getDataManager().delete(path);
        mActivity.getEPhotoStampManager().deleteImage(path);
        mActivity.getEPhotoStampManager().deleteMostView(path);
        mModel.removeCurrentItem();
        if (mModel.isEmpty()) {
            mActivity.getStateManager().finishState(this);
        }
    }

    /** Omlet items belong to another version of the app; there is nothing to like here. */
    public void _onOmletLikeClick() {
        // Only logs.
        Log.d(TAG, "omlet like is not offered for " + mCurrentPath);
    }

    // Faces

    public void onSingleTapOnFace(int bitmapX, int bitmapY, long faceId) {
        // Called from tapFace with the screen tap position; the menu opens at that point.
        // Recommended contacts come from the face feature that tapFace stored.
        mTappedFaceId = faceId;
        mFaceTagMenu.SetRecommendPeople(FaceUtils.getRecommendContactIdByFeature(
                mActivity.getEPhotoApplication(), mTappedFaceFeature));
        mFaceTagMenu.show(bitmapX, bitmapY);
        mFaceTagMenu.setVisibility(GLView.VISIBLE);
    }

    public void cancelMenu() {
        // Guarded because the menu is only built when onCreate got past its early return.
        if (mFaceTagMenu != null) {
            mFaceTagMenu.hide();
            mFaceTagMenu.setVisibility(GLView.INVISIBLE);
        }
    }

    @Override
    public void _onSelectPeopleClick() {
        cancelMenu();
        // The picked contact comes back in onStateResult under REQUEST_PICK_CONTACT.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        try {
            ((Activity) mActivity).startActivityForResult(intent, REQUEST_PICK_CONTACT);
        } catch (ActivityNotFoundException e) {
            Toast.makeText((Context) mActivity, R.string.activity_not_found,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void tagFace(long contactId) {
        cancelMenu();
        // 0 stands for no face or no contact. mTappedFaceId is not cleared, so a second pick tags
        // the same face again.
        if (mTappedFaceId == 0 || contactId == 0) return;
        mActivity.getEPhotoStampManager().tagContactToFaceInfo(mTappedFaceId, contactId);
    }

    @Override
    public void _onTagPeople1Click(long contactId) {
        tagFace(contactId);
    }

    @Override
    public void _onTagPeople2Click(long contactId) {
        tagFace(contactId);
    }

    @Override
    public void _onTagPeople3Click(long contactId) {
        tagFace(contactId);
    }

    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_CONTACT:
                // A contacts content URI ends in the contact id. A non-numeric last segment is
                // logged and no face is tagged.
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    try {
                        tagFace(Long.parseLong(data.getData().getLastPathSegment()));
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "not a contact: " + data.getData());
                    }
                }
                break;
            case REQUEST_SLIDESHOW:
                // Moves to the photo the slideshow stopped on. A missing index keeps the current
                // one, and a missing path leaves the model to look up by index.
                if (data != null && mModel != null) {
                    String itemPath = data.getStringExtra("media-item-path");
                    int index = data.getIntExtra("photo-index", mModel.getCurrentIndex());
                    mModel.setCurrentPhoto(itemPath == null ? null : Path.fromString(itemPath),
                            index);
                }
                break;
        }
    }
}
