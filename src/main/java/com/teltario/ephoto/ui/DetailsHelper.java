// The details window of the photo and album pages: a dialog listing the current item's details
// (title, time, size, dimensions, path, camera data) that steps with the page's selection.
package com.teltario.ephoto.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.data.MediaDetails;
import com.teltario.ephoto.util.AsusThemeUtility;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map.Entry;

/**
 * Shows one item's details at a time. mIndex is that item's position in the source, chosen through
 * findIndex, and the list and title are refilled from getDetails whenever show runs, or
 * reloadDetails runs while the dialog exists.
 */
public class DetailsHelper {
    // The window showing now, closed when its page pauses.
    private static DetailsHelper sShowing;

    /**
     * Supplies the items the window steps through. findIndex returns the position for a hint, or
     * -1 when nothing matches, in which case the helper keeps its last position.
     */
    public interface DetailsSource {
        public int size();

        public int getIndex();

        public int findIndex(int indexHint);

        /**
         * Returns the details of the item the source currently holds; the helper passes no index.
         */
        public MediaDetails getDetails();

        public int getWidth();

        public int getHeight();
    }

    public interface CloseListener {
        public void onClose();
    }

    private final AbstractEPhotoActivity mActivity;
    private final DetailsSource mSource;
    private CloseListener mCloseListener;
    private AlertDialog mDialog;
    private ArrayAdapter<String> mAdapter;
    /**
     * Stays -1 until a position has been found; once set, the title shows mIndex + 1.
     */
    private int mIndex = -1;

    public DetailsHelper(AbstractEPhotoActivity activity, GLView rootPane, DetailsSource source) {
        mActivity = activity;
        mSource = source;
    }

    public void setCloseListener(CloseListener listener) {
        mCloseListener = listener;
    }

    /** The window is a dialog over the page, so the page's layout leaves it where it is. */
    public void layout(int left, int top, int right, int bottom) {
    }

    public void reloadDetails(int indexHint) {
        // A hint with no match leaves both the position and the shown lines unchanged.
        int index = mSource.findIndex(indexHint);
        if (index == -1) return;
        mIndex = index;
        // Before the first show there is no dialog or adapter, so only the position is kept, and
        // show fills the list later.
        if (mDialog != null) fill(mSource.getDetails());
    }

    public void show() {
        Context context = mActivity;
        // The dialog and its list adapter are built on the first show and reused afterwards, so
        // the dismiss listener is attached once.
        if (mDialog == null) {
            mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
            ListView list = new ListView(context);
            list.setId(android.R.id.list);
            list.setAdapter(mAdapter);
            mDialog = new AlertDialog.Builder(context, AsusThemeUtility.AlertDialogTheme)
                    .setView(list)
                    .setPositiveButton(R.string.close, null)
                    .create();
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the static slot only if no other helper has taken it since, so pause
                    // still closes a newer window.
                    if (sShowing == DetailsHelper.this) sShowing = null;
                    if (mCloseListener != null) mCloseListener.onClose();
                }
            });
        }
        // A known position is rechecked through findIndex; before there is one, the source's
        // current index serves as the hint.
        int index = mSource.findIndex(mIndex == -1 ? mSource.getIndex() : mIndex);
        if (index != -1) mIndex = index;
        // Filled before showing so the window never opens with stale or empty lines.
        fill(mSource.getDetails());
        // Recorded so the static pause can reach this window without holding a reference to the
        // helper.
        sShowing = this;
        mDialog.show();
    }

    public void hide() {
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /** Closes the window of the page being paused. */
    public static void pause() {
        // Hiding dismisses the dialog, whose listener then clears sShowing and tells the close
        // listener.
        if (sShowing != null) sShowing.hide();
    }

    private void fill(MediaDetails details) {
        Context context = mActivity.getAndroidContext();
        ArrayList<String> lines = getDetailLines(context, details);
        // Replaces every line; fill runs only after show has created the adapter.
        mAdapter.clear();
        mAdapter.addAll(lines);
        mAdapter.notifyDataSetChanged();
        if (mDialog != null) {
            // The title counts from 1: mIndex 2 in a 10-item source passes 3 and 10 to the
            // details_title string. With no position or an empty source, the plain details title
            // is used.
            if (mIndex >= 0 && mSource.size() > 0) {
                mDialog.setTitle(context.getString(R.string.details_title, mIndex + 1,
                        mSource.size()));
            } else {
                mDialog.setTitle(R.string.details);
            }
        }
    }

    /** "Label: value" lines for each detail, in the order the item gave them. */
    public static ArrayList<String> getDetailLines(Context context, MediaDetails details) {
        ArrayList<String> lines = new ArrayList<String>();
        // Missing details give an empty list rather than null.
        if (details == null) return lines;
        for (Entry<Integer, Object> detail : details) {
            Object value = detail.getValue();
            // A null value produces no line at all, label included.
            if (value == null) continue;
            int key = detail.getKey();
            String text;
            switch (key) {
                case MediaDetails.INDEX_SIZE:
                    text = Formatter.formatFileSize(context, toLong(value));
                    break;
                case MediaDetails.INDEX_LOCATION:
                    // The location is a latitude, longitude pair, formatted in the US locale so
                    // the decimal separator is always a point.
                    double[] latlng = (double[]) value;
                    text = String.format(Locale.US, "(%f, %f)", latlng[0], latlng[1]);
                    break;
                case MediaDetails.INDEX_DURATION:
                    text = formatDuration(context, toLong(value));
                    break;
                case MediaDetails.INDEX_FLASH:
                    text = context.getString(((MediaDetails.FlashState) value).isFlashFired()
                            ? R.string.flash_on : R.string.flash_off);
                    break;
                case MediaDetails.INDEX_WHITE_BALANCE:
                    // The value's text is compared, so both the number 1 and the string "1" mean
                    // manual, and anything else reads as auto.
                    text = context.getString("1".equals(value.toString())
                            ? R.string.manual : R.string.auto);
                    break;
                default:
                    text = value.toString();
                    break;
            }
            // A unit is a format string wrapping the value's text, so it applies after the per-key
            // formatting, including a formatted duration.
            if (details.hasUnit(key)) {
                text = context.getString(details.getUnit(key), text);
            }
            String label = getDetailsName(context, key);
            // Keys without a known label list the bare value.
            lines.add(label == null ? text : label + ": " + text);
        }
        return lines;
    }

    private static long toLong(Object value) {
        // Numbers are taken directly. Other values go through their text, and text that is not a
        // whole number makes parseLong throw NumberFormatException.
        return value instanceof Number ? ((Number) value).longValue()
                : Long.parseLong(value.toString());
    }

    private static String formatDuration(Context context, long seconds) {
        // 3725 seconds gives h = 1, m = 2 and s = 5, so "1:02:05"; 125 seconds has no hours and
        // gives "02:05".
        long h = seconds / 3600;
        long m = (seconds - h * 3600) / 60;
        long s = seconds - h * 3600 - m * 60;
        if (h == 0) {
            return String.format(Locale.US, "%02d:%02d", m, s);
        }
        return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
    }

    public static String getDetailsName(Context context, int key) {
        // Each key with a label maps to its string resource; any other key gets null, which
        // getDetailLines treats as having no label.
        switch (key) {
            case MediaDetails.INDEX_TITLE: return context.getString(R.string.title);
            case MediaDetails.INDEX_DESCRIPTION: return context.getString(R.string.description);
            case MediaDetails.INDEX_DATETIME: return context.getString(R.string.time);
            case MediaDetails.INDEX_LOCATION: return context.getString(R.string.location);
            case MediaDetails.INDEX_PATH: return context.getString(R.string.path);
            case MediaDetails.INDEX_WIDTH: return context.getString(R.string.width);
            case MediaDetails.INDEX_HEIGHT: return context.getString(R.string.height);
            case MediaDetails.INDEX_ORIENTATION: return context.getString(R.string.orientation);
            case MediaDetails.INDEX_DURATION: return context.getString(R.string.duration);
            case MediaDetails.INDEX_MIMETYPE: return context.getString(R.string.mimetype);
            case MediaDetails.INDEX_SIZE: return context.getString(R.string.file_size);
            case MediaDetails.INDEX_MAKE: return context.getString(R.string.maker);
            case MediaDetails.INDEX_MODEL: return context.getString(R.string.model);
            case MediaDetails.INDEX_FLASH: return context.getString(R.string.flash);
            case MediaDetails.INDEX_APERTURE: return context.getString(R.string.aperture);
            case MediaDetails.INDEX_FOCAL_LENGTH: return context.getString(R.string.focal_length);
            case MediaDetails.INDEX_WHITE_BALANCE: return context.getString(R.string.white_balance);
            case MediaDetails.INDEX_EXPOSURE_TIME: return context.getString(R.string.exposure_time);
            case MediaDetails.INDEX_ISO: return context.getString(R.string.iso);
            default: return null;
        }
    }
}
