/*
 * Builds the strip of template or background-colour thumbnails for the collage activity and
 * reports picks through a listener. The caller first sets the category, which chooses the typed
 * array of drawables, then the state and the item count, and then calls getView. getView inflates
 * one item per count, wires each icon and its overlay, and marks the current selection. A tap
 * clears the overlays, stores any new selection on the activity, highlights it, and on a change
 * tells the listener the state and either a template id or a colour index. The current selection
 * lives on the activity.
 */
package com.teltario.simplecollage.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltario.ephoto.R;

public class CollageTemplateLayout extends LinearLayout implements
        android.view.View.OnClickListener {

    private static final String TAG = "CollageTemplateLayout";
    private static final boolean DEBUG = false;

    public static final int NORMAL_STATE = 0;
    public static final int TEMPLATE_STATE = 1;
    public static final int COLOR_STATE = 2;
    /**
     * Overlay ids are the item index plus this base, which keeps them apart from the icon ids 0 to
     * count-1 while there are fewer than 1000 items.
     */
    public static final int OVERLAY_INITIAL_ID = 1000;

    private ImageView[] mImages;
    private LayoutInflater mInflater;
    private Resources mResources;

    private View[] mOverlays;
    private CollageActivity mActivtiy;

    /**
     * Holds a template id in the form (category+1)*100 + index+1. onClick compares against it to
     * skip repeat picks.
     */
    private int mCurrentTemplateId;
    private int mTemplateCategory;
    private int mCurrentState;
    private int mTotalCount;
    /**
     * Drawable list for the current category, set by setCurrentTemplateCategory and recycled when
     * replaced.
     */
    private TypedArray mItemsDrawableId;

    private LinearLayout mLayoutContainer;
    private OnClickTemplateListener mOnClickTemplateListener;


    /**
     * Each call builds a new container and new arrays. setTotalSize and setCurrentTemplateCategory
     * must come first, because createView reads mTotalCount and updateImages reads
     * mItemsDrawableId.
     */
    public View getView() {
        return createView();
    }

    //get child x position
    public int getChildPositionX(int mCurrentState) {
        // Uses the parameter, which hides the field of the same name. Reads the selected child's
        // edge from the container built by getView, so getView must have run and the selected
        // index must be below the child count.
        return (mCurrentState != CollageTemplateLayout.COLOR_STATE ? this.mLayoutContainer.getChildAt(this.mActivtiy.getCurrentSelectTemplateId()).getLeft() : this.mLayoutContainer.getChildAt(this.mActivtiy.getCurrentColorId()).getLeft());
    }

    //get child y position
    public int getChildPositionY(int mCurrentState) {
        return (mCurrentState != CollageTemplateLayout.COLOR_STATE ? this.mLayoutContainer.getChildAt(this.mActivtiy.getCurrentSelectTemplateId()).getTop() : this.mLayoutContainer.getChildAt(this.mActivtiy.getCurrentColorId()).getTop());
    }

    private View createView() {
        this.mLayoutContainer = new LinearLayout(this.mActivtiy);
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mLayoutContainer.setLayoutParams(lp);

        // Portrait lays the items out in a row, and any other orientation in a column.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.mLayoutContainer.setOrientation(HORIZONTAL);
        } else {
            this.mLayoutContainer.setOrientation(VERTICAL);
        }

        this.mOverlays = new View[this.mTotalCount];
        this.mImages = new ImageView[this.mTotalCount];

        int displayId = this.mActivtiy.getWindowManager().getDefaultDisplay()
                .getDisplayId();

        View view = null;

        for (int i = 0; i < mTotalCount; i++) {
            // With attachToRoot set to true, the item is appended to the container, so child i is
            // the item just inflated.
            mInflater.inflate(R.layout.asus_collage_template_item, mLayoutContainer, true);
            // Secondary displays get half-size items
            if (displayId != 0) {
                view = this.mLayoutContainer.getChildAt(i).findViewById(R.id.overlay);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Half the dimension, truncated: a 97-pixel dimension gives 48.
                params.width = (int) (this.getResources().getDimensionPixelSize(R.dimen.collage_photo_selected_item_icon_width) * 0.5d);
                params.height = (int) (this.getResources().getDimensionPixelSize(R.dimen.collage_photo_selected_item_icon_height) * 0.5d);
                view.setLayoutParams(params);
                this.mOverlays[i] = view;
            } else {
                this.mOverlays[i] = this.mLayoutContainer.getChildAt(i).findViewById(R.id.overlay);
            }

            if (displayId != 0) {
                view = this.mLayoutContainer.getChildAt(i).findViewById(android.R.id.icon);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = (int) (this.getResources().getDimensionPixelSize(R.dimen.collage_photo_selected_item_icon_width) * 0.5d);
                params.height = (int) (this.getResources().getDimensionPixelSize(R.dimen.collage_photo_selected_item_icon_height) * 0.5d);
                view.setLayoutParams(params);
                this.mImages[i] = (ImageView) view;
            } else {
                this.mImages[i] = (ImageView) this.mLayoutContainer.getChildAt(i).findViewById(android.R.id.icon);
            }
            // Overlays start with no background, and updateImages then highlights only the
            // selected one.
            this.mOverlays[i].setBackground(null);
        }
        this.updateImages();
        return this.mLayoutContainer;
    }

    public CollageTemplateLayout(CollageActivity activity, Resources resources,
            int templateId) {
        super(activity);
        this.mActivtiy = activity;
        this.mResources = resources;
        this.mCurrentTemplateId = templateId;
        this.mInflater = (LayoutInflater) mActivtiy
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void updateImages() {
        int offset = 0;

        // offset is 0, so max and number both equal mTotalCount and every item is filled.
        int max = Math.min(offset + this.mTotalCount, this.mTotalCount);
        int number = Math.min(max - offset, this.mTotalCount);

        for (int i = 0; i < number; i++) {
            int index = i + offset;
            // 0 is the fallback when the entry is not a resource.
            int drawableResId = this.mItemsDrawableId.getResourceId(index, 0);
            this.mOverlays[i].setId(index + OVERLAY_INITIAL_ID);
            this.mOverlays[i].setBackground(null);
            // The icon id is its index, which onClick uses as both the selection index and the
            // base of the template id.
            this.mImages[i].setId(index);
            this.mImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
            this.mImages[i].setImageResource(drawableResId);
            this.mImages[i].setOnClickListener(this);
            // default is listed first, but COLOR_STATE still goes to its own case. Every other
            // state highlights the selected template.
            switch (this.mCurrentState) {
            default:
                if (this.mImages[i].getId() == this.mActivtiy.getCurrentSelectTemplateId()) {
                    this.mOverlays[i].setBackgroundResource(R.drawable.collage_btn_layout_00_click);
                }
                break;
            case COLOR_STATE:
                if (this.mImages[i].getId() == this.mActivtiy.getCurrentColorId()) {
                    this.mOverlays[i].setBackgroundResource(R.drawable.collage_btn_background_00_click);
                }
                break;
            }
        }
    }

    /**
     * category indexes the array below: 0 to 5 pick template sets and 6 picks colour drawables.
     * Any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setCurrentTemplateCategory(int category) {
        this.mTemplateCategory = category;
        Log.d("CollageTemplateLayout", "category: " + category);

        int[] mTemplateArray = new int[] {
                R.array.ic_template_drawable_100,
                R.array.ic_template_drawable_200,
                R.array.ic_template_drawable_300,
                R.array.ic_template_drawable_400,
                R.array.ic_template_drawable_500,
                R.array.ic_template_drawable_600,
                R.array.ic_color_drawable};

        // The old TypedArray is recycled before it is replaced, since a recycled array must not be
        // used again.
        if (this.mItemsDrawableId != null) {
            this.mItemsDrawableId.recycle();
        }
        this.mItemsDrawableId = this.mResources.obtainTypedArray(mTemplateArray[category]);
    }

    public void setCurrentState(int state) {
        this.mCurrentState = state;
    }

    public void setTotalSize(int size) {
        this.mTotalCount = size;
    }

    @Override
    public void onClick(View view) {
        // Every overlay is cleared first, so only an overlay set below stays highlighted.
        for (int i = 0; i < mOverlays.length; i++) {
            this.mOverlays[i].setBackground(null);
        }

        if (mCurrentState != CollageTemplateLayout.COLOR_STATE) {
            if (view.getId() != this.mActivtiy.getCurrentSelectTemplateId()) {
                // For example, category 1 and item 2 give (1+1)*100 + 2 + 1 = 203.
                int templateId = (mTemplateCategory + 1) * 100 + view.getId() + 1;
                // When the computed id is already current, for example the template passed to the
                // constructor, the selection and callback are skipped.
                if (templateId != this.mCurrentTemplateId) {
                    this.mActivtiy.setCurrentSelectTemplateId(view.getId());
                    this.mOverlays[this.mActivtiy.getCurrentSelectTemplateId()].setBackgroundResource(R.drawable.collage_btn_layout_00_click);
                    mCurrentTemplateId = templateId;
                    if (this.mOnClickTemplateListener != null) {
                        mOnClickTemplateListener.onClickTemplate(mCurrentState, templateId);
                    }
                }
            } else {
                this.mOverlays[this.mActivtiy.getCurrentSelectTemplateId()].setBackgroundResource(R.drawable.collage_btn_layout_00_click);
            }
        } else {
            // In colour state, the item index itself is the colour id, and it is what the listener
            // receives.
            if (view.getId() != this.mActivtiy.getCurrentColorId()) {
                this.mActivtiy.setCurrentColorId(view.getId());
                this.mOverlays[this.mActivtiy.getCurrentColorId()].setBackgroundResource(R.drawable.collage_btn_background_00_click);
                if (mOnClickTemplateListener != null) {
                    mOnClickTemplateListener.onClickTemplate(mCurrentState, view.getId());
                }
            } else {
                this.mOverlays[this.mActivtiy.getCurrentColorId()].setBackgroundResource(R.drawable.collage_btn_background_00_click);
            }
        }
    }

    /**
     * state is the layout state at the tap. templateId is the computed template id, or the colour
     * index in COLOR_STATE.
     */
    public interface OnClickTemplateListener {
        public void onClickTemplate(int state, int templateId);
    }

    /**
     * Null is accepted, because onClick checks for it before calling.
     */
    public void setOnClickTemplateListener(OnClickTemplateListener l) {
        this.mOnClickTemplateListener = l;
    }
}
