/*
 * A ViewGroup that stacks every child over its whole area. Children are recorded in mChildViews as
 * they are added, measured with the brick's own specs, and laid out from 0,0 to the brick's width
 * and height. After each layout the brick stores its on-screen rectangle in mBorder. Capacity and
 * typeset come from XML attributes and are only read back through the getters.
 */
package com.teltario.ephoto.flip;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.ephoto.R;
import com.teltario.ephoto.flip.utils.LogUtils;

import java.util.ArrayList;

/**
 * 磚 (Brick): lays out all child views over its whole area
 *
 */
public class Brick extends ViewGroup {
    private static final String TAG = Brick.class.getSimpleName();
    private static final boolean DEBUG = false;
    public static final boolean SMALL = false;
    public static final boolean LARGE = true;
    public static final int HORIZONTAL = 0X02;
    public static final int VERTICAL = 0X01;
    /**
     * Indexes into the two-element array filled by getLocationOnScreen.
     */
    public static final int LOCATION_X = 0X00;
    public static final int LOCATION_Y = 0X01;
    /**
     * Positions of the edges inside the mBorder array, in the order onLayout writes them.
     */
    public static final int LEFT = 0X00;
    public static final int TOP = 0X01;
    public static final int RIGHT = 0X02;
    public static final int BOTTOM = 0X03;
    /**
     * Zero serves both as the default typeset and as the child layout origin in onLayout.
     */
    public static final int OVERLAP = 0X00;

    private Context mContext;
    private boolean mCapacity = LARGE;
    private int[] mBorder = new int[4];  // 邊界 (Border)
    private int mTypeset = OVERLAP;
    private ArrayList<View> mChildViews = new ArrayList<View>();

    public Brick(Context context) {
        super(context);

        setOnClickListener(mListener);
    }

    /**
     * Only this constructor stores mContext and reads XML attributes; the other two set the
     * logging click listener instead.
     */
    public Brick(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        initAttrs(attrs);
    }

    public Brick(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOnClickListener(mListener);
    }


    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
                    R.styleable.Brick, 0, 0);

            // Attributes are read by index within R.styleable.Brick. Index 1 gives capacity,
            // defaulting to LARGE, and index 0 gives typeset, defaulting to OVERLAP. The
            // TypedArray is then recycled.
            mCapacity = typedArray.getBoolean(1, LARGE);
            mTypeset = typedArray.getInt(0, OVERLAP);
            typedArray.recycle();
        }
    }


    /**
     * 取得間距離 (Get the capacity)
     *
     * @return true for LARGE; false for SMALL
     */
    public boolean getCapacity() {
        return mCapacity;
    }

    /**
     * (Get type set)
     *
     * @return the type set
     */
    public int getTypeSet() {
        return mTypeset;
    }

    /**
     * 取得邊界 (Get the bricks boundaries)
     *
     * @return the bricks boundaries
     */
    public int[] getBorder() {
        // Returns the live array, which is all zeros before the first layout. Each onLayout
        // assigns a new array, so a reference taken earlier keeps the old values.
        return mBorder;
    }

    /**
     * 新增 Views 子文件 (Add View sub file)
     *
     * @param post Add post to the bricks
     */
    public void addPost(View post) {
        // Goes through the addView override, so the post is also recorded in mChildViews.
        addView(post);
    }

    /**
     * (non-Javadoc)
     *
     * @see android.view.ViewGroup#addView(android.view.View)
     */
    @Override
    public void addView(View child) {
        super.addView(child);

        mChildViews.add(child);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.ViewGroup#addView(android.view.View,
     * android.view.ViewGroup.LayoutParams)
     */
    @Override
    public void addView(View child, LayoutParams params) {
        super.addView(child, params);

        mChildViews.add(child);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Each child receives the brick's own specs unchanged; for example, an exact width of 300
        // offers every child exactly 300.
        for (View child : mChildViews) {
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int currentWidth = right - left;
        int currentHeight = bottom - top;

        for (View child : mChildViews) {
            // Every child gets the same rectangle from 0,0 to the brick size, so all children
            // overlap fully.
            child.layout(OVERLAP, OVERLAP, currentWidth, currentHeight);
        }

        int[] l = new int[2];

        // Example: a brick 300 by 400 whose screen location is 100,200 gets mBorder of 100, 200,
        // 400, 600.
        getLocationOnScreen(l);
        mBorder = new int[] {l[LOCATION_X], l[LOCATION_Y],
                l[LOCATION_X] + currentWidth,
                l[LOCATION_Y] + currentHeight};
    }

    /**
     * Only logs the click.
     */
    private OnClickListener mListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            LogUtils.d(TAG, "onClick");
        }
    };
}
