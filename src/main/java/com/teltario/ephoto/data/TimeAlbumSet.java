/*
 * Builds the list of time-grouped albums for the media library. reload() checks the image and
 * video ChangeNotifiers and the TimeUpdateFlag, and when a rebuild is needed it queries
 * MediaStore's external files table for images, videos or both, newest first. loadRecentEntry
 * makes up to four rolling clusters (today, yesterday, the rest of the last week, the rest of the
 * last 30 days), then loadTimeEntries adds one entry per calendar month. Each entry becomes a
 * TimeAlbum whose path encodes its millisecond range, cover type and id, and cluster mode. The
 * per-album years and counts go to TimeClusterOffset, and mDataVersion is what reload() returns.
 */
package com.teltario.ephoto.data;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.TimeClusterOffset;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class TimeAlbumSet extends MediaSet {

	private static final String TAG = "TimeAlbumSet";

	public static final int CLUSTER_NORMAL = 0;
	public static final int CLUSTER_TODAY = 1;
	public static final int CLUSTER_YESTERDAY = 2;
	public static final int CLUSTER_RECENT_WEEK = 3;
	public static final int CLUSTER_RECENT_MONTH = 4;
	public static final int GET_YEAR_FROM_DATE_INDEX = 2;

	private EPhotoApp mApplication;
	private DataManager mDataManager;

	private static final Uri mBaseUri = MediaStore.Files.getContentUri("external");

	/**
	 * Drops rows whose _data path lies inside a DCIM/Camera folder whose name starts with a
	 * literal "P_"; '!' escapes the underscore so LIKE does not treat it as a one-character
	 * wildcard.
	 */
	private static final String BURST_FILTER = "NOT (_data LIKE '%/DCIM/Camera/P!_%/%' ESCAPE '!' )";
	private static final String TYPE_SELECT = "(media_type = ? ) OR ( media_type = ? )";
	private static final String SELECT = "(" + TYPE_SELECT + ") AND "
			+ "(" + BURST_FILTER + ")";
	/**
	 * Newest first, with _id breaking ties. loadRecentEntry's early break and the "same month as
	 * the last entry" counting in loadTimeEntries both depend on this order.
	 */
	private static final String ORDER_BY_TIME = "datetaken DESC, "
			+ MediaStore.MediaColumns._ID + " DESC";

	/**
	 * Column order must match INDEX_ID, INDEX_DATE and INDEX_TYPE.
	 */
	private static final String[] PRPJECTION = new String[] { MediaStore.MediaColumns._ID,
			"datetaken",
			MediaStore.Files.FileColumns.MEDIA_TYPE,
			MediaStore.MediaColumns.DISPLAY_NAME,
			MediaStore.MediaColumns.DATA };

	private static final String[] SELECTS = new String[] {
			String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
			String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) };

	private static final String[] SELECTS_ONLY_IMAGE = new String[] { String
			.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) };
	private static final String[] SELECTS_ONLY_VIDEO = new String[] { String
			.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) };

	private static final String STORAGE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private static final int INDEX_ID = 0;
	private static final int INDEX_DATE = 1;
	private static final int INDEX_TYPE = 2;
	private final ChangeNotifier mImageNotifier;
	private final ChangeNotifier mVideoNotifier;
	private final TimeUpdateFlag mTimeUpdateFlag;
	protected static final int URI_IMAGE = 0;
	protected static final int URI_VIDEO = 1;
	private static final Uri[] mUri = new Uri[] {
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI };

	private ArrayList<MediaSet> mAlbums = new ArrayList<MediaSet>();
	/**
	 * Static, so every instance shares it. It starts at 3 and records the type bits the list was
	 * last built for, which reload() compares against the app's current value.
	 */
	private static int nowType = 3;
	/**
	 * Millisecond start of 1971 in local time. Items taken at or before it are dated 0 and share
	 * one album.
	 */
	private long mFilterYear;

	protected long mDataVersion;
	private static final String MEDIA_TYPE_IMAGE = "1";
	private static final String MEDIA_TYPE_VIDEO = "3";

	/**
	 * Date key that getDate() returns for the four recent clusters; getYearFromDate turns it into
	 * -1234.
	 */
	public static final String RECENT_CLUSTER = "__-1234";
	private static final int INDEX_ALBUM_START_DATE = 0;
	private static final int INDEX_ALBUM_END_DATE = 1;
	/**
	 * 86,400,000 ms. The recent boundaries step back from local midnight in fixed multiples of
	 * this.
	 */
	private static final long OFFSET_BASE_ONE_DAY = 1000 * 60 * 60 * 24;

	private static final int INDEX_DATE_MONTH = 0;
	private static final int INDEX_DATE_YEAR = 1;

	public TimeAlbumSet(Path path, EPhotoApp application) {
		super(path, nextVersionNumber());
		mApplication = application;
		mDataManager = mApplication.getDataManager();
		mImageNotifier = new ChangeNotifier(this, mUri[URI_IMAGE], application);
		mVideoNotifier = new ChangeNotifier(this, mUri[URI_VIDEO], application);
		mTimeUpdateFlag = new TimeUpdateFlag(this);
		mFilterYear = getYearLowBoundary("1971");
	}

	public TimeUpdateFlag getTimeNotifier() {
		return mTimeUpdateFlag;
	}

	@Override
	public MediaSet getSubMediaSet(int index) {

		// An index past the end returns null instead of throwing.
		return (index < mAlbums.size()) ? mAlbums.get(index) : null;
	}

	@Override
	public int getSubMediaSetCount() {
		return mAlbums.size();
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public long reload() {
		boolean imageDirty = mImageNotifier.isDirty();
		boolean videoDirty = mVideoNotifier.isDirty();
		if ((!imageDirty) && (!videoDirty)) {
			if (mTimeUpdateFlag.isDirty()) {
				mTimeUpdateFlag
						.updateRecordTime(System.currentTimeMillis());
				mAlbums = reloadTimeMediaSet();
				this.mDataVersion = nextVersionNumber();
			} else if (this.mApplication.getTypeBits() != nowType) {
				// A type-bits change rebuilds and advances mDataVersion.
				mAlbums = initTimeMediaSet();
				nowType = this.mApplication.getTypeBits();
				this.mDataVersion = nextVersionNumber();
			}
		} else {
			mTimeUpdateFlag
					.updateRecordTime(System.currentTimeMillis());
			// An empty list is built fresh with initTimeMediaSet, and mDataVersion is left
			// unchanged on this path.
			if (mAlbums.isEmpty()) {
				mAlbums = initTimeMediaSet();
			} else {
				mAlbums = reloadTimeMediaSet();
				this.mDataVersion = nextVersionNumber();
			}

		}
		return this.mDataVersion;
	}

	/**
	 * Reads the year from an "MMyyyy" key by skipping the two month digits: "032021" gives 2021,
	 * and RECENT_CLUSTER "__-1234" gives -1234.
	 */
	public static int getYearFromDate(String date) {
		return Integer.parseInt(date.substring(GET_YEAR_FROM_DATE_INDEX));
	}

	/**
	 * Must run off the render thread. In content mode, type bits 1 or 5 restrict the query to
	 * images and 2 or 6 to videos; any other value, or non-content mode, asks for both.
	 */
	protected ArrayList<MediaSet> initTimeMediaSet() {
		EPhotoUtils.assertNotInRenderThread();
		Cursor cursor = null;
		if (this.mApplication.isContentMode()) {
			// Type bits 1 and 5 select images only, 2 and 6 videos only.
			if (this.mApplication.getTypeBits() == 1
					|| this.mApplication.getTypeBits() == 5) {
				cursor = this.mApplication.getContentResolver().query(
						mBaseUri, PRPJECTION, SELECT, SELECTS_ONLY_IMAGE,
						ORDER_BY_TIME);
			} else if (this.mApplication.getTypeBits() == 2
					|| this.mApplication.getTypeBits() == 6) {
				cursor = this.mApplication.getContentResolver().query(
						mBaseUri, PRPJECTION, SELECT, SELECTS_ONLY_VIDEO,
						ORDER_BY_TIME);
			} else {
				cursor = this.mApplication.getContentResolver().query(
						mBaseUri, PRPJECTION, SELECT, SELECTS,
						ORDER_BY_TIME);
			}
		} else {
			cursor = this.mApplication.getContentResolver().query(mBaseUri,
					PRPJECTION, SELECT, SELECTS, ORDER_BY_TIME);
		}

		ArrayList<MediaSet> albumSet;
		// With no cursor or no rows, the cluster offsets are cleared and the set has no albums.
		if (cursor == null) {
			TimeClusterOffset.clearCluster();
			albumSet = new ArrayList<MediaSet>();
		} else if (cursor.getCount() == 0) {
			cursor.close();
			TimeClusterOffset.clearCluster();
			albumSet = new ArrayList<MediaSet>();
		} else {
			// Entries come back with the recent clusters first, then the months, so album order
			// and the two cluster arrays stay index-aligned.
			TimeAlbumEntry[] timeEntrys = loadTimeEntries(cursor);
			int[] clusterYear = new int[timeEntrys.length];
			int[] clusterCount = new int[timeEntrys.length];

			albumSet = new ArrayList<MediaSet>();
			for (int i = 0; i < timeEntrys.length; i++) {
				try {
					albumSet.add(new TimeAlbum(
							Path.fromString(getTimeAlbumPath(timeEntrys[i])),
							this.mApplication));
				} catch (AssertionError e) {
					Log.e(TAG,
							"Assert MediaObject error by path:"
									+ getTimeAlbumPath(timeEntrys[i]));
					albumSet.add((MediaSet) this.mDataManager.peekMediaObject(
							Path.fromString(getTimeAlbumPath(timeEntrys[i]))));
				}
				clusterYear[i] = getYearFromDate(timeEntrys[i]
						.getDate());

				clusterCount[i] = timeEntrys[i].getCount();
			}
			// Passes one year and one count per album, in album order. Recent clusters report year
			// -1234.
			TimeClusterOffset.setCluster(clusterYear, clusterCount);
		}
		return albumSet;
	}

	/**
	 * Same as initTimeMediaSet, except that on AssertionError it reuses a matching album from the
	 * current mAlbums through findExistAlbum.
	 */
	protected ArrayList<MediaSet> reloadTimeMediaSet() {
		EPhotoUtils.assertNotInRenderThread();
		Cursor cursor = null;

		if (this.mApplication.isContentMode()) {
			// Type bits 1 and 5 select images only, 2 and 6 videos only.
			if (this.mApplication.getTypeBits() == 1
					|| this.mApplication.getTypeBits() == 5) {
				cursor = this.mApplication.getContentResolver().query(
						mBaseUri, PRPJECTION, SELECT, SELECTS_ONLY_IMAGE,
						ORDER_BY_TIME);
			} else if (this.mApplication.getTypeBits() == 2
					|| this.mApplication.getTypeBits() == 6) {
				cursor = this.mApplication.getContentResolver().query(
						mBaseUri, PRPJECTION, SELECT, SELECTS_ONLY_VIDEO,
						ORDER_BY_TIME);
			} else {
				cursor = this.mApplication.getContentResolver().query(
						mBaseUri, PRPJECTION, SELECT, SELECTS,
						ORDER_BY_TIME);
			}
		} else {
			cursor = this.mApplication.getContentResolver().query(mBaseUri,
					PRPJECTION, SELECT, SELECTS, ORDER_BY_TIME);

		}

		ArrayList<MediaSet> albumSet;
		if (cursor == null) {
			TimeClusterOffset.clearCluster();
			albumSet = new ArrayList<MediaSet>();
		} else if (cursor.getCount() == 0) {
			cursor.close();
			TimeClusterOffset.clearCluster();
			albumSet = new ArrayList<MediaSet>();
		} else {
			TimeAlbumEntry[] timeEntrys = loadTimeEntries(cursor);
			int[] clusterYear = new int[timeEntrys.length];
			int[] clusterCount = new int[timeEntrys.length];

			albumSet = new ArrayList<MediaSet>();
			for (int i = 0; i < timeEntrys.length; i++) {
				try {
					albumSet.add(new TimeAlbum(
							Path.fromString(getTimeAlbumPath(timeEntrys[i])),
							this.mApplication));
				} catch (AssertionError e) {
					albumSet.add(findExistAlbum(timeEntrys[i]));
				}
				clusterYear[i] = getYearFromDate(timeEntrys[i]
						.getDate());
				clusterCount[i] = timeEntrys[i].getCount();
			}
			TimeClusterOffset.setCluster(clusterYear, clusterCount);
		}
		return albumSet;
	}

	/**
	 * Walks the current mAlbums looking for an album whose path string equals the entry's path. A
	 * null slot is resolved at once, either through the DataManager or by removing it and building
	 * a new TimeAlbum, and the walk returns there. Returns null when the list is empty or nothing
	 * matches.
	 */
	private MediaSet findExistAlbum(TimeAlbumEntry timeAlbumEntry) {
		if (!mAlbums.isEmpty()) {
			Iterator<MediaSet> iterator = mAlbums.iterator();
			while (iterator.hasNext()) {
				MediaSet album = iterator.next();
				if (album == null) {

					MediaObject object = this.mDataManager.peekMediaObject(Path.fromString(
							getTimeAlbumPath(timeAlbumEntry)));
					if (object != null) {

						album = (MediaSet) object;
						return album;
					}

					mAlbums.remove(album);
					album = new TimeAlbum(
							Path.fromString(getTimeAlbumPath(timeAlbumEntry)),
							this.mApplication);
					return album;

				} else {
					if (getTimeAlbumPath(timeAlbumEntry).equals(
							album.getPath().toString())) {
						return album;
					}
				}
			}

		}

		return null;
	}

	/**
	 * Makes two passes over the cursor. loadRecentEntry reads from the fresh position forward,
	 * then moveToFirst rewinds, so every row, recent ones included, is also counted in its month.
	 * The cursor is closed in the finally block, so it is consumed by this call.
	 */
	private TimeAlbumEntry[] loadTimeEntries(Cursor cursor) {
		ArrayList<TimeAlbumEntry> albumData = new ArrayList<TimeAlbumEntry>();
		ArrayList<TimeAlbumEntry> albumSet = new ArrayList<TimeAlbumEntry>();
		try {
			albumSet = loadRecentEntry(cursor);
			cursor.moveToFirst();
			do {
				long time = cursor.getLong(INDEX_DATE);
				int type = cursor.getInt(INDEX_TYPE);
				TimeAlbumEntry tempEntry = new TimeAlbumEntry(
						cursor.getInt(INDEX_ID), time > this.mFilterYear ? time
								: 0L, CLUSTER_NORMAL, type);

				// contains() compares month keys through equals. Because rows arrive newest first,
				// a month's rows are contiguous, so a repeat always belongs to the last entry. For
				// example, three March rows give one entry with count 3.
				if (!albumData.contains(tempEntry)) {
					tempEntry.addCount();

					albumData.add(tempEntry);
				} else {
					albumData.get(albumData.size() - 1).addCount();
				}
			} while (cursor.moveToNext());
			albumSet.addAll(albumData);
		} finally {
			cursor.close();
		}

		return albumSet
				.toArray(new TimeAlbumEntry[albumSet.size()]);
	}

	/**
	 * Parses a "yyyy" string to midnight on 1 January of that year in local time. For "1971" this
	 * is the start of 1971; a parse failure returns 0.
	 */
	public long getYearLowBoundary(String year) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy",
				Locale.US);
		long upBoundary = 0;
		try {
			Date start = simpleDateFormat.parse(year);
			upBoundary = start.getTime();
			Log.d("ABu", "upBoundary:" + upBoundary);
		} catch (ParseException e) {
			Log.e(TAG, "Parse start date \"MM-yyyy\" exception");
		}
		return upBoundary;
	}

	/**
	 * Buckets rows relative to local midnight today: [today, +1 day), [−1 day, today), [−7 days,
	 * −1 day) and [−30 days, −7 days). The newest row in each bucket becomes its cover entry and
	 * the counts are filled in afterwards.
	 */
	private ArrayList<TimeAlbumEntry> loadRecentEntry(Cursor cursor) {
		ArrayList<TimeAlbumEntry> albumSet = new ArrayList<TimeAlbumEntry>();
		long currentTime = System.currentTimeMillis();
		long todayStart = getTodayStart(currentTime);
		long todayEnd = todayStart + OFFSET_BASE_ONE_DAY;
		long yesterdayStart = todayStart - OFFSET_BASE_ONE_DAY;
		long weekStart = todayStart - 7 * OFFSET_BASE_ONE_DAY;
		long monthStart = todayStart - 30 * OFFSET_BASE_ONE_DAY;

		int todayCount = 0;
		int yesterdayCount = 0;
		int weekCount = 0;
		int monthCount = 0;

		// Starts from the cursor's initial position before the first row, so the first moveToNext
		// lands on the newest item.
		while (cursor.moveToNext()) {
			long time = cursor.getLong(INDEX_DATE);
			int type = cursor.getInt(INDEX_TYPE);
			// Because rows are sorted newest first, nothing after the first row older than 30 days
			// can fall in a recent bucket.
			if (time < monthStart) {
				break;
			}

			// Rows dated at or after tomorrow's midnight match no branch and are skipped without
			// ending the loop.
			if (todayEnd > time && time >= todayStart) {
				if (todayCount == 0) {
					TimeAlbumEntry tempEntry = new TimeAlbumEntry(
							cursor.getInt(INDEX_ID), time, CLUSTER_TODAY, type);
					albumSet.add(tempEntry);
				}
				todayCount++;
			} else if (todayStart > time && time >= yesterdayStart) {
				if (yesterdayCount == 0) {
					TimeAlbumEntry tempEntry = new TimeAlbumEntry(
							cursor.getInt(INDEX_ID), time, CLUSTER_YESTERDAY,
							type);
					albumSet.add(tempEntry);
				}
				yesterdayCount++;
			} else if (yesterdayStart > time && time >= weekStart) {
				if (weekCount == 0) {
					TimeAlbumEntry tempEntry = new TimeAlbumEntry(
							cursor.getInt(INDEX_ID), time,
							CLUSTER_RECENT_WEEK, type);
					albumSet.add(tempEntry);
				}
				weekCount++;
			} else if (weekStart > time && time >= monthStart) {
				if (monthCount == 0) {
					TimeAlbumEntry tempEntry = new TimeAlbumEntry(
							cursor.getInt(INDEX_ID), time,
							CLUSTER_RECENT_MONTH, type);
					albumSet.add(tempEntry);
				}
				monthCount++;
			}
		}

		// Counts are assigned in today, yesterday, week, month order. This is the same order the
		// entries were added, because the buckets are disjoint ranges met in descending time.
		int clusterIndex = 0;
		if (todayCount > 0) {
			albumSet.get(clusterIndex++).setCount(todayCount);
		}

		if (yesterdayCount > 0) {
			albumSet.get(clusterIndex++).setCount(yesterdayCount);
		}

		if (weekCount > 0) {
			albumSet.get(clusterIndex++).setCount(weekCount);
		}

		if (monthCount > 0) {
			albumSet.get(clusterIndex++).setCount(monthCount);
		}

		return albumSet;
	}

	/**
	 * Builds "/time/album/<start>~<end>,<coverType>-<coverId>,<mode>". For a March image with id
	 * 42 this is the March-start and April-start millis, then ",1-42,0".
	 */
	private String getTimeAlbumPath(TimeAlbumEntry entry) {
		String path = "";
		int clusterMode = entry.getClusterMode();
		if (clusterMode == CLUSTER_NORMAL) {
			long date = entry.getDateMs();
			if (date > 0L) {
				long[] boundary = getBoundaryMs(date);
				path = new StringBuilder().append("/time/album/")
						.append(boundary[0]).append("~").append(boundary[1])
						.append(",").append(entry.getCoverType()).append("-")
						.append(String.valueOf(entry.getCoverId()))
						.append(",")
						.append(String.valueOf(clusterMode)).toString();
			} else {
				// Undated or pre-1971 entries get "N" as the start and mFilterYear as the end.
				path = new StringBuilder().append("/time/album/")
						.append("N~").append(mFilterYear)
						.append(",").append(entry.getCoverType()).append("-")
						.append(String.valueOf(entry.getCoverId()))
						.append(",")
						.append(String.valueOf(clusterMode)).toString();
			}
		} else {
			// Recent ranges are recomputed from the present clock rather than from the entry's
			// date.
			long currentTime = System.currentTimeMillis();
			long[] boundary = getRecentBoundaryMs(currentTime, clusterMode);
			path = new StringBuilder().append("/time/album/")
					.append(boundary[0]).append("~").append(boundary[1])
					.append(",").append(entry.getCoverType()).append("-")
					.append(String.valueOf(entry.getCoverId())).append(",")
					.append(String.valueOf(clusterMode)).toString();
		}
		return path;
	}

	/**
	 * Formats the time as a day string and parses it back, which gives local midnight of that day
	 * in ms; a parse failure returns 0.
	 */
	private long getTodayStart(long currentTime) {
		long upBoundary = 0L;
		String currentDate = null;
		SimpleDateFormat simpleDateFormat = null;
		currentDate = DateFormat.format("dd-MM-yyyy", currentTime)
				.toString();
		simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		try {
			Date start = simpleDateFormat.parse(currentDate);
			upBoundary = start.getTime();
		} catch (ParseException e) {
			Log.e(TAG, "Parse today start date \"dd-MM-yyyy\" exception");
		}
		return upBoundary;
	}

	/**
	 * Returns the [start, end) millis of a recent cluster; an unknown mode yields {0, 0}.
	 */
	private long[] getRecentBoundaryMs(long currentTime, int clusterMode) {
		long[] boundary = new long[] { 0L, 0L };

		long todayStart = getTodayStart(currentTime);
		long todayEnd = todayStart + OFFSET_BASE_ONE_DAY;
		long yesterdayStart = todayStart - OFFSET_BASE_ONE_DAY;
		long weekStart = todayStart - 7 * OFFSET_BASE_ONE_DAY;
		long monthStart = todayStart - 30 * OFFSET_BASE_ONE_DAY;

		switch (clusterMode) {
		case CLUSTER_TODAY:
			boundary[0] = todayStart;
			boundary[1] = todayEnd;
			break;
		case CLUSTER_YESTERDAY:
			boundary[0] = yesterdayStart;
			boundary[1] = todayStart;
			break;
		case CLUSTER_RECENT_WEEK:
			boundary[0] = weekStart;
			boundary[1] = yesterdayStart;
			break;
		case CLUSTER_RECENT_MONTH:
			boundary[0] = monthStart;
			boundary[1] = weekStart;
			break;
		}
		return boundary;
	}

	/**
	 * Returns the start of the date's month and the start of the next month, both local. December
	 * rolls the year over, so 12-2020 ends at 01-2021. A failed parse leaves that bound at 0.
	 */
	private long[] getBoundaryMs(long date) {
		long[] boundary = new long[] { 0L, 0L };
		String currentDate = null;
		SimpleDateFormat simpleDateFormat = null;
		currentDate = DateFormat.format("MM-yyyy", date).toString();
		simpleDateFormat = new SimpleDateFormat("MM-yyyy", Locale.US);
		try {
			Date start = simpleDateFormat.parse(currentDate);
			boundary[0] = start.getTime();
		} catch (ParseException e) {
			Log.e(TAG, "Parse start date \"MM-yyyy\" exception");
		}

		String dates[] = currentDate.split("-");
		String endDate[] = new String[] { "00", "0000" };
		if (dates[0].equals("12")) {
			endDate[1] = String.valueOf(Integer.parseInt(dates[1]) + 1);
			endDate[0] = "01";
		} else {
			endDate[1] = dates[1];
			endDate[0] = String.valueOf(Integer.parseInt(dates[0]) + 1);
		}
		try {
			Date end = simpleDateFormat.parse(new StringBuilder().append(
					endDate[0]).append("-").append(endDate[1]).toString());
			boundary[1] = end.getTime();
		} catch (ParseException e) {
			Log.d(TAG, "Parse end date \"MM-yyyy\" exception");
		}
		return boundary;
	}

	/**
	 * One album candidate: a cover item, its cluster mode and the number of items it groups.
	 */
	class TimeAlbumEntry {
		private long mDateMs;
		private String mAlbumDate;
		private int mCoverId;
		private int mClusterMode;
		private int mCoverType;
		private int mCount;

		public TimeAlbumEntry(int id, long dateMs, int clusterMode, int type) {
			mDateMs = dateMs;
			// Month-and-year key, such as "032021", used by equals, hashCode and getYearFromDate.
			this.mAlbumDate = DateFormat.format("MMyyyy", mDateMs).toString();
			mCoverId = id;
			mClusterMode = clusterMode;
			mCoverType = type;
			mCount = 0;
		}

		public String getDate() {
			return (mClusterMode == TimeAlbumSet.CLUSTER_NORMAL) ? mAlbumDate
					: RECENT_CLUSTER;
		}

		public long getDateMs() {
			return mDateMs;
		}

		public int getCoverType() {
			return mCoverType;
		}

		public int getCoverId() {
			return mCoverId;
		}

		public int getClusterMode() {
			return mClusterMode;
		}

		public void setCount(int count) {
			this.mCount = count;
		}

		public int getCount() {
			return this.mCount;
		}

		public void addCount() {
			this.mCount++;
		}

		@Override
		public int hashCode() {
			// The numeric value of the month key, so entries from the same month hash alike.
			return Integer.parseInt(this.mAlbumDate);
		}

		@Override
		public boolean equals(Object o) {
			// A normal entry matches any entry with the same month key; a recent entry matches any
			// entry with the same cluster mode.
			if ((o instanceof TimeAlbumEntry)) {
				TimeAlbumEntry other = (TimeAlbumEntry) o;
				if (this.mClusterMode == CLUSTER_NORMAL) {
					return this.mAlbumDate.equals(other.mAlbumDate);
				}
				if (this.mClusterMode == other.mClusterMode) {
					return true;
				}
			}
			return false;
		}
	}

}
