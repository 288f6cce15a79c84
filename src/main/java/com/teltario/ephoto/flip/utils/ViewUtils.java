/*
 * Helpers for the flip photo frames and their screen metrics. Random pickers choose a frame layout
 * resource from fixed lists, and getBricksOfLayout maps such a layout back to its brick count.
 * addRotatePairs walks an inflated frame and gathers its Brick views into RotatePair entries. The
 * remaining methods read screen size and density from a Context. The only state that persists
 * between calls is mLastLayout, the index last returned by getRandomLayout.
 */
package com.teltario.ephoto.flip.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.teltario.ephoto.R;
import com.teltario.ephoto.flip.Brick;
import com.teltario.ephoto.flip.RotatePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class ViewUtils {
    private static String TAG = ViewUtils.class.getSimpleName();

    public static int FRAME_NONE_LAYOUT = R.layout.asus_flip_frame_none;
    public static int FRAME_START_LAYOUT = R.layout.asus_flip_frame_start;
    public static int FRAME_END_LAYOUT = R.layout.asus_flip_frame_end;

    public static int FRAME_ONE_BRICK_LAYOUT = R.layout.asus_flip_frame_1_1;
    /**
     * Index into mLayoutXML of the last layout returned by getRandomLayout. It starts at 0, so the
     * first call never returns index 0.
     */
    private static int mLastLayout = 0;
    /*
     * Four brick = 5 Three brick = 4 Two brick = 3
     */
    private static ArrayList<Integer> mLayoutXML = new ArrayList<Integer>(
            Arrays.asList(R.layout.asus_flip_frame_3_1,
                    R.layout.asus_flip_frame_3_2, R.layout.asus_flip_frame_3_3,
                    R.layout.asus_flip_frame_3_4, R.layout.asus_flip_frame_4_3,
                    R.layout.asus_flip_frame_5_2, R.layout.asus_flip_frame_5_4));

    private static ArrayList<Integer> mLayoutFourBrickXML = new ArrayList<Integer>(
            Arrays.asList(R.layout.asus_flip_frame_3_1,
                    R.layout.asus_flip_frame_3_2, R.layout.asus_flip_frame_3_3,
                    R.layout.asus_flip_frame_3_4, R.layout.asus_flip_frame_4_3));

    private static ArrayList<Integer> mLayoutThreeBrickXML = new ArrayList<Integer>(
            Arrays.asList(R.layout.asus_flip_frame_3_1,
                    R.layout.asus_flip_frame_3_2, R.layout.asus_flip_frame_3_3,
                    R.layout.asus_flip_frame_3_4));

    private static ArrayList<Integer> mLayoutTwoBrickXML = new ArrayList<Integer>(
            Arrays.asList(R.layout.asus_flip_frame_2_1,
                    R.layout.asus_flip_frame_2_2, R.layout.asus_flip_frame_2_3));

    public static ArrayList<Integer> layout() {
        return mLayoutXML;
    }

    /**
     * Returns a layout from mLayoutXML that differs from the previous pick. The offset is between
     * 1 and size-1 and the sum wraps modulo size, so it can never land back on mLastLayout. With 7
     * layouts and mLastLayout 5, nextInt(6)=3 gives 5+4=9, and 9 % 7 = 2. The loop runs only
     * because i starts equal to mLastLayout, and it exits after one pass.
     */
    public static int getRandomLayout() {
        int i = mLastLayout;

        Random generator = new Random();
        while (i == mLastLayout) {
            i = mLastLayout + (generator.nextInt(mLayoutXML.size() - 1) + 1);
            i = i % mLayoutXML.size();
        }

        mLastLayout = i;
        LogUtils.d(TAG, "Layout random choose:%dth Layout", i);
        return mLayoutXML.get(i);
    }

    /**
     * Each of the three brick-specific pickers chooses uniformly from its own list and keeps no
     * memory of earlier picks, so repeats can occur.
     */
    public static int getRandomFourBrickLayout() {
        Random generator = new Random();
        int i = generator.nextInt(mLayoutFourBrickXML.size());

        LogUtils.d(TAG, "Layout random choose:%dth Four Brick Layout", i);
        return mLayoutFourBrickXML.get(i);

    }

    public static int getRandomThreeBrickLayout() {
        Random generator = new Random();
        int i = generator.nextInt(mLayoutThreeBrickXML.size());

        LogUtils.d(TAG, "Layout random choose:%dth Three Brick Layout", i);
        return mLayoutThreeBrickXML.get(i);

    }

    public static int getRandomTwoBrickLayout() {
        Random generator = new Random();
        int i = generator.nextInt(mLayoutTwoBrickXML.size());

        LogUtils.d(TAG, "Layout random choose:%dth Two Brick Layout", i);

        return mLayoutTwoBrickXML.get(i);

    }

    /**
     * Returns 1 to 5 for the known frame layouts. Any other id returns 0, including
     * FRAME_NONE_LAYOUT, FRAME_START_LAYOUT and FRAME_END_LAYOUT.
     */
    public static int getBricksOfLayout(int id) {
        int bricks = 0;
        switch (id) {
            case R.layout.asus_flip_frame_1_1:
                bricks = 1;
                break;
            case R.layout.asus_flip_frame_2_1:
            case R.layout.asus_flip_frame_2_2:
            case R.layout.asus_flip_frame_2_3:
                bricks = 2;
                break;
            case R.layout.asus_flip_frame_3_1:
            case R.layout.asus_flip_frame_3_2:
            case R.layout.asus_flip_frame_3_3:
            case R.layout.asus_flip_frame_3_4:
                bricks = 3;
                break;
            case R.layout.asus_flip_frame_4_3:
                bricks = 4;
                break;
            case R.layout.asus_flip_frame_5_2:
            case R.layout.asus_flip_frame_5_4:
                bricks = 5;
                break;
            default:
                bricks = 0;
        }
        return bricks;
    }

    /**
     * Returns the last entry of mLayoutXML, asus_flip_frame_5_4, which getBricksOfLayout counts as
     * 5 bricks.
     */
    public static int getComplicatedLayout() {
        return mLayoutXML.get(mLayoutXML.size() - 1);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. The result is the
     * content view's top edge within its parent.
     */
    public static int getWindowContentTop(Context context) {
        Rect rectgle = new Rect();
        Window window = ((Activity) context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

        View view = window.findViewById(Window.ID_ANDROID_CONTENT);

        return view.getTop();
    }

    /**
     * Converts a fixed 48dp bar height to pixels, rounding up. At density 1.5 this gives 72, and
     * at 1.33 it gives 63.84, which rounds up to 64.
     */
    public static int getBottomBarHeight(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        final float BOTTOM_BAR_HEIGHT = 48.0f;
        return (int) Math.ceil(BOTTOM_BAR_HEIGHT * scale);
    }

    private static final boolean PHONE = true;
    private static final boolean TABLET = false;

    /**
     * True only for the small and normal screen-size buckets, so large and xlarge screens count as
     * not a phone.
     */
    public static boolean isPhoneModel(Context context) {
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL ||
                (context.getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * Walks the view tree depth-first in child order and adds one RotatePair per Brick to pairs.
     * Views that are neither a Brick nor a ViewGroup are ignored. A Brick is matched before the
     * ViewGroup check, so its children are never visited.
     */
    public static void addRotatePairs(Context context, View v, int brickID, ArrayList<RotatePair> pairs) {
        int id = v.getId();
        if (v instanceof Brick) {

            RotatePair rp = new RotatePair(context, v, id, brickID);

            // indexOf matches through RotatePair's equals. When an entry is already present, that
            // entry is updated with this view so the list gains no duplicate.
            int foundIndex = pairs.indexOf(rp);
            if (foundIndex == -1) {
                pairs.add(rp);
            } else {
                pairs.get(foundIndex).updateNewViewInfo(v);
            }
        } else if (v instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                addRotatePairs(context, ((ViewGroup) v).getChildAt(i), brickID, pairs);
            }
        }
    }


}
