package com.teltario.ephoto.data;

import android.text.format.DateFormat;

import com.teltario.ephoto.app.EPhotoApp;

import java.util.Date;

/**
 * A date shown in the details (MediaDetails.INDEX_DATETIME): it prints as the date and time in
 * the device's formats.
 */
public class MediaDateTime {
    private final EPhotoApp mApplication;
    private final long mDateInMs;

    public MediaDateTime(EPhotoApp application, long dateInMs) {
        mApplication = application;
        mDateInMs = dateInMs;
    }

    @Override
    public String toString() {
        Date date = new Date(mDateInMs);
        return DateFormat.getDateFormat(mApplication.getAndroidContext()).format(date) + " "
                + DateFormat.getTimeFormat(mApplication.getAndroidContext()).format(date);
    }
}
