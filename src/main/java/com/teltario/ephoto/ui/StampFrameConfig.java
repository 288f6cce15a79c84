/*
 * Holds stamp frame dimensions and paddings read from integer resources, and scales the paddings
 * to a requested frame width.
 */
package com.teltario.ephoto.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import com.teltario.ephoto.R;

public class StampFrameConfig {
    private final int width;
    private final int height;
    private final int contentWidth;
    private final int contentHeight;
    private final int paddingTop;
    private final int paddingBottom;
    private final int paddingLeft;
    private final int paddingRight;

    public StampFrameConfig(Context context){
        Resources resources = context.getResources();

        width = resources.getInteger(
                R.integer.asus_stamp_frame_config_width);
        height = resources.getInteger(
                R.integer.asus_stamp_frame_config_height);

        contentWidth = resources.getInteger(
                R.integer.asus_stamp_frame_config_content_width);
        contentHeight = resources.getInteger(
                R.integer.asus_stamp_frame_config_content_height);

        paddingTop = resources.getInteger(
                R.integer.asus_stamp_frame_config_padding_top);
        paddingBottom = resources.getInteger(
                R.integer.asus_stamp_frame_config_padding_bottom);
        paddingLeft = resources.getInteger(
                R.integer.asus_stamp_frame_config_padding_left);
        paddingRight = resources.getInteger(
                R.integer.asus_stamp_frame_config_padding_right);
    }

    /**
     * Scales all four paddings by the given width over the configured frame width, truncating
     * toward zero. With a configured width of 1000, a left padding of 50 and a width of 500, the
     * scale is 0.5 and left becomes 25. The Rect only carries the four padding values in its left,
     * top, right and bottom fields.
     */
    public Rect getPaddingByWidth(int width) {
        double scale = width / (double)this.width;
        return new Rect(
                (int)(paddingLeft * scale),
                (int)(paddingTop * scale),
                (int)(paddingRight * scale),
                (int)(paddingBottom * scale)
        );
    }

    /**
     * Static, so it reads the two content resources directly without an instance; content of 800
     * by 600 gives 0.75.
     */
    public static double getContentRatio(Context context) {
        final int width = context.getResources().getInteger(
                R.integer.asus_stamp_frame_config_content_width);
        final int height = context.getResources().getInteger(
                R.integer.asus_stamp_frame_config_content_height);
        // Height over width of the content area. A width of 0 gives Infinity or NaN, not an
        // exception.
        return height / (double)width;
    }
}
