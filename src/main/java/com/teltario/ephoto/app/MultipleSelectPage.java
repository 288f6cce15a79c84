/*
 * Shows a media set as a grid and lets the user act on its photos as a group: mark them favorite,
 * add or remove tags, delete, open the editor, share, run a slideshow or regroup. onCreate builds
 * the grid, selection manager and data adapter. onCreateActionBar then fills mPaths with every
 * item of the set. That same list is handed to the bottom button view and to every stamp-manager
 * call, so it is the shared target of all group actions. Stamp-manager writes run on short-lived
 * threads behind a progress dialog, posted 500 ms later through mHandler. Loading and sync
 * progress are kept in a bit set that drives the spinner and closes the page when the set turns
 * out to be empty.
 */
package com.teltario.ephoto.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.anim.StampAnimation;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaDetails;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.data.StampAlbum;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.provider.ImageTags;
import com.teltario.ephoto.ui.ActionModeHandler;
import com.teltario.ephoto.ui.DetailsHelper;
import com.teltario.ephoto.ui.GLCanvas;
import com.teltario.ephoto.ui.GLView;
import com.teltario.ephoto.ui.GridDrawer;
import com.teltario.ephoto.ui.HighlightDrawer;
import com.teltario.ephoto.ui.MenuExecutor;
import com.teltario.ephoto.ui.MultipleSelectPageButtonView;
import com.teltario.ephoto.ui.MultipleView;
import com.teltario.ephoto.ui.PositionProvider;
import com.teltario.ephoto.ui.PositionRepository;
import com.teltario.ephoto.ui.SelectionManager;
import com.teltario.ephoto.ui.SlotViewforMultipleView;
import com.teltario.ephoto.ui.StaticBackground;
import com.teltario.ephoto.ui.UserInteractionListener;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.Log;

import java.util.ArrayList;
import java.util.Random;

/**
* Multi-select Page for grid
* Operation : Share/Selection/Slideshow/Delete/AlbumView
*/
public class MultipleSelectPage extends ActivityState implements EPhotoActionBar.ClusterRunner,
        SelectionManager.SelectionListener, 
        MediaSet.SyncListener, UserInteractionListener, 
        MultipleSelectPageButtonView.MultipleSelectPageInterface{

    private static final String TAG = "MultipleSelectPage";

    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String KEY_SORT_TYPE = "sort-type";
    public static final String KEY_AUTO_SELECT_ALL = "auto-select-all";
    public static final String KEY_SHOW_CLUSTER_MENU = "cluster-menu";
    public static final String KEY_SET_CENTER = "set-center";

    /**
     * Bit values OR-ed into mLoadingBits: RELOAD tracks the data adapter's load and SYNC tracks
     * the media set's sync request, so they must stay distinct powers of two.
     */
    private static final int BIT_LOADING_RELOAD = 1;

    private static final int BIT_LOADING_SYNC = 2;
    
    /**
     * Request codes passed to startStateForResult and matched in onStateResult to decide how the
     * grid recenters and animates on return.
     */
    private static final int REQUEST_SLIDESHOW = 1;

    private static final int REQUEST_PHOTO = 2;

    private static final int REQUEST_DO_ANIMATION = 3;
    
    public static final int DEFAULT_PORTRAIT_WIDTH = 1200;
    public static final int DEFAULT_LANDSCAPE_WIDTH = 1920;    
    public static final int PORTRAIT_MARGIN = 205;
    public static final int LANDSCAPE_MARGIN = 445;
    
    private MultipleSelectPageButtonView mMultipleSelectPageButtonView;
    
    /**
     * Viewer distance in meters. onCreate converts it to pixels into mUserDistance, which sets the
     * depth of the view-point matrix in the root pane's layout.
     */
    private static final float USER_DISTANCE_METER = 0.3f;

    // Static Tag feature, up to 10 tags
    public static final int TAGS_MAX = 10;
    /**
     * Dialog ids given to showTagDialog. The too-long and slash warnings store the id of the
     * dialog to reopen, so every id must stay distinct.
     */
    public static final int TAGS_MAX_DIALOG_ID = 4;
    public static final int TAGS_LENGTH_MAX =20;
    public static final int TAG_ADD_DIALOG_ID = 0; 
    public static final int TAG_TOOLONG_DIALOG_ID = 1;   
    public static final int TAG_SLASH_DIALOG_ID = 2;        
    public static final int TAG_POOL_LIMIT_DIALOG_ID = 3;      
    /**
     * Bound on the number of tags in the whole pool, checked by CanTagBeAddAll. TAGS_MAX is the
     * per-photo bound, checked by CanTagBeAddPhoto.
     */
    public static final int TAG_POOL_LIMIT = 50;

    protected SelectionManager mSelectionManager;

    private boolean mGetContent;
    private boolean mShowBars = true; 
    private boolean mShowClusterMenu;
    /**
     * Set once a sync succeeds. onResume requests a sync only while this is false.
     */
    private boolean mInitialSynced = false;
    private boolean mIsInteracting;

    private Menu mMenu;
    private EPhotoStampManager mEPhotoStampManager;
    private ArrayList<MediaItem> mCurrentPhoto = null;
    private ArrayList<Uri> mUris = new ArrayList<>();
    /**
     * updateShareURI fills this with every item of the set, not only selected ones. The same
     * object is passed to the button view and to the stamp manager, so it is cleared and refilled
     * in place rather than replaced.
     */
    private ArrayList<Path> mPaths = new ArrayList<>();
    // This variable use for adjust the Favorite State , 1 = No Favorite , 3 = Favorite
    int Favorite_State;
    private MediaSet mMediaSet;
    private GridDrawer mGridDrawer;
    private HighlightDrawer mHighlightDrawer;
    private MultipleDataAdapter mMultipleDataAdapter;
    private MultipleView mMultipleView;
    private ActionModeHandler mActionModeHandler;
    private boolean mShowDetails;
    private DetailsHelper mDetailsHelper;
    private MyDetailsSource mDetailsSource;
    private Path mMediaSetPath;
    /**
     * Created when the page is constructed. The delayed favorite and tag writes are posted through
     * it.
     */
    private Handler mHandler = new Handler();

    // Tag add and show
    private TagListAdapter mAdapter;
    // observer the database change
    private TagListObserver mObserver;
    private EPhotoApp mApplication;

    private Future<Integer> mSyncTask = null;
    private boolean mIsActive = false;
    /**
     * Bit set of loading tasks still running; the spinner is shown while it is nonzero.
     */
    private int mLoadingBits = 0;
    /**
     * Slot index returned by the slideshow or photo page, used to recenter the grid.
     */
    private int mFocusIndex = 0;
    private StampAnimation mStampAnim;
    /**
     * Stamp animation phase. render draws the animation and keeps invalidating while this is not
     * 2. _onFavoriteClick sets it to 0 to start an animation.
     */
    private int mAnimStatus = 2;

    private StaticBackground mStaticBackground;

    private ShareActionProvider mShareActionProvider;
    private Vibrator mVibrator;

    private float mUserDistance; // in pixel

    /**
     * Mask ANDed with the combined operation bits when more than one path is present; see
     * updateMenuOperations.
     */
    private static final int SUPPORT_MULTIPLE_MASK = 0x907;

    /**
     * Shows the bars: leaves low profile mode and shows the button view.
     */
    private void showBars() {
        // The flag makes repeated calls return early, so the window attributes are not rewritten
        // on every interaction.
        if (mShowBars) return;
        mShowBars = true;

        // The window attributes are read, changed and written back, so the other layout parameters
        // keep their values.
        final android.view.WindowManager.LayoutParams params = ((Activity) mActivity)
            .getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
        ((Activity) mActivity).getWindow().setAttributes(params);
        if (mMultipleSelectPageButtonView != null) mMultipleSelectPageButtonView.show();
    }

    /**
     * Mirror of showBars: it switches system UI to low profile and hides the button row, and
     * returns early if the bars are already hidden.
     */
    private void hideBars() {
        if (!mShowBars) return;
        mShowBars = false;
          
        final android.view.WindowManager.LayoutParams params = ((Activity) mActivity)
            .getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        ((Activity) mActivity).getWindow().setAttributes(params);
        if (mMultipleSelectPageButtonView != null) mMultipleSelectPageButtonView.hide();
    }

    @Override
    public void onUserInteraction() {
        showBars();
    }
    /**
     * A tap toggles the bars, while every other interaction callback only shows them.
     */
    public void onUserInteractionTap(){
        if (mShowBars) {
            hideBars();
        } else {
            showBars();
        }
    }
    @Override
    public void onUserInteractionBegin() {
        showBars();
        mIsInteracting = true;
    }
    @Override
    public void onUserInteractionEnd() {
        mIsInteracting = false;
    }

    /**
     * Flips the stored state: 1 becomes 3, and any other value becomes 1. _onFavoriteClick calls
     * it right after starting the animation from the old value.
     */
    public void updateFavoriteState(int state){
        // for animation track , Modify Favorite State before call onFavoriteClick
        if(state == 1) 
            Favorite_State = 3;  //Move to Favorite State
        else
            Favorite_State = 1; //Remove Favorite State
    }
    
    //for using in MultipleSelectPagebutton
    @Override
    public int _onFavoriteClick(){
        // Returns the favorite state as it was before the click. With no paths it returns 1 and
        // does nothing else. Otherwise it disables button clicks, starts the stamp animation from
        // the old state and flips the state at once. After 500 ms a progress dialog appears while
        // a worker thread writes the favorite flag for every path, then re-enables clicks and
        // posts the dialog's dismissal 500 ms later.
        int Old_State;
        if(mPaths.size() == 0)
            Old_State = 1;
        else{
            mMultipleSelectPageButtonView.disableClick();
            Old_State = Favorite_State;
            // Setting the phase to 0 makes the root pane's render run the stamp animation, and
            // invalidate requests the first frame.
            mAnimStatus = 0;
            mStampAnim.setStamp(1, Old_State);
            mRootPane.invalidate();
            Log.d(TAG, "onFavoriteClick");

            updateFavoriteState(Favorite_State);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                final ProgressDialog progressDialog = ProgressDialog.show((Context) mActivity, 
                            mActivity.getResources().getString(R.string.dialog_please_wait), 
                            mActivity.getResources().getString(R.string.dialog_processing)); 
                  // This Handler is created on the thread running the delayed runnable, so the
                  // worker thread can post the dismissal back to that thread's looper.
                  final Handler handler = new Handler(); 
                  final Runnable runnable = new Runnable() { 
                      public void run() { 
                          progressDialog.dismiss(); 
                      } 
                  }; 
                    Thread t = new Thread() { 
                        public void run() { 
                             try{
                                 mActivity.getEPhotoApplication().getEPhotoStampManager().setFavoriteWithMultiImages(mPaths);
                                 mMultipleSelectPageButtonView.enableClick();

                            }catch(Exception e){
                                  e.printStackTrace();
                            } 
                            // Runs also when the stamp manager throws an exception, because the
                            // catch block only prints it, so the dialog still gets dismissed.
                            handler.postDelayed(runnable, 500); 
                        } 
                    };
                    t.start();              
                }
            },500);

        }
        return Old_State;
    }

    // for using in MultipleSelectPagebutton
    @Override
    public void _onTagClick(){
        // Opens a list of all tags with an add row as its header. The title depends on whether
        // mPaths holds more than one path. The list uses the shared mAdapter, whose cursor is
        // refreshed by the content observer registered below.
        final Dialog dlg = new Dialog((Context) mActivity, R.style.TagList_DialogTheme);
        if (mPaths.size()>1)
            dlg.setTitle(mActivity.getResources().getString(R.string.tags_multi_info_txt));
        else
            dlg.setTitle(mActivity.getResources().getString(R.string.tags_single_info_txt));
        dlg.setContentView(R.layout.asus_tag_list_main);
        ListView tagList = (ListView)dlg.findViewById(R.id.tag_list);
        
        LayoutInflater inflater = (LayoutInflater)mActivity.getAndroidContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.asus_tag_add_tag_item, null);
        TextView TitleBar = (TextView)v.findViewById(R.id.tag_add_text);
        TitleBar.setText(mActivity.getResources().getString(R.string.tag_add_dialog_title));
        // The header takes list position 0, so tag rows start at position 1 and this item listener
        // only reacts to the header.
        tagList.addHeaderView(v);
        tagList.setAdapter(mAdapter);
        
        tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // The per-photo limit is checked first, and the pool limit only when that
                    // passes. Each failing check shows its own warning instead of the add dialog.
                    boolean rc = CanTagBeAddPhoto();
                    if (rc) {
                        if (CanTagBeAddAll())
                            showTagDialog(TAG_ADD_DIALOG_ID, null, null, null);
                    }
                }
            }
        });

        registerObserser();
        // Fixed size of 800 by 600 pixels, with the dimming behind the dialog turned off.
        dlg.getWindow().setLayout(800, 600);  
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dlg.show();
    }

    /**
     * Returns true while the tag pool holds fewer than TAG_POOL_LIMIT tags. At 50 or more it shows
     * a warning that joins the formatted limit message with a single- or multi-photo hint, and
     * returns false.
     */
    private boolean CanTagBeAddAll() {
        int tag_list_size;
        boolean result = false;
        tag_list_size = mEPhotoStampManager.getNumOfTags();
        if (tag_list_size >= TAG_POOL_LIMIT) {
            String title = mActivity.getResources().getString(R.string.dialog_tag_pool_limit_title);
            String msg1 = String.format(mActivity.getResources().getString(R.string.dialog_tag_pool_limit_msg), TAG_POOL_LIMIT);
            String msg2;
            if (mPaths.size()>1)
                msg2 = mActivity.getResources().getString(R.string.dialog_tag_multi_add_number_msg);
            else
                msg2 = mActivity.getResources().getString(R.string.dialog_tag_add_number_msg);
                
            String msg = msg1 +msg2;
            showTagDialog(TAG_POOL_LIMIT_DIALOG_ID, null, title, msg);
        } else {
            result = true;
        }
        return result;
    }    

    /**
     * Returns true when getTagCountOfImages for the current paths yields fewer than TAGS_MAX
     * entries. With 10 or more it shows the maximum warning, worded for one or several photos, and
     * returns false.
     */
    private boolean CanTagBeAddPhoto() {
        int tagCount;
        boolean result = false;
        tagCount = mEPhotoStampManager.getTagCountOfImages(mPaths).size();
        if (tagCount >= TAGS_MAX) {
            String title = mActivity.getResources().getString(R.string.dialog_tags_max_title);
            String msg1;
            String msg2;
            if (mPaths.size()>1){
                msg1 = String.format(mActivity.getResources().getString(R.string.dialog_tags_multi_max_msg), TAGS_MAX);
                msg2 = mActivity.getResources().getString(R.string.dialog_tag_multi_add_number_msg);
            }else {
                msg1 = String.format(mActivity.getResources().getString(R.string.dialog_tags_max_msg), TAGS_MAX);
                msg2 = mActivity.getResources().getString(R.string.dialog_tag_add_number_msg);
            }
            String msg = msg1 +msg2;
            showTagDialog(TAGS_MAX_DIALOG_ID, null, title, msg);
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Swaps in a fresh cursor of all tags and closes the one it replaced, so each database change
     * costs one query and the old cursor is released.
     */
    public void updateCursor() {
        Cursor cursor = mEPhotoStampManager.getAllTagsCursor();
        Cursor oldCursor = mAdapter.swapCursor(cursor);
        if (oldCursor != null) {
             oldCursor.close();
        }
    }

    private void registerObserser() {
        // The observer's Handler is created on the calling thread, so onChange and the cursor swap
        // run on that thread's looper. It is registered when the tag dialog first opens and
        // unregistered in onDestroy.
        if (mObserver != null) return;
        mObserver = new TagListObserver(mActivity.getAndroidContext(), new Handler());
        // notifyForDescendants is false, so only changes notified on the tags URI itself trigger a
        // reload.
        mActivity.getContentResolver().registerContentObserver(ImageTags.CONTENT_URI, false, mObserver);
    }

    private class TagListObserver extends ContentObserver {
        public TagListObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateCursor();
        }
    }


    /**
     * Creates a new dialog fragment on every call and shows it under a fragment tag naming the
     * dialog kind. An unknown id creates the fragment but never shows it.
     */
    private void showTagDialog(int id, Bundle args, String title, String msg) {
        DialogFragment tagManagerDialog;
        tagManagerDialog = new ManageTagDialog(this, id, args, title, msg);

        switch(id) {
        case TAG_ADD_DIALOG_ID:
            tagManagerDialog.show(((Activity)mActivity).getFragmentManager(), "add tag dialog");
            break;
        case TAG_TOOLONG_DIALOG_ID:
            tagManagerDialog.show(((Activity)mActivity).getFragmentManager(), "tag length maximum dialog");
            break;
        case TAG_SLASH_DIALOG_ID:
            tagManagerDialog.show(((Activity)mActivity).getFragmentManager(), "tag name limition dialog");
            break;
        case TAG_POOL_LIMIT_DIALOG_ID:
            tagManagerDialog.show(((Activity)mActivity).getFragmentManager(), "tag pool limition dialog");
            break;            
        case TAGS_MAX_DIALOG_ID:
            tagManagerDialog.show(((Activity)mActivity).getFragmentManager(), "tags maximum dialog");
            break;            
        default:
            break;
        }
    }

    // Static and public: the framework refuses to show an inner fragment class.
    public static class ManageTagDialog extends DialogFragment {
        /**
         * Bundle keys passed between the add dialog and its warnings: the tag id, the name to
         * restore, and the id of the dialog to reopen.
         */
        private static final String DATA_TAG_DIALOG_ID = "key for tag id of dialog";
        private static final String DATA_TAG_NAME = "key for tag name of dialog";
        private static final String DATA_DIALOG_BACK_ID= "key for dialog back";
    
        private String mTagID;
        private String mTagName;
        /**
         * Last name that passed every check. A warning hands it back so the reopened add dialog
         * shows it.
         */
        private String mTempString;
        private int mDialogId;
        /**
         * Id of the dialog that a warning's OK button reopens; 0 is the add dialog.
         */
        private int mBackId;
        private String mTitle;
        private String mMessage;
        private EditText mEditText;
    
        private MultipleSelectPage mPage;

        /**
         * When args are given, they restore the name, tag id and back id left by a warning.
         * Without args all three are cleared, so the back id points to the add dialog.
         */
        public ManageTagDialog(MultipleSelectPage page, int id, Bundle args, String title, String msg) {
            mPage = page;
            mDialogId = id;
            if (args != null) {
                mTagID = args.getString(DATA_TAG_DIALOG_ID);
                mTagName = args.getString(DATA_TAG_NAME);
                mBackId= args.getInt(DATA_DIALOG_BACK_ID,0);
            } else {
                mTagName = null;
                mTagID = null;
                mBackId = 0;
            }
            mTempString = null;
            mTitle = title;
            mMessage = msg;
        }

        /**
         * The framework re-creates a shown dialog with this constructor when the activity is
         * re-created. Without its page the dialog can do nothing, so onStart closes it.
         */
        public ManageTagDialog() {
        }

        /**
         * The builder is themed through a ContextThemeWrapper and then filled according to
         * mDialogId.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
                    AsusThemeUtility.AlertDialogTheme);
            AlertDialog.Builder b = new AlertDialog.Builder(ctw);
            switch(mDialogId){
	            case TAG_ADD_DIALOG_ID:
	                addTagDiaglog(b);
	                break;
	            case TAG_TOOLONG_DIALOG_ID:
	                warnDialog(b, TAG_TOOLONG_DIALOG_ID);
	                break;
	            case TAG_SLASH_DIALOG_ID:
	                warnDialog(b, TAG_SLASH_DIALOG_ID);
	                break;
	            default:
	                break;
            }
            return b.create();
        }

        /**
         * A dialog re-created by the framework has no page and closes itself here. The add dialog
         * starts with its positive button disabled when the field is empty. The warnings cannot be
         * closed by touching outside them.
         */
        @Override
        public void onStart()
        {
            super.onStart();
            if (mPage == null) {
                dismiss();
                return;
            }
            if(mDialogId == TAG_ADD_DIALOG_ID){
                // disable button at first
                AlertDialog d = (AlertDialog)getDialog();
                if(mEditText.length() == 0)
                    d.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
            else if(mDialogId == TAG_TOOLONG_DIALOG_ID){
                ((AlertDialog)getDialog()).setCanceledOnTouchOutside(false);
            }
	        else if(mDialogId == TAG_SLASH_DIALOG_ID){
	            ((AlertDialog)getDialog()).setCanceledOnTouchOutside(false);
	        }            
                        
        }        

        /**
         * Builds the add dialog: an edit field prefilled with any restored name, an add button
         * that saves the typed name through the page, and a cancel button. The text watcher is
         * attached after setText, so the restored name is not checked again.
         */
        private void addTagDiaglog(AlertDialog.Builder b) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.asus_tag_add_edit_dialog, null);
            mEditText = (EditText) view.findViewById(R.id.tag_add_edit_title);
            if (mTagName != null) {
                mEditText.setText(mTagName);
            }
            // Set up the title
            b.setTitle(getString(R.string.tag_add_dialog_title));
            b.setView(view);

            // Set up the button
            b.setPositiveButton(getString(R.string.tag_add_dialog_add_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // click OK button, for add new tag
                        String title = mEditText.getText().toString();
                        Bundle args = new Bundle();
                        args.putInt( DATA_DIALOG_BACK_ID , 0);
                        mPage.saveTagToDB( title);                        
                    }
                }
            );

            b.setNegativeButton(getString(R.string.tag_add_dialog_cancel_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            mEditText.addTextChangedListener(mTextListener); 
        }

        /**
         * Checks the name on every change. A name longer than the integer resource tag_max_length,
         * or one containing / " { } or , opens a warning that carries the last valid name and this
         * dialog's id. The watcher then detaches itself and dismisses this dialog. Otherwise the
         * add button is enabled only for a name with a non-space character, and that name becomes
         * the last valid one. Example: typing ab and then / stores ab, shows the slash warning,
         * and its OK reopens the add dialog filled with ab.
         */
        TextWatcher mTextListener = new TextWatcher(){
            public void afterTextChanged(Editable s)
            {
                
                AlertDialog d = (AlertDialog)getDialog();
                String name = mEditText.getText().toString();
                Resources resource = getActivity().getResources();
                int inputLimit = resource.getInteger(R.integer.tag_max_length);
                
                if(name.length() > inputLimit) { // Too long, show warn dialog

                    Bundle args = new Bundle();
                    args.putInt(DATA_DIALOG_BACK_ID, mDialogId);
                    args.putString(DATA_TAG_NAME, mTempString); // store previous name 
                    String title =getString(R.string.tag_warn_dialog_toolong_title);
                    String msg =getString(R.string.tag_warn_dialog_toolong_msg); 
                    mPage.showTagDialog(TAG_TOOLONG_DIALOG_ID, args, title, msg);
                    mEditText.removeTextChangedListener(mTextListener); 
                    ManageTagDialog.this.dismiss();
                } else if (name.contains("/") || name.contains("\"") || name.contains("{") || name.contains("}") || name.contains(","))
                {
                    Bundle args = new Bundle();
                    args.putInt( DATA_DIALOG_BACK_ID,mDialogId);
                    args.putString( DATA_TAG_NAME, mTempString); 
                    String title =getString(R.string.dialog_tags_slash_title);
                    String msg =String.format(getString(R.string.dialog_tags_slash_msg), "/ \" { } ,");
                    mPage.showTagDialog( TAG_SLASH_DIALOG_ID, args, title, msg);
                    mEditText.removeTextChangedListener( mTextListener); 
                    ManageTagDialog.this.dismiss();   
                }
                else {
                    // Empty or space-only names leave mTempString unchanged, so a later warning
                    // restores the last name that had content.
                    if (name.isEmpty() || isAllBlank(name))
                        d.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    else
                    {
                        mTempString = name;
                        d.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                }


            }
            public void beforeTextChanged (CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged (CharSequence s, int start, int before, int count)
            {

            }
        };

    /**
     * Only the space character counts as blank, so tabs or other whitespace make the name
     * non-blank. An empty string returns true.
     */
    private boolean isAllBlank(String title) {
        for (int i = 0; i < title.length(); i++)
            if (title.charAt(i) != ' ')
                return false;
        return true;
    }


    /**
     * Shows the title and message given at construction. OK reopens the dialog named by mBackId
     * with the saved tag id and name, which takes the user back to the add dialog with the last
     * valid text.
     */
    private void warnDialog(AlertDialog.Builder b, int id) {
        b.setTitle(mTitle);
        b.setMessage(mMessage);
        b.setPositiveButton(getString(R.string.tag_warn_dialog_ok_btn),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle args = new Bundle();

                            args.putString( DATA_TAG_DIALOG_ID, mTagID);
                            args.putString( DATA_TAG_NAME, mTagName);
                            mPage.showTagDialog(mBackId, args, null, null);
                            dialog.cancel();
                        }
                    }
            );
      }
    }

    /**
     * After 500 ms it shows a progress dialog. A worker thread adds the name to the tag pool and
     * then to every path in mPaths. The dialog is dismissed 500 ms after the worker ends, also
     * when a write throws an exception.
     */
    private void saveTagToDB(String tagName) {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                
            final ProgressDialog progressDialog = ProgressDialog.show((Context) mActivity, 
                        mActivity.getResources().getString(R.string.dialog_please_wait), 
                        mActivity.getResources().getString(R.string.dialog_processing)); 
              final Handler handler = new Handler(); 
              final Runnable runnable = new Runnable() { 
                  public void run() { 
                      progressDialog.dismiss(); 
                  } 
              }; 

            Thread t = new Thread() { 
                public void run() { 
                    try {

                        mEPhotoStampManager.addNewTag(tagName);

                        mEPhotoStampManager.addTagToMultiImages(mPaths, tagName);

                        mAdapter.notifyDataSetChanged();
                        
                    } catch (Exception e) {
		               e.printStackTrace();
                    }   
                    handler.postDelayed(runnable, 500); 
                } 
            }; 

            t.start();              
            }
        }, 500);
    }
    

    /**
     * Text is set only when the mapped column is cursor column 1, the same column getView reads as
     * the tag name. Returning true for every column stops the adapter's default binding.
     */
    private final SimpleCursorAdapter.ViewBinder mTagViewBinder = new SimpleCursorAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
    
            switch(columnIndex) {
            case 1:
                TextView tv = (TextView)view;
                tv.setText(cursor.getString(columnIndex));
                break;
            default:
                break;
            }
    
            return true;
        }
    };

    /**
     * Built fresh in each getView call. It carries the row's tag name and check box and is stored
     * as the view's tag.
     */
    private class ViewHolder {
        public CheckedTextView checkBox;
        public String tagName;
    }

    /**
     * Cursor adapter over all tags. Each row is a check box showing whether its tag appears in the
     * stamp manager's tag list for the current paths.
     */
    private class TagListAdapter extends SimpleCursorAdapter {

        public TagListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView moves the cursor to this position and binds the row, so column 1 read
            // below is this row's tag name.
            View view = super.getView(position, convertView, parent);
            if (getCursor().getCount() > 0) {
                if (view != null) {

                    final ViewHolder holder = new ViewHolder();
                    holder.tagName = getCursor().getString(1);
                    final String tagName = holder.tagName;
                    holder.checkBox = (CheckedTextView)view.findViewById(R.id.tag_item);
                    // A click toggles the tag. If the name is in the list the stamp manager
                    // returns for the current paths, it is removed from all of them. Otherwise, if
                    // the per-photo limit allows, it is added to all of them. Each branch runs its
                    // write on a worker thread after 500 ms, behind a progress dialog.
                    holder.checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mEPhotoStampManager.getTagNameListByMultiImages(mPaths).contains(tagName)){
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                    final ProgressDialog progressDialog = ProgressDialog.show((Context) mActivity, 
                                                mActivity.getResources().getString(R.string.dialog_please_wait), 
                                                mActivity.getResources().getString(R.string.dialog_processing)); 
                                      final Handler handler = new Handler(); 
                                      final Runnable runnable = new Runnable() { 
                                          public void run() { 
                                              progressDialog.dismiss(); 
                                          } 
                                      }; 

                                        Thread t = new Thread() { 
                                            public void run() { 
                                                try{
                                                    mEPhotoStampManager.deleteTagFromMultiImages(mPaths, tagName);
                                                    mAdapter.notifyDataSetChanged();
                                                } catch(Exception e){
                                                    e.printStackTrace();
                                                }
                                                
                                                handler.postDelayed(runnable, 500); 
                                            } 
                                        }; 

                                        t.start();              
                                    }
                                }, 500);
                            }
                            else {
                                boolean rc = CanTagBeAddPhoto();
                                if (rc) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                        final ProgressDialog progressDialog = ProgressDialog.show((Context) mActivity, 
                                                    mActivity.getResources().getString(R.string.dialog_please_wait), 
                                                    mActivity.getResources().getString(R.string.dialog_processing)); 
                                          final Handler handler = new Handler(); 
                                          final Runnable runnable = new Runnable() { 
                                              public void run() { 
                                                  progressDialog.dismiss(); 
                                              } 
                                          }; 

                                            Thread t = new Thread() { 
                                                public void run() { 
                                                    try{
                                                        mEPhotoStampManager.addTagToMultiImages(mPaths, tagName);
                                                        mAdapter.notifyDataSetChanged();
                                                    } catch(Exception e){
                                                        e.printStackTrace();
                                                    }
                                                    
                                                    handler.postDelayed(runnable, 500); 
                                                } 
                                            }; 

                                            t.start();              
                                        }
                                    }, 500);
                                }
                            }
                        }
                    });
                    // The check mark reflects the same list the click handler tests, queried again
                    // for every row drawn.
                    if(mEPhotoStampManager.getTagNameListByMultiImages(mPaths).contains(tagName))
                        holder.checkBox.setChecked(true);
                    else
                        holder.checkBox.setChecked(false);
                    view.setTag(holder);
                }
            }
            return view;
        }
    }

    // for using in MultipleSelectPagebutton
    @Override
    public void _onDeleteClick(){
        // Asks for confirmation first. It then deletes each path through the data manager, removes
        // their stamp records in one call, and leaves as if back were pressed. Cancel only closes
        // the dialog.
        AlertDialog.Builder exitDialog = new AlertDialog.Builder((Context) mActivity,
                AsusThemeUtility.AlertDialogTheme);
        exitDialog.setTitle(R.string.delete);
        exitDialog.setMessage(R.string.delete_items);
        exitDialog.setPositiveButton(R.string.tag_delete_dialog_delet_btn,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialoginterface, int which) {
                    for (int i = 0; i < mPaths.size(); i++) {
                        mActivity.getDataManager().delete(mPaths.get(i));
                    }
                    mActivity.getEPhotoApplication().getEPhotoStampManager().deleteMultiImages(mPaths);
                    // onBackPressed first closes the details panel or selection mode if either is
                    // open, so leaving the page may take another back press.
                    onBackPressed();
                }
            }
        );
        exitDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int which) {
            }
        });
        exitDialog.show();
    }

    // for using in MultipleSelectPagebutton, opens the editor for a single photo
    @Override
    public void _onEffectClick(){
        // Acts only when exactly one path is present; with none or several it does nothing.
        if (mPaths != null && mPaths.size() == 1) {
            MediaItem current = (MediaItem) mPaths.get(0).getObject();
            if (current == null) return;
            Uri contentUri = current.getContentUri();
            String type = current.getMimeType();
            int rotation = current.getRotation();
            String path = current.getDetails().getDetail(200).toString();
            Activity activity = (Activity) mActivity;
            try {
                // The editor is named by a class inside this app, and read permission on the
                // content URI is granted through the intent flag. Any failure to start it is
                // logged and shown as a not-found toast.
                activity.startActivity(new Intent(Intent.ACTION_EDIT)
                        .setClassName(activity, "com.teltario.ephoto.photoeditor.PhotoEditor")
                        .putExtra("rotation", rotation)
                        .putExtra("sourcepath", path)
                        .setDataAndType(contentUri, type)
                        .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                activity.overridePendingTransition(R.anim.photopage_fade_in, R.anim.photopage_fade_out);
            } catch (Throwable t) {
                Log.w(TAG, "failed to start edit activity: ", t);
                Toast.makeText(activity, activity.getString(R.string.activity_not_found),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Centres the button row by taking half of the screen width left over after the row's total
     * width. For a 1200 pixel screen and a 1000 pixel row the margin is 100.
     */
    public static int getLeftMarginWidth() {
        int leftMargin = (EPhotoUtils.getScreenWidth() - MultipleSelectPageButtonView.TOTAL_BUTTON_WIDTH) /2;
        return leftMargin;
    }
    
    /**
     * Builds the bottom button row around the shared mPaths list, in stamp mode when the media set
     * is a StampAlbum, and keeps it invisible while the bars are hidden. onResume rebuilds it each
     * time, and onCreateActionBar builds one if none exists yet.
     */
    private void initMultipleSelectPageButtonView(){

        Config.PhotoPage.get((Context) mActivity);
        
        boolean isStampMode = StampAlbum.class.isInstance(mMediaSet);
        mMultipleSelectPageButtonView = new MultipleSelectPageButtonView(mActivity,
                                this, 150,
                                mPaths, isStampMode);
        mRootPane.addComponent(mMultipleSelectPageButtonView);
            
        mRootPane.requestLayout();
        if(mShowBars == false)mMultipleSelectPageButtonView.setVisibility(GLView.INVISIBLE);
    }
    
    @Override
    protected void onBackPressed() {
        if (mShowDetails) {
            hideDetails();
        } else if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.leaveSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Marks the touched item as pressed so the grid draws it that way. A slot whose item is not
     * loaded yet clears the pressed path.
     */
    private void onDown(int index) {
        MediaItem item = mMultipleDataAdapter.get(index);
        Path path = item == null ? null : item.getPath();
        mSelectionManager.setPressedPath(path);
        mMultipleView.invalidate();
    }

    private void onUp() {
        mSelectionManager.setPressedPath(null);
        mMultipleView.invalidate();
    }

    /**
     * Sets the reload bit when the adapter starts loading and clears it when loading ends, but
     * only while the page is active. onResume sets the bit again in any case.
     */
    private class MyLoadingListener implements LoadingListener {
        @Override
        public void onLoadingStarted() {
            setLoadingBit(BIT_LOADING_RELOAD);
        }

        @Override
        public void onLoadingFinished() {
            if (!mIsActive) return;
            clearLoadingBit(BIT_LOADING_RELOAD);
        }
    }

    /**
     * Handles a tap by mode. In details mode it highlights and shows the tapped item. In selection
     * mode it toggles the item and moves the details index. Otherwise it either returns the item
     * to the caller or opens PhotoPage. Taps on slots not yet loaded are ignored.
     */
    public void onSingleTapUp(int slotIndex) {
        MediaItem item = mMultipleDataAdapter.get(slotIndex);
        if (item == null) {
            Log.w(TAG, "item not ready yet, ignore the click");
            return;
        }
        if (mShowDetails) {
            mHighlightDrawer.setHighlightItem(item.getPath());
            mDetailsHelper.reloadDetails(slotIndex);
        } else if (mSelectionManager.inSelectionMode()) {
            mSelectionManager.toggle(item.getPath());
            mDetailsSource.findIndex(slotIndex);
            mMultipleView.invalidate();
        } else { // normal mode, start PhotoPage
            if (mGetContent) {
                onGetContent(item);
            } else {
                Bundle data = new Bundle();
                // The saved positions let the grid animate back from the same places when
                // PhotoPage returns.
                mMultipleView.savePositions(PositionRepository
                        .getInstance(mActivity));
                data.putInt("index-hint", slotIndex);
                data.putString("media-set-path", mMediaSetPath.toString());
                data.putString("media-item-path", item.getPath()
                        .toString());
                mActivity.getStateManager().startStateForResult(
                        PhotoPage.class, REQUEST_PHOTO, data);
            }
        }
    }

    public void onLongTap(int slotIndex) {
    }


    /**
     * For a pick request it either forwards the item to the crop activity with the caller's
     * extras, or returns the item's URI as the result. The crop request asks for returned data
     * when no output URI was given. Both branches finish the activity.
     */
    private void onGetContent(final MediaItem item) {
        DataManager dm = mActivity.getDataManager();
        Activity activity = (Activity) mActivity;
        if (mData.getString("crop") != null) {
            Uri uri = dm.getContentUri(item.getPath());
            // FLAG_ACTIVITY_FORWARD_RESULT passes the crop result straight to the activity that
            // started this one, which is why this activity can finish at once.
            Intent intent = new Intent("com.android.camera.action.CROP", uri)
                    .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                    .putExtras(getData());
            if (mData.getParcelable(MediaStore.EXTRA_OUTPUT) == null) {
                intent.putExtra("return-data", true);
            }
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.setResult(Activity.RESULT_OK, new Intent(null, item.getContentUri()));
            activity.finish();
        }
    }

    @Override
    public void _onCollageClick(){}
    
    /**
     * Opens AlbumSetPage on a cluster path built from this set's path, passing the same data plus
     * the new path. Titles are added only when the cluster menu flag was set. Returning from it
     * replays the entry transition through REQUEST_DO_ANIMATION.
     */
    @Override
    public void doCluster(int clusterType) {
        String basePath = mMediaSet.getPath().toString();
        String newPath = FilterUtils.newClusterPath(basePath, clusterType);
        Bundle data = new Bundle(getData());
        data.putString(MultipleSelectPage.KEY_MEDIA_PATH, newPath);
        if (mShowClusterMenu) {
            Context context = mActivity.getAndroidContext();
            data.putString("set-title", mMediaSet.getName());
            data.putString("set-subtitle", EPhotoActionBar.getClusterByTypeString(context, clusterType));
        }
        mMultipleView.savePositions(PositionRepository.getInstance(mActivity));
        mActivity.getStateManager().startStateForResult(
                AlbumSetPage.class, REQUEST_DO_ANIMATION, data);
    }

    /**
     * Unlike doCluster, this replaces the current page with a new one on the filtered path instead
     * of stacking a page on top.
     */
    public void doFilter(int filterType) {
        String basePath = mMediaSet.getPath().toString();
        String newPath = FilterUtils.switchFilterPath(basePath, filterType);
        Bundle data = new Bundle(getData());
        data.putString(MultipleSelectPage.KEY_MEDIA_PATH, newPath);
        mMultipleView.savePositions(PositionRepository.getInstance(mActivity));
        mActivity.getStateManager().switchState(this, MultipleSelectPage.class, data);
    }

    public void onOperationComplete() {
        mMultipleView.invalidate();
    }

    /**
     * initializeViews_Data must run first, because startTransition needs the grid view and
     * selectAll needs the selection manager. The tag adapter is built on an all-tags cursor,
     * mapping tag_name to the row's text view.
     */
    @Override
    protected void onCreate(Bundle data, Bundle restoreState) {
        mUserDistance = EPhotoUtils.meterToPixel(USER_DISTANCE_METER);
        initializeViews_Data(data);
        mGetContent = data.getBoolean("get-content", false);
        mShowClusterMenu = data.getBoolean(KEY_SHOW_CLUSTER_MENU, false);
        mDetailsSource = new MyDetailsSource();
        mVibrator = (Vibrator)mActivity.getAndroidContext().getSystemService(Context.VIBRATOR_SERVICE);
        startTransition(data);
        if (data.getBoolean(KEY_AUTO_SELECT_ALL)) {
            mSelectionManager.selectAll();
        }

        mApplication = (EPhotoApp)((Activity)mActivity).getApplication();
        mEPhotoStampManager = mApplication.getEPhotoStampManager();
        Cursor cursor = mEPhotoStampManager.getAllTagsCursor();
        mAdapter = new TagListAdapter((Context) mActivity, R.layout.asus_tag_list_item, cursor,
            new String[] {"tag_name"}, new int[] { R.id.tag_item },0);
        mAdapter.setViewBinder(mTagViewBinder);

        mStampAnim = new StampAnimation(mActivity);        
    }

    /**
     * Replays the transition after PhotoPage returns. Items with a saved position start there; the
     * rest start at their target pushed to depth 128.
     */
    private void startTransition() {
        final PositionRepository repository = PositionRepository.getInstance(mActivity);
        mMultipleView.startTransition(new PositionProvider() {
            // The same object is returned for every item without a saved position, so its values
            // are valid only until the next call.
            private final PositionRepository.Position mTempPosition = new PositionRepository.Position();
            @Override
            public PositionRepository.Position getPosition(long identity, PositionRepository.Position target) {
                PositionRepository.Position p = repository.get(identity);
                if (p == null) {
                    mTempPosition.set(target);
                    mTempPosition.z = 128;
                    p = mTempPosition;
                }
                return p;
            }
        });

    }

    /**
     * Entry transition used on creation. When a set center is passed, items without a saved
     * position start at that center, with a fourth value from -30 to 29 seeded by the item's
     * identity, so each item gets the same value every time. Without a center they start at their
     * target at depth 128, as in the other overload.
     */
    private void startTransition(Bundle data) {
        final PositionRepository repository = PositionRepository.getInstance(mActivity);
        final int[] center = data == null ? null : data.getIntArray(KEY_SET_CENTER);
        final Random random = new Random();
        mMultipleView.startTransition(new PositionProvider() {
            private final PositionRepository.Position mTempPosition = new PositionRepository.Position();
            @Override
            public PositionRepository.Position getPosition(long identity, PositionRepository.Position target) {
                PositionRepository.Position p = repository.get(identity);
                if (p == null) {
                    if (center != null) {
                        random.setSeed(identity);
                        mTempPosition.set(center[0], center[1], 0, random
                                .nextInt(60) - 30, 0);
                    } else {
                        mTempPosition.set(target);
                        mTempPosition.z = 128;
                    }
                    p = mTempPosition;
                }
                return p;
            }
        });
    }
    
    /**
     * Only the button row's left margin is recomputed here, from the current screen width, and the
     * row is redrawn.
     */
    @Override
    protected void onConfigurationChanged(Configuration config) {
        mMultipleSelectPageButtonView.setLeftMargin( getLeftMarginWidth());
        mMultipleSelectPageButtonView.invalidate();  
    }    
    
    /**
     * Sets the reload bit before resuming the adapter so the spinner shows from the start, and
     * requests a sync only until one has succeeded. The button row is then rebuilt and the
     * favorite state reread from the current paths.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsActive = true;
        setLoadingBit(BIT_LOADING_RELOAD);
        setContentPane(mRootPane);
        mMultipleDataAdapter.resume();
        mMultipleView.resume();
        mActionModeHandler.resume();
        if (!mInitialSynced) {
            setLoadingBit(BIT_LOADING_SYNC);
            mSyncTask = mMediaSet.requestSync(this);
        }

        mRootPane.removeComponent(mMultipleSelectPageButtonView);
        mMultipleSelectPageButtonView = null;
        initMultipleSelectPageButtonView();

        Favorite_State = mActivity.getEPhotoApplication().getEPhotoStampManager().getImagesFavoriteState(mPaths);
    }



    /**
     * Cancelling the sync leaves mInitialSynced false unless a sync already succeeded, so the next
     * onResume requests one again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mIsActive = false;
        mMultipleDataAdapter.pause();
        mMultipleView.pause();
        DetailsHelper.pause();
        if (mSyncTask != null) {
            mSyncTask.cancel();
            mSyncTask = null;
        }
        mActionModeHandler.pause();
    }

    /**
     * Detaching the loading listener stops adapter callbacks from reaching this page. The tag
     * observer exists only if the tag dialog was opened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMultipleDataAdapter != null) {
            mMultipleDataAdapter.setLoadingListener(null);
        }
        if (mObserver != null) {
            mActivity.getContentResolver().unregisterContentObserver(mObserver);
        }

    }

    /**
     * The selection manager must exist before the grid drawer that takes it. A sort type in the
     * data is echoed back as this state's result. The media set named by KEY_MEDIA_PATH must
     * resolve, or the assertion fails.
     */
    private void initializeViews_Data(Bundle data) {
        mStaticBackground = new StaticBackground((Context) mActivity);
        mRootPane.addComponent(mStaticBackground);

        mSelectionManager = new SelectionManager(mActivity, false);
        mSelectionManager.setSelectionListener(this);
        mGridDrawer = new GridDrawer((Context) mActivity, mSelectionManager);

        if (data.containsKey(KEY_SORT_TYPE)) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(KEY_SORT_TYPE, data.getInt(KEY_SORT_TYPE));
            setStateResult(Activity.RESULT_OK, resultIntent);
        }

        mMediaSetPath = Path.fromString(data.getString(MultipleSelectPage.KEY_MEDIA_PATH));
        mMediaSet = (MediaSet) mActivity.getDataManager()
                .getMediaObject(mMediaSetPath);
        Utils.assertTrue(mMediaSet != null, "MediaSet is null. Path = %s",
                mMediaSetPath);
        mSelectionManager.setSourceMediaSet(mMediaSet);

        mMultipleDataAdapter = new MultipleDataAdapter(mActivity, mMediaSet);
        mMultipleDataAdapter.setLoadingListener(new MyLoadingListener());

        // Config.MultipleSelectPage is define the default size of view
        Config.MultipleSelectPage config = Config.MultipleSelectPage.get((Context) mActivity);
        // define the layout.
        mMultipleView = new MultipleView(mActivity,
                    config.slotViewSpec,0);
        mMultipleView.setSelectionDrawer(mGridDrawer);
        mRootPane.addComponent(mMultipleView);
        // Touch events from the grid are forwarded to this page's own handlers.
        mMultipleView
                .setListener(new SlotViewforMultipleView.SimpleListener() {
                    @Override
                    public void onDown(int index) {
                        MultipleSelectPage.this.onDown(index);
                    }

                    @Override
                    public void onUp() {
                        MultipleSelectPage.this.onUp();
                    }

                    @Override
                    public void onSingleTapUp(int slotIndex) {
                        MultipleSelectPage.this.onSingleTapUp(slotIndex);
                    }

                    @Override
                    public void onLongTap(int slotIndex) {
                        MultipleSelectPage.this.onLongTap(slotIndex);
                    }
                });
        mMultipleView.setModel(mMultipleDataAdapter);

        // Action bar items chosen during selection mode go through the same onItemSelected as the
        // normal menu.
        mActionModeHandler = new ActionModeHandler(mActivity, mSelectionManager);
        mActionModeHandler.setActionModeListener(new ActionModeHandler.ActionModeListener() {
            @Override
            public boolean onActionItemClicked(MenuItem item) {
                return onItemSelected(item);
            }
        });

        mStaticBackground.setImage(R.drawable.asus_background, R.drawable.asus_background);
    }

    /**
     * The details helper and highlight drawer are created on first use and then kept. The grid
     * uses the highlight drawer while details are shown.
     */
    private void showDetails() {
        mShowDetails = true;
        if (mDetailsHelper == null) {
            mHighlightDrawer = new HighlightDrawer(
                    mActivity.getAndroidContext(), mSelectionManager);
            mDetailsHelper = new DetailsHelper(mActivity, mRootPane,
                    mDetailsSource);
            mDetailsHelper.setCloseListener(new DetailsHelper.CloseListener() {
                @Override
                public void onClose() {
                    hideDetails();
                }
            });
        }
        mMultipleView.setSelectionDrawer(mHighlightDrawer);
        mDetailsHelper.show();
    }

    /**
     * Restores the grid drawer and redraws. It relies on showDetails having created the helper.
     */
    private void hideDetails() {
        mShowDetails = false;
        mDetailsHelper.hide();
        mMultipleView.setSelectionDrawer(mGridDrawer);
        mMultipleView.invalidate();
    }
    /**
     * Rebuilds mPaths and mUris from every item in the media set, skipping null entries, and sets
     * a send-multiple intent. It also rereads the favorite state for the new paths. It does
     * nothing until the share provider exists.
     */
    private void updateShareURI() {
        if (mShareActionProvider != null) {
            DataManager manager = mActivity.getDataManager();
            mCurrentPhoto = null;
            mCurrentPhoto = mMediaSet.getMediaItem(0, mMediaSet.getMediaItemCount());
            mPaths.clear();
            mUris.clear();
            Log.d(TAG,"mCurrentPhotoSize = "+mCurrentPhoto.size());
            
            // Extract all the paths from the media set
            for (int i = 0; i < mCurrentPhoto.size(); i++) {
                if ( mCurrentPhoto.get(i) != null )
                    mPaths.add(mCurrentPhoto.get(i).getPath());
            }
                    
            // add the paths to the uris mUris is the final outcome.
            for (int i = 0; i < mPaths.size(); i++)
            {
                mUris.add(manager.getContentUri(mPaths.get(i)));
            }
            // The MIME type comes from the first path only, while updateMenuOperations ORs the
            // types of all paths.
            int type = manager.getMediaType(mPaths.get(0));
            Intent intent =
                    new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType(MenuExecutor.getMimeType(type));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUris);
            mShareActionProvider.setShareIntent(intent);
            
            Favorite_State = mActivity.getEPhotoApplication().getEPhotoStampManager().getImagesFavoriteState(mPaths);
            
        }
        
    }

    private void updateMenuOperations() {
        if (mMenu == null) return;

        // Starts at -1, with all bits set, so ANDing each path's supported operations keeps only
        // what every path supports, while media types are ORed. Example: supports of 0x0F and 0x07
        // give 0x07, and with two paths 0x07 & 0x907 leaves 0x007.
        int operation = -1;

        DataManager manager = mActivity.getDataManager();
        int type = 0;
        for (Path path : mPaths) {
            int support = manager.getSupportedOperations(path);
            type |= manager.getMediaType(path);
            operation &= support;
        }

        String mimeType = MenuExecutor.getMimeType(type);
        // With no paths every operation is disabled. One path loses bit 0x200 when no editor
        // handles its MIME type. Several paths keep only the bits in SUPPORT_MULTIPLE_MASK.
        if (mPaths.size() == 0) {
            operation = 0;
        } else if (mPaths.size() == 1) {
            if (!EPhotoUtils.isEditorAvailable((Context) mActivity, mimeType)) {
                operation &= ~0x200;
            }
        } else {
            operation &= SUPPORT_MULTIPLE_MASK;
        }
        MenuExecutor.updateMenuOperation(mMenu, operation);
    }

    /**
     * Hides the menu items this page does not offer, sets up the share provider and fills the
     * paths before the menu operations are computed from them. The button row is built here if it
     * does not exist yet.
     */
    @Override
    protected boolean onCreateActionBar(Menu menu) {
        ((Activity) mActivity).getMenuInflater().inflate(R.menu.photo, menu);
        menu.findItem(R.id.action_confirm_set_cover).setVisible(false);
        menu.findItem(R.id.action_set_wallpaper).setVisible(false);
        menu.findItem(R.id.action_show_details).setVisible(false);
        menu.findItem(R.id.action_set_contact).setVisible(false);
        menu.findItem(R.id.action_slideshow).setVisible(false);

        mShareActionProvider = EPhotoActionBar.initializeShareActionProvider(menu);
        // updateShareURI must run before updateMenuOperations, which reads mPaths.
        // updateMenuOperations returns early without a menu, so mMenu has to be set before it is
        // called.
        if (mPaths != null) updateShareURI();
        mMenu = menu;
        mShowBars = true;
        updateMenuOperations();
        
        if(mMultipleSelectPageButtonView == null){
            initMultipleSelectPageButtonView();
        }
        
        return true;
    }

    @Override
    protected boolean onItemSelected(MenuItem item) {
        
        // Slideshow repeats over the whole set. Select turns off automatic leaving of selection
        // mode and then enters it. Cancel closes this page. Unknown ids return false.
        switch (item.getItemId()) {
            case R.id.action_slideshow: {
                Bundle data = new Bundle();
                data.putString("media-set-path", mMediaSetPath.toString());
                data.putBoolean("repeat", true);
                mActivity.getStateManager().startStateForResult(SlideshowPage.class, REQUEST_SLIDESHOW, data);
                return true;
            }
            case R.id.action_select: {
                mSelectionManager.setAutoLeaveSelectionMode(false);
                mSelectionManager.enterSelectionMode();
                return true;
            }
            case R.id.action_group_by: {
                mActivity.getEPhotoActionBar().showClusterDialog(this);
                return true;
            }
            case R.id.action_cancel:
                mActivity.getStateManager().finishState(this);
                return true;
            default:
                return false;
        }
    }
    

    
    @Override
    protected void onStateResult(int request, int result, Intent data) {
        // A returned index recenters the grid, and only the photo page's return also replays the
        // saved-position transition. REQUEST_DO_ANIMATION replays the entry transition without a
        // center, so unsaved items start behind their targets.
        switch (request) {
        case REQUEST_SLIDESHOW: {
            if (data == null) break;
            mFocusIndex = data.getIntExtra("photo-index", 0);
            mMultipleView.setCenterIndex(mFocusIndex);
            break;
        }
        case REQUEST_PHOTO: {
            if (data == null) break;
            mFocusIndex = data.getIntExtra("index-hint", 0);
            mMultipleView.setCenterIndex(mFocusIndex);
            startTransition();
            break;
        }
        case REQUEST_DO_ANIMATION: {
            startTransition(null);
            break;
        }
        }
    }

    @Override
    public void onSelectionModeChange(int mode) {
        // Mode 1 starts the action mode with a 100 ms vibration. Mode 2 ends it and redraws. Mode
        // 3 refreshes the supported operations, shows a toast and redraws. Other values are
        // ignored.
        switch (mode) {
            case 1: {
                mActionModeHandler.startActionMode();
                mVibrator.vibrate(100);
                break;
            }
            case 2: {
                mActionModeHandler.finishActionMode();
                mRootPane.invalidate();
                break;
            }
            case 3: {
                mActionModeHandler.updateSupportedOperation();
                Toast.makeText((Context) mActivity, "all select", Toast.LENGTH_SHORT).show();
                mRootPane.invalidate();
                break;
            }
        }
    }

    @Override
    public void onSelectionChange(Path path, boolean selected) {
        // The plural resource picks the wording that matches the selected count, which is then
        // formatted into the action mode title.
        int count = mSelectionManager.getSelectedCount();
        String format = mActivity.getResources().getQuantityString(
                R.plurals.number_of_items_selected, count);

        mActionModeHandler.setTitle(String.format(format, count));
        mActionModeHandler.updateSupportedOperation(path, selected);
    }

    /**
     * The work is posted to the UI thread. Success is remembered even when the page is inactive,
     * so no new sync is requested on resume. The sync bit is cleared only while the page is
     * active, and an error shows a toast.
     */
    @Override
    public void onSyncDone(final MediaSet mediaSet, final int resultCode) {
        Log.d(TAG, "onSyncDone: " + Utils.maskDebugInfo(mediaSet.getName())
                + " result=" + resultCode);
        ((Activity) mActivity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultCode == MediaSet.SYNC_RESULT_SUCCESS) {
                    mInitialSynced = true;
                }
                if (!mIsActive) return;
                clearLoadingBit(BIT_LOADING_SYNC);
                if (resultCode == MediaSet.SYNC_RESULT_ERROR) {
                    Toast.makeText((Context) mActivity, R.string.sync_album_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The spinner is switched on only when the first bit is set. Example: onResume sets 1 and then
     * 2, giving 3, with a single spinner call.
     */
    private void setLoadingBit(int loadTaskBit) {
        if (mLoadingBits == 0) {
            EPhotoUtils.setSpinnerVisibility((Activity)mActivity, true);
        }
        mLoadingBits |= loadTaskBit;
    }

    /**
     * The spinner turns off only when the last bit clears. If the adapter then holds no items, the
     * page shows a toast and closes itself. Example: clearing 1 from 3 gives 2, and clearing 2
     * gives 0.
     */
    private void clearLoadingBit(int loadTaskBit) {
        mLoadingBits &= ~loadTaskBit;
        if (mLoadingBits == 0) {
            EPhotoUtils.setSpinnerVisibility((Activity) mActivity, false);
            if (mMultipleDataAdapter.size() == 0) {
                Toast.makeText((Context) mActivity, R.string.empty_album, Toast.LENGTH_SHORT).show();
                mActivity.getStateManager().finishState(this);
            }
        }
    }

    /**
     * Feeds the details panel from the grid adapter. mIndex is the slot last found, and getDetails
     * also highlights that item.
     */
    private class MyDetailsSource implements DetailsHelper.DetailsSource {
        private int mIndex;

        @Override
        public int size() {
            return mMultipleDataAdapter.size();
        }

        @Override
        public int getIndex() {
            return mIndex;
        }

        /**
         * Uses the hint when that slot is loaded, otherwise the first loaded slot, and returns -1
         * if even that slot is not loaded.
         */
        @Override
        public int findIndex(int indexHint) {
            if (mMultipleDataAdapter.isActive(indexHint)) {
                mIndex = indexHint;
            } else {
                mIndex = mMultipleDataAdapter.getActiveStart();
                if (!mMultipleDataAdapter.isActive(mIndex)) return -1;
            }
            return mIndex;
        }

        @Override
        public MediaDetails getDetails() {
            MediaObject item = mMultipleDataAdapter.get(mIndex);
            if (item != null) {
                mHighlightDrawer.setHighlightItem(item.getPath());
                return item.getDetails();
            } else {
                return null;
            }
        }

        @Override
        public int getWidth() {
            return 0;
        }

        @Override
        public int getHeight() {
            return 0;
        }
    }

    /**
     * Root of the page's GL view tree. Layout places the background at full size, the grid from
     * 100 pixels down and the button row along the bottom. render draws the children through a
     * view-point matrix and then draws the stamp animation on top.
     */
    private final GLView mRootPane = new GLView() {
        private final float mMatrix[] = new float[16];

        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
            mStaticBackground.layout(0, 0, right - left, bottom - top);
            // The grid starts 100 pixels down, and the same offset is given to PositionRepository
            // so saved positions line up with the grid.
            int slotViewTop = 100;
            int slotViewBottom = bottom - top;
            int slotViewRight = right - left;

            if (mShowDetails) {
                mDetailsHelper.layout(left, slotViewTop, right, bottom);
            } else {
                // Outside details mode, every layout pass restores the grid drawer.
                mMultipleView.setSelectionDrawer(mGridDrawer);
            }
            mMultipleView.layout(0, slotViewTop, slotViewRight, slotViewBottom);
            // Centres the view point on the pane with depth -mUserDistance, the pixel form of 0.3
            // m.
            EPhotoUtils.setViewPointMatrix(mMatrix,
                    (right - left) / 2, (bottom - top) / 2, -mUserDistance);
            PositionRepository.getInstance(mActivity).setOffset(0, slotViewTop);
            if(mMultipleSelectPageButtonView != null){
                // The row is exactly as wide as the pane and 4% of its height plus BUTTON_HEIGHT
                // tall, for example 40 plus BUTTON_HEIGHT for a 1000 pixel pane. It sits flush
                // with the bottom edge.
                mMultipleSelectPageButtonView.measure(
                    View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((int)((bottom - top) * 0.04 + MultipleSelectPageButtonView.BUTTON_HEIGHT), View.MeasureSpec.EXACTLY));

                int photoPageButtonHeight = mMultipleSelectPageButtonView.getMeasuredHeight();
                mMultipleSelectPageButtonView.layout(0, bottom - top - photoPageButtonHeight,
                    right - left, (bottom - top));
            }
        }

        @Override
        protected void render(GLCanvas canvas) {
            // The matrix applies only between save and restore, so the animation below is drawn
            // without it.
            canvas.save(4);
            canvas.multiplyMatrix(mMatrix, 0);
            super.render(canvas);
            canvas.restore();
            // While the phase is not 2, each frame stores the phase returned by drawAnimation and
            // invalidates again, so drawing continues until drawAnimation returns 2.
            if(mAnimStatus!=2) {
                long currentTimeMillis = System.currentTimeMillis();
                mAnimStatus = mStampAnim.drawAnimation(canvas, currentTimeMillis,
                                mAnimStatus);
                invalidate();
            }
        }
    };
    
}
