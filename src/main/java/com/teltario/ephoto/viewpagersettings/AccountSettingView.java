/*
 * Builds a settings panel that lists cloud services as rows, where the user can log in or out and
 * switch sync for each service, and where the Picasa row expands into every local Google account.
 * The constructor turns the parallel CloudUtils arrays into one map per row, and AccountAdapter
 * draws each row from its map. Clicks choose a LogFunction subclass by title, and most actions
 * wait in a ConnectServiceCallback registered on EPhotoAppImpl until onConnected runs. Turning
 * sync on always passes through ShowRemiderDialog, which takes a checkbox to revert from
 * mGlobalTempCheckBox, so listeners must set that field just before the call. Turning sync off
 * calls turnOffSync or GoogleTurnOffSync directly, and both refresh the adapter and start a sync
 * pass.
 */
package com.teltario.ephoto.viewpagersettings;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AlbumSetDataAdapter;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.cloud.asus.AsusLogFunction;
import com.teltario.ephoto.cloud.dropbox.DropBoxLogFunction;
import com.teltario.ephoto.cloud.facebook.FacebookLogFunction;
import com.teltario.ephoto.cloud.picasa.PicasaLocalFunction;
import com.teltario.ephoto.cloud.picasa.PicasaLogFunction;
import com.teltario.ephoto.cloud.skydrive.SkyDriveLogFunction;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.gallerynet.app.INetWorkService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A LinearLayout that inflates asus_setting_detail_fragment and fills its account list. The Google
 * accounts are read once in the constructor, so accounts added later appear only in a newly built
 * view.
 */
public class AccountSettingView extends LinearLayout {
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private Context mContext;
    private ListView mAccountListView;
    private LayoutInflater mInflater;
    /**
     * Static, so it is shared by every instance: each constructor replaces it, and every sync
     * method refreshes whichever adapter was assigned last.
     */
    private static AccountAdapter mAdapter;
    /**
     * Hand-off slot for the checkbox whose change led to a reminder dialog, so that cancelling the
     * dialog can uncheck it. ShowRemiderDialog reads this field and then clears it.
     */
    private CheckBox mGlobalTempCheckBox = null;
    private static final String GOOGLE_ACCOUNT_NAME = "Google";
    private static final String FACEBOOK_ACCOUNT_NAME = "Facebook";
    /**
     * Filled in the constructor before the adapter exists; getView reads its length, so it must
     * not be null. Index 0 fills the main Picasa row, and each later index becomes a sub-row.
     */
    private Account[] mGoogleAccounts;

    /**
     * Holds the child views of one row. getView builds a fresh holder on every call and stores it
     * as the row's tag.
     */
    private class ItemView {

        LinearLayout WebRelativeLayout;
        ImageView ItemImage;
        TextView ItemName;
        TextView UserName;
        TextView ItemSyncTxt;
        CheckBox ItemSync;
        ImageView ItemLog;
        LinearLayout GoogleAccountList;

    }

    /**
     * Handles a tap on a whole row. For a logged-in service it toggles sync; for a logged-out one
     * it starts a login.
     */
    class Item_Click implements ListView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            // If the cloud is not workable, the tap does nothing.
            if (CloudUtils.isCloudWorkable(mContext)) {
                // The title comes from the row map's ItemTitle. Picasa titles are matched with
                // contains and all others with equals; an unknown title returns before any
                // callback is registered.
                final String title = (String) ((HashMap) mAdapter.getItem(position)).get("ItemTitle");
                final LogFunction function;
                if (title.contains(CloudUtils.STR_PICASA)) {
                    function = new PicasaLogFunction(mContext);
                } else if (title.equals(CloudUtils.STR_ASUS_WEB)) {
                    function = new AsusLogFunction();
                } else if (title.equals(CloudUtils.STR_DROPBOX)) {
                    function = new DropBoxLogFunction(mContext);
                } else if (title.equals(CloudUtils.STR_FACEBOOK)) {
                    function = new FacebookLogFunction();
                } else if (title.equals(CloudUtils.STR_SKYDRIVE)) {
                    function = new SkyDriveLogFunction();
                } else {
                    return;
                }

                ((EPhotoAppImpl) mContext.getApplicationContext())
                        .setConnectCallback(new WebServiceStub.ConnectServiceCallback() {

                            @Override
                            public void onConnected(INetWorkService svr) {
                                // Runs once the network service connects. A logged-in service
                                // whose title lacks GOOGLE_ACCOUNT_NAME flips its current sync
                                // state: syncable turns off at once, while not syncable goes
                                // through the reminder, which then calls turnOnSync. A logged-in
                                // Google title is left alone here, because getView gives that row
                                // its own click listener.
                                if (LogFunction.isLogined(title, mContext)) {
                                    if (!title.contains(GOOGLE_ACCOUNT_NAME)) {
                                        if (LogFunction.isSyncable(title, mContext)) {
                                            turnOffSync(title);
                                        } else {
                                            // A null account with googleLogin false means that,
                                            // once confirmed, the dialog calls turnOnSync(title)
                                            // unless the title contains GOOGLE_ACCOUNT_NAME.
                                            ShowRemiderDialog(title, null, null, false);
                                        }
                                    }
                                } else {
                                    // A logged-out Picasa row goes through the data-use reminder
                                    // with googleLogin true, so PicasaLogFunction.login runs only
                                    // after the warning is accepted or skipped. Every other
                                    // service logs in directly.
                                    if (title.contains(CloudUtils.STR_PICASA)) {
                                        ShowRemiderDialog(GOOGLE_ACCOUNT_NAME, null, null, true);
                                    } else {
                                        function.login(mContext);
                                    }

                                }
                            }
                        });
            }
        }
    }

    /**
     * Marks the account syncable (1) for the authority and turns on automatic sync. It then
     * refreshes the list so the rows reread getIsSyncable, starts a sync pass with code 2, and
     * records the account through AlbumSetDataAdapter.setPicasaAccount.
     */
    private void GoogleTurnOnSync(Account acc, String authority) {

        ContentResolver.setIsSyncable(acc, authority, 1);
        ContentResolver.setSyncAutomatically(acc, authority, true);
        mAdapter.notifyDataSetChanged();
        WebServiceStub.startSyncAll(2, mContext, new Handler());
        AlbumSetDataAdapter.setPicasaAccount(acc);
    }

    /**
     * The reverse of GoogleTurnOnSync: syncable becomes 0 and automatic sync is turned off. The
     * list refresh and the sync pass are the same, but the Picasa account recorded in
     * AlbumSetDataAdapter is left unchanged.
     */
    private void GoogleTurnOffSync(Account acc, String authority) {

        ContentResolver.setIsSyncable(acc, authority, 0);
        ContentResolver.setSyncAutomatically(acc, authority, false);
        mAdapter.notifyDataSetChanged();
        WebServiceStub.startSyncAll(2, mContext, new Handler());
    }

    /**
     * Backs the list with one map per row. Each map holds Integer drawable ids under ItemImageOn
     * and ItemImageOff, plus an ItemTitle string; getItemId is simply the position.
     */
    public class AccountAdapter extends BaseAdapter {

        private final ArrayList<HashMap<String, Object>> mAccountList;

        public AccountAdapter(ArrayList<HashMap<String, Object>> data) {

            mAccountList = data;
        }

        @Override
        public int getCount() {
            return mAccountList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the HashMap itself, which Item_Click casts to read ItemTitle.
            return mAccountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ItemView itemView;
            // Two row heights: logoutRowParams uses setting_colum_height and loginRowParams uses
            // setting_login_colum_height. Every branch below assigns one of them to
            // WebRelativeLayout.
            int h = mContext.getResources().getDimensionPixelSize(R.dimen.setting_colum_height);
            final LinearLayout.LayoutParams logoutRowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, h);
            int login_h = mContext.getResources().getDimensionPixelSize(
                    R.dimen.setting_login_colum_height);
            final LinearLayout.LayoutParams loginRowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, login_h);

            // A new row is inflated with no parent on every call; the incoming convertView is
            // overwritten.
            convertView = mInflater.inflate(R.layout.asus_account_setting_listitem, null);
            itemView = new ItemView();

            itemView.WebRelativeLayout = (LinearLayout) convertView
                    .findViewById(R.id.webRelativeLayout);
            itemView.ItemImage = (ImageView) convertView.findViewById(R.id.webIcon);
            itemView.ItemName = (TextView) convertView.findViewById(R.id.webName);
            itemView.UserName = (TextView) convertView.findViewById(R.id.account_name);
            itemView.ItemSyncTxt = (TextView) convertView.findViewById(R.id.account_sync_item);
            itemView.ItemSync = (CheckBox) convertView.findViewById(R.id.account_checkbox);
            itemView.ItemLog = (ImageView) convertView.findViewById(R.id.account_key);
            itemView.GoogleAccountList = (LinearLayout) convertView
                    .findViewById(R.id.google_account_list);

            convertView.setTag(itemView);

            // A Picasa row shows the googlepluspicasa string instead of ItemTitle. Every handler
            // below reads the name back from ItemName, so for that row it sees the display string,
            // not ItemTitle.
            final String title = mAccountList.get(position).get("ItemTitle").toString();
            if (title.contains(CloudUtils.STR_PICASA)) {
                itemView.ItemName.setText(R.string.googlepluspicasa);
            } else {
                itemView.ItemName.setText(title);
            }

            // The key button on each row. When the service is logged in it logs out, except for
            // Picasa; when logged out it logs in, with Picasa going through the reminder dialog.
            // The check runs after the service connects.
            itemView.ItemLog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (CloudUtils.isCloudWorkable(mContext)) {

                        // Shadows the outer title on purpose, taking the displayed text rather
                        // than ItemTitle.
                        final String title = (String) itemView.ItemName.getText();
                        final LogFunction function;
                        if (title.contains(CloudUtils.STR_PICASA)) {
                            function = new PicasaLogFunction(mContext);
                        } else if (title.equals(CloudUtils.STR_ASUS_WEB)) {
                            function = new AsusLogFunction();
                        } else if (title.equals(CloudUtils.STR_DROPBOX)) {
                            function = new DropBoxLogFunction(mContext);
                        } else if (title.equals(CloudUtils.STR_FACEBOOK)) {
                            function = new FacebookLogFunction();
                        } else if (title.equals(CloudUtils.STR_SKYDRIVE)) {
                            function = new SkyDriveLogFunction();
                        } else {
                            return;
                        }

                        ((EPhotoAppImpl) mContext.getApplicationContext())
                                .setConnectCallback(new WebServiceStub.ConnectServiceCallback() {

                                    @Override
                                    public void onConnected(INetWorkService svr) {
                                        if (LogFunction.isLogined(title, mContext)) {
                                            // Picasa is never logged out from this button; a
                                            // logged-in Picasa tap does nothing.
                                            if (!title.contains(CloudUtils.STR_PICASA))
                                                function.logout(mContext);
                                        } else {
                                            if (title.contains(CloudUtils.STR_PICASA)) {
                                                ShowRemiderDialog(GOOGLE_ACCOUNT_NAME, null, null,
                                                        true);
                                            } else {
                                                function.login(mContext);
                                            }
                                        }
                                    }
                                });

                    }
                }
            });

            // The row's look is set inside onConnected, so login state, icon and sync switch are
            // filled in only after the network service connects.
            if (CloudUtils.isCloudWorkable(mContext)) {
                ((EPhotoAppImpl) mContext.getApplicationContext())
                        .setConnectCallback(new WebServiceStub.ConnectServiceCallback() {

                            @Override
                            public void onConnected(INetWorkService svr) {
                                // Logged in: shows the on icon and the account name from
                                // LogFunction.getAccountName.
                                if (LogFunction.isLogined((String) itemView.ItemName.getText(), mContext)) {
                                    itemView.ItemImage.setImageResource((Integer) mAccountList.get(
                                            position).get("ItemImageOn"));
                                    itemView.UserName
                                            .setText(LogFunction.getAccountName(
                                                    (String) itemView.ItemName.getText(), mContext));
                                    itemView.UserName.setVisibility(View.VISIBLE);

                                    // Rows without GOOGLE_ACCOUNT_NAME show a sync switch driven
                                    // by LogFunction.isSyncable. Google rows get their switch in
                                    // the block further down.
                                    if (!itemView.ItemName.getText().toString()
                                            .contains(GOOGLE_ACCOUNT_NAME)) {
                                        boolean isSyncable = LogFunction.isSyncable(
                                                (String) itemView.ItemName.getText(), mContext);
                                        if (isSyncable) {
                                            itemView.ItemSyncTxt
                                                    .setText(R.string.settings_sync_on);
                                            // setChecked runs before the listener is attached, so
                                            // setting the starting state does not trigger a sync
                                            // change.
                                            itemView.ItemSync.setChecked(true);
                                        } else {
                                            itemView.ItemSyncTxt
                                                    .setText(R.string.settings_sync_off);
                                            itemView.ItemSync.setChecked(false);
                                        }

                                        itemView.ItemSync
                                                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                                                    @Override
                                                    public void onCheckedChanged(
                                                            CompoundButton arg0, boolean isChecked) {
                                                        // Stored before either branch runs, so the reminder
                                                        // dialog's cancel can uncheck this box.
                                                        mGlobalTempCheckBox = itemView.ItemSync;
                                                        if (isChecked) {

                                                            // Checking the box opens the reminder, which calls
                                                            // turnOnSync once accepted. Unchecking turns sync
                                                            // off at once, with no dialog.
                                                            ShowRemiderDialog((String) itemView.ItemName
                                                                    .getText(), null, null, false);
                                                        } else {
                                                            turnOffSync((String) itemView.ItemName
                                                                    .getText());
                                                        }
                                                    }
                                                });
                                    }
                                    // A logged-in row hides the login key and uses the taller
                                    // login height (loginRowParams). Logged-out rows use logoutRowParams.
                                    itemView.ItemLog.setVisibility(View.GONE);
                                    itemView.WebRelativeLayout.setLayoutParams(loginRowParams);
                                } else {
                                    // Logged out: off icon; the name, sync text, switch and Google
                                    // sub-list are hidden; the key becomes an add button; and the
                                    // row uses the shorter height.
                                    itemView.ItemImage.setImageResource((Integer) mAccountList.get(
                                            position).get("ItemImageOff"));
                                    itemView.UserName.setVisibility(View.GONE);
                                    itemView.ItemSyncTxt.setVisibility(View.GONE);
                                    itemView.ItemSync.setVisibility(View.GONE);
                                    itemView.ItemLog.setImageResource(R.drawable.asus_btn_add_large);
                                    itemView.GoogleAccountList.setVisibility(View.GONE);
                                    itemView.WebRelativeLayout.setLayoutParams(logoutRowParams);
                                }
                            }
                        });
            } else {
                // The same logged-out look as in the callback, applied at once without contacting
                // the service when the cloud is not workable.
                itemView.ItemImage
                        .setImageResource((Integer) mAccountList.get(position).get("ItemImageOff"));
                itemView.UserName.setVisibility(View.GONE);
                itemView.ItemSyncTxt.setVisibility(View.GONE);
                itemView.ItemSync.setVisibility(View.GONE);
                itemView.ItemLog.setImageResource(R.drawable.asus_btn_add_large);
                itemView.GoogleAccountList.setVisibility(View.GONE);
                itemView.WebRelativeLayout.setLayoutParams(logoutRowParams);
            }

            // Google override. It applies only when the displayed name contains
            // GOOGLE_ACCOUNT_NAME, the cloud is workable and at least one account exists. Sync
            // state here comes from ContentResolver.getIsSyncable for the picasa authority, not
            // from LogFunction. With three accounts, index 0 fills this row and indices 1 and 2
            // become two sub-rows.
            if (itemView.ItemName.getText().toString().contains(GOOGLE_ACCOUNT_NAME)
                    && CloudUtils.isCloudWorkable(mContext) && (mGoogleAccounts.length > 0)) {
                final Account firstAcc = mGoogleAccounts[0];

                int paddingLeft = mContext.getResources().getDimensionPixelOffset(
                        R.dimen.setting_account_padding_left);
                int paddingRight = mContext.getResources().getDimensionPixelOffset(
                        R.dimen.setting_item_padding_right);
                // Forces the taller height and a pressable background with padding, because the
                // whole row acts as a toggle.
                itemView.WebRelativeLayout.setLayoutParams(loginRowParams);
                itemView.WebRelativeLayout.setBackgroundResource(R.drawable.button_bg);
                itemView.WebRelativeLayout.setPadding(paddingLeft, 0, paddingRight, 0);
                // Tapping the row toggles sync for the first account. getIsSyncable above 0 turns
                // it off at once; 0 or a negative (unknown) value opens the reminder, which then
                // calls GoogleTurnOnSync with this account and authority.
                itemView.WebRelativeLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (ContentResolver.getIsSyncable(firstAcc, "com.teltario.ephoto.cloud.picasa.contentprovider") > 0) {

                            GoogleTurnOffSync(firstAcc, "com.teltario.ephoto.cloud.picasa.contentprovider");
                        } else {

                            ShowRemiderDialog(GOOGLE_ACCOUNT_NAME, firstAcc,
                                    "com.teltario.ephoto.cloud.picasa.contentprovider", false);
                        }
                    }

                });
                itemView.ItemName.setText(R.string.googlepluspicasa);
                itemView.UserName.setText(firstAcc.name);
                itemView.ItemImage.setImageResource((Integer) mAccountList.get(position).get(
                        "ItemImageOn"));
                boolean isfirstSyncable = (ContentResolver.getIsSyncable(firstAcc,
                        "com.teltario.ephoto.cloud.picasa.contentprovider") > 0);
                if (isfirstSyncable) {
                    itemView.ItemSyncTxt.setText(R.string.settings_sync_on);
                    itemView.ItemSync.setChecked(true);
                } else {
                    itemView.ItemSyncTxt.setText(R.string.settings_sync_off);
                    itemView.ItemSync.setChecked(false);
                }
                // Attached after setChecked, so the starting state does not fire it. Checking the
                // box goes through the reminder; unchecking turns sync off at once.
                itemView.ItemSync.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                        mGlobalTempCheckBox = itemView.ItemSync;
                        if (isChecked) {

                            ShowRemiderDialog(GOOGLE_ACCOUNT_NAME, firstAcc,
                                    "com.teltario.ephoto.cloud.picasa.contentprovider", false);
                        } else {
                            GoogleTurnOffSync(firstAcc, "com.teltario.ephoto.cloud.picasa.contentprovider");
                        }
                    }
                });
                itemView.UserName.setVisibility(View.VISIBLE);
                itemView.ItemSync.setVisibility(View.VISIBLE);
                itemView.ItemSyncTxt.setVisibility(View.VISIBLE);
                itemView.ItemLog.setVisibility(View.GONE);
                itemView.GoogleAccountList.setVisibility(View.VISIBLE);

                // Clears the sub-list so it holds only the rows added by the loop below.
                itemView.GoogleAccountList.removeAllViews();
                // Starts at 1 because index 0 is shown in the main row. With a single account the
                // loop adds nothing, and the sub-list stays visible but empty.
                for (int i = 1; i < mGoogleAccounts.length; i++) {
                    final Account acc = mGoogleAccounts[i];
                    // Inflated against the sub-list for its layout params but not attached,
                    // because addView attaches it at the end of the loop body.
                    View accountRow = mInflater.inflate(R.layout.asus_account_google_listitem,
                            itemView.GoogleAccountList, false);

                    // Each sub-row toggles only its own account, which is captured in a final
                    // local for each iteration. The rule matches the main row: syncable turns off,
                    // anything else goes through the reminder.
                    accountRow.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (ContentResolver.getIsSyncable(acc, "com.teltario.ephoto.cloud.picasa.contentprovider") > 0) {

                                GoogleTurnOffSync(acc, "com.teltario.ephoto.cloud.picasa.contentprovider");
                            } else {

                                ShowRemiderDialog(GOOGLE_ACCOUNT_NAME, acc,
                                        "com.teltario.ephoto.cloud.picasa.contentprovider", false);
                            }
                        }

                    });

                    TextView googleAccountName = (TextView) accountRow
                            .findViewById(R.id.google_account_name);
                    TextView googleSyncTxt = (TextView) accountRow
                            .findViewById(R.id.google_sync_item);
                    final CheckBox googleSync = (CheckBox) accountRow
                            .findViewById(R.id.google_account_checkbox);
                    ImageView googleLog = (ImageView) accountRow
                            .findViewById(R.id.google_account_key);

                    googleAccountName.setText(acc.name);
                    boolean isSyncable = (ContentResolver.getIsSyncable(acc,
                            "com.teltario.ephoto.cloud.picasa.contentprovider") > 0);
                    // The state is set before the listener is attached, so this does not trigger
                    // GoogleTurnOnSync or GoogleTurnOffSync.
                    if (isSyncable) {
                        googleSyncTxt.setText(R.string.settings_sync_on);
                        googleSync.setChecked(true);
                    } else {
                        googleSyncTxt.setText(R.string.settings_sync_off);
                        googleSync.setChecked(false);
                    }
                    googleSync
                            .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                                    // Hands this sub-row's box to the dialog, so cancelling
                                    // unchecks this box and not the main row's.
                                    mGlobalTempCheckBox = googleSync;
                                    if (isChecked) {

                                        ShowRemiderDialog(GOOGLE_ACCOUNT_NAME, acc,
                                                "com.teltario.ephoto.cloud.picasa.contentprovider", false);
                                    } else {
                                        GoogleTurnOffSync(acc, "com.teltario.ephoto.cloud.picasa.contentprovider");
                                    }
                                }
                            });
                    // Sub-rows have no login or logout button.
                    googleLog.setVisibility(View.GONE);

                    itemView.GoogleAccountList.addView(accountRow);
                }

            }
            return convertView;
        }
    }

    /**
     * Maps the title to a WebServiceStub type code: STR_FACEBOOK gives 1, STR_ASUS_WEB gives 0,
     * STR_DROPBOX gives 3 and STR_SKYDRIVE gives 4; any other title keeps 0. For STR_DROPBOX, 3
     * goes to both turnOnSync and startSyncAll. The adapter refresh makes the rows reread
     * LogFunction.isSyncable.
     */
    private void turnOnSync(String title) {
        int webType = 0;
        if (title.equals(CloudUtils.STR_FACEBOOK)) {
            webType = 1;
        } else if (title.equals(CloudUtils.STR_ASUS_WEB)) {
            webType = 0;
        } else if (title.equals(CloudUtils.STR_DROPBOX)) {
            webType = 3;
        } else if (title.equals(CloudUtils.STR_SKYDRIVE)) {
            webType = 4;
        }
        WebServiceStub.turnOnSync(webType, mContext);
        mAdapter.notifyDataSetChanged();
        WebServiceStub.startSyncAll(webType, mContext, new Handler());
    }

    /**
     * Uses the same title-to-code table as turnOnSync, so the two must be changed together; any
     * unmatched title gets 0 here too.
     */
    private void turnOffSync(String title) {
        int webType = 0;
        if (title.equals(CloudUtils.STR_FACEBOOK)) {
            webType = 1;
        } else if (title.equals(CloudUtils.STR_ASUS_WEB)) {
            webType = 0;
        } else if (title.equals(CloudUtils.STR_DROPBOX)) {
            webType = 3;
        } else if (title.equals(CloudUtils.STR_SKYDRIVE)) {
            webType = 4;
        }
        WebServiceStub.turnOffSync(webType, mContext);
        mAdapter.notifyDataSetChanged();
        WebServiceStub.startSyncAll(webType, mContext, new Handler());
    }

    /**
     * Confirms data use before turning sync on or logging in to Picasa. If googleLogin is true,
     * the final action is PicasaLogFunction.login. Otherwise an accType containing
     * GOOGLE_ACCOUNT_NAME calls GoogleTurnOnSync(acc, authority), which needs a non-null account,
     * and any other accType calls turnOnSync(accType). The dialog appears only when
     * key_show_warning is true and Wi-Fi is not connected.
     */
    private void ShowRemiderDialog(final String accType, final Account acc,
            final String authority, final boolean googleLogin) {
        final SharedPreferences pref = mContext.getSharedPreferences("login_warning", Context.MODE_PRIVATE);
        // Takes the hand-off checkbox and clears the field at once, so a later call cannot revert
        // this box again.
        final CheckBox tempCheckBox = mGlobalTempCheckBox;
        mGlobalTempCheckBox = null;
        // Defaults to true, so the warning shows until the user ticks dontWarn.
        boolean showDialog = pref.getBoolean("key_show_warning", true);
        boolean wifiConnected = CloudUtils.isWifiConnected(mContext);
        if (wifiConnected)
            showDialog = false;
        if (showDialog) {
            View layout = View.inflate(mContext, R.layout.data_remind_dialog, null);

            final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.dontWarn);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext,
                    AsusThemeUtility.AlertDialogTheme));
            builder.setView(layout);

            builder.setTitle(R.string.data_usage_title);
            builder.setPositiveButton(R.string.tag_warn_dialog_ok_btn,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences.Editor editor = pref.edit();
                            // Saves the inverse of dontWarn: a ticked box stores false, and every
                            // later call skips the dialog. commit writes the value before the
                            // action runs.
                            editor.putBoolean("key_show_warning", !checkBox.isChecked());
                            editor.commit();
                            // The same action as the no-dialog branch further down; the two must
                            // stay in step.
                            if (googleLogin) {
                                final LogFunction function = new PicasaLogFunction(mContext);
                                function.login(mContext);
                            } else {
                                if (accType.contains(GOOGLE_ACCOUNT_NAME))
                                    GoogleTurnOnSync(acc, authority);
                                else
                                    turnOnSync(accType);
                            }
                        }
                    });

            // Both Cancel and dismissal uncheck the handed-off box. That fires the box's own
            // listener, which turns sync off and starts a sync pass. When the dialog was opened by
            // a tap rather than a checkbox, tempCheckBox is usually null and nothing reverts.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (tempCheckBox != null)
                        tempCheckBox.setChecked(false);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (tempCheckBox != null)
                        tempCheckBox.setChecked(false);
                }
            });

            // If show throws, neither the action nor the revert runs, and a handed-off checkbox
            // stays checked.
            try {
                builder.show();
            } catch (WindowManager.BadTokenException e) {
                // The window can no longer show a dialog; ignore.
            }
        } else {
            // Wi-Fi is connected or the warning was turned off, so the action runs at once.
            if (googleLogin) {
                final LogFunction function = new PicasaLogFunction(mContext);
                function.login(mContext);
            } else {
                if (accType.contains(GOOGLE_ACCOUNT_NAME))
                    GoogleTurnOnSync(acc, authority);
                else
                    turnOnSync(accType);
            }
        }
    }

    /**
     * Offers services that are not logged in. The googlepluspicasa entry is added whatever its
     * login state, and picking any entry starts a login.
     */
    public void showAddAccountDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                mContext, AsusThemeUtility.AlertDialogTheme));
        builder.setTitle(R.string.add_account);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.select_dialog_item);

        // The same rule as the constructor: on CN SKU or CTA builds, the Facebook and
        // googlepluspicasa entries are left out.
        boolean mIsCNSku = false;
        // CN SKU has no Google or Facebook
        if (CloudUtils.isCNSku() || CloudUtils.isCTA()) {
            mIsCNSku = true;
        }

        if (!LogFunction.isLogined(CloudUtils.STR_ASUS_WEB, mContext))
            arrayAdapter.add(CloudUtils.STR_ASUS_WEB);

        if (!LogFunction.isLogined(CloudUtils.STR_FACEBOOK, mContext) && !mIsCNSku)
            arrayAdapter.add(CloudUtils.STR_FACEBOOK);

        if (!mIsCNSku)
            arrayAdapter.add(mContext.getString(R.string.googlepluspicasa));

        if (!LogFunction.isLogined(CloudUtils.STR_DROPBOX, mContext))
            arrayAdapter.add(CloudUtils.STR_DROPBOX);

        if (!LogFunction.isLogined(CloudUtils.STR_SKYDRIVE, mContext))
            arrayAdapter.add(CloudUtils.STR_SKYDRIVE);

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The title is the shown string, so a Picasa entry is recognised only if that
                // string contains STR_PICASA.
                final String title = arrayAdapter.getItem(which);
                final LogFunction function;

                if (title.contains(CloudUtils.STR_PICASA)) {
                    // An already logged-in Picasa goes straight to the reminder with googleLogin
                    // true. This adds another Google login without waiting for the service
                    // connection.
                    if (LogFunction.isLogined(CloudUtils.STR_PICASA, mContext)) {

                        ShowRemiderDialog(GOOGLE_ACCOUNT_NAME, null, null, true);
                        return;
                    }
                    function = new PicasaLogFunction(mContext);
                } else if (title.equals(CloudUtils.STR_ASUS_WEB)) {
                    function = new AsusLogFunction();
                } else if (title.equals(CloudUtils.STR_DROPBOX)) {
                    function = new DropBoxLogFunction(mContext);
                } else if (title.equals(CloudUtils.STR_FACEBOOK)) {
                    function = new FacebookLogFunction();
                } else if (title.equals(CloudUtils.STR_SKYDRIVE)) {
                    function = new SkyDriveLogFunction();
                } else {
                    return;
                }

                ((EPhotoAppImpl) mContext.getApplicationContext())
                        .setConnectCallback(new WebServiceStub.ConnectServiceCallback() {

                            @Override
                            public void onConnected(INetWorkService svr) {
                                // Non-Picasa entries were listed only while logged out, and a
                                // logged-in Picasa returned earlier. So logout runs here only if
                                // the login state changed between building the list and the
                                // connection.
                                if (LogFunction.isLogined(title, mContext))
                                    function.logout(mContext);
                                else {
                                    if (title.contains(CloudUtils.STR_PICASA)) {
                                        ShowRemiderDialog(GOOGLE_ACCOUNT_NAME, null, null, true);
                                    } else {
                                        function.login(mContext);
                                    }
                                }
                            }
                        });
            }
        });
        // A null listener, so Cancel only dismisses the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Order matters: the inflater and mGoogleAccounts must be set before the adapter is attached,
     * because getView uses both.
     */
    public AccountSettingView(Context context) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mGoogleAccounts = PicasaLocalFunction.getPicasaAccounts(mContext);

        // Inflated with no parent and then added to this layout, so it takes this view's default
        // layout params.
        View view = mInflater.inflate(R.layout.asus_setting_detail_fragment, null, false);
        mAccountListView = (ListView) view.findViewById(R.id.setting_account_list);
        addView(view);
        boolean mIsCNSku = false;
        // CN SKU has no Google or Facebook
        if (CloudUtils.isCNSku() || CloudUtils.isCTA()) {
            mIsCNSku = true;
        }
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        // Walks the parallel CloudUtils arrays by index, so CloudOnImageId and CloudOffImageId
        // must have at least as many entries as CloudWebName. On CN or CTA builds it skips names
        // containing STR_PICASA or equal to STR_FACEBOOK. For example, five names that include
        // both give three rows.
        for (int i = 0; i < CloudUtils.CloudWebName.length; i++) {
            if ((CloudUtils.CloudWebName[i].contains(CloudUtils.STR_PICASA) == true && mIsCNSku == true)
                    || (CloudUtils.CloudWebName[i].equals(CloudUtils.STR_FACEBOOK) == true && mIsCNSku == true)) {
                continue;
            }

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImageOn", CloudUtils.CloudOnImageId[i]);
            map.put("ItemImageOff", CloudUtils.CloudOffImageId[i]);
            map.put("ItemTitle", CloudUtils.CloudWebName[i]);
            map.put("ItemCheck", mContext.getString(R.string.login));
            listItem.add(map);

        }

        // Writes the static field, so from now on every instance's sync methods refresh this
        // adapter.
        mAdapter = new AccountAdapter(listItem);
        mAccountListView.setAdapter(mAdapter);
        // Row taps go to Item_Click. A Google row with accounts also has a click listener on its
        // inner layout, set in getView.
        mAccountListView.setOnItemClickListener(new Item_Click());

    }
}
