/*
 * Shows a settings page listing each cloud account that is signed in through the system, one row
 * per account with a read-only sync check box, plus a footer for adding a new account. Tapping a
 * row flips that account's sync flag, or starts a login when the account is not logged in. The
 * footer opens a chooser of clouds to log into. Both actions first check the network. When
 * offline, a dialog offers a three-second wait, and the pending action resumes once the
 * connectivity broadcast or the timeout finds a connection. Refreshes are posted through a private
 * Handler, and the owner must call onDestroy to unregister the receiver.
 */
package com.teltario.ephoto.settings.phonesettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.CloudDataFactory;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.cloud.LoginListener;
import com.teltario.ephoto.cloud.WaitDataCallback;
import com.teltario.ephoto.settings.SettingAccountInfo;
import com.teltario.ephoto.util.EPhotoUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Must be built with an Activity context whose application is an EPhotoAppImpl, because
 * getEPhotoApplication and the constructor cast to both.
 */
public class AccountSettingView extends LinearLayout {
    // for debug
    private static final String          TAG                  = AccountSettingView.class.getSimpleName();

    private LayoutInflater               mInflater;
    private ListView                     mAccountListView;
    private SettingAccountAdapter        mSystemLoginAdapter;
    private Context                      mContext;
    private TextView                     mAddDescription;
    private Handler                      mActivityHandler;
    private LinearLayout                 mAddCloud ;
    /**
     * Records which action was pending when the network wait began: true resumes the add-account
     * dialog, false resumes the sync toggle of mAccInfo.
     */
    private boolean mShowAddAccountDialog = false;
    /**
     * The row most recently tapped, kept so doCheck can be replayed on it after the network comes
     * back.
     */
    private SettingAccountInfo mAccInfo = null;
    /**
     * Created once and reused for every network wait. The receiver and message 3 both act only
     * while it is showing, so whichever runs first resumes the pending action and dismisses it,
     * and the other then does nothing.
     */
    private ProgressDialog mProgressDialog;
    public BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Network connectivity change");
            // A broadcast without extras is ignored and leaves isNetWorkConnected unchanged.
            if (intent.getExtras() != null) {
                NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                    isNetWorkConnected = true;
                    // Resumes the pending action only while the wait dialog is up, meaning the
                    // user chose to wait from the network dialog.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        if (mShowAddAccountDialog) {
                            mShowAddAccountDialog = false;
                            showAddAccountDialog();
                        } else {
                            doCheck(mAccInfo);
                        }
                    }
                } else {
                    Log.d(TAG, "ni.getState()= " + (ni == null ? null : ni.getState()));
                    // Any non-connected state, or a missing NetworkInfo, marks the view offline
                    // until a later CONNECTED broadcast.
                    isNetWorkConnected = false;
                }
            }
        }
    };
    private IntentFilter  mNetWorkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    /**
     * Written only by mNetworkReceiver and read only by message 3, so it starts false until the
     * first broadcast arrives.
     */
    private boolean isNetWorkConnected = false;
    /**
     * Created with no looper argument, so it is bound to the thread that builds this view. Message
     * 1 refreshes the list after a sync or login change, message 2 refreshes footer and list when
     * service data arrives, and message 3 is the end of the three-second network wait.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                Log.d(TAG, "mHandler refreshListView");
                refreshListView();
                if (mActivityHandler != null) {
                    // Passes what=1 on to the owner's handler so it can react to the account
                    // change.
                    mActivityHandler.sendEmptyMessage(1);
                }
                break;
            case 2:
                refreshAddCloudView();
                refreshListView();
                break;
            case 3:
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    // Still offline after the timeout, so the network dialog is shown again. The
                    // user can keep waiting or cancel, which drops the pending action.
                    if (!isNetWorkConnected) {
                        showNetworkSettingDialog();
                    } else {
                        if (mShowAddAccountDialog) {
                            mShowAddAccountDialog = false;
                            showAddAccountDialog();
                        } else {
                            doCheck(mAccInfo);
                        }
                    }
                }
                break;
            default:
                break;
            }
        }
    };
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // parent.getAdapter() is the list's adapter including the footer. A footer added with
            // addFooterView(View) has no data object, which is one way to reach the null case
            // below.
            mAccInfo = (SettingAccountInfo) parent.getAdapter()
                    .getItem(position);
            if (mAccInfo == null) {
                Log.e(TAG,
                        "Null Pointer Exception: OnItemClickListener, position="
                                + position);
                return;
            }
            // Turning sync on requires the network permission check to pass. Turning an already
            // syncing account off needs no check.
            if ((!mAccInfo.getSyncable() && !EPhotoUtils.checkCTANetworkPermission(mContext)))
                return;

            // Cleared so that a resume after the network wait toggles this row instead of opening
            // the add-account dialog.
            mShowAddAccountDialog = false;
            if (isNetworkOnline()) {
                doCheck(mAccInfo);
            } else {
                showNetworkSettingDialog();
            }
        }
    };
    private ArrayList<CloudDataFactory.CloudDataBase> mCloudData;
    /**
     * Called after LogFunction.login succeeds. It updates the application's status list first,
     * then posts message 1 after 100 ms so the list is rebuilt from the new login state.
     */
    private LoginListener loginListener = new LoginListener() {
        
        @Override
        public void onLogin() {
            Log.d(TAG, "onLogin");
            ((EPhotoAppImpl) getEPhotoApplication()).refreshStatusList();
            mHandler.sendEmptyMessageDelayed(1, 100);
        }
    };

    public AccountSettingView(Context context, Handler pagerHandler) {
        super(context);
        mContext = context;
        mActivityHandler = pagerHandler;
        // Takes the shared list of cloud descriptors from the application. Every later list,
        // footer and dialog decision iterates this same list.
        mCloudData = ((EPhotoAppImpl) mContext.getApplicationContext()).getCloudDataFactory()
                .getCloudData();
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View accountView = mInflater.inflate(R.layout.setting_account_view,
                null, false);
        mAccountListView = (ListView) accountView
                .findViewById(R.id.setting_account_listView);
        mAddDescription = (TextView) accountView
                .findViewById(R.id.add_description);
        mProgressDialog = new ProgressDialog(mContext, R.style.AlertDialogTheme);
        // Registered here and unregistered only in onDestroy, so the owner must call onDestroy to
        // release it.
        mContext.registerReceiver(mNetworkReceiver, mNetWorkFilter);
        mAddCloud = (LinearLayout)  mInflater.inflate(R.layout.setting_add_account, null, false);

        addView(accountView);
        // The footer is added before setAdapter, which older platform releases require for
        // addFooterView.
        mAccountListView.addFooterView(mAddCloud);
        mAccountListView.setOnItemClickListener(mOnItemClickListener);
       

        // Each service callback is set only when that service is available. A callback posts
        // message 2 rather than touching views directly, so the refresh runs on mHandler's thread.
        if (CloudUtils.isSNSAvailable(mContext)) {
            ((EPhotoAppImpl) getEPhotoApplication())
                    .setSNSServiceCallback(new WaitDataCallback(false) {
                        @Override
                        public void onDataGot() {
                            mHandler.sendEmptyMessage(2);
                        }
                    });
        }

        if (CloudUtils.isCFSAvailable(mContext)) {
            ((EPhotoAppImpl) getEPhotoApplication())
                    .setCFSServiceCallback(new WaitDataCallback(false) {
                        @Override
                        public void onDataGot() {
                            mHandler.sendEmptyMessage(2);
                        }
                    });
        }

        // Starts empty so getCount is valid even when refreshListView below returns early because
        // no service is ready yet. Message 2 fills it in later.
        ArrayList<SettingAccountInfo> list = new ArrayList<SettingAccountInfo>();

        mSystemLoginAdapter = new SettingAccountAdapter(mContext, list);
        mAccountListView.setAdapter(mSystemLoginAdapter);

       refreshAddCloudView();
       refreshListView();
    }


   /**
    * Shows the footer only when checkCloudAccount finds a cloud that can add an account. A click
    * also needs the network permission check, and it marks the add dialog as the pending action
    * before checking the connection.
    */
   private void refreshAddCloudView() {
       if (checkCloudAccount()) {
           mAddCloud.setVisibility(View.VISIBLE);
           mAddCloud.setOnClickListener(new View.OnClickListener() {
               
               public void onClick(View v) {
            	   if(EPhotoUtils.checkCTANetworkPermission(mContext)){
	                   mShowAddAccountDialog = true;
	                   if (isNetworkOnline()) {
	                       showAddAccountDialog();
	                   } else {
	                       showNetworkSettingDialog();
	                   }
            	   }
               }
           });
       } else {
           mAddCloud.setVisibility(View.GONE);
       }
   }
    
    /**
     * Builds one row per system-signed-in account and skips HomeBox clouds and clouds not signed
     * in. The first account always yields a row. Further names yield rows only when the cloud
     * supports multiple accounts. For example, three names with multi-account support give three
     * rows; without it, one row for accName[0].
     */
    private ArrayList<SettingAccountInfo> createLoginList() {
        ArrayList<SettingAccountInfo> list = new ArrayList<SettingAccountInfo>();
        for (CloudDataFactory.CloudDataBase cloudData : mCloudData) {
            if (cloudData.isHomeBoxCloud()) {
                continue;
            }
            int resId = cloudData.getAccountIconId();
            String title = cloudData.getSourceString();
            String cloudName = mContext.getString(cloudData.getStringResId());

            if (LogFunction.isSystemLogined(title, mContext)) {
                String[] accName = LogFunction
                        .getSystemAccountName(title, mContext);

                int accNum = 0;
                String userName = null;
                // A null or empty name array still adds one row, with a null user name and accNum
                // 0, so the multi-account loop runs no times.
                if (null != accName && accName.length > 0) {
                    accNum = accName.length;
                    userName = accName[0];
                }
                boolean syncable = LogFunction.isSyncable(title, mContext,
                        userName);
                Log.i(TAG, "createList SystemLogined: " + title + ", "
                        + cloudName + ", " + userName + ", syncable="
                        + syncable);

                SettingAccountInfo info = new SettingAccountInfo(title, resId,
                        cloudName, userName, syncable);
                list.add(info);
                // The loop starts at 1 because accName[0] was already added above.
                if (cloudData.supportMultiAccount()) {
                    for (int i = 1; i < accNum; i++) {
                        userName = accName[i];
                        syncable = LogFunction.isSyncable(title, mContext,
                                userName);
                        Log.i(TAG, "createList SystemLogined: " + title + ", "
                                + userName + ", syncable=" + syncable);
                        info = new SettingAccountInfo(title, resId, cloudName,
                                userName, syncable);
                        list.add(info);
                    }
                }
            }
        }
        return list;
    }

    public void refreshListView() {
        // When neither the SNS nor the CFS service is ready, the current list and description
        // visibility are left as they are.
        if (!((EPhotoAppImpl) getEPhotoApplication()).isSNSReady() && !((EPhotoAppImpl) getEPhotoApplication()).isCFSReady()) {
            Log.d(TAG,
                    "Do not refresh view because SNS and CFS are not bound.");
            return;
        }
        // The adapter list is replaced wholesale and then notified. The empty-state description is
        // shown only when no rows remain.
        mSystemLoginAdapter.swapList(createLoginList());
        mSystemLoginAdapter.notifyDataSetChanged();
        
        if(mSystemLoginAdapter.getCount() > 0) {
            mAddDescription.setVisibility(View.GONE);
        } else {
            mAddDescription.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the row list by reference, and swapList replaces it without copying. Item ids are
     * simply positions, so they change whenever the list is rebuilt.
     */
    private class SettingAccountAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<SettingAccountInfo> mList;

        public SettingAccountAdapter(Context context,
                ArrayList<SettingAccountInfo> list) {
            mContext = context;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mList = list;
        }

        public void swapList(ArrayList<SettingAccountInfo> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ItemView {
            ImageView ItemImage;
            TextView ItemName;
            TextView UserName;
            CheckBox ItemSync;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            SettingAccountInfo info = mList.get(position);
            ItemView itemView = new ItemView();
            // Each call inflates a fresh row instead of reusing convertView.
            View view = mInflater.inflate(R.layout.setting_account_item, null);
            itemView.ItemImage = (ImageView) view
                    .findViewById(R.id.account_setting_item_image);
            itemView.ItemName = (TextView) view
                    .findViewById(R.id.account_setting_item_name);
            itemView.UserName = (TextView) view
                    .findViewById(R.id.account_setting_item_user_name);
            itemView.ItemSync = ((CheckBox) view
                    .findViewById(R.id.account_setting_item_sync));
            // Not clickable, so a tap on the row reaches the list's item click listener, and the
            // box only mirrors getSyncable.
            itemView.ItemSync.setClickable(false);
            view.setTag(itemView);

            itemView.ItemImage.setImageResource(info.getCloudIconResource());
            String cloudName = info.getCloudName();
            itemView.ItemName.setText(cloudName);
            itemView.UserName.setText(info.getUserName());
            itemView.ItemSync.setChecked(info.getSyncable());

            Log.d(TAG, "getView cloudName: " + cloudName + ", "
                    + info.getUserName() + ", " + info.getSyncable());
            return view;
        }
    }

    /**
     * Toggles sync for one account and does nothing for null. A syncing account is set to
     * non-syncing. A non-syncing one is set syncing if already logged in, otherwise a login starts
     * and loginListener refreshes afterwards. Direct changes post message 1 after 100 ms so the
     * list reloads the new flags.
     */
    private void doCheck(SettingAccountInfo accInfo) {
        if (accInfo != null) {
            boolean syncable = accInfo.getSyncable();
            if (syncable) {
                String title = accInfo.getCloudTitle();
                String account = accInfo.getUserName();
                LogFunction.setSyncable(title, mContext, account, false);
                mHandler.sendEmptyMessageDelayed(1, 100);
            } else {
                String title = accInfo.getCloudTitle();
                String account = accInfo.getUserName();
                boolean isLogin = LogFunction.isLogined(title, account, mContext);
                Log.e(TAG, "title=" + title + ",account=" + account + ",isLogin=" + isLogin);
                if (isLogin) {
                    LogFunction.setSyncable(title, mContext, account, true);
                    mHandler.sendEmptyMessageDelayed(1, 100);
                }else{
                    LogFunction.login(title, mContext, account, loginListener);
                }
            }
        }
    }

    /**
     * Reports online only if the mobile or Wi-Fi network is CONNECTED, checking mobile first.
     * Other network types are not considered, and any exception yields false.
     */
    private boolean isNetworkOnline() {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null
                    && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Confirming starts the three-second wait in showProgressDialog. Cancelling leaves the pending
     * flag and mAccInfo as they are, so nothing is retried until the next tap.
     */
    private void showNetworkSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(R.string.network);
        builder.setMessage(mContext.getString(R.string.net_setting));
        builder.setPositiveButton(R.string.go_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog mDialog = builder.create();
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * The Timer runs its task once on its own thread after 3000 ms. It cancels itself so that
     * thread ends, and posts message 3 to mHandler so the dialog work happens on the handler's
     * thread.
     */
    private void showProgressDialog() {
        mProgressDialog.setMessage(mContext.getString(R.string.setting_load));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                mHandler.sendEmptyMessage(3);
            }
        }, 3000);
    }

    /**
     * True only when at least one of the two services is ready and at least one non-HomeBox cloud
     * allows adding an account from settings.
     */
    private boolean checkCloudAccount(){
        if(((EPhotoAppImpl) getEPhotoApplication()).isSNSReady() || ((EPhotoAppImpl) getEPhotoApplication()).isCFSReady()){
            for (CloudDataFactory.CloudDataBase cd: mCloudData) {
                if (!cd.isHomeBoxCloud() && cd.canAddAccountFromSetting(mContext)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Casts the construction context, so a non-Activity context throws ClassCastException here.
     */
    private EPhotoApp getEPhotoApplication() {
        return (EPhotoApp) ((Activity) mContext).getApplication();
    }
    
    /**
     * Errors are caught and logged. If unregisterReceiver throws, for instance on a second call,
     * the following application call is skipped.
     */
    public void onDestroy(){
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mContext.unregisterReceiver(mNetworkReceiver);
            ((EPhotoAppImpl)getEPhotoApplication()).clearStatck();
        } catch (Exception e) {
            Log.w(TAG, e.toString());
        }
    }
    
    /**
     * Lists the display names of clouds that allow adding an account. On a pick, the name is
     * mapped back to its cloud, and a login starts with a null account name, so the user chooses
     * the account. loginListener then refreshes the list.
     */
    private void showAddAccountDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT));
        builder.setTitle(R.string.str_add_account);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, R.layout.account_list_dialog);
        for (CloudDataFactory.CloudDataBase cd : mCloudData) {
            if (!cd.isHomeBoxCloud() && cd.canAddAccountFromSetting(mContext.getApplicationContext())) {
                String cloudName = mContext.getString(cd.getStringResId());
                arrayAdapter.add(cloudName);
            }
        }
        
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String cloudName = arrayAdapter.getItem(which);
                for (CloudDataFactory.CloudDataBase cd : mCloudData) {
                    if (!cd.isHomeBoxCloud()) {
                        String title = mContext.getString(cd.getStringResId());
                        // Matching is by the localized display name, so if two clouds share a
                        // name, the first one in mCloudData is used.
                        if (title.equals(cloudName)) {
                            LogFunction.login(cd.getSourceString(), mContext, null ,loginListener);
                            break;
                        }
                    }
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        
        AlertDialog mDialog = builder.create();
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                 WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        mDialog.show(); 
    }
}
