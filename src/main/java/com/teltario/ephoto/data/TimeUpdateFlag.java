/*
 * Tracks whether the local day has changed since TimeAlbumSet last built its recent clusters.
 * updateRecordTime stores local midnight of the build time. updateCurrentTime takes the present
 * clock and sets an atomic dirty flag when its local midnight differs, and isDirty reads and
 * clears that flag in one step.
 */
package com.teltario.ephoto.data;

import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class TimeUpdateFlag {

	private static final String TAG = "TimeUpdateNotifier";
	private long mRecordDayStart;
	private long mCurrentTime;
	private AtomicBoolean mTimeDirty;
	private TimeAlbumSet mTimeAlbumSet;

	protected TimeUpdateFlag(TimeAlbumSet timeAlbumSet) {
		this.mTimeDirty = new AtomicBoolean();
		this.mRecordDayStart = -1L;
		this.mTimeAlbumSet = timeAlbumSet;
	}

	protected boolean isDirty() {
		return this.mTimeDirty.compareAndSet(true, false);
	}

	protected void updateRecordTime(long currentTime) {
		this.mRecordDayStart = getTodayStart(currentTime);
	}

	public void updateCurrentTime(long currentTime) {
		this.mCurrentTime = currentTime;
		// Until the first updateRecordTime, the -1 sentinel keeps the flag from being set.
		if (this.mRecordDayStart != -1L) {
			mTimeDirty.set(isNeedUpdateTime());
		}
	}

	private boolean isNeedUpdateTime() {
		return this.mRecordDayStart != getTodayStart(mCurrentTime);
	}

	/**
	 * Formats and re-parses the day to get local midnight in ms, or 0 if parsing fails.
	 */
	private long getTodayStart(long currentTime) {
		long upBoundary = 0L;
		String currentDate = null;
		SimpleDateFormat simpleDateFormat = null;
		currentDate = DateFormat.format("dd-MM-yyyy", currentTime).toString();
		simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		try {
			Date start = simpleDateFormat.parse(currentDate);
			upBoundary = start.getTime();
		} catch (ParseException e) {
			Log.e(TAG, "Parse start date \"dd-MM-yyyy\" exception");
		}
		return upBoundary;
	}

	/**
	 * Checks sub-sets 1 to 3 and returns the first whose cluster mode is normal, or 4 when none of
	 * them is. Index 0 is never examined.
	 */
	public int getFirstNormalAlbum() {
		int index = 1;
		for (; index < 4; index++) {
			int clusterMode = ((TimeAlbum) this.mTimeAlbumSet.getSubMediaSet(index))
					.getClusterMode();
			if (clusterMode == TimeAlbumSet.CLUSTER_NORMAL) {
				break;
			}
		}

		return index;
	}

}
