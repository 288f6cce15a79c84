/*
 * Screen that lists the browsing categories for a media server chosen earlier. The server arrives
 * by intent as parallel lists of friendly names and UUIDs plus an index. onCreate records the
 * chosen UUID in DMCUtils, titles the screen with the server name and fills a list whose rows ask
 * the application to query that server for all photos or all videos. enterPhotoWall, when called,
 * launches EPhoto on the matching play-from album path behind a progress dialog. A broadcast with
 * the finish action closes the screen.
 */
package com.teltario.ephoto.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.common.Typefaces;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.DMCUtils;

import java.util.ArrayList;

public class PlayFromActivity extends Activity {
    private static final String TAG = "PlayFromActivity";
    /**
     * Action string the finish receiver filters on; any broadcast carrying it closes this screen.
     */
    private static final String ASUS_PLAYFROM_ACTIVITY_FINISH = "com.teltario.ephoto.playfrom.activity.finish";
    
    private TextView mSelectDMSName;
    private ListView mListView;
    private String[] category;

    private ProgressDialog mProgressDialog;
    
    private Messenger mDMCService;

    private String mDMSName;
    
    private CategoryAdapter mCategoryAdapter;
    
    /**
     * Index into both DMS lists. It is -1 only until onCreate reads it from the intent, where it
     * defaults to 0.
     */
    private int nowNearbyPosition = -1;

    /**
     * Parallel lists from the launching intent: entry i of the names list labels the server whose
     * UUID is entry i of the UUID list.
     */
    private ArrayList<String> mDMSFriendlyNameList = null;
    private ArrayList<String> mDMSUUIDList = null;
    
    private Activity mActivity;
    private ActionBar mActionBar;
    // 0 = all photos, 1 = all videos
    private int mQueryType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = PlayFromActivity.this;
        (((EPhotoAppImpl) getApplication())).setPlayFromActivity(PlayFromActivity.this);
        Log.d(TAG, "PlayFromActivity onCreate in !!!");
        
        fullscreen();
        setContentView(R.layout.playfrom_activity);
        category = getResources().getStringArray(R.array.playfrom_category);
        
        Intent intentFromExtraTask = getIntent();
        mDMSFriendlyNameList = intentFromExtraTask
                .getStringArrayListExtra("dms-friendly-name-list");
        mDMSUUIDList = intentFromExtraTask
                .getStringArrayListExtra("dms-uuid-list");
        nowNearbyPosition = intentFromExtraTask.getIntExtra("dms-device-order", 0);
        
        mDMCService = DMCUtils.getDMCService();
        // Without the DMC service the screen finishes, and the views, adapter, action bar and
        // progress dialog are never set up. This is why onStop checks the dialog for null.
        if (mDMCService == null) {
            Log.e(TAG, "PlayFromActivity onCreate in !!!   mDMCService == null and finish activity");
            finish();
        } else {
            
            Log.i(TAG, "PlayFromActivity onCreate in !!! mDMCService != null");
            
            // Precondition: the intent carries both lists with an entry at nowNearbyPosition. The
            // chosen UUID is stored in DMCUtils so the row clicks can read it back through
            // getAccessDMSUUID.
            DMCUtils.setAccessDMSUUID(mDMSUUIDList.get(nowNearbyPosition));
            
            mDMSName = mDMSFriendlyNameList.get(nowNearbyPosition);
            
            Log.i(TAG, "mDMSName = " + mDMSName);

            mSelectDMSName = (TextView)findViewById(R.id.selectDMSName);
            // OR-ing in the underline flag keeps the view's existing paint flags.
            mSelectDMSName.setPaintFlags(mSelectDMSName.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
            
            Typeface mSelectDMSNameTypeface = Typefaces.get(mActivity, "fonts/Roboto-Medium.ttf");
            mSelectDMSName.setTypeface(mSelectDMSNameTypeface);
            mSelectDMSName.setText(mDMSName);
            
            mListView = (ListView)findViewById(R.id.category_container);
            mCategoryAdapter = new CategoryAdapter(PlayFromActivity.this, category);
            mListView.setAdapter(mCategoryAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    
                    (((EPhotoAppImpl) getApplication())).enterPhotoWall();
                    
                    // Row positions follow the order of the category string array. Row 0 queries
                    // photos and row 1 queries videos. Any other row only calls the application's
                    // enterPhotoWall. The first queryDMSContent argument equals the value stored
                    // in mQueryType.
                    if(position == 0){
                        Log.i(TAG, "All Photos is pressed");
                        mQueryType = 0;
                        (((EPhotoAppImpl) getApplication())).queryDMSContent(0,0,DMCUtils.getAccessDMSUUID(),0);
                    } else if(position == 1){
                        Log.i(TAG, "All Videos is pressed");
                        mQueryType = 1;
                        (((EPhotoAppImpl) getApplication())).queryDMSContent(1,0,DMCUtils.getAccessDMSUUID(),0);
                    }
                    
                }
                
            });

            mActionBar = getActionBar();
            mActionBar.setDisplayShowHomeEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_bg));
            mActionBar.setHomeAsUpIndicator(2130837783);
            mActionBar.setTitle(mDMSName);
            // A transparent drawable hides the home icon while the up indicator and the
            // server-name title stay visible.
            mActionBar.setIcon(new ColorDrawable(getResources().getColor(
                    android.R.color.transparent)));
            
            // Built once here and reused by enterPhotoWall, which is the only place it is shown.
            mProgressDialog = new ProgressDialog(PlayFromActivity.this,
                    R.style.MyProgressDialog);
        }
    }

	@Override
	protected void onStart() {
		super.onStart();
		EPhotoAppImpl.activityStarted(PlayFromActivity.this);
	}
	
	@Override
	protected void onResume() {
	    Log.d(TAG, "PlayFromActivity onResume()");
	    super.onResume();
	    // The receiver registered here is removed in onDestroy.
	    registerReceiver(mFinishActivityBroadcast, new IntentFilter(ASUS_PLAYFROM_ACTIVITY_FINISH));
	}

    @Override
    protected void onStop() {
        super.onStop();
        EPhotoAppImpl.activityStopped(PlayFromActivity.this);
        // Dismissed on stop so the dialog does not outlive the visible screen. The null check
        // covers the case where onCreate finished early and never built it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

	@Override
	protected void onDestroy() {
	    Log.d(TAG, "PlayFromActivity onDestroy()");
	    
	    // unregisterReceiver throws if the receiver was never registered, for example when
	    // onCreate finished before onResume ran. The catch logs the exception so super.onDestroy
	    // still runs.
	    try {
	        unregisterReceiver(mFinishActivityBroadcast);
        } catch (Exception e) {
            Log.e(TAG, "e:" + e);
        }
	    super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        Log.d(TAG, "PlayFromActivity onOptionsItemSelected, android.R.id.home is clicked");

	        // The up button behaves like back, returning to the previous screen, and the item is
	        // reported as consumed.
	        super.onBackPressed();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	    
    /**
     * Adapter with one row per category string, each row having a text label and, for the first
     * two rows, a folder icon.
     */
    public class CategoryAdapter extends BaseAdapter {

        private Activity activity;
        private String[] data;
        private LayoutInflater inflater = null;

        public CategoryAdapter(Activity a, String[] d) {
            activity = a;
            data = d;
            inflater = (LayoutInflater) activity.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the category string.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // A recycled row is reused as it is; a new row is inflated without a parent.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.playfrom_category_item, null);
            }

            TextView text = (TextView)vi.findViewById(R.id.category_text);
            ImageView image = (ImageView)vi.findViewById(R.id.category_photo);
            
            Typeface mItemTitleTypeface = Typefaces.get(mActivity, "fonts/Roboto-Medium.ttf");
            text.setTypeface(mItemTitleTypeface);
            text.setText(data[position]);
            // Only positions 0 and 1 set an icon here: the photo folder for row 0 and the video
            // folder for row 1.
            if(position == 0)
            {
                String uri = "@drawable/asus_ic_folder_photos";  
                // The drawable is resolved by name at runtime within this app's package, then
                // loaded.
                int imageResource = getResources().getIdentifier(uri, null, getPackageName());  
                Drawable res = getResources().getDrawable(imageResource);
                image.setImageDrawable(res);
            }
            else if(position == 1)
            {
                String uri = "@drawable/asus_ic_folder_video";  
                int imageResource = getResources().getIdentifier(uri, null, getPackageName());  
                Drawable res = getResources().getDrawable(imageResource);
                image.setImageDrawable(res);
            }
            
            return vi;
        }
        
    }
    
    /**
     * Shows a non-cancelable progress dialog, then opens EPhoto on the play-from album
     * chosen by mQueryType.
     */
    public void enterPhotoWall(){
        
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        
        // Backstop timer: if the dialog is still showing after 10000 ms (10 seconds), it is
        // dismissed. The isShowing check skips one that has already closed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing() ) {
                    mProgressDialog.dismiss();
                }
            }
        }, 10000L);
        
        Bundle data = new Bundle();
        String mAlbumPath = "";
        // mQueryType 0 selects the image album. Any other value, including 1, selects the video
        // album.
        if(mQueryType == 0)
            mAlbumPath = "/playfrom/image/0";
        else
            mAlbumPath = "/playfrom/video/0";
        
        // Play-from path state is cleared before the new album path is handed to EPhoto.
        Path.clearPlayFrom();
        
        // Extras for EPhoto: the album path, a play-from launch marker, sort by name, and
        // AlbumPage as the state to open.
        data.putString("media-path", mAlbumPath);
        data.putBoolean("launch-from-playfrom", true);
        data.putInt("sort-type", MediaSet.SORT_BY_NAME);
        Intent intent = new Intent();
        
        intent.setClass(mActivity, EPhoto.class);
        data.putString("action_target_state", AlbumPage.class.getName());
        intent.putExtras(data);
        
        startActivityForResult(intent, 0);
        
        // The dialog is dismissed right after the launch request, so the delayed dismiss usually
        // finds it already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing() ) {
            mProgressDialog.dismiss();
        }
    }
    
    private void fullscreen() {
        // Hides the status bar for this window; it is called before setContentView in onCreate.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    private BroadcastReceiver mFinishActivityBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            Log.d(TAG, "PlayFromActivity mFinishActivityBroadcast onReceive");
            
            final String action = mIntent.getAction();
            // Only an intent whose action equals the finish action closes the screen.
            if(action.equals(ASUS_PLAYFROM_ACTIVITY_FINISH)) {
                Log.d(TAG, "PlayFromActivity mFinishActivityBroadcast onReceive, ASUS_PLAYFROM_ACTIVITY_FINISH");
                finish();
            }
        }
    };
}
