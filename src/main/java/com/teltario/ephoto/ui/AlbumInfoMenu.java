/*
 * Pop-up menu view for an album. setShowType builds a list of item codes and one white label
 * texture per item. show places the view and makes it visible, and render paints the panel with
 * one row per label. A touch release maps the row under the finger to one of the page's callbacks.
 * setShowType must run before show, because show takes the menu's height from the number of items.
 */
package com.teltario.ephoto.ui;

import android.graphics.Color;
import android.view.MotionEvent;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;

import java.util.ArrayList;

/**
 * Pop-up menu of a tag or favourite album on the tag page, opened from the book-style icon.
 * Show types: -1 favourites (change style, remove all), -2 the same plus export, -3 a tag album
 * (change style, rename, delete), -4 the same plus export.
 */
public class AlbumInfoMenu extends GLView {
    /**
     * Item codes. They are stored in mItems in display order and matched in getTitle and
     * onItemClicked, so each must stay distinct.
     */
    private static final int ITEM_CHANGE_STYLE = 0;
    private static final int ITEM_REMOVE_FAVORITE = 1;
    private static final int ITEM_RENAME = 2;
    private static final int ITEM_DELETE = 3;
    private static final int ITEM_EXPORT = 4;

    /**
     * Callbacks the menu makes on its page; this class calls only the five _on...Click methods.
     */
    public interface AlbumSetPageInterface {
        int scroll(float distanceX, float distanceY);

        void _onChangeAlbumStyleClick();

        void _onDeleteAlbumClick();

        void _onRenameAlbumClick();

        void _onRemoveFavoriteAlbumClick();

        void _onExportClick();

        int getFavoriteAlbumItemCount();
    }

    /** Slot the open menu acts on; set by the page when it opens the menu. */
    public int targetSetIndex = -1;

    private final AbstractEPhotoActivity mActivity;
    private final AlbumSetPageInterface mPage;
    private final NinePatchTexture mBackground;
    /**
     * mItems and mLabels run in parallel: index i of each is row i of the menu, counted from the
     * top.
     */
    private final ArrayList<Integer> mItems = new ArrayList<Integer>();
    private final ArrayList<StringTexture> mLabels = new ArrayList<StringTexture>();
    /**
     * Row size in pixels, taken from dimension resources. The menu is one row wide and
     * mItems.size() rows tall.
     */
    private final int mItemWidth;
    private final int mItemHeight;

    public AlbumInfoMenu(AbstractEPhotoActivity activity, AlbumSetPageInterface page) {
        mActivity = activity;
        mPage = page;
        mBackground = new NinePatchTexture(activity.getAndroidContext(),
                R.drawable.ic_menu_popup_panel_holo_dark);
        mItemWidth = activity.getResources().getDimensionPixelSize(R.dimen.popup_menu_width);
        mItemHeight = activity.getResources().getDimensionPixelSize(R.dimen.popup_menu_height);
        // The menu stays hidden until show is called.
        setVisibility(INVISIBLE);
    }

    /**
     * Every list starts with change style. Then -1 and -2 add remove-favourite, and any other
     * value adds rename and delete; -2 or -4 also appends export. So -3 gives three rows and -4
     * gives four. Labels are rebuilt on each call.
     */
    public void setShowType(int type) {
        mItems.clear();
        mItems.add(ITEM_CHANGE_STYLE);
        if (type == -1 || type == -2) {
            mItems.add(ITEM_REMOVE_FAVORITE);
        } else {
            mItems.add(ITEM_RENAME);
            mItems.add(ITEM_DELETE);
        }
        if (type == -2 || type == -4) {
            mItems.add(ITEM_EXPORT);
        }
        mLabels.clear();
        float textSize = mActivity.getResources().getDimension(R.dimen.albumset_title_font_size);
        for (int item : mItems) {
            mLabels.add(StringTexture.newInstance(
                    mActivity.getAndroidContext().getString(getTitle(item)), textSize,
                    Color.WHITE));
        }
    }

    /**
     * Maps an item code to a string resource. Any code without its own case, ITEM_EXPORT included,
     * gets the default string.
     */
    private static int getTitle(int item) {
        switch (item) {
            case ITEM_CHANGE_STYLE:
                return R.string.change_album_styles;
            case ITEM_REMOVE_FAVORITE:
                return R.string.remove_favorite_album;
            case ITEM_RENAME:
                return R.string.btn_rename;
            case ITEM_DELETE:
                return R.string.remove_tag_album;
            default:
                return R.string.create_story;
        }
    }

    /**
     * Opens the menu below the book icon: (x, y) is the slot's bottom-right corner on screen and
     * iconLeft the icon's left edge. The menu is kept inside its parent.
     */
    public void show(int x, int y, int scroll, int iconLeft) {
        // Example: width 300, parent 1080 wide, iconLeft 900 gives left = max(0, min(900, 780)) =
        // 780, so the right edge stays inside. With no parent, x and y serve as the bounds.
        int width = mItemWidth;
        int height = mItemHeight * mItems.size();
        int parentWidth = mParent != null ? mParent.getWidth() : x;
        int parentHeight = mParent != null ? mParent.getHeight() : y;
        int left = Math.max(0, Math.min(iconLeft, parentWidth - width));
        int top = y;
        // The bottom is pulled up first and only then clamped at 0. A menu taller than its parent
        // therefore sticks to the top and runs past the bottom. Example: 4 rows of 100 with y 1850
        // in a 1920-tall parent give top 1520.
        if (top + height > parentHeight) top = parentHeight - height;
        if (top < 0) top = 0;
        layout(left, top, left + width, top + height);
        setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * Visibility is changed and a redraw requested only when the menu is not already invisible.
     */
    public void hide() {
        if (getVisibility() != INVISIBLE) {
            setVisibility(INVISIBLE);
            invalidate();
        }
    }

    @Override
    protected void render(GLCanvas canvas) {
        // The panel stretches over the whole laid-out box. Labels are drawn in local coordinates,
        // indented by a third of the row height.
        mBackground.draw(canvas, 0, 0, getWidth(), getHeight());
        for (int i = 0; i < mLabels.size(); i++) {
            StringTexture label = mLabels.get(i);
            // Each label is centred in its row. Example: with rows of 90 and a label 30 tall, row
            // 2 draws at 180 + 30 = 210.
            int y = i * mItemHeight + (mItemHeight - label.getHeight()) / 2;
            label.draw(canvas, mItemHeight / 3, y);
        }
    }

    @Override
    protected boolean onTouch(MotionEvent event) {
        // Down and move events are consumed without action, so a row fires only on release. Every
        // event returns true, so the menu keeps the touch.
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        // Local y divided by row height picks the row: y 250 with 100-pixel rows gives row 2.
        // Releases outside the rows do nothing.
        int index = (int) (event.getY() / mItemHeight);
        if (index < 0 || index >= mItems.size()) return true;
        onItemClicked(mItems.get(index));
        return true;
    }

    /**
     * Forwards to the page callback for the code; a code with no case does nothing.
     */
    void onItemClicked(int item) {
        switch (item) {
            case ITEM_CHANGE_STYLE:
                mPage._onChangeAlbumStyleClick();
                break;
            case ITEM_REMOVE_FAVORITE:
                mPage._onRemoveFavoriteAlbumClick();
                break;
            case ITEM_RENAME:
                mPage._onRenameAlbumClick();
                break;
            case ITEM_DELETE:
                mPage._onDeleteAlbumClick();
                break;
            case ITEM_EXPORT:
                mPage._onExportClick();
                break;
        }
    }
}
