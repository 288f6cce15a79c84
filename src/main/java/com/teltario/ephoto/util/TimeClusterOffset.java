/*
 * Keeps static per-slot tables of album years, album counts and rearranged slot indices for a grid
 * grouped by year, and works out layout from them: where each year's run starts, which slot opens
 * a year's last row, and the on-screen rectangle of each time tag. A constructor must run before
 * the static methods, because it fills the shared static Resources, stamp manager and adapter they
 * read, and each new instance overwrites those fields. setCluster or updateCluster load the
 * tables, getTimeRectArea computes rectangles and records rearranged indices as a side effect, and
 * the getters read back values with 0 for indices out of range.
 */
package com.teltario.ephoto.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.TimesAlbumSetDataAdapter;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.ui.TimesAlbumSetView;

import java.util.Arrays;

public class TimeClusterOffset {
    private static final String TAG = TimeClusterOffset.class.getSimpleName();
    private static Context mContext;
    private static EPhotoStampManager mEPhotoStampManager;
    private static AbstractEPhotoActivity mActivity;
    private static Resources mResources;
    private static TimesAlbumSetDataAdapter mAlbumSetDataAdapter;
    /**
     * Indexed by slot; a slot whose year differs from the previous slot's starts a new year run.
     */
    private static int[] mAlbumYear = new int[0];
    private static int[] mAlbumCount = new int[0];
    /**
     * Filled per slot only as getTimeRectArea handles it; stays 0 until then and for slot 0.
     */
    private static int[] mAlbumRearrange = new int[0];
    public static final boolean BULEYEAR = true;
    public static final boolean ORANGEYEAR = false;

    /**
     * Assigns static fields, so the latest instance decides what every static method sees; the
     * context must be an AbstractEPhotoActivity whose application is an EPhotoApp, or the casts
     * throw.
     */
    public TimeClusterOffset(Context mContext) {
        this.mActivity = (AbstractEPhotoActivity) mContext;
        EPhotoApp app = (EPhotoApp) mContext.getApplicationContext();
        mEPhotoStampManager = app.getEPhotoStampManager();
        mResources = mContext.getResources();
    }

    public TimeClusterOffset(Context mContext, TimesAlbumSetView.Model model) {
        this.mActivity = (AbstractEPhotoActivity) mContext;
        EPhotoApp app = (EPhotoApp) mContext.getApplicationContext();
        mEPhotoStampManager = app.getEPhotoStampManager();
        // The model must be a TimesAlbumSetDataAdapter; getPathByIndex needs this constructor to
        // have run.
        mAlbumSetDataAdapter = (TimesAlbumSetDataAdapter) model;
        mResources = mContext.getResources();
    }

    public static Path getPathByIndex(int index) {
        MediaSet set = mAlbumSetDataAdapter.getMediaSet(index);
        return set == null ? null : set.getPath();
    }

    public static boolean isYearsFirstAlbum(int slotIndex) {
        boolean result = true;
        // Slot 0 and any index past the table count as a year's first album; otherwise the slot is
        // first only when the previous slot's year differs.
        if (slotIndex != 0 && slotIndex < mAlbumYear.length) {
            int curr_year = mAlbumYear[slotIndex];
            int prev_year = mAlbumYear[slotIndex - 1];
            if (curr_year == prev_year) {
                result = false;
            }
        }
        return result;
    }

    public static boolean isYearsLastRowsFirstAlbum(int slotindex) {
        if (slotindex < mAlbumYear.length) {
            boolean result = false;
            int count = 0;
            int curr_y_index = slotindex;
            final int colNumber = mResources.getInteger(R.integer.unit_count);
            int curr_year = mAlbumYear[curr_y_index];

            //count the earlier albums of the same year
            while (curr_y_index - 1 >= 0) {
                if (mAlbumYear[curr_y_index - 1] == curr_year) {
                    count++;
                    curr_y_index--;
                } else {
                    break;
                }
            }

            //the album must start a row
            if (count % colNumber != 0) {
                return false;
            }

            //the row is the year's last one if another year follows within one row
            if (slotindex + colNumber < mAlbumYear.length) {
                result = mAlbumYear[slotindex + colNumber] != curr_year;
            } else {
                // No full row follows, so the row is last only if some later slot has another
                // year; slot 4 in the example finds B at slot 5 and returns true, while a year
                // that runs to the end returns false.
                curr_y_index = slotindex + 1;
                while (curr_y_index < mAlbumYear.length) {
                    if (mAlbumYear[curr_y_index] == curr_year) {
                        curr_y_index++;
                    } else {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        } else {
            return false;
        }
    }

    /**
     * Returns the first later slot with a different year, -1 when the year runs to the end, and 0
     * when slotIndex is past the table.
     */
    public static int getNextYearSlotIndex(int slotIndex) {
        if (slotIndex < mAlbumYear.length) {
            int curr_year = mAlbumYear[slotIndex];
            for (int i = slotIndex + 1; i < mAlbumYear.length; i++) {
                if (curr_year != mAlbumYear[i]) {
                    return i;
                }
            }
        } else {
            return 0;
        }
        return -1;
    }

    public static Rect getTimeRectArea(int slotIndex) {
        Rect rect;
        if (slotIndex >= 0 && slotIndex < TimeClusterOffset.mAlbumYear.length) {
            int base_x_position = TimeClusterOffset.getDimension(R.dimen.base_x_position);
            int base_y_position = TimeClusterOffset.getDimension(R.dimen.base_y_position);
            int base_x_acc_value = TimeClusterOffset.getDimension(R.dimen.base_x_acc_value);
            int base_y_acc_value = TimeClusterOffset.getDimension(R.dimen.base_y_acc_value);
            int next_year_y_acc = TimeClusterOffset.getDimension(R.dimen.next_year_y_axis_acc_value);
            int time_cover_width = TimeClusterOffset.getDimension(R.dimen.time_cover_width);
            int time_cover_height = TimeClusterOffset.getDimension(R.dimen.time_cover_height);
            Rect time_padding = TimeClusterOffset.getTimeTagPadding();
            // Half of the cover size minus padding; adding the padding back on each side gives a
            // rectangle about the cover's size centered on the base point.
            int time_width = (time_cover_width - time_padding.right - time_padding.left) / 2;
            int time_height = (time_cover_height - time_padding.bottom - time_padding.top) / 2;
            int col_number = mResources.getInteger(R.integer.unit_count);


            int rightExtent = (time_width + time_padding.right);
            int bottomExtent = (time_height + time_padding.bottom);
            int leftExtent = (time_width + time_padding.left);
            int topExtent = (time_height + time_padding.top);
            if (slotIndex == 0) {
                rect = new Rect((base_x_position - leftExtent), (base_y_position - topExtent),
                        (base_x_position + rightExtent), (base_y_position + bottomExtent));
            } else {
                // Only the first index of each distinct year among slots 0..slotIndex is recorded;
                // a year seen earlier is not counted again even if it reappears later.
                int[] record_year = new int[TimeClusterOffset.mAlbumYear.length];
                int[] diff_year_slotindex = new int[TimeClusterOffset.mAlbumYear.length];
                int year_num_index = 0;

                for (int i = 0; i <= slotIndex; i++) {
                    int curr_year = TimeClusterOffset.mAlbumYear[i];
                    int z = 0;
                    for (z = 0; z < year_num_index; z++) {
                        if (record_year[z] == curr_year) {
                            break;
                        } else {
                            continue;
                        }
                    }

                    if (z == year_num_index) {
                        diff_year_slotindex[year_num_index] = i;
                        record_year[year_num_index] = curr_year;
                        year_num_index++;
                    }
                }

                int col_num_index, row_num_index = 0;
                // Column is the offset inside the current year's run modulo the column count; both
                // branches give the same value.
                if ((slotIndex - diff_year_slotindex[year_num_index - 1]) % col_number == 0) {
                    col_num_index = 0;
                } else {
                    col_num_index = (slotIndex - diff_year_slotindex[year_num_index - 1]) % col_number;
                }

                // Earlier years each take their rows rounded up, and the current year adds its
                // completed rows; one row per year boundary is then taken back and replaced below
                // by next_year_y_acc.
                for (int i = 0; i < year_num_index; i++) {
                    if (i == year_num_index - 1) {
                        row_num_index += (slotIndex - diff_year_slotindex[i]) / col_number;
                    } else {
                        int last_diff_value = (diff_year_slotindex[i + 1] - diff_year_slotindex[i]);
                        row_num_index += (last_diff_value) / col_number + ((last_diff_value) % col_number == 0 ? 0 : 1);
                    }
                }
                // Example with 4 columns, years [A,A,A,A,A,B,B] and slot 6: A starts at 0 and B at
                // 5, so column is 1, rows are 2 + 0 - 1 = 1, and y shifts by one base_y_acc_value
                // plus one next_year_y_acc.
                row_num_index -= year_num_index - 1;

                setRearrangeParameter(slotIndex, col_num_index, row_num_index, year_num_index, col_number);

                int x1 = (base_x_position - leftExtent) + (base_x_acc_value * col_num_index);
                int y1 = (base_y_position - topExtent) + (base_y_acc_value * row_num_index) + ((year_num_index - 1) * next_year_y_acc);

                int x2 = (base_x_position + rightExtent) + (base_x_acc_value * col_num_index);
                int y2 = (base_y_position + bottomExtent) + (base_y_acc_value * row_num_index) + ((year_num_index - 1) * next_year_y_acc);

                rect = new Rect(x1, y1, x2, y2);
            }
        } else {
            // Negative or out-of-range slots get an empty rectangle.
            rect = new Rect(0, 0, 0, 0);
        }
        return rect;
    }

    private static void setRearrangeParameter(int slotIndex, int col_num_index, int row_num_index, int year_num_index, int col_number) {
        // Flattens to a grid index that skips one full row per earlier year; the example slot 6
        // gives 1 + 1*4 + 1*4 = 9.
        mAlbumRearrange[slotIndex] = col_num_index + row_num_index * col_number + (year_num_index - 1) * col_number;
    }

    /**
     * Works on copies of both arrays and resets the rearranged indices to a zeroed table of the
     * year table's length.
     */
    public static void setCluster(int[] year, int[] count) {
        synchronized (mAlbumYear) {
            mAlbumYear = year.clone();
            mAlbumCount = count.clone();
            mAlbumRearrange = new int[year.length];
            Arrays.fill(mAlbumRearrange, 0);
        }
    }

    /**
     * mAlbumCount keeps its contents, so getClusterAlbumCount may still return values after this.
     */
    public static void clearCluster() {
        mAlbumYear = new int[0];
        mAlbumRearrange = new int[0];
    }

    public static boolean isExistRecentAlbum() {
        boolean result = false;
        for (int index = 0; index < mAlbumYear.length; index++) {
            // Only the first four slots are checked for the marker year that updateCluster writes;
            // a marker at slot 4 or later yields false.
            if (index < 4) {
                if (mAlbumYear[index] == Integer.parseInt("__-1234".substring(2))) {
                    result = true;
                    break;
                }
            } else {
                result = false;
                break;
            }
        }
        return result;
    }

    public static void updateCluster(int firstNormal_index, int quantity) {
        // Keeps the slots from firstNormal_index on; firstNormal_index above the current length
        // makes the new size negative and the allocation throws.
        int length = TimeClusterOffset.mAlbumYear.length - firstNormal_index;
        synchronized (mAlbumYear) {
            int[] temp = TimeClusterOffset.mAlbumYear.clone();
            int[] tempCount = TimeClusterOffset.mAlbumCount.clone();
            TimeClusterOffset.mAlbumYear = new int[length + quantity];
            TimeClusterOffset.mAlbumCount = new int[length + quantity];
            TimeClusterOffset.mAlbumRearrange = new int[length + quantity];
            int index = 0;
            // The leading quantity slots get the marker year and a count of 0.
            for (; index < quantity; index++) {
                TimeClusterOffset.mAlbumYear[index] = Integer.parseInt("__-1234".substring(2));
            }
            index = quantity;
            // Example: years [M,M,2021,2020], firstNormal_index 2, quantity 3 gives
            // [M,M,M,2021,2020], with counts shifted the same way.
            for (; index < TimeClusterOffset.mAlbumYear.length; index++) {
                int src = index - quantity + firstNormal_index;
                TimeClusterOffset.mAlbumYear[index] = temp[src];
                TimeClusterOffset.mAlbumCount[index] = tempCount[src];
            }
        }
    }

    public static int getClusterAlbumCount(int index) {
        // Each getter checks bounds against its own array, since the tables can differ in length.
        return (-1 < index && index < mAlbumCount.length) ? mAlbumCount[index] : 0;
    }

    public static int getClusterYear(int index) {
        return (-1 < index && index < mAlbumYear.length) ? mAlbumYear[index] : 0;
    }

    public static int getRearrangeSlotIndex(int index) {
        return (-1 < index && index < mAlbumRearrange.length) ? mAlbumRearrange[index] : 0;
    }


    public static int getDimension(int Id) {
        // Returns the resource dimension as whole pixels; needs a constructor to have set
        // mResources.
        return mResources.getDimensionPixelSize(Id);
    }

    public static Rect getTimeTagPadding() {
        Rect paddings = new Rect();
        // Paddings come from the time tag drawable as filled in by EPhotoUtils.getDrawablePadding;
        // a fresh Rect is returned on each call.
        EPhotoUtils.getDrawablePadding(R.drawable.asus_time_tag, paddings);
        return paddings;
    }
}
