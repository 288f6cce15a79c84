/*
 * Acts as the app's single launcher activity: it reads the incoming intent or saved state and
 * starts the matching page through the state manager. onCreate does window and one-time setup,
 * then either restores saved states, starts a page named in the ACTION_TARGET_STATE extra, or
 * hands off to initializeByIntent, which sends each action to a start method that fills a Bundle
 * and calls startState. View requests resolve URIs to data-manager paths and may briefly poll the
 * media store or a thread-pool preload before PhotoPage opens. Menu, back and destroy calls lock
 * the GL render thread around the state manager, and onStart and onStop connect and disconnect the
 * panorama client.
 */
package com.teltario.ephoto.app;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.anim.AnimationController;
import com.teltario.ephoto.cloud.CommentDialog;
import com.teltario.ephoto.cloud.picasa.PicasaLocalFunction;
import com.teltario.ephoto.cloud.picasasource.PicasaSource;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.DataObserveService;
import com.teltario.ephoto.data.LocalVideo;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.data.StampAlbumSet;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.main.GalleryAdapter;
import com.teltario.ephoto.ui.GLRoot;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.FutureListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.panorama.PanoramaClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public final class EPhoto extends AbstractEPhotoActivity
        implements DialogInterface.OnCancelListener, GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {

    private static final String TAG = "EPhoto";
    /**
     * Bundle keys written here into the data handed to the started pages, so their spelling must
     * match what those pages read.
     */
    public static final String KEY_GET_CONTENT = "get-content";
    public static final String KEY_GET_ALBUM = "get-album";
    public static final String KEY_TYPE_BITS = "type-bits";
    public static final String KEY_MEDIA_TYPES = "mediaTypes";
    public static final String KEY_MULTI_SELECT_PICKER = "multi-select-picker";
    public static final String KEY_SET_WALLPAPER = "set-wallpaper";

    public static final String EXTRA_SLIDESHOW = "slideshow";
    public static final String EXTRA_DREAM = "dream";
    public static final String EXTRA_CROP = "crop";
    /**
     * Marker for "no request code": a view intent whose RequestCode extra is missing or equal to
     * this opens PhotoPage normally, and onActivityResult forwards no result for it.
     */
    public static final int NO_REQUEST_CODE = -4117;

    /**
     * Set only by startDefaultPage, shown on each onResume, dismissed on each onPause, and cleared
     * by onCancel so a cancelled dialog is not shown again.
     */
    private Dialog mVersionCheckDialog;
    private EPhotoActionBar mActionBar;
    private CommentDialog mCommentText;
    /**
     * Updated only by the panorama client callbacks; false until onConnected runs.
     */
    private boolean mIsPanoramaClientConnected;
    private PanoramaClient mPanoramaClient;

    public static final String KEY_INIT_TAG = "init_tag";
    /**
     * Starts true for every new instance and is changed only through setFirstinit.
     */
    public boolean mFirstinit = true;
    @Override
    public void setFirstinit(boolean Firstinit){mFirstinit = Firstinit;}
    @Override
    public boolean getFirstinit(){return mFirstinit;}

    public static final String ASUS_MULTI_SELECT_PICKER = "ASUS_MULTI_SELECT_PICKER";
    public static final String ASUS_PHOTO_ALBUM_PICKER = "ASUS_PHOTO_ALBUM_PICKER";
    public static final String ASUS_VIDEO_ALBUM_PICKER = "ASUS_VIDEO_ALBUM_PICKER";
    public static final String ACTION_TARGET_STATE = "action_target_state";
    
    public static final String ACTION_SET_WALLPAPER_BOTH = "android.intent.action.SET_WALLPAPER_BOTH";
    public static final String ACTION_SET_WALLPAPER_LOCKSCREEN = "android.intent.action.SET_WALLPAPER_LOCKSCREEN";

    public static final String ACTION_REVIEW = "com.android.camera.action.REVIEW";
    private static final String CAMERA_ACTION = "com.teltario.camera.burst.action.REVIEW";

    private static final String KEY_BURST_REVIEW = "VIEW";
    private static final int GET_SHARED_LIBRARY_FILES = 0;
    /**
     * Volatile because mPreLoadListener writes it on a thread-pool thread while startViewAction
     * polls it on the main thread.
     */
    private volatile Bitmap mPreloadBitmap;
    /**
     * Stores the finished preload bitmap; startViewAction resets the field to null before
     * submitting so a stale bitmap is not taken as the new result.
     */
    private FutureListener<Bitmap> mPreLoadListener = new FutureListener<Bitmap>() {
        @Override
        public void onFutureDone(Future<Bitmap> future) {
            mPreloadBitmap = future.get();
        }
    };
    /**
     * Built only by CreateRecentMostData; until it runs, getRecent and getMost return null.
     */
    private GalleryAdapter mRecentGalleryAdapter;
    private GalleryAdapter mMostGalleryAdapter;

    /**
     * Reads a static flag of the service; any exception reading it counts as not running, which
     * makes onCreate start the service.
     */
    private boolean isDataObserveServiceRunning() {
        boolean isRunning = false;
        try {
             isRunning = DataObserveService.isServiceAlive;
        } catch (Exception e) {
        }
        return isRunning;
    }

    @Override
    public GalleryAdapter getRecent(){
        return mRecentGalleryAdapter;
    }
    @Override
    public GalleryAdapter getMost(){
        return mMostGalleryAdapter;
    }

    @Override
    public void CreateRecentMostData(){
        // Builds one GalleryAdapter over the "/home/recent" set and one over "/home/most", then
        // calls create on each so both are ready before the main page asks for them.
        MediaSet MostMediaset = getDataManager().getMediaSet("/home/most");
        MediaSet RecentMediaset = getDataManager().getMediaSet("/home/recent");
        mRecentGalleryAdapter = new GalleryAdapter(this, RecentMediaset);
        mMostGalleryAdapter = new GalleryAdapter(this , MostMediaset);
        mRecentGalleryAdapter.create();
        mMostGalleryAdapter.create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prepares the recent and most adapters only on a fresh launch (no saved state) whose
        // action is MAIN and whose intent has no extras.
        if (savedInstanceState == null)
        {
            if (getIntent().getExtras() == null && "android.intent.action.MAIN".equalsIgnoreCase(getIntent().getAction()))
            {
                Log.d(TAG, "to MainPage");

                CreateRecentMostData();
            }
        }

        // Window features must be requested before setContentView below, which is why these calls
        // come first.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.asus_main);

        AsusThemeUtility.retrieveAsusThemeId(this);
        FaceUtils.initialize(this);

        mActionBar = new EPhotoActionBar(this);

        // The dialog is attached to the root layout, so it can only be created after
        // setContentView.
        if (mCommentText == null) {
            mCommentText = new CommentDialog(this, (RelativeLayout)findViewById(R.id.app_root));
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to false, so the block below runs on the first launch and again on any
        // later launch where the commit at its end was not reached.
        boolean tag_init = prefs.getBoolean(KEY_INIT_TAG, false);

        // One-time setup on first launch
        if (false == tag_init) {
            // Sets up the tags table, then turns off syncing and automatic sync for each returned
            // account under the given provider authority.
            getEPhotoStampManager().initTagsTable();

            Account [] Accounts = PicasaLocalFunction.getPicasaAccounts(this);
            for (Account acc : Accounts) {
                ContentResolver.setIsSyncable(acc, "com.teltario.ephoto.cloud.picasa.contentprovider", 0 );
                ContentResolver.setSyncAutomatically(acc, "com.teltario.ephoto.cloud.picasa.contentprovider", false);
            }

            // Face detection is switched on and started only when the native library file is
            // present.
            if(true == FaceUtils.IsSoFileExist()) {
                getEPhotoApplication().setOpenFaceDetection(true);
                FaceUtils.StartFaceDetect(getEPhotoApplication());
            }

            SharedPreferences.Editor pref = prefs.edit();
            pref.putBoolean(KEY_INIT_TAG, true);
            // Writing true last marks setup done; commit writes synchronously, so the flag is
            // stored before onCreate goes on.
            pref.commit();
        }

        // When the model check fails, a non-cancelable dialog is shown whose only button finishes
        // the activity; onCreate still runs to the end.
        if(!EPhotoUtils.checkModelName()) {
            leaveStudioDialog();
        }

        AnimationController.InitializeResource(this);

        BitmapUtils.setContext(this);
        // Intent extras, used only to look for ACTION_TARGET_STATE when there is no saved state.
        Bundle data = getIntent().getExtras();
        
        // Restore saved state, or start the page requested by the intent
        if (savedInstanceState != null) {
            getStateManager().restoreFromState(savedInstanceState);
        } else if (data != null && data.containsKey(ACTION_TARGET_STATE)) {
            String targetState = data.getString(ACTION_TARGET_STATE);
            Class<? extends ActivityState> state = null;
            if (AlbumSetPage.class.getName().equals(targetState)) {
                state = AlbumSetPage.class;
            } else if (TimesAlbumSetPage.class.getName().equals(targetState)) {
                state = TimesAlbumSetPage.class;
            } else if (PeopleAlbumSetPage.class.getName().equals(targetState)) {
                state = PeopleAlbumSetPage.class;
            } else if (PlacePage.class.getName().equals(targetState)) {
                state = PlacePage.class;
            } else if (PhotoPage.class.getName().equals(targetState)) {
                state = PhotoPage.class;
            } else if (MultipleSelectPage.class.getName().equals(targetState)) {
                state = MultipleSelectPage.class;
            } else if (AlbumPage.class.getName().equals(targetState)) {
                state = AlbumPage.class;
            } else if (SlideshowPage.class.getName().equals(targetState)) {
                state = SlideshowPage.class;
            } else if (FaceSelectPage.class.getName().equals(targetState)) {
                state = FaceSelectPage.class;
            } else if (MainPage.class.getName().equals(targetState)) {
                state = MainPage.class;
            } else if (FriendsAlbumSetPage.class.getName().equals(targetState)) {
                state = FriendsAlbumSetPage.class;
            }
            // A missing or unknown class name falls back to the default main page instead of
            // failing.
            if (state == null) {
                startDefaultPage();
            } else {
                getStateManager().startState(state, data);
            }
        } else {
            initializeByIntent();
        }

        // Starts DataObserveService only when its static alive flag reads false.
        if(!isDataObserveServiceRunning()){
            Log.i(TAG, "start service when EPhoto onCreate");
            Intent dataObserverService = new Intent();
            dataObserverService.setClass(this, DataObserveService.class);
            startService(dataObserverService);
        }

        // The package lookup runs on a background thread so onCreate does not wait on the package
        // manager; mclipboardAvailable stays false until it finishes.
        new Thread(new Runnable(){
            @Override
            public void run() {
                mclipboardAvailable = isSupportClipBoard();
            }
        }).start();

        // Client for PhotoSphere panorama info; connected in onStart()
        mPanoramaClient = new PanoramaClient(this, this, this);
    }

    // Checks whether the ASUS clipboard package is installed.
    private boolean isSupportClipBoard(){
        // getPackageInfo throws NameNotFoundException when the package is not installed, which is
        // the only case that yields false.
        boolean isSupport_fl = true;

        PackageManager packageManager = getAndroidContext().getPackageManager();
        try {
            packageManager.getPackageInfo("com.teltario.clipboard", 0);
        } catch (PackageManager.NameNotFoundException e) {
            isSupport_fl = false;
        }
        return isSupport_fl;
    }

    private void initializeByIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Static, so the value reflects the last instance that ran this method; a restore from
        // saved state does not update it.
        isEmptyIntentAction = (action == null);

        // Actions are checked in this order and compared ignoring case; a null action matches none
        // of the equalsIgnoreCase checks and reaches the default page.
        if (Intent.ACTION_SET_WALLPAPER.equalsIgnoreCase(action)
                || ACTION_SET_WALLPAPER_LOCKSCREEN.equalsIgnoreCase(action)
                || ACTION_SET_WALLPAPER_BOTH.equalsIgnoreCase(action)) {
            setWallpaper(intent);
        } else if (Intent.ACTION_GET_CONTENT.equalsIgnoreCase(action)) {
            startGetContent(intent);
        } else if (Intent.ACTION_PICK.equalsIgnoreCase(action)) {
            Log.w(TAG, "action PICK is not supported");
            // We do NOT really support PICK action, but we support it anyway.
            String type = Utils.ensureNotNull(intent.getType());
            if (type.startsWith("vnd.android.cursor.dir/")) {
                if (type.endsWith("/image")) intent.setType("image/*");
                if (type.endsWith("/video")) intent.setType("video/*");
            }
            startGetContent(intent);
        } else if (action != null && action.compareTo("android.intent.action.Painter") == 0) {
            startGetContentFromPainter(intent);
        } else if (Intent.ACTION_VIEW.equalsIgnoreCase(action)
                || ACTION_REVIEW.equalsIgnoreCase(action)
                || CAMERA_ACTION.equalsIgnoreCase(action)) {
            startViewAction(intent);
        } else if (ASUS_MULTI_SELECT_PICKER.equalsIgnoreCase(action)) {
            startMultiSelectPicker(intent);
        } else if (ASUS_PHOTO_ALBUM_PICKER.equalsIgnoreCase(action)) {
            startAlbumPicker(intent);
        } else if (ASUS_VIDEO_ALBUM_PICKER.equalsIgnoreCase(action)) {
            startAlbumPicker(intent);
        } else if (action != null && "usb_device_attached".equalsIgnoreCase(action)) {
            startDefaultPageFromPTP();
        }else {
            startDefaultPage();
        }
    }

    private void startViewAction (Intent intent) {
        Bundle data ;
        DataManager dm;
        Path viewItemPath;
        Path issueAlbumPath;
        
        Boolean isSlideshow = intent.getBooleanExtra(EXTRA_SLIDESHOW, false);
        // Marked before any branch runs, so every page started from a view request sees the
        // launch-on-top flag.
        getStateManager().setLaunchEPhotoOnTop(true);
        
        if (isSlideshow) {
            getActionBar().hide();
            dm = getDataManager();
            // A URI that does not resolve, or resolves to a single item, cannot be a slideshow
            // source, so the top set from getTopSetPath(1) is used instead.
            Path path = dm.findPathByUri(intent.getData());
            if (path == null
                    || dm.getMediaObject(path) instanceof MediaItem) {
                // images only
                path = Path.fromString(dm.getTopSetPath(1));
            }

            data = new Bundle();
            data.putString("media-set-path", path.toString());
            // Slideshows started this way always shuffle and repeat; the dream flag is added only
            // when the intent asks for it.
            data.putBoolean("random-order", true);
            data.putBoolean("repeat", true);

            if (intent.getBooleanExtra(EXTRA_DREAM, false)) {
                data.putBoolean("dream", true);
            }
            getStateManager().startState(SlideshowPage.class, data);
        } else {
            data = new Bundle();
            dm = getDataManager();
            Uri uri = intent.getData();
            Boolean isfromPhotoWidget = intent.getBooleanExtra("from_photowidget", false);
            // Null when the intent has no type and the resolver lookup throws; that case shows a
            // toast and finishes below.
            String mimeType = getContentType(intent);
            Bundle moreinfo = intent.getExtras();
            Boolean goGIFPage = false;
            if(moreinfo != null){
                goGIFPage = moreinfo.getBoolean("goGIF",false);
            }
            
            // Branch order matters: the GIF request is checked before the MIME type, so it works
            // even when the intent's type cannot be found.
            if (goGIFPage) {
                data.putInt("index-hint", 0);
                data.putString("media-set-path",
                        "Path");
                File file = new File(moreinfo.getString("item_array"));
                data.putString("burst-files-path", file.getAbsolutePath());
                String storagepath = "/";
                if(file.exists()){
                   // Builds the parent directory with a trailing slash, only if the file exists:
                   // "/a/b/c" splits to "", "a", "b", "c", and indexes 1 to 2 give "/a/b/";
                   // otherwise the value stays "/".
                   String item[] = file.getAbsolutePath().split("/");
                    for(int i = 1 ; i < item.length -1 ; i++){
                        storagepath += item[i]+"/";
                    }
                }
                ArrayList<String> Files = new ArrayList<String>();
                if(file.isDirectory()){
                    File[] MediaFiles = file.listFiles();
                    // Sorted oldest first by FileComparator, so Files.get(0) below is the oldest
                    // file in the directory.
                    Arrays.sort(MediaFiles, new FileComparator());
                    for(File GifMediaFile : MediaFiles){
                        String item_id;
                        int counter = 0;
                        // Wait for the media store to index the file
                        do{
                            item_id = getMediaStoreContentStringID(getApplicationContext(), GifMediaFile.getAbsolutePath());
                            Log.d(TAG, "Get gif media path = "
                                    + GifMediaFile.getAbsolutePath());
                            Log.d(TAG, "Get gif media id = " + item_id + "   " + counter);
                            if(item_id == null){
                                counter += 1 ;
                                try {
                                    Thread.sleep(150);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }while(item_id == null && counter < 30);
                        // When one file never gets an id, the whole request is dropped with a
                        // toast and the activity finishes.
                        if(counter >=30){
                            Toast.makeText(this, R.string.no_such_item, Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        item_id = "/local/image/item/" + item_id;
                        Files.add(item_id);
                    }
                }
                // No ids means the path was not a directory or the directory was empty, and the
                // request ends the same way as a lookup failure.
                if(Files.size() > 0){
                    data.putStringArrayList("media-files-path",Files);
                    data.putString("media-item-path", Files.get(0));
                    data.putString("storage_path", storagepath);
                    getStateManager().startState(GifEditPage.class, data);
                }else{
                    Toast.makeText(this, R.string.no_such_item, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }else if(mimeType == null ){
                Toast.makeText(this, R.string.no_such_item, Toast.LENGTH_SHORT).show();
                finish();
            }else if (uri == null && !isfromPhotoWidget) {
                int typeBits = EPhotoUtils.determineTypeBits(this, intent);
                data.putInt(KEY_TYPE_BITS, typeBits);
                data.putString("media-path",
                        getDataManager().getTopSetPath(typeBits));
                getStateManager().setLaunchEPhotoOnTop(true);
                getStateManager().startState(AlbumSetPage.class, data);
            } else if (isfromPhotoWidget) {
                data.putString("media-set-path",
                        intent.getStringExtra("media-set-path"));
                data.putString("media-item-path",
                        intent.getStringExtra("media-item-path"));
                getStateManager().setLaunchPhotoPage(true);
                getStateManager().startState(PhotoPage.class, data);
            } else if (mimeType.startsWith("vnd.android.cursor.dir")) {
                MediaSet albumSet = null;
                int types = intent.getIntExtra(KEY_MEDIA_TYPES, 0);
                if (types != 0) {
                    // If "mediaTypes" was specified, create a new URI which includes this
                    // information. This allows us to incorporate the "mediaTypes" into the key
                    // used to construct the MediaSet, so we get a unique MediaSet for each
                    // different value of "mediaTypes".
                    uri = uri.buildUpon()
                            .appendQueryParameter(KEY_MEDIA_TYPES, String.valueOf(types))
                            .build();
                }
                viewItemPath = dm.findPathByUri(uri);

                if (viewItemPath != null)
                    albumSet = (MediaSet) dm.getMediaObject(viewItemPath);

                if (albumSet != null) {
                    if( albumSet.isLeafAlbum() ){
                        data.putString("media-path", viewItemPath.toString());
                        getStateManager().startState(AlbumPage.class, data);
                    }else{
                        data.putString("media-path", viewItemPath.toString());
                        getStateManager().startState(AlbumSetPage.class, data);
                    }
                } else {
                   startDefaultPage();
                }
            } else {
                viewItemPath = dm.findPathByUri(uri);
                if (viewItemPath == null) {
                    Toast.makeText(this, R.string.no_such_item, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Takes the last path segment as the media-store id, for example "/x/y/42"
                    // gives "42".
                    String[] dirs = viewItemPath.toString().split("/");
                    String id = dirs[dirs.length -1];
                    int start = 0;
                    int length = 1;
                    // Appending "limit" with "0,1" asks the provider for at most one row.
                    Uri _uri = MediaStore.Files.getContentUri("external").buildUpon().appendQueryParameter("limit", start +","+length).build();
                    ContentResolver mContentResolver = getContentResolver();
                    Cursor tmpcursor = mContentResolver.query(_uri, new String[] {
                            "_data", "bucket_display_name" }, "_id = ?", new String[] {
                            String.valueOf(id) }, null);
                    // Choosing the album to browse: a secure-camera launch uses the secure copy of
                    // the camera set, a burst file uses the burst camera set, else the intent's
                    // ImageIdListPath or the item's default set.
                    if (intent.getBooleanExtra("SecureCamera", false)) {
                        issueAlbumPath = Path.changeLocalToSecure(dm.getCameraSetOf(viewItemPath));
                        data.putParcelableArrayList("SecureCameraUri",
                                intent.getParcelableArrayListExtra("SecureCameraUri"));
                        data.putIntegerArrayList("SecureCameraIsVideo",
                                intent.getIntegerArrayListExtra("SecureCameraIsVideo"));
                        data.putBoolean("SecureCamera", true);
                    } else if (tmpcursor.moveToFirst()
                            && tmpcursor.getString(0).matches(".*DCIM/Camera/P_.*")
                            && tmpcursor.getString(1).matches(".*P_.*")) {
                        // Burst shot from the camera
                        boolean SDcontent = false;
                        if (tmpcursor.getString(0).contains("/Removable/MicroSD")) {
                            SDcontent = true;
                        }
                        issueAlbumPath = dm.getCameraSetOf(viewItemPath, SDcontent);
                        // The item path is replaced by its burst path, so PhotoPage opens the
                        // burst entry instead of the single frame.
                        viewItemPath = dm.getNewBurstPath(viewItemPath);
                    } else {
                        String imagelist = intent.getStringExtra("ImageIdListPath");
                        if (imagelist == null) {
                            issueAlbumPath = dm.getDefaultSetOf(viewItemPath);
                        } else {
                            issueAlbumPath = Path.fromString(imagelist);
                        }
                    }
                    if (tmpcursor != null) {
                        tmpcursor.close();
                    }
                    // SingleItemOnly leaves out the set path, so the page gets only the item.
                    if (!intent.getBooleanExtra("SingleItemOnly", false) && issueAlbumPath != null) {
                        data.putString("media-set-path", issueAlbumPath.toString());
                    }
                    
                    data.putString("media-item-path", viewItemPath.toString());
                    String backMode = intent.getStringExtra("command");
                    // A "command" extra equal to "VIEW" opens the burst page for the item's burst
                    // bucket instead of PhotoPage.
                    if (backMode != null && backMode.equals(KEY_BURST_REVIEW)) {
                        MediaItem tempItem = (MediaItem) dm.getMediaObject(viewItemPath);
                        int TimeID = tempItem.getBurstBucketId();
                        // The set path is the album's parent plus the bucket id: a parent "/p"
                        // with bucket 12 gives "/p/12".
                        data.putString("media-set-path",
                                (issueAlbumPath.getParent().toString() + "/" + String.valueOf(TimeID))
                                .toString());
                        data.putInt("index-hint", 0);
                        // A bucket id of -1 means the item has no burst bucket, so the request
                        // ends with a toast.
                        if (TimeID != -1) {
                            getStateManager().startStateForResult(BurstPage.class, 5, data);
                        } else {
                            Toast.makeText(this, R.string.no_such_item, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        // A missing RequestCode reads as -4117, the NO_REQUEST_CODE value, which
                        // means a normal launch with a preview preload.
                        int req = intent.getIntExtra("RequestCode", -4117);
                        if (req == -4117) {
                            MediaItem currentItem = (MediaItem) dm.getMediaObject(viewItemPath);
                            mPreloadBitmap = null;
                            Future<Bitmap> task;
                            if(currentItem instanceof LocalVideo){
                                // Videos request image type 7 rather than TYPE_THUMBNAIL; either
                                // way the listener stores the result in mPreloadBitmap.
                                task = getThreadPool().submit(currentItem.requestImage(7), mPreLoadListener);
                            } else {
                                task = getThreadPool().submit(currentItem.requestImage(MediaItem.TYPE_THUMBNAIL), mPreLoadListener);
                            }
                            // Wait briefly for the preview bitmap
                            for (int i = 1; i <= 10; i++) {
                                if (mPreloadBitmap == null) {
                                    SystemClock.sleep(50);
                                }
                            }
                            if (mPreloadBitmap != null) {
                                // The preview is rotated by the item's rotation so it matches how
                                // the page will show the item.
                                mPreloadBitmap = BitmapUtils.rotateBitmap(mPreloadBitmap, currentItem.getRotation(), true);
                            }
                            // Null is passed on when the preload did not finish in time; the task
                            // is cancelled either way, so a late result is not waited for.
                            getEPhotoApplication().setLaunchPhotoPageBitmap(mPreloadBitmap);
                            task.cancel();
                            getStateManager().setLaunchPhotoPage(true);
                            // Only the REVIEW action marks the launch as coming from the camera;
                            // VIEW and the burst camera action do not.
                            if (ACTION_REVIEW.equalsIgnoreCase(intent.getAction())) {
                                data.putBoolean("from-camera", true);
                            }
                            getStateManager().startState(PhotoPage.class, data);
                        } else {
                            // With a real request code, PhotoPage is started for a result and
                            // given the caller's page index list.
                            data.putIntegerArrayList("PageIndexArray",intent.getIntegerArrayListExtra("PageIndexArray"));
                            getStateManager().startStateForResult(PhotoPage.class, req, data);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int request, int mResult, Intent mData) {
        super.onActivityResult(request, mResult, mData);
        // Results are forwarded to this activity's caller unless the request code is -4117, the
        // NO_REQUEST_CODE marker.
        if (request != -4117)
            setResult(mResult, mData);
    }
    
    public void startDefaultPage() {
        Bundle data = new Bundle();
        data.putString("media-path",
                getDataManager().getTopSetPath(7));
        getStateManager().startState(MainPage.class, data);
        // The dialog may be null; when present it is shown in onResume and cleared by onCancel.
        mVersionCheckDialog = PicasaSource.getVersionCheckDialog(this);
        if (mVersionCheckDialog != null) {
            mVersionCheckDialog.setOnCancelListener(this);
        }
    }

    private void startGetContentFromPainter(Intent intent) {
        // Copying the extras lets the added keys be written without changing the intent's own
        // Bundle.
        Bundle data = (intent.getExtras() != null)
                ? new Bundle(intent.getExtras())
                : new Bundle();
        data.putBoolean(KEY_GET_CONTENT, true);
        int typeBits = EPhotoUtils.determineTypeBits(this, intent);
        data.putInt(KEY_TYPE_BITS, typeBits);
        // Unlike startGetContent, this path starts with cluster 0 selected and does not store the
        // type bits on the application.
        data.putInt("selected-cluster", 0);
        data.putString("media-path",
                getDataManager().getTopSetPath(typeBits));
        getStateManager().setLaunchEPhotoOnTop(true);
        getStateManager().startState(AlbumSetPage.class, data);
    }

    private void startGetContent(Intent intent) {
        Bundle data = (intent.getExtras() != null)
                ? new Bundle(intent.getExtras())
                : new Bundle();
        data.putBoolean(KEY_GET_CONTENT, true);
        int typeBits = EPhotoUtils.determineTypeBits(this, intent);
        data.putInt(KEY_TYPE_BITS, typeBits);

        // The type bits are stored on the application and used to set up the picker item in the
        // action bar before the page starts.
        getEPhotoApplication().setTypeBits(typeBits);
        EPhotoUtils.showPhotoPickerItem(mActionBar, typeBits);
        data.putString("media-path",
                getDataManager().getTopSetPath(typeBits));
        getStateManager().setLaunchEPhotoOnTop(true);
        getStateManager().startState(AlbumSetPage.class, data);
    }

    public void startDefaultPageFromPTP() {
        Bundle data = new Bundle();
        data.putString("media-path",
                getDataManager().getTopSetPath(7));
        getStateManager().startState(AlbumSetPage.class, data);
    }

    /**
     * Called only for the three wallpaper actions, so exactly one of the three wallpaper flags is
     * set; the last else keeps the plain flag as a fallback.
     */
    private void setWallpaper(Intent intent) {
        String action = intent.getAction();
        Bundle data = (intent.getExtras() != null)
                ? new Bundle(intent.getExtras())
                : new Bundle();

        data.putBoolean(KEY_GET_CONTENT, true);
        if (Intent.ACTION_SET_WALLPAPER.equalsIgnoreCase(action)) {
            data.putBoolean(KEY_SET_WALLPAPER, true);
        } else if(ACTION_SET_WALLPAPER_LOCKSCREEN.equalsIgnoreCase(action)) {
            data.putBoolean("set-wallpaper-lockscreen", true);
        } else if(ACTION_SET_WALLPAPER_BOTH.equalsIgnoreCase(action)) {
            data.putBoolean("set-wallpaper-both", true);
        } else {
            data.putBoolean(KEY_SET_WALLPAPER, true);
        }
        EPhotoUtils.determineTypeBits(this, intent);
        // Wallpapers are picked from images only
        int typeBits = 1;
        data.putInt(KEY_TYPE_BITS, typeBits);

        getEPhotoApplication().setTypeBits(typeBits);
        EPhotoUtils.showPhotoPickerItem(mActionBar, typeBits);
        data.putString("media-path",
                getDataManager().getTopSetPath(typeBits));
        getStateManager().setLaunchEPhotoOnTop(true);
        getStateManager().startState(AlbumSetPage.class, data);
    }

    private void startMultiSelectPicker(Intent intent) {
        Bundle data = (intent.getExtras() != null)
                ? new Bundle(intent.getExtras())
                : new Bundle();
        data.putBoolean(KEY_GET_CONTENT, true);
        data.putBoolean(KEY_MULTI_SELECT_PICKER, true);
        int typeBits = EPhotoUtils.determineTypeBits(this, intent);
        data.putInt(KEY_TYPE_BITS, typeBits);
        // Multi-select mode is a global flag in EPhotoUtils and is set before the album set page
        // starts.
        EPhotoUtils.setMultiSelectMode(true);
        data.putString("media-path",
                getDataManager().getTopSetPath(typeBits));
        getStateManager().setLaunchEPhotoOnTop(true);
        getStateManager().startState(AlbumSetPage.class, data);
    }

    /**
     * Shared by the photo and video album pickers; the intent decides the media types through
     * determineTypeBits.
     */
    private void startAlbumPicker(Intent intent) {
        Bundle data = (intent.getExtras() != null)
                ? new Bundle(intent.getExtras())
                : new Bundle();
        data.putBoolean(KEY_GET_ALBUM, true);
        int typeBits = EPhotoUtils.determineTypeBits(this, intent);
        data.putInt(KEY_TYPE_BITS, typeBits);
        data.putString("media-path",
                getDataManager().getTopSetPath(typeBits));
        getStateManager().setLaunchEPhotoOnTop(true);
        getStateManager().startState(AlbumSetPage.class, data);
    }

    /**
     * Prefers the intent's explicit type and only then asks the content resolver; any Throwable
     * from that lookup is logged and gives null.
     */
    private String getContentType(Intent intent) {
        String type = intent.getType();
        if (type == null) {
            Uri uri = intent.getData();
            try {
                type = getContentResolver().getType(uri);
            } catch (Throwable t) {
                Log.w(TAG, "get type fail", t);
                return null;
            }
        }
        return type;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base class runs first, and the current state decides what the menu shows.
        super.onCreateOptionsMenu(menu);
        return getStateManager().createOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The render thread is locked while the state manager handles the item so GL rendering
        // cannot run during the change; finally unlocks it even if handling throws.
        GLRoot root = getGLRoot();
        if (root != null) {
            root.lockRenderThread();
        }
        try {
            return getStateManager().itemSelected(item);
        } finally {
            if (root != null) {
                root.unlockRenderThread();
            }
        }
    }

    @Override
    public void onBackPressed() {
        GLRoot root = getGLRoot();
        if (root != null) {
            root.lockRenderThread();
        }
        try {
            // The back press goes to the state manager under the render lock, released in finally.
            getStateManager().onBackPressed();
        } finally {
            if (root != null) {
                root.unlockRenderThread();
            }
        }

        // When the state manager reports it is at the top, the task is moved to the background; if
        // that fails, BmoveTaskToBack is cleared and the back press is sent to the state manager
        // again.
        if(getStateManager().mIsTop){
            if (!super.moveTaskToBack(true)) {
                getStateManager().BmoveTaskToBack = false;
                getStateManager().onBackPressed();
            }
        }
    }

    @Override
    public void onDestroy() {
        // States are destroyed under the render lock after super.onDestroy, and the spinner map is
        // recycled last.
        super.onDestroy();
        GLRoot root = getGLRoot();
        if (root != null) {
            root.lockRenderThread();
        }
        try {
            getStateManager().destroy();
        } finally {
            if (root != null) {
                root.unlockRenderThread();
            }
        }
        EPhotoUtils.recycleSpinnerInstanceMap();
    }

    @Override
    protected void onResume() {
        EPhotoUtils.checkStatusBarVisibility(this);

        // Requires that onCreate started or restored at least one state; Utils.assertTrue enforces
        // this on each resume.
        Utils.assertTrue(getStateManager().getStateCount() > 0);
        StampAlbumSet.setSyncDone(true);
        super.onResume();

        // Shown on every resume until cancelled, because onPause only dismisses it and onCancel is
        // what drops the reference.
        if (mVersionCheckDialog != null) {
            mVersionCheckDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVersionCheckDialog != null) {
            mVersionCheckDialog.dismiss();
        }
        // Animation textures are freed on each pause.
        AnimationController.freeTexture();
    }

    @Override
    public EPhotoActionBar getEPhotoActionBar() {
        return mActionBar;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only the version check dialog is tracked; cancels from other dialogs are ignored.
        if (dialog == mVersionCheckDialog) {
            mVersionCheckDialog = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mCommentText is created in onCreate, so it exists by the time a configuration change
        // arrives.
        mCommentText.onOrientationChanged();
    }

    private void leaveStudioDialog() {
        // Non-cancelable, so the only way out is the OK button, which finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AsusThemeUtility.AlertDialogTheme);
        builder.setTitle(getString(R.string.dialog_premission_denied_title))
                .setMessage(R.string.asus_model_name_error)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok_btn_txt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        EPhoto.this.finish();
                    }
                }
                );
        builder.show();
    }

    /**
     * Looks up an image in the external media store by its exact file path and returns its _ID as
     * a string, or null when the cursor is null or has no row; the cursor is closed in finally.
     */
    public static String getMediaStoreContentStringID(final Context context,final String imagePath) {
        final String[] DATA_PROJECTION = {
            MediaStore.Images.ImageColumns._ID
            };
        final String[] selectionArgs = new String[] { imagePath };
        final Cursor cur = context.getContentResolver().query(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              DATA_PROJECTION,
              MediaStore.Images.ImageColumns.DATA + "=?",selectionArgs,null);
        if (cur != null) {
            try {
                if (cur.getCount() > 0&& cur.moveToFirst()){
                        return cur.getString(0);
                }
            } finally {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Written by the background thread started in onCreate; volatile so other threads see the
     * result, and false until the package check finishes.
     */
    public static volatile boolean mclipboardAvailable = false;
    private static boolean isEmptyIntentAction = false;

    @Override
    public void onStart() {
        // Connect the panorama client once the activity is started
        super.onStart();
        // Connects in onStart and disconnects in onStop, so the connected flag is only true while
        // the activity is started.
        mPanoramaClient.connect();
    }

    @Override
    public void onStop() {
        // Disconnect from Google API
        super.onStop();
        mPanoramaClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Every failure or disconnect clears the flag, so isPanoramaClientConnected reports only
        // the latest callback.
        mIsPanoramaClientConnected = false;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mIsPanoramaClientConnected = true;
    }

    @Override
    public void onDisconnected() {
        mIsPanoramaClientConnected = false;
    }

    public boolean isPanoramaClientConnected() {
        return mIsPanoramaClientConnected;
    }

    /**
     * Does nothing when the client is null and swallows any exception, so a failed load just means
     * the listener is not called from here.
     */
    public void loadPanoramaInfo(PanoramaClient.OnPanoramaInfoLoadedListener listener, Uri uri) {
        try {
            if (mPanoramaClient != null) {
                mPanoramaClient.loadPanoramaInfo(listener, uri);
            }
        } catch (Exception e) {
            // Ignore failures while loading panorama info.
        }
    }

    /**
     * Reports whether the last intent handled by initializeByIntent had a null action.
     */
    public static boolean isEmptyIntentAction() {
        return isEmptyIntentAction;
    }

    /**
     * Gives pages the comment dialog made in onCreate.
     */
    public CommentDialog getCommentDialog(){
        return mCommentText;
    }

    /**
     * Orders files by last-modified time, oldest first, with ties broken by name ignoring case;
     * for example "b.jpg" and "A.jpg" with equal times sort as "A.jpg", "b.jpg".
     */
    public class FileComparator implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            // Boxed as Long so compareTo gives a safe -1, 0 or 1 without subtracting the two
            // times.
            Long f1_date = f1.lastModified(), f2_date = f2.lastModified();

            //normal order
            int result = f1_date.compareTo(f2_date);

            //if date is equal
            if(0 == result) {
                //normal order
                result = f1.getName().compareToIgnoreCase(f2.getName());
            }

            return result;
        }
    }
}
