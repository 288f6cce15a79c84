/*
 * Shows the photos of one media set as flipping pages, with options to change the sort order and
 * to start a slideshow. The set path comes from the launching intent, and FlipAdapter wraps the
 * set for the FrameDispatcher view, which renders the pages and asks for the action bar through
 * ShowActionBarListener. Tapping a photo opens the photo page through EnterPhotoPageListener. On
 * resume, on a sort change and on return from the photo page, RefreshUIHandler reloads the set. If
 * the sorted items changed, it rebuilds the adapter and dispatcher. The sort choice and the last
 * slideshow type and music are kept in two SharedPreferences files.
 */
package com.teltario.ephoto.flip;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhoto;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.PhotoPage;
import com.teltario.ephoto.app.SlideshowPage;
import com.teltario.ephoto.common.ConstantValue;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.flip.utils.LogUtils;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.SortByDialogListAdapter;
import com.teltario.ephoto.util.ThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs on the main thread: both handlers are created here without a looper argument, so their
 * messages run on the thread that built the activity.
 */
public class FlipActivity extends Activity {
    private static final String TAG = FlipActivity.class.getSimpleName();

    public static final String KEY_WHAT_HOT_SIZE = "com.teltario.AMAX.SNS.whathotsize";
    /**
     * Read once from the "from-album" intent extra and passed on unchanged to the photo page.
     */
    private boolean FROMALBUM = false;
    private EPhotoApp mApplication;
    private int mSortType;
    private SortByDialogListAdapter mSortByDialogAdapter;
    private ThreadPool mThreadPool;
    private boolean mBackFromPhotoPage = false;
    /**
     * True while the action bar is shown. It is set by showActionBar and cleared by hideActionBar.
     */
    public boolean mActionBarActive = false;
    /**
     * The dispatcher page restored from saved state. It stays 0 on a fresh launch.
     */
    private int mSavedPageIndex = 0;
    /**
     * Measured once after the first layout in onCreate and read by other code through
     * isShowStatusBar.
     */
    private boolean mIsShowStatusBar;
    /**
     * Set each time the slideshow dialog is built: true when a last-used music entry could be
     * resolved to a name. startSlidesShow uses it to decide whether to warn that the music was not
     * found.
     */
    private boolean mHasSharePrefMusic;

    /**
     * The page layout record kept across recreation. It is handed to FrameDispatcher.setContext in
     * onCreate and is null on a fresh launch.
     */
    private ArrayList<Integer> mRecordLayout = null;

    /**
     * Name of the preferences file that holds the sort position and sort type.
     */
    private static final String KEY_FLIP_SORT_RECORD = "flip-sort-record";
    private static final String KEY_RECORD_SORTTYPE = "sort-type";
    private static final String KEY_RECORD_SORTPOS = "sort-pos";

    private ArrayList<String> mSortList = new ArrayList<String>();
    /**
     * Indexed by the sort dialog position, so its order must match the order of the entries added
     * to mSortList in onCreate. The default type read in onCreate (SORT_BY_TIME_DESC) is entry 0,
     * which matches the default stored position 0.
     */
    private final int[] SORT_TYPE = {
            MediaSet.SORT_BY_TIME_DESC,
            MediaSet.SORT_BY_TIME_ASC,
            MediaSet.SORT_BY_NAME
    };

    /**
     * Message codes for mActionBarHandler. The show delay is 1000 ms and the auto-hide delay is
     * 3000 ms.
     */
    private static final int MSG_HIDE_BARS = 1;
    private static final int MSG_SHOW_BARS = 2;
    private static final int HIDE_BARS_TIMEOUT = 3000;
    private static final int SHOW_BARS_TIMEOUT = 1000;

    /**
     * Kinds of refresh, carried in Message.arg1 for RefreshUIHandler. Message.what carries a sort
     * type or a page index, depending on the kind.
     */
    private static final int UI_REFRESH_SORT = 0;
    private static final int UI_REFRESH_RESUME = 1;
    private static final int UI_REFRESH_ONACTIVITYRESULT = 2;

    private Context mContext;
    /**
     * The set being shown. It is looked up from the "media-path" extra and reloaded by every
     * RefreshUIHandler message.
     */
    private MediaSet mMediaSet;
    /**
     * Current item list, indexed by the page index that the adapter passes to
     * mEnterPhotoPageListener. It is replaced only when a reload gives a different list.
     */
    private ArrayList<MediaItem> mMediaItemList;
    private FlipAdapter mBrickAdapter;
    private FrameDispatcher mFrameDispatcher;
    private ActionBar mActionBar;

    /**
     * Dialog views of the slideshow settings dialog, held in fields so the tab and page listeners
     * can keep the two in step.
     */
    private ViewPager mViewPager = null;
    private TabHost mTabHost = null;
    /**
     * Holds the transition choice. startSlidesShow reads its temp position and falls back to type
     * 1 if the dialog was never built.
     */
    private SortByDialogListAdapter mSlideshowTypeAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the activity is being recreated. The saved page and layout are
        // restored, and the result is preset so that going back skips the album-set animation.
        if (savedInstanceState != null) {
            mSavedPageIndex = savedInstanceState.getInt("SAVED_PAGE_INDEX");
            mRecordLayout = savedInstanceState.getIntegerArrayList("SAVED_RECORD_LAYOUT");
            setResult(ConstantValue.BACK_TO_ALBUMSETPAGE_WITHOUT_ANIM);
        }

        // Window features must be requested before setContentView below, or the framework throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        mContext = this;
        mApplication = (EPhotoApp) getApplication();
        mThreadPool = mApplication.getThreadPool();
        mMediaSet = mApplication.getDataManager().getMediaSet(
                getIntent().getStringExtra("media-path"));

        // The list fetched here uses no sort type. The first refresh compares it with the
        // sort-ordered list before deciding to rebuild.
        mMediaItemList = mMediaSet.getMediaItem(0, mMediaSet
                .getTotalMediaItemCount());

        SharedPreferences prefs = getSharedPreferences(KEY_FLIP_SORT_RECORD,
                Context.MODE_PRIVATE);
        // Type and position are always written together in createSortDialog. Their defaults
        // (SORT_BY_TIME_DESC and 0) must stay a matching SORT_TYPE pair.
        mSortType = prefs.getInt(KEY_RECORD_SORTTYPE,
                MediaSet.SORT_BY_TIME_DESC);

        // The adapter has to be fully configured before it is handed to the dispatcher in
        // setContext below.
        mBrickAdapter = new FlipAdapter(FlipActivity.this);

        mBrickAdapter.setMediaSet(mMediaSet, mSortType);
        mBrickAdapter.setThreadPool(mThreadPool);
        mBrickAdapter.setEnterPhotoPageListener(mEnterPhotoPageListener);

        setContentView(R.layout.asus_flip);
        mFrameDispatcher = (FrameDispatcher) findViewById(R.id.framedispatcher);
        // mRecordLayout is null on a fresh start, so the dispatcher gets no previous layout to
        // restore.
        mFrameDispatcher.setContext(this, mBrickAdapter, mRecordLayout);
        mFrameDispatcher.setShowActionBarListener(mShowActionBarListener);
        // Opens the restored page, or page 0 on a fresh launch.
        mFrameDispatcher.changePage(mSavedPageIndex, true);

        mActionBar = getActionBar();
        // The bar starts hidden. The delayed MSG_SHOW_BARS below shows it after 1000 ms, and
        // showActionBar(true) then hides it again 3000 ms later.
        hideActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setTitle(mMediaSet.getName());

        mActionBarHandler.sendEmptyMessageDelayed(MSG_SHOW_BARS, SHOW_BARS_TIMEOUT);

        // Read after the dispatcher is set up. It is only used later, when the photo page is
        // opened.
        FROMALBUM = getIntent().getBooleanExtra("from-album", false);

        refreshUIHandler = new RefreshUIHandler();

        final View decorView = getWindow().getDecorView();
        final View contentView = decorView.findViewById(android.R.id.content);
        ViewTreeObserver observer = contentView.getViewTreeObserver();
        // The visible display frame is only valid after layout, so the status bar check waits for
        // the first global layout pass.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Window window = getWindow();
                final View decorView = window.getDecorView();
                final View contentView = decorView.findViewById(android.R.id.content);
                ViewTreeObserver observer = contentView.getViewTreeObserver();
                // Removes itself so the check runs only once, on the first layout.
                observer.removeGlobalOnLayoutListener(this);
                Rect rectgle = new Rect();
                window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
                // A non-zero top edge of the visible frame means something, such as the status
                // bar, takes space above the content.
                mIsShowStatusBar = (rectgle.top != 0);
                // Overrides the measured value to true on phones where EPhotoUtils reports the
                // status bar as shown, and on tablets with either of the two listed device names
                // under the same setting.
                if ((!EPhotoUtils.isTablet() && EPhotoUtils.isShowStatusBar())
                        || ((Build.DEVICE.equals("A80") || Build.DEVICE.equals("ASUS-A80"))
                        && EPhotoUtils.isTablet() && EPhotoUtils.isShowStatusBar())) {
                    mIsShowStatusBar = true;
                }
            }
        });
        // The order of these entries is the dialog position order, which SORT_TYPE mirrors.
        mSortList.add(getResources().getString(R.string.latest_to_earliest));
        mSortList.add(getResources().getString(R.string.earliest_to_latest));
        mSortList.add(getResources().getString(R.string.sort_by_name));
        mSortByDialogAdapter = new SortByDialogListAdapter(this,
                R.layout.asus_sortby_listview, android.R.id.text1, mSortList);
        // Restores the saved dialog row, default 0, to match the sort type restored above.
        int position = getSharedPreferences(KEY_FLIP_SORT_RECORD,
                Context.MODE_PRIVATE)
                .getInt(KEY_RECORD_SORTPOS, 0);
        mSortByDialogAdapter.setSelectPosition(position);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves what onCreate restores: the dispatcher's current page and its layout record.
        savedInstanceState.putInt("SAVED_PAGE_INDEX",
                mFrameDispatcher.getCurrentPageIndex());
        savedInstanceState.putIntegerArrayList("SAVED_RECORD_LAYOUT",
                mFrameDispatcher.getRecordLayout());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.flip, menu);

        return true;
    }

    @Override
    protected void onResume() {
        LogUtils.d(TAG, "onResume()");
        super.onResume();
        EPhotoUtils.checkStatusBarVisibility(this);
        // On return from the photo page, onActivityResult has already posted its own refresh,
        // which the platform delivers before onResume. Here only the transition plays and the flag
        // clears, skipping the resume refresh and mFrameDispatcher.onResume.
        if (mBackFromPhotoPage) {
            overridePendingTransition(R.anim.flipactivity_fade_in2,
                    R.anim.photopage_fade_out);
            mBackFromPhotoPage = false;
        } else {
            // Posted rather than handled at once, so the reload runs after onResume returns.
            Message msg = new Message();
            msg.arg1 = UI_REFRESH_RESUME;
            refreshUIHandler.sendMessage(msg);

            // Runs only on the non-photo-page path. Each onPause is matched by an onResume here,
            // except after returning from the photo page.
            mFrameDispatcher.onResume();
        }
    }

    @Override
    protected void onPause() {
        LogUtils.d(TAG, "onPause()");
        super.onPause();

        mFrameDispatcher.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mFrameDispatcher.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mFrameDispatcher.onDestroy();

        System.gc();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, handled or not, reports true, so the framework does no further handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_slideshow:
                showSlideShowSettingDialog();
                break;
            case R.id.action_sort_by:
                createSortDialog();
                break;
            default:
                break;
        }
        // Consumes every menu item, including ones not in the switch.
        return true;
    }

    /**
     * Shows and hides the action bar. Delayed messages here create the timed auto-hide, and
     * removing a pending message cancels its timer.
     */
    private Handler mActionBarHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_HIDE_BARS:
                    hideActionBar();
                    break;
                case MSG_SHOW_BARS:
                    showActionBar(true);
                    break;
            }
        }
    };

    /**
     * Called by FrameDispatcher. onHide also drops any pending show, such as the delayed one from
     * onCreate, so a queued show cannot bring the bar back after a hide.
     */
    private ShowActionBarListener mShowActionBarListener = new ShowActionBarListener() {

        @Override
        public void onShow() {
            mActionBarHandler.sendEmptyMessage(MSG_SHOW_BARS);
        }

        @Override
        public void onHide() {
            // Drops a queued show so it cannot re-show the bar after this hide.
            mActionBarHandler.removeMessages(MSG_SHOW_BARS);
            mActionBarHandler.sendEmptyMessage(MSG_HIDE_BARS);
        }
    };

    /**
     * Hides immediately without touching queued messages. Callers that must cancel a pending show
     * remove it first, as onHide does.
     */
    public void hideActionBar() {
        mActionBar.hide();
        mActionBarActive = false;
    }

    /**
     * Cancels any pending hide first, so a hide timer from an earlier show cannot cut this one
     * short. With disappear true, a new hide is scheduled 3000 ms later.
     */
    public void showActionBar(boolean disappear) {
        mActionBarHandler.removeMessages(MSG_HIDE_BARS);
        mActionBar.show();
        if (disappear) {
            mActionBarHandler.sendEmptyMessageDelayed(MSG_HIDE_BARS, HIDE_BARS_TIMEOUT);
        }
        mActionBarActive = true;
    }

    /**
     * Gives the value measured after the first layout. It stays false until that layout pass has
     * run.
     */
    public boolean isShowStatusBar() {
        return mIsShowStatusBar;
    }

    /**
     * Lets FrameDispatcher ask the activity to show or hide the action bar.
     */
    public interface ShowActionBarListener {
        public void onShow();

        public void onHide();
    }

    /**
     * Passed to the adapter. The index given to onEnter must be a valid position in
     * mMediaItemList.
     */
    public interface EnterPhotoPageListener {
        public void onEnter(int index);
    }

    /**
     * Opens the photo page through the EPhoto activity for the tapped index. It passes the set
     * path, item path, album flag and current sort type, so the photo page can list the items in
     * the same order.
     */
    private EnterPhotoPageListener mEnterPhotoPageListener = new EnterPhotoPageListener() {
        @Override
        public void onEnter(int index) {
            Bundle data = new Bundle();
            data.putString("action_target_state", PhotoPage.class.getName());
            data.putInt("index-hint", index);
            data.putString("media-set-path", mMediaSet.getPath().toString());
            // A null entry at the index means the item is not available. The activity then goes
            // back and shows a toast instead of opening the photo page.
            if (null != mMediaItemList.get(index)) {
                data.putString("media-item-path", mMediaItemList.get(
                        index).getPath().toString());
            } else {
                // Leaves before the intent is built, so nothing is started for a missing item.
                FlipActivity.this.onBackPressed();
                Toast.makeText(
                        mContext,
                        R.string.gif_file_not_exist, Toast.LENGTH_SHORT).show();
                return;
            }
            // mSortType is passed so the photo page lists the items in the order this screen uses.
            data.putBoolean("from-album", FROMALBUM);
            data.putInt("sort-type", mSortType);

            Intent intent = new Intent();
            intent.setClass(mContext, EPhoto.class);
            intent.putExtras(data);
            ((FlipActivity) mContext).startActivityForResult(intent, 0);
            ((Activity) mContext).overridePendingTransition(
                    R.anim.flipactivity_to_photopage_fade_in,
                    R.anim.flipactivity_fade_out);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the photo page. The photo index the user ended on is read from the
        // application and carried in msg.what for the refresh, and the flag makes onResume skip
        // its own refresh.
        if (requestCode == 0) {
            Message msg = new Message();
            msg.arg1 = UI_REFRESH_ONACTIVITYRESULT;
            // The photo page's last index becomes the target page when the list did not change.
            msg.what = mApplication.getCurrentPhotoIndexInPhotoPage();
            refreshUIHandler.sendMessage(msg);
            // Read and cleared by the onResume call that follows this callback.
            mBackFromPhotoPage = true;
        }

        // The music chooser result. With no data, for example when the chooser was cancelled, the
        // settings dialog opens again. Otherwise the slideshow starts with the picked URI.
        if (requestCode == REQUEST_MUSIC_PICKER) {
            // When data is null, the value stays null. This null is also what gets saved below,
            // which clears the last-music entry.
            String musicString = (data == null) ? null : data.getData()
                    .toString();
            if (musicString == null) {
                showSlideShowSettingDialog();
            } else {
                startSlidesShow(musicString);
            }
            // save the last selected music
            SharedPreferences sharePrefs = getSharedPreferences(
                    "key_sharepref", Context.MODE_PRIVATE);
            // Stored even when null, so a cancelled pick removes the previous last-music entry.
            sharePrefs.edit()
                    .putString("key_sharepref_last_music", musicString)
                    .commit();
        }
    }

    /**
     * Any back action, including the home button and the empty-set case, also plays the fade back
     * to the album set.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.albumsetpage_fade_in,
                R.anim.flipactivity_fade_out);
    }

    /**
     * Request code for the music chooser. It differs from the photo page's code 0, so
     * onActivityResult can tell the two apart.
     */
    private static final int REQUEST_MUSIC_PICKER = 2;

    /**
     * Starts the slideshow page through EPhoto with the chosen transition type and music URI,
     * which may be null for no music, and saves the type as the next default.
     */
    private void startSlidesShow(String musicString) {
        Bundle data = new Bundle();
        // With no dialog built yet, type 1 is used, the second row of the transition list.
        int slideShowType = mSlideshowTypeAdapter != null ? mSlideshowTypeAdapter
                .getTempPosition() : 1;

        // save the last selected type
        SharedPreferences sharePrefs = getSharedPreferences("key_sharepref", Context.MODE_PRIVATE);
        sharePrefs.edit().putInt("key_sharepref_last_type", slideShowType)
                .commit();

        data.putInt("slide-show-type", slideShowType);
        data.putString("action_target_state", SlideshowPage.class.getName());
        data.putString("media-set-path", mMediaSet.getPath().toString());
        data.putString("key_music_string", musicString);
        data.putBoolean("repeat", true);

        Intent intent = new Intent();
        intent.setClass(FlipActivity.this, EPhoto.class);
        intent.putExtras(data);
        startActivity(intent);
        // Warns only when the dialog found a saved music entry but its URI no longer resolves to a
        // name. A null musicString, meaning no music, never shows the toast.
        if (mHasSharePrefMusic && musicString != null
                && getFileNameFromUri(Uri.parse(musicString)) == null) {
            Toast.makeText(FlipActivity.this,
                    getResources().getString(R.string.no_music_be_found),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a two-tab dialog. Tab 0 lists transitions and tab 1 lists music choices, with a
     * ViewPager holding the two lists. The tabs and the pager keep each other in step through
     * listeners, and the Start button starts the slideshow or the music picker.
     */
    private void showSlideShowSettingDialog() {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(
                R.layout.asus_slide_show_setting_dialog, null);

        String transString = mContext.getResources().getString(
                R.string.slideshow_transition);
        String musicString = mContext.getResources().getString(
                R.string.slideshow_option_music);

        // setup() must be called before tabs are added to a TabHost found with findViewById.
        mTabHost = (TabHost) v.findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mTabHost.addTab(mTabHost.newTabSpec("Transition")
                .setIndicator(transString).setContent(mTabContentFactory));
        mTabHost.addTab(mTabHost.newTabSpec("Music").setIndicator(musicString)
                .setContent(mTabContentFactory));
        mTabHost.setOnTabChangedListener(mTabChangeListener);

        mViewPager = (ViewPager) v.findViewById(R.id.main_pager);
        ArrayList<View> viewList = new ArrayList<>();

        // Music rows are "choose from my music", then the last used track if it resolves, then
        // "none". That gives three rows with a saved track and two without.
        final ArrayList<String> musicList = new ArrayList<>();
        musicList.add(mContext.getResources().getString(
                R.string.choose_from_my_music));

        // add last music selected
        SharedPreferences sharePrefs = getSharedPreferences("key_sharepref", Context.MODE_PRIVATE);
        final String lastTimeMusic = sharePrefs.getString("key_sharepref_last_music", null);
        String fileName = null;
        // A saved URI only adds a row if a name can be resolved from it.
        if (lastTimeMusic != null) {
            fileName = getFileNameFromUri(Uri.parse(lastTimeMusic));
        }
        // A name that is only whitespace is shown as the "unknown file" label.
        if (fileName != null) {
            String trim = fileName.trim();
            if (trim.isEmpty()) {
                musicList.add(mContext.getResources().getString(
                        R.string.unknown_file));
            } else {
                musicList.add(fileName);
            }
            // Recorded here so startSlidesShow knows whether a saved track was offered.
            mHasSharePrefMusic = true;
        } else {
            mHasSharePrefMusic = false;
        }

        // Always last. Its position is 2 with a saved track and 1 without, which the Start handler
        // remaps.
        musicList.add(mContext.getResources().getString(R.string.none));

        final SortByDialogListAdapter musicAdapter = new SortByDialogListAdapter(
                mContext, R.layout.asus_sortby_listview, android.R.id.text1, musicList);
        // Row 1 starts selected: the saved track when there is one, otherwise "none".
        musicAdapter.setSelectPosition(1);
        ListView musicListView = new ListView(mContext);
        musicListView.setItemChecked(0, true);
        musicListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        musicListView.setAdapter(musicAdapter);

        // for transition dialog
        ArrayList<String> typeList = new ArrayList<String>();
        typeList.add(mContext.getResources().getString(
                R.string.slideshow_pan_and_zoom_text));
        typeList.add(mContext.getResources().getString(
                R.string.slideshow_default_text));
        typeList.add(mContext.getResources().getString(
                R.string.slideshow_landscape_text));
        typeList.add(mContext.getResources().getString(
                R.string.slideshow_cube_text));
        typeList.add(mContext.getResources().getString(
                R.string.slideshow_drop_text));
        typeList.add(mContext.getResources().getString(
                R.string.slideshow_fountain_text));
        typeList.add(mContext.getResources().getString(
                R.string.slideshow_double_text));

        // Transition rows. Their positions are the slide-show-type values saved and sent by
        // startSlidesShow.
        mSlideshowTypeAdapter = new SortByDialogListAdapter(
                mContext, R.layout.asus_sortby_listview, android.R.id.text1, typeList);
        // Restores the last transition used, defaulting to row 0.
        int lastTimeType = sharePrefs.getInt("key_sharepref_last_type", 0);
        mSlideshowTypeAdapter.setSelectPosition(lastTimeType);
        ListView typeListView = new ListView(mContext);
        typeListView.setItemChecked(0, true);
        typeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        typeListView.setAdapter(mSlideshowTypeAdapter);

        // The list order must match the tab indexes that mTabChangeListener uses: transitions at
        // 0, music at 1.
        viewList.add(typeListView);
        viewList.add(musicListView);
        mViewPager.setAdapter(new SlideShowSettingDialogPagerAdapter(viewList));
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                (Activity) mContext, AsusThemeUtility.AlertDialogTheme);
        builder.setView(v);
        builder.setPositiveButton(R.string.slideshow_start,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions follow the music list: 0 picks a file, 1 replays the saved
                        // track, and 2 means no music.
                        int pos = musicAdapter.getTempPosition();
                        // Without a saved track the list is [choose, none], so row 1 is "none". It
                        // is remapped to 2. With a saved track the list is [choose, track, none],
                        // and 1 stays 1.
                        if (pos == 1 && musicList.size() == 2) {
                            pos = 2;
                        }
                        switch (pos) {
                            case 0:
                                // Opens a system chooser for any audio content. The result comes
                                // back in onActivityResult under REQUEST_MUSIC_PICKER.
                                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                                i.setType("audio/*");
                                Intent c = Intent.createChooser(i,
                                        "Select soundfile");
                                ((Activity) mContext).startActivityForResult(c,
                                        REQUEST_MUSIC_PICKER);
                                break;

                            case 1:
                                // lastTimeMusic is non-null here, because row 1 keeps its meaning
                                // only when the saved track was listed.
                                startSlidesShow(lastTimeMusic);
                                break;

                            case 2: {
                                // Picking "none" also clears the saved track, so the next dialog
                                // shows only two rows.
                                SharedPreferences sharePrefs = getSharedPreferences(
                                        "key_sharepref", Context.MODE_PRIVATE);
                                // save the last selected music
                                sharePrefs.edit()
                                        .putString("key_sharepref_last_music",
                                                null).commit();
                                startSlidesShow(null);
                                break;
                            }

                            default:
                                break;
                        }
                    }
                });
        // Cancel has no listener: the dialog just closes, and nothing is saved.
        builder.setNegativeButton(android.R.string.cancel,null);
        builder.create().show();
    }

    /**
     * Tab bodies are empty placeholders, because the ViewPager below the tabs shows the real
     * lists.
     */
    private TabHost.TabContentFactory mTabContentFactory = new TabHost.TabContentFactory() {
        @Override
        public View createTabContent(String tag) {
            return new TextView(FlipActivity.this.mContext);
        }
    };

    /**
     * Maps tab tags to pager pages: "Transition" to 0 and "Music" to 1.
     */
    private TabHost.OnTabChangeListener mTabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            if ("Transition".equals(tabId)) {
                mViewPager.setCurrentItem(0);
            } else if ("Music".equals(tabId)) {
                mViewPager.setCurrentItem(1);
            }
        }
    };

    /**
     * The reverse direction: swiping the pager selects the matching tab index.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Page index and tab index are the same, because the tabs and views were added in the
            // same order.
            mTabHost.setCurrentTab(pos);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Pages over a fixed list of prebuilt views. Each view serves as its own page key.
     */
    private class SlideShowSettingDialogPagerAdapter extends PagerAdapter {

        private List<View> mViewList;

        public SlideShowSettingDialogPagerAdapter(List<View> viewList) {
            this.mViewList = viewList;
        }

        /**
         * Adds the prebuilt view at the given position and returns that same view as the key.
         * isViewFromObject relies on this.
         */
        @Override
        public Object instantiateItem(View view, int location) {
            ((ViewPager) view).addView(mViewList.get(location), 0);
            return mViewList.get(location);
        }

        @Override
        public void destroyItem(View view, int location, Object object) {
            ((ViewPager) view).removeView(mViewList.get(location));
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        /**
         * Matches by identity, because instantiateItem returns the view itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Returns a display name for a music URI, or null when none can be found. A "file" URI gives
     * its last path segment, for example "song.mp3". A "content" URI gives the "title" column of
     * its first row. Any other scheme gives null.
     */
    private String getFileNameFromUri(Uri uri) {
        String scheme = uri.getScheme();
        String fileName = null;

        // Other schemes fall through with fileName still null.
        if (scheme.equals("file")) {
            fileName = uri.getLastPathSegment();
        } else if (scheme.equals("content")) {
            // Only the "title" column is requested, so the cursor holds just that column.
            String[] proj = { "title" };
            Cursor cursor = getContentResolver().query(uri, proj, null, null,
                    null);

            // A missing cursor or empty result means the item cannot be named, and null is
            // returned. The cursor is closed on every return path.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }

            int columnIndex = cursor
                    .getColumnIndex("title");
            // A negative index means the provider has no "title" column.
            if (columnIndex < 0) {
                cursor.close();
                return null;
            }
            cursor.moveToFirst();

            fileName = cursor.getString(columnIndex);
            cursor.close();
        }
        return fileName;
    }

    /**
     * Shows the sort choice. On OK a refresh is posted only if the row changed, and both the row
     * and its matching sort type are saved. Cancel puts the selection back to the last committed
     * row.
     */
    private void createSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AsusThemeUtility.AlertDialogTheme);
        builder.setTitle(R.string.sort_by);

        ListView sortByListView = new ListView(this);
        sortByListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        sortByListView.setAdapter(mSortByDialogAdapter);
        // Captured when the dialog opens, so OK can tell whether the selection really changed.
        final int originalPos = mSortByDialogAdapter.getPosition();
        builder.setView(sortByListView);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The row currently highlighted, which may differ from the committed
                        // position until setSelectPosition below.
                        int pos = mSortByDialogAdapter.getTempPosition();

                        // Example: moving from row 0 to row 2 sets mSortType to SORT_TYPE[2],
                        // SORT_BY_NAME, and posts UI_REFRESH_SORT with what set to that type.
                        // Pressing OK on the same row posts nothing.
                        if (pos != originalPos) {
                            mSortType = SORT_TYPE[pos];
                            Message msg = new Message();
                            msg.arg1 = UI_REFRESH_SORT;
                            // The handler's sort branch fetches the list with this value. It
                            // equals mSortType, which was just set.
                            msg.what = SORT_TYPE[pos];
                            refreshUIHandler.sendMessage(msg);
                        }

                        // Commits the temp row so the next dialog and getPosition report it.
                        mSortByDialogAdapter.setSelectPosition(pos);
                        getSharedPreferences(KEY_FLIP_SORT_RECORD,
                                Context.MODE_PRIVATE).edit()
                                .putInt(KEY_RECORD_SORTPOS, pos).commit();
                        getSharedPreferences(KEY_FLIP_SORT_RECORD,
                                Context.MODE_PRIVATE)
                                .edit()
                                .putInt(KEY_RECORD_SORTTYPE, mSortType)
                                .commit();
                    }
                });
        // Discards the temp selection by resetting it to the committed position.
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        mSortByDialogAdapter
                                .setSelectPosition(mSortByDialogAdapter
                                        .getPosition());
                    }
                });
        builder.show();
    }

    /**
     * Created in onCreate, after the adapter and dispatcher exist, because every message it
     * handles uses both.
     */
    private RefreshUIHandler refreshUIHandler;

    /**
     * Reloads the set and compares the current list with a freshly sorted one. If they differ, it
     * swaps in the new list and rebuilds the adapter and dispatcher. An empty set ends the
     * activity. arg1 gives the kind of refresh and what gives a sort type or page index.
     */
    private class RefreshUIHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Runs for every message kind, so the comparison below sees the latest contents of the
            // set.
            mMediaSet.reload();
            ArrayList<MediaItem> checkMediaItemList = mMediaSet.getMediaItem(
                    0, mMediaSet.getMediaItemCount(), mSortType);

            // arg1 holds the UI_REFRESH_* kind. what is reused: a sort type for UI_REFRESH_SORT
            // and a page index for UI_REFRESH_ONACTIVITYRESULT.
            int flag = msg.arg1;

            switch (flag) {
                case UI_REFRESH_RESUME:
                case UI_REFRESH_SORT:
                    // Nothing is rebuilt when the sorted list equals the current one, so an
                    // unchanged set keeps its pages as they are.
                    if (!mMediaItemList.equals(checkMediaItemList)) {
                        // The sort branch uses the type from the message, which createSortDialog
                        // set equal to mSortType before posting.
                        if (flag == UI_REFRESH_SORT) {
                            mMediaItemList = mMediaSet.getMediaItem(0, mMediaSet.getMediaItemCount(), msg.what);
                        } else if (flag == UI_REFRESH_RESUME) {
                            mMediaItemList = mMediaSet.getMediaItem(0, mMediaSet.getMediaItemCount(), mSortType);
                        }

                        // An empty set ends the activity with result
                        // BACK_TO_ALBUMSETPAGE_WITHOUT_ANIM. The break skips the rebuild.
                        if (mMediaItemList.size() == 0) {
                            setResult(ConstantValue.BACK_TO_ALBUMSETPAGE_WITHOUT_ANIM);
                            onBackPressed();
                            break;
                        }

                        // Each rebuild creates a new adapter so the dispatcher starts from the
                        // reloaded set and the current sort type.
                        mBrickAdapter = new FlipAdapter(mContext);
                        mBrickAdapter.setMediaSet(mMediaSet, mSortType);
                        mBrickAdapter.setThreadPool(mThreadPool);
                        mBrickAdapter.setEnterPhotoPageListener(mEnterPhotoPageListener);
                        mBrickAdapter.notifyDataSetChanged();
                        // Clears the old pages, then looks up the same dispatcher view again. It
                        // gets a null layout record, so the previous layout is dropped.
                        mFrameDispatcher.removeAllViews();
                        mFrameDispatcher = (FrameDispatcher) FlipActivity.this
                                .findViewById(R.id.framedispatcher);
                        mFrameDispatcher.setContext(mContext, mBrickAdapter,
                                null);
                        mFrameDispatcher
                                .setShowActionBarListener(mShowActionBarListener);
                        // After a resume or sort rebuild, the dispatcher always opens page 1
                        // rather than the page it was on.
                        mFrameDispatcher.changePage(1, true);
                    }
                    break;
                // Return from the photo page. If the list changed, the dispatcher is rebuilt
                // without a layout record. If not, the adapter is still rebuilt but the old layout
                // record is kept. In both cases it opens the page of the photo last shown, without
                // animation.
                case UI_REFRESH_ONACTIVITYRESULT:
                    if (!mMediaItemList.equals(checkMediaItemList)) {
                        mMediaItemList = mMediaSet.getMediaItem(0, mMediaSet
                                .getMediaItemCount(), mSortType);

                        if (mMediaItemList.size() == 0) {
                            setResult(ConstantValue.BACK_TO_ALBUMSETPAGE_WITHOUT_ANIM);
                            onBackPressed();
                            break;
                        }

                        mBrickAdapter = new FlipAdapter(mContext);
                        mBrickAdapter.setMediaSet(mMediaSet, mSortType);
                        mBrickAdapter.setThreadPool(mThreadPool);
                        mBrickAdapter.setEnterPhotoPageListener(mEnterPhotoPageListener);
                        mBrickAdapter.notifyDataSetChanged();

                        mFrameDispatcher.removeAllViews();
                        mFrameDispatcher = (FrameDispatcher) FlipActivity.this
                                .findViewById(R.id.framedispatcher);
                        mFrameDispatcher
                                .setContext(mContext, mBrickAdapter, null);
                        mFrameDispatcher
                                .setShowActionBarListener(mShowActionBarListener);
                        // The index is read again from the application. It is the same value that
                        // onActivityResult put in msg.what.
                        mFrameDispatcher
                                .changePage(mApplication.getCurrentPhotoIndexInPhotoPage(), false);
                    } else {
                        // Unchanged list: the adapter is still rebuilt, but the layout is carried
                        // over so the pages look as they did before the photo page.
                        mBrickAdapter = new FlipAdapter(mContext);
                        mBrickAdapter.setMediaSet(mMediaSet, mSortType);
                        mBrickAdapter.setThreadPool(mThreadPool);
                        mBrickAdapter.setEnterPhotoPageListener(mEnterPhotoPageListener);
                        mBrickAdapter.notifyDataSetChanged();

                        // Read before removeAllViews, so the record is saved before the old pages
                        // are cleared.
                        ArrayList<Integer> record = mFrameDispatcher
                                .getRecordLayout();

                        mFrameDispatcher.removeAllViews();
                        mFrameDispatcher = (FrameDispatcher) FlipActivity.this
                                .findViewById(R.id.framedispatcher);
                        mFrameDispatcher
                                .setContext(mContext, mBrickAdapter, record);
                        mFrameDispatcher
                                .setShowActionBarListener(mShowActionBarListener);
                        // msg.what is the photo index from onActivityResult, so the pages return
                        // to where the user left the photo page.
                        mFrameDispatcher.changePage(msg.what, false);
                    }
                    break;
            }
        }

    }
}
