/*
 * Holds one collage block: its position array and its outline as a closed Path. The outline is
 * built from a comma-separated list of x,y pairs, with one axis scaled for the 4:3 and 3:4 collage
 * ratios.
 */
package com.teltario.simplecollage;

import android.graphics.Path;

public class CollageBlockInfo {

    public static final String RECTANGLE_SHAPE = "none";

    float[] mBlockPosition = new float[10];
    Path mPath = null;

    public void setBlockPosition(float[] value) {
        mBlockPosition = value;
    }

    /**
     * Reads parts two at a time as x,y, so an odd count makes parts[i + 1] throw. Under
     * collage_4_3, y is scaled by 0.75 and under collage_3_4, x is. For example,
     * "0,0,100,0,100,100" under 4_3 ends at corner (100,75). The first pair moves to a point and
     * the rest draw lines from it.
     */
    public void setBlockShape(String value, String cover_ratio) {
        String[] parts = value.split(",");
        mPath = new Path();

        for (int i = 0; i < parts.length; i ++)
            if (i % 2 == 0) {
                float tmp_point_x = Float.valueOf(parts[i]);
                float tmp_point_y = Float.valueOf(parts[i + 1]);

                if (cover_ratio.matches("collage_4_3")) {
                    tmp_point_y = tmp_point_y * 0.75f;
                } else if(cover_ratio.matches("collage_3_4")) {
                    tmp_point_x = tmp_point_x * 0.75f;
                }

                if (i == 0) {
                    mPath.moveTo(tmp_point_x, tmp_point_y);
                } else {
                    mPath.lineTo(tmp_point_x, tmp_point_y);
                }
            }
        mPath.close();
    }

    public Path getBlockShape() {
        return mPath;
    }

    public float[] getBlockPosition() {
        return mBlockPosition;
    }
}
