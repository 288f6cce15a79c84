/*
 * Lets the user type a new name for a folder of selected media and then moves those files into a
 * sibling folder with that name. It works in four steps: text is checked as it is typed; OK starts
 * a worker thread that runs rename/doRename; a Handler callback on the main thread reports the
 * numeric result through show_result; and a background thread waits for the media database to
 * catch up. Before show, callers must give the target through newInstance and the selections
 * through setSelectPath or setSelectPath2. For event dialogs (type 2) they must also call
 * setRenameMediaSet. The static fields target_folder_path, mRename, hasCover and mApplication are
 * shared by every instance, so a reopened dialog inherits them.
 */
package com.teltario.ephoto.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.GoogleAnalytics.AsusTracker;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.EventAlbumSet;
import com.teltario.ephoto.data.LocalAlbumSet;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.filtershow.editors.EditorAsyncHelper;
import com.teltario.ephoto.provider.MediaProviderAsyncHelper;
import com.teltario.ephoto.ui.SelectionManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The fragment listens to its own OK and Cancel buttons through onClick(DialogInterface,int), and
 * watches the name field through afterTextChanged to keep the validation flags and the error line
 * current.
 */
public class RenameDialogFragment extends DialogFragment implements DialogInterface.OnClickListener,TextWatcher{
    private View mRoot;
    /**
     * Result code from the worker thread, using the codes listed above doRename. It is set to 1 at
     * the start of each attempt and read on the main thread by the Handler callback and
     * show_result.
     */
    private int result;
    private Activity mActivity;
    /**
     * Static so that the static deleteDBdata can reach the data and stamp managers. It is filled
     * in onCreateDialog, which must run before any deletion.
     */
    private static EPhotoApp mApplication;
    /**
     * Parallel to mSelected_items_path2: index i of the file path list and index i of the Path
     * list must describe the same item, because doRename pairs them by index when it clears moved
     * entries.
     */
    private ArrayList<String> mSelected_items_path;
    private ArrayList<Path> mSelected_items_path2;
    private DialogListener mRenameDialogListener;
    private EditText mRenameEditText;
    private MediaSet mRenameMediaSet;
    /**
     * 2 selects the event layout and the event behaviour. Any other value uses the default layout;
     * retry dialogs always reopen with 1.
     */
    private int mDialogType;
    private ImageButton mRenameSuggestTrigger;
    private String[] mRenameSuggestContent;
    private AlertDialog mRenameSuggestDialog;
    private SelectionManager mSelectManager;
    private ProgressDialog mProgressDialog;
    private MediaItem mCoverItem;
    /**
     * Empty by default, so no selected path matches it and no cover is moved unless setSelectPath2
     * received a non-null item.
     */
    private String mCoverItemPath = "";
    private long mCoverImageID = 0;
    /**
     * Filled by doRename with the new absolute path of the cover file after it moves. Non-empty
     * means the cover must be reassigned once the provider work is done.
     */
    private String new_cover_path="" ;
    /**
     * Bucket id of the new folder, computed at the end of a successful doRename. The cover thread
     * uses it to build the "/local/all/<id>" album path.
     */
    private int NewBucketId=0;
    /**
     * Remembers a request to disable OK that arrived before the dialog object existed, so that
     * onStart can apply it.
     */
    private boolean mDisableBtn = false;
    private boolean mIsNameTooLong = false;
    private boolean mIsSpecialChar = false;
    private TextView errorText;
    private String mRefillTextRecord;
    /**
     * Set by the restriction dialog. For event dialogs, mRefillTextRecord holds the rejected text
     * so that setChildrenBehavior can put it back.
     */
    private boolean mRefillText = false;
    /**
     * Static fields written by each newInstance call. The last instance created decides the target
     * path and the prefill text that retry dialogs use.
     */
    private static String target_folder_path ="";
    private static String mRename ="";
    private static boolean hasCover=false;
    private InputMethodManager inputManager;
    /**
     * External files table of the media store, which checkRenameFinish polls for rows in the new
     * bucket.
     */
    private static final Uri uri = MediaStore.Files.getContentUri("external");
    /**
     * Columns read by the polling query: bucket and type filter the rows, and the newest row's
     * date and coordinates feed getFutureAlbumPath.
     */
    private static final String[] PRPJECTION = new String[] {
            "bucket_id",
            "media_type",
            "datetaken",
            "latitude",
            "longitude"
    };

    /**
     * Callback for event dialogs: after a name conflict or an invalid name, the fragment asks the
     * host through onDialogExist instead of opening a new fragment itself.
     */
    public interface DialogListener {
        public void onDialogExist();
    }

    /**
     * Puts the target folder path in the arguments under "file" and in the static field. It clears
     * mRename so the field is prefilled from the folder's own name.
     */
    public static RenameDialogFragment newInstance(String target) {
        RenameDialogFragment f = new RenameDialogFragment();
        Bundle b = new Bundle();
        b.putString("file", target);
        f.setArguments(b);
        target_folder_path = target;
        mRename="";
        return f;
    }
    
    /**
     * Same as the other factory, but prefills the field with rename. The retry paths use it to
     * carry the user's text into the new dialog.
     */
    public static RenameDialogFragment newInstance(String target,String rename) {
        RenameDialogFragment f = new RenameDialogFragment();
        Bundle b = new Bundle();
        b.putString("file", target);
        f.setArguments(b);
        target_folder_path = target;
        mRename = rename;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen style with no title bar for the dialog window.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);        
    }

    @Override
    public void onStart() {
        super.onStart();
        // The selection lists live only in fields and are not saved in the arguments bundle, so an
        // instance that never received setSelectPath or setSelectPath2 closes itself here.
        if (mSelected_items_path == null || mSelected_items_path2 == null) {
            getDialog().dismiss();
        }
        // Apply a disable request that was made before the dialog existed
        if(mDisableBtn && getDialog()!=null){
            Button pos = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE); 
            pos.setEnabled(false);
            mDisableBtn = false ;
        }
    }    
    
    @Override
    public void onDestroyView() {
        // The keyboard is hidden while the edit text still has a window token, which is before
        // super tears the view down.
        if(inputManager != null && mRenameEditText != null) {
             inputManager.hideSoftInputFromWindow(mRenameEditText.getWindowToken(), 0);
        }
        super.onDestroyView();
        // Detaches the suggestion trigger and closes any open suggestion list, so neither outlives
        // the rename dialog's view.
        if(mRenameSuggestTrigger != null && mRenameSuggestTrigger.isShown()) {
            mRenameSuggestTrigger.setVisibility(View.GONE);
            mRenameSuggestTrigger.setOnClickListener(null);
        }
        if(mRenameSuggestDialog != null && mRenameSuggestDialog.isShowing()) {
            mRenameSuggestDialog.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mActivity = getActivity();
        // Stored statically for deleteDBdata; the helpers are initialised with this activity
        // before any rename work calls them.
        mApplication = (EPhotoApp)getActivity().getApplication();
        MediaProviderAsyncHelper.Init(mActivity);
        EditorAsyncHelper.Init(mActivity);
        inputManager = (InputMethodManager)mActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard up only when selections exist; without them, onStart will dismiss
        // the dialog anyway.
        if(inputManager != null && mSelected_items_path != null && mSelected_items_path2 != null){
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        LayoutInflater factory = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout depends on mDialogType, and setChildrenBehavior then looks up view ids
        // specific to that layout, so the type must be set before show.
        View renameView = setRenameView(factory);
        mRoot= renameView;
        setChildrenBehavior(mRoot);
        int spacing_left, spacing_top, spacing_right, spacing_bottom;
        spacing_left = (int) getResources().getDimension(R.dimen.album_set_title_left);
        spacing_top = (int) getResources().getDimension(R.dimen.album_set_title_top);
        spacing_right = (int) getResources().getDimension(R.dimen.album_set_title_right);
        spacing_bottom = (int) getResources().getDimension(R.dimen.album_set_title_bottom);
        
        int id = ThemeUtility.sThemeAsusLightDialogAlertId;

        // Event do not allow rename in merge state(cluster more than one), change title and prevent rename
        int titleID = R.string.album_set_title;
        // For type 2, mRenameMediaSet must already be set, because it is dereferenced here to pick
        // the single-event title for virtual events.
        if(mDialogType == 2 && mRenameMediaSet.isVirtualEvent())
        {
            titleID = R.string.single_event_rename;
        }
        
        // Both buttons route to this fragment's onClick, which tells them apart by the which
        // argument.
        AlertDialog renameDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setTitle(titleID)
            .setPositiveButton(android.R.string.ok, this)  
            .setNegativeButton(R.string.cancel, this)
            .create();
        renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        renameDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        renameDialog.setView(renameView, spacing_left, spacing_top, spacing_right, spacing_bottom);
        // Touches outside the dialog are ignored, so only OK or Cancel can close it.
        renameDialog.setCanceledOnTouchOutside(false);
        return renameDialog;
    }
    
    private View setRenameView(LayoutInflater factory)
    {
        switch(mDialogType)
        {
           case 2: // event selection
              return factory.inflate(R.layout.rename_dialog_2,null); 

           default:           
              return factory.inflate(R.layout.rename_dialog_suggestion,null); 
        }
    }
    
    
    private void setChildrenBehavior(View rename_view){
        
        // The folder being renamed comes from the "file" argument. Its name prefills the field,
        // and the VFile itself is stored as the edit text's tag for onClick to read back.
        VFile rename_dir = new VFile((getArguments().getString("file")));
        DebugLog.e("RenameDialogFragment","RenamDialog : "+rename_dir.getAbsolutePath());
        
        switch(mDialogType){
           case 2:
              mRenameEditText = (EditText)rename_view.findViewById(R.id.rename_input_2);
              errorText = (TextView)rename_view.findViewById(R.id.error_text_2);
              // The watcher is attached before setText, so each prefill below already runs
              // afterTextChanged. That happens while onCreateDialog is still building the dialog,
              // when getDialog() is still null.
              mRenameEditText.addTextChangedListener(this);
              mRenameSuggestTrigger = (ImageButton)rename_view.findViewById(R.id.rename_suggest_trigger);
              mRenameSuggestTrigger.setOnClickListener(new RenameTriggerListener());            
              mRenameSuggestTrigger.setVisibility(View.GONE);
              // Suggested names come from the media set; the dropdown trigger becomes visible only
              // when at least one suggestion exists.
              mRenameSuggestContent = mRenameMediaSet.getOverlapCalName();
              
              // Event do not allow rename in merge state(cluster more than one), using virtual MediaSet to avoid getOverlapCalName exception
              if(mRenameSuggestContent != null 
                      && mRenameSuggestContent.length != 0) {
                  mRenameSuggestTrigger.setVisibility(View.VISIBLE);
                  // A virtual event is prefilled with its first suggestion. With exactly one
                  // suggestion, for example ["Trip"], the field shows "Trip" and the trigger is
                  // hidden because there is nothing else to choose.
                  if(mRenameMediaSet.isVirtualEvent())
                  {
                      if(mRenameSuggestContent.length == 1) {
                         mRenameSuggestTrigger.setVisibility(View.GONE);
                      }                    
                      mRenameEditText.setText(mRenameSuggestContent[0]);
                      mRenameEditText.setSelection(mRenameSuggestContent[0].length());
                  }
                  else
                  {
                      mRenameEditText.setText(rename_dir.getName());
                      mRenameEditText.setSelection(rename_dir.getName().length());
                  }
              } else {
                  // With no suggestions, a real event is prefilled with the folder name, while a
                  // virtual event is left empty.
                  if(!mRenameMediaSet.isVirtualEvent())
                  {
                      mRenameEditText.setText(rename_dir.getName());
                      mRenameEditText.setSelection(rename_dir.getName().length());
                  }
              }
              
              // Runs after the defaults so that text rejected by the restriction dialog overrides
              // them. The flag is cleared only when a record exists.
              if(mRefillText) {
                  if(mRefillTextRecord != null) {
                      mRenameEditText.setText(mRefillTextRecord);
                      mRenameEditText.setSelection(mRefillTextRecord.length());
                      mRefillText = false;
                  }
              }
              // onClick reads this tag to get the original folder and compare names.
              mRenameEditText.setTag(rename_dir);
              break;
              
           default:
              mRenameEditText = (EditText)rename_view.findViewById(R.id.rename_input);
              errorText = (TextView)rename_view.findViewById(R.id.error_text);
              errorText.setVisibility(View.GONE);
              mRenameEditText.addTextChangedListener(this);
              // An empty mRename means a fresh dialog, which shows the folder name; otherwise the
              // text carried from a retry is shown, with the cursor placed at its end in both
              // cases.
              if(mRename.isEmpty()){
                  String Name=rename_dir.getName();
                  mRenameEditText.setText(Name);
                  mRenameEditText.setSelection(rename_dir.getName().length());
                  mRenameEditText.setTag(rename_dir);                 
              }
              else
              {
                  mRenameEditText.setText(mRename);
                  mRenameEditText.setSelection(mRename.length());
                  mRenameEditText.setTag(rename_dir);  
              }
              break;
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Messages are checked in priority order: too long, then invalid characters, then the
        // black event notices. For example, "a/b" shows the red invalid-character message and no
        // event notice.
        errorText.setVisibility(View.GONE);
        mIsNameTooLong = isNameTooLong(s.toString());
        mIsSpecialChar = isSpecialChar(s.toString());
        if(mIsNameTooLong) {
            errorText.setText(R.string.file_name_too_long);
            errorText.setVisibility(View.VISIBLE);
            errorText.setTextColor(Color.RED);
        } else if(mIsSpecialChar) {
            errorText.setText(R.string.special_char_name_prompt);
            errorText.setVisibility(View.VISIBLE);
            errorText.setTextColor(Color.RED);

            // if user clear input, need to remove hint and rename msg
            if(s.toString().isEmpty()) {
                errorText.setVisibility(View.GONE);
            }
        } 
        else if(mDialogType == 2 && mRenameMediaSet.isVirtualEvent()) {
            // Virtual event: show a black notice that rename is not allowed
            errorText.setText(R.string.message_content_single_event);
            errorText.setVisibility(View.VISIBLE);
            errorText.setTextColor(Color.BLACK);
        } else if(mDialogType == 2 && !mRenameMediaSet.isVirtualEvent()) {
            // Real event: show a black notice that only the selected event is renamed
            errorText.setText(R.string.single_event_warming_message);
            errorText.setVisibility(View.VISIBLE);
            errorText.setTextColor(Color.BLACK);
        }
        
        // Consider empty edit text
        if(s.toString().isEmpty()) {
            onEnableProceedButtons(false);
        }
        else {
            onEnableProceedButtons(true);
        }
    }
    
    /**
     * When the dialog exists, the button is toggled directly. Without a dialog, only a disable for
     * type 2 is remembered, through mDisableBtn for onStart; an enable request with no dialog is
     * dropped.
     */
    private void onEnableProceedButtons(boolean enable) {
        if(getDialog() != null){
            Button pos = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE); 
            pos.setEnabled(enable);
        }
        
        if(getDialog() == null) {
            if(mDialogType == 2) {
                if(!enable) {
                    mDisableBtn = true;
                }
            }
        }
    }

    // Empty names, names starting with a space or dot, and names containing /\|\n:?"<>^&$@#%* are rejected
    public static boolean isSpecialChar(String str) {
        // Examples: ".hidden" and " a" return true, and "a b" returns false at this step.
        if(str.isEmpty() || str.startsWith(" ") || str.startsWith("."))
            return true;
        else {
            // Each forbidden character is first turned into '*' so that one indexOf finds any of
            // them, including a '*' typed by the user. For example, "x?y" becomes "x*y" and
            // returns true.
            str = str.replace('/', '*');
            str = str.replace('\\', '*');
            str = str.replace('|', '*');
            str = str.replace('\n', '*');
            str = str.replace(':', '*');
            str = str.replace('?', '*');
            str = str.replace('"', '*');
            str = str.replace('<', '*');
            str = str.replace('>', '*');
            str = str.replace('^', '*');
            str = str.replace('&', '*');
            str = str.replace('$', '*');
            str = str.replace('@', '*');
            str = str.replace('#', '*');
            str = str.replace('%', '*');
            
            if(str.indexOf("*") != -1) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean isNameTooLong(String str) {
        // The limit is counted in encoded bytes, not characters. With Android's UTF-8 default, 100
        // CJK characters take 300 bytes and exceed 255, while 255 ASCII letters pass.
        return str.getBytes().length > 255 ? true : false;
    }
    
    public static final boolean onMonkeyTest(String path) {
        return false;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Hides the keyboard before either button is handled so that it does not stay over the
        // progress or message dialogs.
        if(inputManager.isActive()){
            inputManager.hideSoftInputFromWindow(mRenameEditText.getWindowToken(), 0);
        }
        if(which == DialogInterface.BUTTON_POSITIVE) {
            // The flags come from the last afterTextChanged, so an invalid name opens the
            // restriction dialog and no rename starts.
            if (mIsNameTooLong || mIsSpecialChar) {
                showRestrictDialog(mIsNameTooLong, mIsSpecialChar);
            } else {
                AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Button Press", "RenameDialog",
                        "OK", null);
                final String rename = mRenameEditText.getText().toString();
                final VFile file = (VFile)mRenameEditText.getTag();

                // If the new name equals the current folder name, the dialog just closes and no
                // progress dialog or thread is created.
                if (!rename.equals(file.getName())) {
                    // Shown on the main thread. Depending on the outcome, show_result, the cover
                    // thread or the polling thread dismisses it.
                    mProgressDialog = ProgressDialog.show(mActivity, null,
                            getResources().getString(R.string.processing));

                    // Created in onClick on the main thread, so the posted callback later runs
                    // there after the worker finishes.
                    final Handler handler = new Handler();
                    final Runnable callback = new Runnable() {
                        public void run() {

                            // apply rename to current selected folder
                            if (mDialogType != 2) {

                                // hasCover is derived from whether doRename moved the cover file;
                                // both branches start the cover thread, which resets the helper
                                // state and closes the progress dialog.
                                if (result == 0) {
                                    if (!new_cover_path.isEmpty()) {
                                        hasCover = true;
                                        checkCoverRenameFinish();
                                    }
                                    else{
                                        hasCover=false;
                                        checkCoverRenameFinish();
                                    }
                                    if (mSelectManager != null) {
                                        if (mSelectManager.inSelectionMode()) {
                                            mSelectManager.leaveSelectionMode();
                                        } else {
                                            mSelectManager.leaveSelectionMode();
                                        }
                                    } else {
                                        mSelectManager = new SelectionManager(
                                                (AbstractEPhotoActivity) mActivity, true);
                                        mSelectManager.leaveSelectionMode();
                                    }
                                } else {
                                    if (result != 3) {
                                        if (mSelectManager != null) {
                                            if (mSelectManager.inSelectionMode()) {
                                                mSelectManager.leaveSelectionMode();
                                            } else {
                                                mSelectManager.leaveSelectionMode();
                                            }
                                        } else {
                                            mSelectManager = new SelectionManager(
                                                    (AbstractEPhotoActivity) mActivity, true);
                                            mSelectManager.leaveSelectionMode();
                                        }
                                    }
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }
                                }
                            }

                            // Runs for both dialog types. newBucket is the new folder path, for
                            // example "/sdcard/DCIM" + "/" + "Trip".
                            show_result(file.getParent() + "/" + rename, file);
                        }
                    };
                    // Any exception is only printed; the callback is still posted, and result
                    // starts as 1 so work that throws before setting it is reported as a failure.
                    Thread doRenameThread = new Thread() {
                        public void run() {
                            result = 1;
                            try {
                                // Runs on the worker thread; rename sets the shared result field
                                // that the posted callback reads afterwards.
                                rename(mRenameEditText.getContext(), file, rename);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            handler.post(callback);
                        }
                    };
                    doRenameThread.start();
                }
            }
        }
        else if(which == DialogInterface.BUTTON_NEGATIVE){
            AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Button Press", "RenameDialog",
                    "Cancel", null);
        }
    }
    
    /**
     * Saves the typed name in static mRename for retry dialogs and the success toast, then runs
     * doRename and reacts by code; show_result reacts to the same codes again once the callback
     * runs. On success, an event rename also links the new bucket to the camera photo event.
     */
    public void rename(Context context,VFile file, String rename) { 

            mRename = rename;
            result = doRename(file, rename);
            if(result == 3) {
              if(mDialogType != 2) { 
                AlertDialog exist_dialog = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(Html.fromHtml("<font color=\"#000000\">" + getString(R.string.directory_exist_title)+ "</font>"))
                    .setMessage(R.string.directory_exist)
                    .setPositiveButton(R.string.btn_rename, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialoginterface, int i) {
                            RenameDialogFragment mRenameDialog = RenameDialogFragment.newInstance(target_folder_path,mRename );
                            mRenameDialog.setSelectPath2(mSelected_items_path, 1 ,mSelected_items_path2,mCoverItem);
                            mRenameDialog.setSelectionManager(mSelectManager);
                            mRenameDialog.show(mActivity.getFragmentManager(), "RenameDialogFragment");
                        }
                    })
                    .show();
                       exist_dialog.setCanceledOnTouchOutside(false);
                   }
                   else {
                       new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                           .setTitle(getString(R.string.directory_exist_title))
                           .setMessage(R.string.directory_exist)
                           .setPositiveButton(R.string.btn_rename, new DialogInterface.OnClickListener(){
                               public void onClick(DialogInterface dialoginterface, int i) {
                                   mRenameDialogListener.onDialogExist();
                               }
                           })
                           .show()
                           .setCanceledOnTouchOutside(false);
                   }
               }
              else if( result == 2)
              {
                  ToastUtility.show(context, R.string.rename_parent_not_writable,
                              Toast.LENGTH_LONG);
              }   
              else if( result == 1)
              {
                  ToastUtility.show(context, R.string.file_cant_modify,
                              Toast.LENGTH_LONG);
              }
            else if( result == 0)
            {                
                switch(mDialogType){
                case 2:
                    // Bucket ids are hashes of paths: the old one is taken from the folder's
                    // parent path and the new one from the new folder's path. The linking below
                    // happens only when the old bucket is a camera source.
                    int oldBucketId = EPhotoUtils.getBucketId(file.getParent());
                    int newBucketId = EPhotoUtils.getBucketId(file.getParent() + "/" + rename);
                    boolean isPhotoClusterExist = EPhotoUtils.isPhotoEventCotentPrvoiderExist(mActivity);
                    if(MediaSetUtils.isCameraSource(oldBucketId)) {
                        String photoEventUri = mRenameMediaSet.getPhotoEventUri();
                        // If the media set carries no event URI, it is looked up by the bucket id
                        // of the folder's own path. The photo-cluster provider is used when it
                        // exists, and the gallery utility otherwise.
                        if(photoEventUri == null) {
                            int id = EPhotoUtils.getBucketId(file.getAbsolutePath());      
                            if(isPhotoClusterExist) {
                                photoEventUri = PhotoClusterUtility.findPhotoEventURIFromPath(mActivity, String.valueOf(id));
                            }
                            else {
                                photoEventUri = PKGGalleryUtility.findPhotoEventURIFromPath(mActivity, String.valueOf(id));
                            }
                        }
                        if(photoEventUri != null)
                        {
                            if(isPhotoClusterExist) {
                                PhotoClusterUtility.onFolderCreatedForPhotoEvent(mActivity, photoEventUri, String.valueOf(newBucketId));
                            }
                            else {
                                PKGGalleryUtility.onFolderCreatedForPhotoEvent(mActivity, photoEventUri, String.valueOf(newBucketId));
                            }                        
                        }
                    } 
                    break;
                }
            }
    }

    // Result codes: 0 success, 1 restricted, 2 parent not writable, 3 target exists, 4 no space
    private int doRename(VFile file, String rename) {
        int result = 0;
        // onMonkeyTest returns false for every path, so at this step only a null file yields code
        // 1.
        if(file == null || onMonkeyTest(file.getAbsolutePath())) {
            result = 1;
        }
        else {
            // The new folder is a sibling of the old one under the same parent. For example,
            // /sdcard/DCIM/Old renamed to "New" targets /sdcard/DCIM/New.
            VFile target_file = new VFile(file.getParent(), rename);
            // The name is validated again here because this path can also be reached with text
            // carried over from a retry.
            if (isSpecialChar(rename)) {
                result = 1;
            } else if (file.getParentFile() != null && !file.getParentFile().canWrite()) {
                result = 2;
            } else if (target_file.exists()) {
                result = 3;
            } else if (target_file.mkdir()) {// Make new folder in current selected folder
                DebugLog.d("RenameDialogFragment", "renameFile:"+target_file.getName());
                MediaProviderAsyncHelper.addFolder(target_file);
                result=0;
                
                for (int i = 0; i < mSelected_items_path.size(); i++) {
                    VFile selected_file = new VFile(mSelected_items_path.get(i));
                    // For example, IMG_1.jpg with rename "New" becomes parent + "/New/IMG_1.jpg".
                    // The last index is flagged so the helper knows the batch is complete.
                    String newname = rename + "/" + selected_file.getName();
                    VFile rename_file = new VFile(file.getParent(), newname);
                    boolean last_file = false;                       
                    
                    if (i == mSelected_items_path.size() - 1)
                        last_file = true;
                      
                    // The cover is matched by exact path, and new_cover_path is set before the
                    // move is attempted.
                    if(mCoverItemPath.equals(mSelected_items_path.get(i)))
                    {
                        new_cover_path=rename_file.getAbsolutePath();
                    }
                    if (selected_file.renameTo(rename_file)) {
                        MediaProviderAsyncHelper.rename(
                                selected_file, rename_file, last_file, mDialogType, new_cover_path);
                        // Once the source is gone, its stamp-manager records are removed using the
                        // Path at the same index.
                        if (!selected_file.exists()) {
                            deleteDBdata(mSelected_items_path2.get(i));
                        }
                    }
                    else { 
                        
                        if(mDialogType == 2) {
                            // Fall back to copying when the file lies outside the renamed folder
                            if(!selected_file.getParent().toString().equals(file.toString())) {
                                try {
                                    differentMountcopy(selected_file, rename_file);
                                    MediaProviderAsyncHelper.rename(
                                            selected_file, rename_file, last_file, mDialogType, "");
                                    if (!selected_file.exists()) {
                                        deleteDBdata(mSelected_items_path2.get(i));
                                    }
                                }
                                catch (IOException e) {                                
                                    e.printStackTrace();
                                    // A single failure sets code 1 but the loop continues, so
                                    // other files may already have moved into the new folder.
                                    result = 1;
                                }
                            }
                            else {
                                result = 1;
                            }
                        }
                        else {
                            result = 1;
                        }
                    }
                }
                
                // Delete not use folder( target folder maybe need delete)
                if((target_file.listFiles() == null || target_file.listFiles().length == 0) && target_file.delete()) {
                    MediaProviderAsyncHelper.deleteFile(target_file);
                }
                
                if((file.listFiles() == null || file.listFiles().length == 0) && file.delete()) {
                    MediaProviderAsyncHelper.deleteFile(file);
                }
                
                // Stored for the cover thread, which builds the album path from it.
                NewBucketId=EPhotoUtils.getBucketId(file.getParent() + "/" + rename);
            }
            else {
                // mkdir failed: less than 4096 usable bytes gives code 4, and anything else gives
                // 1.
                long space = target_file.getParentFile().getUsableSpace();
                if(space < 4096) {
                    result = 4;
                }                
                else {
                    result = 1;
                }
            }
        }
        return result;
    }
    
    /**
     * Paths whose parent matches the all-albums or event album or camera prefixes are treated as
     * sets, and every item in them is deleted in one batch; any other path is deleted as a single
     * image. mApplication must already be set.
     */
    protected static void deleteDBdata(Path path)
    {
        String p_parent=path.getParent().toString();
        if(p_parent.contains(LocalAlbumSet.PATH_ALL.toString()) || 
           p_parent.contains("/event/album")||
           p_parent.contains("/event/camera"))
        {
            MediaSet mSet = mApplication.getDataManager().getMediaSet(path);
            ArrayList<Path> pathList = new ArrayList<Path>();
            // Fetches every item in the set, from index 0 up to its current count, to collect
            // their Paths.
            ArrayList<MediaItem> itemList = mSet.getMediaItem(0, mSet.getMediaItemCount());
            for(int i = 0; i<itemList.size(); i++) {
                pathList.add(itemList.get(i).getPath());
            }
            mApplication.getEPhotoStampManager()
            .deleteMultiImages(pathList);            
        }
        else if(!p_parent.contains(LocalAlbumSet.PATH_ALL.toString()) && 
                  !p_parent.contains("/event/album")&&
                  !p_parent.contains("/event/camera")) 
        {
            mApplication.getEPhotoStampManager().deleteImage(path);
            
        }
    } 
    
    /**
     * Runs on the main thread after the worker. Each non-success code closes the event progress,
     * which also removes the emptied folder, and then the main progress. On success, type 2 hands
     * off to the polling thread, while other types were already handed to the cover thread.
     */
    public void show_result(String newBucket,final VFile file)
    {        
        if (result == 3) {
            // On a name conflict, a non-event dialog reopens as a fresh fragment with the same
            // selections and the carried name, always as type 1; an event dialog asks the
            // listener.
            if(mDialogType != 2) { 
                AlertDialog exist_dialog = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(Html.fromHtml("<font color=\"#000000\">" + getString(R.string.directory_exist_title)+ "</font>"))
                    .setMessage(R.string.directory_exist)
                    .setPositiveButton(R.string.btn_rename, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialoginterface, int i) {
                            RenameDialogFragment mRenameDialog = RenameDialogFragment.newInstance(target_folder_path,mRename );
                            mRenameDialog.setSelectPath2(mSelected_items_path, 1 ,mSelected_items_path2,mCoverItem);
                            mRenameDialog.setSelectionManager(mSelectManager);
                            mRenameDialog.show(mActivity.getFragmentManager(), "RenameDialogFragment");
                        }
                    })
                    .show();
                exist_dialog.setCanceledOnTouchOutside(false);
            }
            else {
                AlertDialog mExistDialog = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(getString(R.string.directory_exist_title))
                    .setMessage(R.string.directory_exist)
                    .setPositiveButton(R.string.btn_rename, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialoginterface, int i) {
                            mRenameDialogListener.onDialogExist();
                        }
                    })
                    .show();
                mExistDialog.setCanceledOnTouchOutside(false);
            }
            dismissEventRenameProgress(file);
            if(mProgressDialog!=null)
            {
                mProgressDialog.dismiss();
            }
        }
        else if( result == 2)
        {
            ToastUtility.show(mActivity, R.string.rename_parent_not_writable,
                        Toast.LENGTH_LONG);
            dismissEventRenameProgress(file);
            if(mProgressDialog!=null)
            {
                mProgressDialog.dismiss();
            }
        }
        else if( result == 1)
        {
            ToastUtility.show(mActivity, R.string.file_cant_modify,
                        Toast.LENGTH_LONG);
            dismissEventRenameProgress(file);
            if(mProgressDialog!=null)
            {
                mProgressDialog.dismiss();
            }
        }        
        else if( result == 0)
        {
            ToastUtility.show(mActivity, R.string.rename_success,mRename);
            if(mDialogType == 2) {
                checkRenameFinish(newBucket, file);
            }
        }
        else if( result == 4)
        {
            ToastUtility.show(mActivity, R.string.file_no_space,
                    Toast.LENGTH_LONG);
            dismissEventRenameProgress(file);
            if(mProgressDialog!=null)
            {
                mProgressDialog.dismiss();
            }
        }
        else {
            dismissEventRenameProgress(file);
            if(mProgressDialog!=null)
            {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * A background thread spins until the helper reports both the cover and the album rename
     * finished. If a cover moved, it builds the album path "/local/all/<NewBucketId>" and an image
     * path from the helper's cover id, for example 42 gives "/local/image/item/42", and sets the
     * cover. Both branches reset the helper state and close the progress dialog.
     */
    private void checkCoverRenameFinish(){
      DebugLog.d("RenameDialogFragment", "have cover ");
       Thread doCheckRenameforcoverThread=new Thread() {
            public void run() { 
                while(!MediaProviderAsyncHelper.isCoverRenameFinish() || !MediaProviderAsyncHelper.isAlbumRenameFinish());
                
                if(hasCover)
                {
                    Path setPath = Path.fromString("/local/all/" + String.valueOf(NewBucketId));
                    mCoverImageID = MediaProviderAsyncHelper.getCoverImageID();
                    String PREFIX_PATH = "/local/image/item/" + mCoverImageID;
                    Path cover_image_Path = Path.fromString(PREFIX_PATH);
                    // Helper state is reset before setCoverImage so the next rename starts from a
                    // zero id and cleared flags.
                    MediaProviderAsyncHelper.setCoverImageID(0);
                    MediaProviderAsyncHelper.SetCoverRenameDone(false);
                    MediaProviderAsyncHelper.resetAlbumRenameState();

                    mApplication.getEPhotoStampManager()
                    .setCoverImage(setPath, cover_image_Path);
                    hasCover=false;
                    mProgressDialog.dismiss();
                }    
                else
                {
                    MediaProviderAsyncHelper.setCoverImageID(0);
                    MediaProviderAsyncHelper.SetCoverRenameDone(false);
                    MediaProviderAsyncHelper.resetAlbumRenameState();
                    hasCover=false;
                    mProgressDialog.dismiss();
                }
            }
        };
        doCheckRenameforcoverThread.start();
    }
    
    /**
     * Must be called before show for type 2, because onCreateDialog, setChildrenBehavior and
     * afterTextChanged dereference the set; the listener serves the event retry paths.
     */
    public void setRenameMediaSet(MediaSet set, DialogListener listener) {
        mRenameMediaSet = set;
        mRenameDialogListener = listener;
    }
  
    /**
     * Copies the bytes and leaves the source in place; doRename checks afterwards whether the
     * source still exists. Files over 64 KB use a 64 KB buffer, so a 100000-byte file needs two
     * reads. If the output cannot be opened, the input is closed before the exception is rethrown.
     */
    public void differentMountcopy(File fromFile, File toFile) throws IOException
    {
        int buflen;
        if(fromFile.length() > 64*1024)
        {
            buflen = 64*1024; //65536 - 64*1024 - 64KB
        }
        else
        {
            buflen = 8*1024;  //8192  - 8*1024  - 8KB
        }
        byte[] buf = new byte[buflen];
                
        BufferedInputStream bis = new BufferedInputStream (new FileInputStream(fromFile));
        BufferedOutputStream bos;
        try
        {
            bos = new BufferedOutputStream(new FileOutputStream(toFile));
        }
        catch (IOException e)
        {
            bis.close();
            throw e;
        }
        try
        {
            // Writes exactly rd bytes per chunk until read returns -1; the finally block closes
            // both streams even when a write fails.
            int rd = bis.read(buf, 0, buflen);
            while (rd != -1)
            {
                bos.write(buf, 0, rd);
                rd = bis.read(buf, 0, buflen);
            }            
            bos.flush();
        }
        finally
        {
            bis.close();
            bos.close();
        }
    }
    
    /**
     * Polls the media store for images and videos in the new bucket, newest first. It reloads the
     * expected event set under DataManager.LOCK and stops once the set holds at least as many
     * items as the query and the helper reports the rename finished. For example, 5 rows against 3
     * set items means another round.
     */
    private void checkRenameFinish(final String newBucket, final VFile file){
        
        final EPhotoApp application = (EPhotoApp) mActivity.getApplication();
        
        Thread doCheckRenameThread = new Thread() {
            public void run(){
                boolean checking = true;
                while(checking){
                    int bucketId = EPhotoUtils.getBucketId(newBucket);
                    // media_type 1 = image, 3 = video
                    final String[] SELECTS = new String[] { String.valueOf(bucketId),
                            "1",
                            "3" };
                    Cursor cursor = mActivity.getContentResolver()
                            .query(uri, PRPJECTION,
                                    "(bucket_id =?  AND ((media_type = ? ) OR ( media_type = ? )))",
                                    SELECTS, " datetaken  DESC");
                    if(cursor != null){
                        try{
                            int queryCount = cursor.getCount();
                            
                            Path setPath = getFutureAlbumPath(bucketId, cursor);
                            
                            // With no rows, the expected album cannot be named yet: if the helper
                            // has already started, polling gives up and resets; otherwise it
                            // queries again at once. The finally block still closes each cursor.
                            if(setPath == null){
                                if(MediaProviderAsyncHelper.isRenameStart())
                                {
                                    mProgressDialog.dismiss();
                                    MediaProviderAsyncHelper.resetRenameState();
                                    break;
                                }
                                else
                                {
                                    continue;
                                }
                            }
                            
                            int setCount = 0;
                            // The same lock the data layer uses, so the reload and the count are
                            // not interleaved with other data-manager work.
                            synchronized (DataManager.LOCK) {
                                MediaSet mediaset = application.getDataManager().getMediaSet(setPath);
                                if(mediaset == null) {
                                    continue;
                                }
                                mediaset.reload();
                                setCount = mediaset.getMediaItemCount();
                                DebugLog.d("RenameDialogFragment","Rename setCount:"+setCount);
                            }
                            
                            DebugLog.d("RenameDialogFragment", "Rename queryCount:"+queryCount);
                            
                            if( setCount >= queryCount && MediaProviderAsyncHelper.isRenameFinish()){   
                                dismissEventRenameProgress(file);
                                checking = false;                            
                            }
                        } finally{
                            cursor.close();
                        }
                    }
                    else{
                        // A null cursor ends polling: the progress dialog is dismissed and the
                        // helper's rename state is reset.
                        mProgressDialog.dismiss();
                        checking = false;
                        MediaProviderAsyncHelper.resetRenameState();
                    }
                }
            }
        };
        doCheckRenameThread.start();
    
    }
    /**
     * Builds the event album path the new bucket is expected to appear under. The date taken and
     * the latitude and longitude of the newest row, which comes first because of the DESC sort,
     * are concatenated and hashed, giving a path of the form PATH_ALL + "/" + bucketId + "~" +
     * hash. It returns null when the cursor has no rows.
     */
    private Path getFutureAlbumPath(int bucketId, Cursor cursor){
        Path path = null;
        if(cursor.moveToFirst()){
            String UID;
            String dateTaken;
            String latLong;
            
            dateTaken = cursor.getString(cursor.getColumnIndex("datetaken"));
            latLong = String.valueOf(cursor.getDouble(cursor.getColumnIndex("latitude"))) 
                    + String.valueOf(cursor.getDouble(cursor.getColumnIndex("longitude")));
            
            String header = EventAlbumSet.PATH_ALL.toString();
            UID = String.valueOf(EventViewUtils.getStringHashId(dateTaken + latLong));  
            path = Path.fromString(header+"/" + bucketId + "~"  + UID);
            DebugLog.d("RenameDialogFragment", "getFutureAlbumPath:" + path);
        }
        return path;
    }
    
    /**
     * Acts only for event dialogs whose progress dialog is still showing. That check keeps the
     * folder deletion and the helper reset to one run per attempt, even when several result paths
     * call this.
     */
    private void dismissEventRenameProgress(VFile file) {
        if(mDialogType == 2) {
            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                deleteFolderIfEmpty(file);
                MediaProviderAsyncHelper.resetRenameState();
            }     
        }
    }

    public void setSelectPath(ArrayList<String> items_path, int type,ArrayList<Path> items_path2) {
        mSelected_items_path = items_path;
        mSelected_items_path2 = items_path2;
        mDialogType =type;
        
    }
    
    /**
     * Like setSelectPath, but also records the cover item's file path so that doRename can find it
     * among the moved files; a null item leaves the path empty.
     */
    public void setSelectPath2(ArrayList<String> items_path, int type,ArrayList<Path> items_path2 ,MediaItem item) {
        mSelected_items_path = items_path;
        mSelected_items_path2 = items_path2;
        mDialogType =type;
        mCoverItem=item;
        if(mCoverItem!=null)
        {
        mCoverItemPath= item.getFilePath();
        }
    }
     public void setSelectionManager(SelectionManager mSelectionManager) {
         mSelectManager = mSelectionManager;
     }
     /**
      * Lists the suggestions, showing null entries as empty rows; tapping a row puts its name in
      * the field. The dialog is shown here and returned so onDestroyView can dismiss it.
      */
     private AlertDialog genSuggestDialog(final String[] suggestName) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle(R.string.rename_suggest_title);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1);
            for (String entry : suggestName) {
                if(entry==null)
                {
                    entry = "";
                }
                adapter.add(entry);
            }

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Reads the original array rather than the adapter, so tapping a row that came
                    // from a null suggestion leaves the field unchanged.
                    String s = suggestName[which];
                                
                    if (s != null) {
                        mRenameEditText.setText(s);
                        mRenameEditText.setSelection(s.length());
                    }
                }
                    
            });
                
            AlertDialog renameSuggestDiloag = builder.create();
            renameSuggestDiloag.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
            renameSuggestDiloag.show();

            return renameSuggestDiloag;
        }

     /**
      * Explains why OK was refused, giving a too-long name priority over invalid characters. Its
      * OK button reopens the rename flow with the rejected text: a non-event dialog becomes a new
      * type-1 fragment, and an event dialog keeps the text on this instance and asks the listener.
      */
     private void showRestrictDialog(boolean is_NameTooLong, boolean is_SpecialChar) {
         AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
         builder.setTitle(Html.fromHtml("<font color=\"#000000\">" + getString(R.string.error_title)+ "</font>"));
         if(is_NameTooLong) {
             builder.setMessage(R.string.file_name_too_long);
         }
         else {
             builder.setMessage(R.string.special_char_name_prompt);
         }
         
         builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 mRefillText = true;
                 dialog.dismiss();
                 if(mDialogType != 2) {
                     mRename = mRenameEditText.getText().toString();
                     RenameDialogFragment mRenameDialog = RenameDialogFragment.newInstance(target_folder_path,mRename );
                     mRenameDialog.setSelectPath2(mSelected_items_path, 1 ,mSelected_items_path2,mCoverItem);
                     mRenameDialog.setSelectionManager(mSelectManager);
                     mRenameDialog.show(mActivity.getFragmentManager(), "RenameDialogFragment");
                 }
                 else {
                     mRefillTextRecord = mRenameEditText.getText().toString();
                     mRenameDialogListener.onDialogExist();
                 }
             }
         });
         
         AlertDialog error_dialog = builder.create();
         error_dialog.getWindow().setFlags(
                 WindowManager.LayoutParams.FLAG_FULLSCREEN,
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
         error_dialog.show();
         error_dialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Handles taps on the dropdown trigger: logs an analytics event, hides the keyboard so the
     * list is not covered, and keeps the shown suggestion dialog in a field.
     */
    private class RenameTriggerListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Button Press", "RenameDialog",
                    "DropDownMenu", null);
            InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mRenameEditText.getWindowToken(), 0);
            mRenameSuggestDialog = RenameDialogFragment.this.genSuggestDialog(mRenameSuggestContent);
        }
    }
    
    /**
     * A null listing covers a folder that no longer exists or cannot be read. The folder is
     * removed only when it is empty and the delete succeeds, and then the removal is reported to
     * the helper.
     */
    private void deleteFolderIfEmpty(VFile file) {
        if (file != null && (file.listFiles() == null || file.listFiles().length == 0)
                && file.delete()) 
        {
            MediaProviderAsyncHelper.deleteFile(file);
        }
    }
    
}
