/*
 * Presents one date-based leaf album whose bounds, cover and cluster mode come from the path
 * suffix, read as "start~end,coverType-coverId,mode". parsePath runs once in the constructor: it
 * builds the album name and the date-taken condition, which getSelect joins with the media-type
 * and burst filters for every query on the external Files table. getMediaItem pages the matching
 * rows into LocalImage or LocalVideo objects. It reuses objects already cached by the DataManager
 * and refreshes them from their own table. The item count is cached in mAlbumItemCount, and reload
 * invalidates it when either change notifier reports a change.
 */
package com.teltario.ephoto.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;
import android.text.format.DateFormat;
import android.util.Log;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.util.EPhotoUtils;

import java.util.ArrayList;
import java.util.Locale;

public class TimeAlbum extends MediaSet{
    private static final String TAG = "TimeAlbum";
    /**
     * Both orders break date ties by _id descending, so rows with equal datetaken keep a stable
     * order across paged queries.
     */
    private static final String ORDER_BY_TIME_ASC = "datetaken ASC, _id DESC";
    private static final String ORDER_BY_TIME = "datetaken DESC, _id DESC";
    private static final String ORDER_BY_NAME = "title";
    private static final int INVALID_COUNT = -1;
    /**
     * Column positions in PROJECTION, so INDEX_ID reads _id and INDEX_TYPE reads media_type.
     */
    private static final int INDEX_ID = 0;
    private static final int INDEX_TYPE = 1;
    /**
     * Positions of the comma-separated parts of the path suffix, and of the parts within the cover
     * entry "type-id".
     */
    private static final int INDEX_ALBUM_DATE = 0;
    private static final int INDEX_ALBUM_MODE = 2;
    private static final int INDEX_ALBUM_COVER_TYPE = 0;
    private static final int INDEX_ALBUM_COVER_ID = 1;
    private static final Path IMAGE_ITEM_PATH = Path.fromString("/local/image/item");
    private static final Path VIDEO_ITEM_PATH = Path.fromString("/local/video/item");
    protected static final int URI_IMAGE = 0;
    protected static final int URI_VIDEO = 1;
    /**
     * Every listing and count query runs against this combined Files table; the per-type URIs
     * below are only watched for changes and used to refresh a single row.
     */
    private static final Uri mBaseUri = Files.getContentUri("external");
    private static final Uri[] mUri = new Uri[] {
            Media.EXTERNAL_CONTENT_URI, Video.Media.EXTERNAL_CONTENT_URI };
    static final String[] PROJECTION = new String [] {
        Files.FileColumns._ID,
        Files.FileColumns.MEDIA_TYPE};
    private static final int MEDIA_TYPE_IS_IMAGE = 1;
    /**
     * These match MediaStore's media_type values for images and videos and are passed as the bound
     * arguments of TYPE_SELECT.
     */
    private static final String MEDIA_TYPE_IMAGE = "1";
    private static final String MEDIA_TYPE_VIDEO = "3";
    private static final String[] SELECTS = new String[] {MEDIA_TYPE_IMAGE, MEDIA_TYPE_VIDEO};
    private static final String[] SELECTS_ONLY_IMAGE = new String[] {MEDIA_TYPE_IMAGE};
    private static final String[] SELECTS_ONLY_VIDEO = new String[] {MEDIA_TYPE_VIDEO};
    /**
     * Two placeholders; SELECTS fills both, so images and videos match together.
     */
    private static final String TYPE_SELECT = "(" + Files.FileColumns.MEDIA_TYPE + " = ? )"
            + " OR ( " + Files.FileColumns.MEDIA_TYPE + " = ? )";
    private final ChangeNotifier mImageNotifier;
    private final ChangeNotifier mVideoNotifier;
    private EPhotoApp mApplication;
    private DataManager mDataManager;
    private ContentResolver mResolver;
    private String mAlbumPeriod;
    private int mClusterMode;
    private String[] mCover;
    private String[] mAlbumInfo;
    private String[] mAlbumDateBoundary;
    private String mAlbumName;
    private int mAlbumItemCount;
    private final Path mPath;
    private static final String STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    // Excludes burst shots kept in /DCIM/Camera/P_* folders
    private static final String BURST_FILTER = "NOT ( " + Files.FileColumns.DATA + " LIKE '%" + "/DCIM/Camera/P" + "!_%/%'"
            + " ESCAPE '!' )";
    /**
     * Combined type and burst filter; getSelect adds the album's date period to it.
     */
    private static final String SELECT = "(" + TYPE_SELECT + ") AND (" + BURST_FILTER + ")";
    private static final String[] COUNT_PROJECTION = { "count(*)" };

    /**
     * Path suffix example: "1000~2000,1-42,M" gives date bounds 1000 and 2000, a cover of type 1
     * with id 42, and cluster mode M.
     */
    public TimeAlbum(Path path, EPhotoApp application) {
        super(path, nextVersionNumber());
        mPath = path;
        // mApplication must be set before parsePath, which reads string resources for the album
        // name.
        mApplication = application;
        parsePath();
        mDataManager = mApplication.getDataManager();
        mResolver = mApplication.getContentResolver();
        mImageNotifier = new ChangeNotifier(this, mUri[URI_IMAGE], application);
        mVideoNotifier = new ChangeNotifier(this, mUri[URI_VIDEO], application);
    }

    /**
     * Splits the suffix and fills the cover, bounds, mode and name fields. A suffix with fewer
     * than three comma parts or a non-numeric mode throws here, during construction.
     */
    private void parsePath() {
        mAlbumInfo = mPath.getSuffix().split(",");
        mClusterMode = Integer.parseInt(mAlbumInfo[2]);
        mCover = mAlbumInfo[1].split("-");
        mAlbumDateBoundary = mAlbumInfo[0].split("~");
        // A start bound of "N" marks the album for items without a usable date; its name is left
        // empty.
        if (mAlbumDateBoundary[0].equals("N")) {
             mAlbumName = "";
        } else if (mClusterMode == TimeAlbumSet.CLUSTER_NORMAL) {
            long temp_date = Long.parseLong(mAlbumDateBoundary[0]);
            // "MM" yields a two-digit month such as "03", which parseName maps to a label.
            mAlbumName = parseName(DateFormat.format("MM", temp_date).toString());
        } else {
            switch(mClusterMode){
                case TimeAlbumSet.CLUSTER_TODAY:
                    mAlbumName = mApplication.getResources().getString(R.string.album_today);
                    break;
                case TimeAlbumSet.CLUSTER_YESTERDAY:
                    mAlbumName = mApplication.getResources().getString(R.string.album_yesterday);
                    break;
                case TimeAlbumSet.CLUSTER_RECENT_WEEK:
                    mAlbumName = mApplication.getResources().getString(R.string.album_one_week);
                    break;
                case TimeAlbumSet.CLUSTER_RECENT_MONTH:
                    mAlbumName = mApplication.getResources().getString(R.string.album_one_month);
                    break;
                // Unknown modes leave mAlbumName unset, so it stays null until getName runs.
                default:
                    break;
            }
        }
        setPeriodCondition();
    }

    /**
     * Builds a half-open range [start, end); for "1000~2000" it is "datetaken >= 1000 AND
     * datetaken < 2000". The bounds are pasted into the SQL as they stand, not bound as arguments.
     */
    private void setPeriodCondition() {
        if (mAlbumDateBoundary[0].equals("N")) {
            // The "N" album takes everything before the end bound plus rows whose datetaken is
            // NULL.
            mAlbumPeriod = "( " + Files.FileColumns.DATE_TAKEN + " < " + mAlbumDateBoundary[1]
                    + " OR ( " + Files.FileColumns.DATE_TAKEN + " IS NULL) )";
        } else {
            mAlbumPeriod = Files.FileColumns.DATE_TAKEN + " >= " + mAlbumDateBoundary[0]
                    + " AND " + Files.FileColumns.DATE_TAKEN + " < " + mAlbumDateBoundary[1];
        }
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return getMediaItem(start, count, SORT_BY_TIME_DESC);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, int sortType) {
        String order = ORDER_BY_TIME;
        ArrayList<MediaItem> result = new ArrayList<MediaItem>();
        // Returns early, before the thread assertion and any query, when nothing is requested.
        if (count < 1) {
            return result;
        }
        EPhotoUtils.assertNotInRenderThread();

        switch(sortType){
            case SORT_BY_NAME:
                order = ORDER_BY_NAME;
                break;
            case SORT_BY_TIME_ASC:
                order = ORDER_BY_TIME_ASC;
                break;
            default:
                order = ORDER_BY_TIME;
                break;
        }

        Cursor cursor;
        if(mApplication.isContentMode()){
            // In content mode, type bits 1 or 5 query images only, 2 or 6 videos only, and any
            // other value both types.
            if(mApplication.getTypeBits() == 1 || mApplication.getTypeBits() == 5){
                cursor = mResolver.query(mBaseUri, PROJECTION, getSelect(), SELECTS_ONLY_IMAGE,order);
            }else if(mApplication.getTypeBits() == 2 || mApplication.getTypeBits() == 6){
                cursor = mResolver.query(mBaseUri, PROJECTION, getSelect(), SELECTS_ONLY_VIDEO, order);
            }else{
                cursor = mResolver.query(mBaseUri, PROJECTION, getSelect(), SELECTS, order);
            }
        }else{
            cursor = mResolver.query(mBaseUri, PROJECTION, getSelect(), SELECTS, order);
        }
        // A failed query sets the count to zero, so later getMediaItemCount calls return 0 until
        // reload invalidates it.
        if (cursor == null) {
            mAlbumItemCount = 0;
            Log.w(TAG, "query fail: " + mBaseUri);
            return result;
        }
        try {
            mAlbumItemCount = cursor.getCount();
            // The cursor starts at -1, so move(start) lands on row start-1 and the first
            // moveToNext reads row start. With start 0 and count 2, rows 0 and 1 are read and the
            // loop stops when count reaches 0.
            cursor.move(start);
            while (cursor.moveToNext()) {
                int mediaType = cursor.getInt(INDEX_TYPE);
                int id = cursor.getInt(INDEX_ID);
                Path childPath;
                if (isImage(mediaType)) {
                    childPath = IMAGE_ITEM_PATH.getChild(id);
                } else {
                    childPath = VIDEO_ITEM_PATH.getChild(id);
                }
                // loadOrUpdateItem can return null for a row that is gone from its own table, so
                // callers may see null entries.
                MediaItem item = loadOrUpdateItem(childPath, cursor);
                result.add(item);
                if (--count == 0) {
                    break;
                }
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    @Override
    public int getMediaItemCount() {
        if (mAlbumItemCount == INVALID_COUNT) {
            Cursor cursor;
            if(mApplication.isContentMode()){
                if(mApplication.getTypeBits() == 1 || mApplication.getTypeBits() == 5){
                    cursor = mResolver.query(mBaseUri, COUNT_PROJECTION, getSelect(), SELECTS_ONLY_IMAGE, null);
                }else if(mApplication.getTypeBits() == 2 || mApplication.getTypeBits() == 6){
                    cursor = mResolver.query(mBaseUri, COUNT_PROJECTION, getSelect(), SELECTS_ONLY_VIDEO, null);
                }else{
                    cursor = mResolver.query(mBaseUri, COUNT_PROJECTION, getSelect(), SELECTS, null);
                }
            }else{
                cursor = mResolver.query(mBaseUri, COUNT_PROJECTION, getSelect(), SELECTS, null);
            }
            if (cursor == null) {
                Log.w(TAG, "query fail");
                return 0;
            }
            try {
                // A count(*) query always yields exactly one row; the assertion guards that
                // assumption.
                Utils.assertTrue(cursor.moveToNext());
                mAlbumItemCount = cursor.getInt(0);
                return mAlbumItemCount;
            } finally {
                cursor.close();
            }
        } else {
            return mAlbumItemCount;
        }
    }

    /**
     * Example result: "((type filter) AND (burst filter)) AND datetaken >= 1000 AND datetaken <
     * 2000".
     */
    private String getSelect() {
        return "(" + SELECT + ") AND " + mAlbumPeriod;
    }

    private boolean isImage(int mediaType) {
        return (mediaType == MEDIA_TYPE_IS_IMAGE);
    }

    @Override
    public MediaItem getCoverMediaItem() {
        Path childPath;
        // Any type other than the image value is treated as video.
        Boolean isImage = isImage(Integer.parseInt(mCover[INDEX_ALBUM_COVER_TYPE]));
        if (isImage) {
            childPath = IMAGE_ITEM_PATH.getChild(mCover[1]);
        } else {
            childPath = VIDEO_ITEM_PATH.getChild(mCover[1]);
        }
        LocalMediaItem item = (LocalMediaItem)mDataManager.peekMediaObject(childPath);
        if (item == null) {
            if (isImage) {
                item = new LocalImage(childPath, mApplication, Integer.parseInt(mCover[1]));
            } else {
                item = new LocalVideo(childPath, mApplication, Integer.parseInt(mCover[1]));
            }
        }
        return item;
    }

    /**
     * Returns the cached object for childPath after refreshing it from its own table by _id, or a
     * new object built from the current Files row when none is cached.
     */
    private MediaItem loadOrUpdateItem(Path childPath, Cursor cursor) {
        LocalMediaItem item = (LocalMediaItem)mDataManager.peekMediaObject(childPath);
        if (item == null) {
            if (isImage(cursor.getInt(INDEX_TYPE))) {
                item = new LocalImage(childPath, mApplication, cursor.getInt(INDEX_ID));
            } else {
                item = new LocalVideo(childPath, mApplication, cursor.getInt(INDEX_ID));
            }
        } else {
            Cursor update_cursor;
            if (isImage(cursor.getInt(INDEX_TYPE))) {
                // The refresh queries the per-type table rather than the Files cursor, because
                // updateContent reads the LocalImage or LocalVideo projection.
                update_cursor = mResolver.query(Media.EXTERNAL_CONTENT_URI, LocalImage.PROJECTION,
                        "_id=" + cursor.getInt(INDEX_ID), null, null);
            } else {
                update_cursor = mResolver.query(Video.Media.EXTERNAL_CONTENT_URI, LocalVideo.PROJECTION,
                        "_id=" + cursor.getInt(INDEX_ID), null, null);
            }
            // When this query fails, the cached item is returned as it stands, without a refresh.
            if (update_cursor != null) {
                try {
                    if (update_cursor.getCount() > 0 && update_cursor.moveToNext()) {
                        item.updateContent(update_cursor);
                    } else {
                        // The row no longer exists in its own table, so null is returned instead
                        // of a stale object.
                        item = null;
                    }
                } finally {
                    update_cursor.close();
                }
            }
        }
        return item;
    }

    @Override
    public Path getPath() {
        return mPath;
    }

    @Override
    public String getName() {
        if (mAlbumDateBoundary[0].equals("N")) {
            mAlbumName = "";
        } else if (mClusterMode == TimeAlbumSet.CLUSTER_NORMAL) {
            long temp_date = Long.parseLong(mAlbumDateBoundary[0]);
            mAlbumName = parseName(DateFormat.format("MM", temp_date).toString());
        } else {
            switch(mClusterMode){
                case TimeAlbumSet.CLUSTER_TODAY:
                    mAlbumName = mApplication.getResources().getString(R.string.album_today);
                    break;
                case TimeAlbumSet.CLUSTER_YESTERDAY:
                    mAlbumName = mApplication.getResources().getString(R.string.album_yesterday);
                    break;
                case TimeAlbumSet.CLUSTER_RECENT_WEEK:
                    mAlbumName = mApplication.getResources().getString(R.string.album_one_week);
                    break;
                case TimeAlbumSet.CLUSTER_RECENT_MONTH:
                    mAlbumName = mApplication.getResources().getString(R.string.album_one_month);
                    break;
                default:
                    break;
            }
        }
        return mAlbumName;
    }

    public int getClusterMode() {
        return mClusterMode;
    }

    /**
     * Gives a longer title than getName: the unknown_date string for the "N" album, and a year
     * with an abbreviated month (format "yyyy-MMM") for normal clusters. Other modes use their
     * fixed labels, and unknown modes give an empty string.
     */
    public String getNameForActionBar() {
        String nameForActionBar = "";
        if (mAlbumDateBoundary[0].equals("N")) {
            nameForActionBar = mApplication.getResources().getString(R.string.unknown_date);
        } else if (mClusterMode == TimeAlbumSet.CLUSTER_NORMAL) {
            long date = Long.parseLong(mAlbumDateBoundary[0]);
            nameForActionBar = DateFormat.format("yyyy-MMM", date).toString();
        } else {
            switch(mClusterMode){
                case TimeAlbumSet.CLUSTER_TODAY:
                    nameForActionBar = mApplication.getResources().getString(R.string.album_today);
                    break;
                case TimeAlbumSet.CLUSTER_YESTERDAY:
                    nameForActionBar = mApplication.getResources().getString(R.string.album_yesterday);
                    break;
                case TimeAlbumSet.CLUSTER_RECENT_WEEK:
                    nameForActionBar = mApplication.getResources().getString(R.string.album_one_week);
                    break;
                case TimeAlbumSet.CLUSTER_RECENT_MONTH:
                    nameForActionBar = mApplication.getResources().getString(R.string.album_one_month);
                    break;
                default:
                    break;
            }
        }
        return nameForActionBar;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public long reload() {
        if (mImageNotifier.isDirty() || mVideoNotifier.isDirty()) {
            mDataVersion = nextVersionNumber();
            mAlbumItemCount = INVALID_COUNT;
        }
        return mDataVersion;
    }
    /**
     * Maps a month string such as "03" to a label. The check uses the country of the default
     * locale: for "TW" or "CN" it gives the month number followed by the month resource string,
     * and otherwise an upper-case English abbreviation such as "MAR".
     */
    private String parseName(String s) {
        String country ;
        Locale l = Locale.getDefault();
        country = l.getCountry();
        String jan = country.equals("TW") || country.equals("CN") ? "1" + mApplication.getResources().getString(R.string.month) : "JAN";
        String feb = country.equals("TW") || country.equals("CN") ? "2" + mApplication.getResources().getString(R.string.month) : "FEB";
        String mar = country.equals("TW") || country.equals("CN") ? "3" + mApplication.getResources().getString(R.string.month) : "MAR";
        String apr = country.equals("TW") || country.equals("CN") ? "4" + mApplication.getResources().getString(R.string.month) : "APR";
        String may = country.equals("TW") || country.equals("CN") ? "5" + mApplication.getResources().getString(R.string.month) : "MAY";
        String jun = country.equals("TW") || country.equals("CN") ? "6" + mApplication.getResources().getString(R.string.month) : "JUN";
        String jul = country.equals("TW") || country.equals("CN") ? "7" + mApplication.getResources().getString(R.string.month) : "JUL";
        String aug = country.equals("TW") || country.equals("CN") ? "8" + mApplication.getResources().getString(R.string.month) : "AUG";
        String sep = country.equals("TW") || country.equals("CN") ? "9" + mApplication.getResources().getString(R.string.month) : "SEP";
        String oct = country.equals("TW") || country.equals("CN") ? "10" + mApplication.getResources().getString(R.string.month) : "OCT";
        String nov = country.equals("TW") || country.equals("CN") ? "11" + mApplication.getResources().getString(R.string.month) : "NOV";
        String dec = country.equals("TW") || country.equals("CN") ? "12" + mApplication.getResources().getString(R.string.month) : "DEC";
        // Values outside 1 to 12 return a fixed error string; a non-numeric input throws
        // NumberFormatException instead.
        switch (Integer.parseInt(s)) {
            case 1:
                return jan;
            case 2:
                return feb;
            case 3:
                return mar;
            case 4:
                return apr;
            case 5:
                return may;
            case 6:
                return jun;
            case 7:
                return jul;
            case 8:
                return aug;
            case 9:
                return sep;
            case 10:
                return oct;
            case 11:
                return nov;
            case 12:
                return dec;
            default:
                return "change name error";
        }
    }
}
