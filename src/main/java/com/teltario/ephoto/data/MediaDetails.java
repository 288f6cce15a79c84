/*
 * Holds detail values and optional unit string resources in two TreeMaps keyed by index. Iteration
 * therefore yields details in ascending index order, which puts the file path (200) last.
 * extractExifInfo reads a file's EXIF tags through ExifInterface and stores each tag present under
 * its index. The flash value is wrapped in FlashState, and the focal length gets a millimetre
 * unit.
 */
package com.teltario.ephoto.data;

import android.media.ExifInterface;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.TreeMap;
import com.teltario.ephoto.util.Log;

/**
 * The details shown for a media object, keyed by index (title 1, date 3, location 4, size
 * 5..10, EXIF 100..108, file path 200), each with an optional unit string resource.
 */
public class MediaDetails implements Iterable<Entry<Integer, Object>> {
    @SuppressWarnings("unused")
    private static final String TAG = "MediaDetails";

    /**
     * Sorted by index; addDetail with an index already present replaces its value.
     */
    private TreeMap<Integer, Object> mDetails = new TreeMap<Integer, Object>();
    /**
     * Units live apart from the values, so a unit can exist without a value and survives when a
     * value is replaced.
     */
    private TreeMap<Integer, Integer> mUnits = new TreeMap<Integer, Integer>();

    public static final int INDEX_TITLE = 1;
    public static final int INDEX_DESCRIPTION = 2;
    public static final int INDEX_DATETIME = 3;
    public static final int INDEX_LOCATION = 4;
    public static final int INDEX_WIDTH = 5;
    public static final int INDEX_HEIGHT = 6;
    public static final int INDEX_ORIENTATION = 7;
    public static final int INDEX_DURATION = 8;
    public static final int INDEX_MIMETYPE = 9;
    public static final int INDEX_SIZE = 10;

    // for EXIF
    public static final int INDEX_MAKE = 100;
    public static final int INDEX_MODEL = 101;
    public static final int INDEX_FLASH = 102;
    public static final int INDEX_FOCAL_LENGTH = 103;
    public static final int INDEX_WHITE_BALANCE = 104;
    public static final int INDEX_APERTURE = 105;
    public static final int INDEX_EXPOSURE_TIME = 107;
    public static final int INDEX_ISO = 108;

    // Put this last because it may be long.
    public static final int INDEX_PATH = 200;

    /** The EXIF flash value: bit 0 says whether the flash fired. */
    public static class FlashState {
        private static int FLASH_FIRED_MASK = 1;
        private int mState;

        public FlashState(int state) {
            mState = state;
        }

        public boolean isFlashFired() {
            // Tests bit 0 only; e.g. 25 (0x19) reports fired and 16 (0x10) does not.
            return (mState & FLASH_FIRED_MASK) != 0;
        }

        @Override
        public String toString() {
            // Prints the raw EXIF number, not a fired or not-fired label.
            return String.valueOf(mState);
        }
    }

    public void addDetail(int index, Object value) {
        mDetails.put(index, value);
    }

    public Object getDetail(int index) {
        return mDetails.get(index);
    }

    public int size() {
        return mDetails.size();
    }

    @Override
    public Iterator<Entry<Integer, Object>> iterator() {
        return mDetails.entrySet().iterator();
    }

    public void setUnit(int index, int unit) {
        mUnits.put(index, unit);
    }

    public boolean hasUnit(int index) {
        return mUnits.containsKey(index);
    }

    public int getUnit(int index) {
        // A missing unit unboxes null and throws NullPointerException, so callers check hasUnit
        // first.
        return mUnits.get(index);
    }

    private static void setExifData(MediaDetails details, ExifInterface exif, String tag,
            int key) {
        // Tags absent from the file return null and add nothing.
        String value = exif.getAttribute(tag);
        if (value != null) {
            if (key == MediaDetails.INDEX_FLASH) {
                MediaDetails.FlashState state = new MediaDetails.FlashState(
                        Integer.valueOf(value.toString()));
                details.addDetail(key, state);
            } else {
                details.addDetail(key, value);
            }
        }
    }

    /** Adds the EXIF fields of the file at filePath; a file without EXIF adds nothing. */
    public static void extractExifInfo(MediaDetails details, String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // Flash is read first, so a bad flash value stops extraction before any of the other
            // tags are stored.
            setExifData(details, exif, ExifInterface.TAG_FLASH, MediaDetails.INDEX_FLASH);
            // EXIF width and height replace any width or height stored in details before this
            // call.
            setExifData(details, exif, ExifInterface.TAG_IMAGE_WIDTH, MediaDetails.INDEX_WIDTH);
            setExifData(details, exif, ExifInterface.TAG_IMAGE_LENGTH, MediaDetails.INDEX_HEIGHT);
            setExifData(details, exif, ExifInterface.TAG_MAKE, MediaDetails.INDEX_MAKE);
            setExifData(details, exif, ExifInterface.TAG_MODEL, MediaDetails.INDEX_MODEL);
            setExifData(details, exif, ExifInterface.TAG_F_NUMBER, MediaDetails.INDEX_APERTURE);
            setExifData(details, exif, ExifInterface.TAG_ISO_SPEED_RATINGS, MediaDetails.INDEX_ISO);
            setExifData(details, exif, ExifInterface.TAG_WHITE_BALANCE,
                    MediaDetails.INDEX_WHITE_BALANCE);
            setExifData(details, exif, ExifInterface.TAG_EXPOSURE_TIME,
                    MediaDetails.INDEX_EXPOSURE_TIME);

            // A default of 0 stands for a missing tag, so a focal length of exactly 0 is skipped
            // as well.
            double data = exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0);
            if (data != 0f) {
                details.addDetail(MediaDetails.INDEX_FOCAL_LENGTH, data);
                details.setUnit(MediaDetails.INDEX_FOCAL_LENGTH,
                        com.teltario.ephoto.R.string.unit_mm);
            }
        } catch (IOException ex) {
            // The file is gone or unreadable: no EXIF details.
            Log.w(TAG, "", ex);
        } catch (NumberFormatException ex) {
            // Tags stored before the failing one are kept; the rest are skipped.
            Log.w(TAG, "", ex);
        }
    }
}
