/*
 * Shows the gallery's settings on tablets as a two-pane screen, with a titles list beside a
 * details pane; on other devices onCreate hands off to ViewPagerSettingActivity. SettingActivity
 * sets the page positions in static fields according to whether face detection is offered, and
 * TitlesFragment and DetailsFragment read those shared positions to build the list and to pick
 * which page to inflate. DetailsFragment builds four kinds of page: gallery-home options, face
 * detection, display options and cloud accounts. These pages write choices to the EPhotoApp object
 * or to shared preferences. Account actions wait for the application's network-service connection
 * callback, then log in, log out or toggle sync through LogFunction subclasses, ContentResolver
 * and WebServiceStub, with a data-usage dialog in front of logins and sync-on when not on Wi-Fi.
 * When there is no visible details pane, DetailsActivity hosts the details fragment instead.
 */
package com.teltario.ephoto.app;

import android.accounts.Account;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager.BadTokenException;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.cloud.LogFunction;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.cloud.WebServiceStub.ConnectServiceCallback;
import com.teltario.ephoto.cloud.asus.AsusLogFunction;
import com.teltario.ephoto.cloud.dropbox.DropBoxLogFunction;
import com.teltario.ephoto.cloud.facebook.FacebookLogFunction;
import com.teltario.ephoto.cloud.picasa.PicasaLocalFunction;
import com.teltario.ephoto.cloud.picasa.PicasaLogFunction;
import com.teltario.ephoto.cloud.skydrive.SkyDriveLogFunction;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.viewpagersettings.ViewPagerSettingActivity;
import com.teltario.gallerynet.app.INetWorkService;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingActivity extends Activity {

	private static final String TAG = SettingActivity.class.getSimpleName();
	private ActionBar mActionBar;
	/**
	 * Static so that TitlesFragment.onListItemClick can show or hide it; it is only set in
	 * onCreateOptionsMenu, so the menu must have been created before a title row is clicked.
	 */
	public static MenuItem mAddAccount;
	/**
	 * Set in onCreate from getApplication(); the static nested fragments read and write every
	 * gallery, date and face preference through this field, so onCreate must run before any
	 * details page is built.
	 */
	private static EPhotoApp mApp = null;
	
	/**
	 * Page positions shared by the titles list, the details fragment and the menu; onCreate
	 * reassigns them on each launch. Example: with face detection they are 0, 1, 2, 3; without it
	 * 0, -1, 1, 2, so FACE_DETECT_SETTING then matches no list row.
	 */
	public static int GALLERY_HOME_SETTING;
	public static int FACE_DETECT_SETTING;
	public static int DISPLAY_SETTING;
	public static int ACCOUNT_SETTING;
	/**
	 * Title strings indexed by the page constants above; TitlesFragment hands this array straight
	 * to its ArrayAdapter, so its order is the row order.
	 */
	private static String[] titles = null;
	/**
	 * Intent extra naming the page to open first; TitlesFragment reads it, and onCreate passes
	 * mStartPage under this key to ViewPagerSettingActivity.
	 */
	public static final String START_PAGE = "start-page";

	/**
	 * Bundle key under which onSaveInstanceState stores the index shown in the details pane;
	 * onCreate restores it into mStartPage.
	 */
	private static final String SAVED_PAGE_INDEX = "saved-page-index";

	private int mStartPage = 0; // default show gallery home page
	
	/**
	 * Boolean intent extra; when true the face-detection page is added to the titles and the
	 * positions shift as set in onCreate.
	 */
	public static final String HAS_FACE = "has-face";
	private boolean mHasFace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		Intent case_intent = getIntent();
		mHasFace = case_intent.getBooleanExtra(HAS_FACE, false);
		
		// After a recreation, start from the page the details pane showed before; this also
		// decides whether the add-account menu item starts visible.
		if (savedInstanceState != null) {
			mStartPage = savedInstanceState
					.getInt(SettingActivity.SAVED_PAGE_INDEX);
		}
			
		// On non-tablets the two-pane screen is replaced by ViewPagerSettingActivity, given the
		// start page and whether the face library file exists rather than the HAS_FACE extra this
		// activity received.
		if (!EPhotoUtils.isTablet()) {
			Intent intent = new Intent(this, ViewPagerSettingActivity.class);
			intent.putExtra(SettingActivity.START_PAGE, mStartPage);
			intent.putExtra(SettingActivity.HAS_FACE, FaceUtils.IsSoFileExist());
			startActivity(intent);
			finish();
		}		
		
		// The layout hosts TitlesFragment, whose onActivityCreated reads titles; the framework
		// dispatches that after onCreate returns, so the array filled below is ready in time.
		setContentView(R.layout.asus_setting_fragment_layout);
			
		// With face detection the four pages take consecutive positions 0 to 3 in this order,
		// matching a four-entry titles array.
		if (mHasFace) {
			GALLERY_HOME_SETTING =0;
	    	FACE_DETECT_SETTING =1;
	    	DISPLAY_SETTING =2;
	    	ACCOUNT_SETTING =3;
			titles = new String[4];
			titles[GALLERY_HOME_SETTING] = getString(R.string.gallery_home);
			titles[FACE_DETECT_SETTING] = getString(R.string.face_detection);
			titles[DISPLAY_SETTING] = getString(R.string.display_settings);
			titles[ACCOUNT_SETTING] = getString(R.string.account);
		} else {
	    	// Without face detection the face page gets -1 and the later pages move up one, so
	    	// positions stay contiguous for the three-entry titles array and the face page is
	    	// never reached from the list.
	    	GALLERY_HOME_SETTING =0;
	    	FACE_DETECT_SETTING =-1;
	    	DISPLAY_SETTING =1;
	    	ACCOUNT_SETTING =2;
	    	
			titles = new String[3];
			titles[GALLERY_HOME_SETTING] = getString(R.string.gallery_home);
			titles[DISPLAY_SETTING] = getString(R.string.display_settings);
			titles[ACCOUNT_SETTING] = getString(R.string.account);
		}
		
	
		mApp = (EPhotoApp) getApplication();

		mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(R.string.asus_settings);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Saves the index of the DetailsFragment in R.id.details, so one must be attached when
		// state is saved; onCreate reads it back into mStartPage.
		savedInstanceState.putInt(SettingActivity.SAVED_PAGE_INDEX,
				((DetailsFragment) getFragmentManager().findFragmentById(
						R.id.details)).getShownIndex());
		super.onSaveInstanceState(savedInstanceState);
	}

	// menu ==================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setting, menu);
		mAddAccount = menu.findItem(R.id.action_add_account);
		// The add-account item is hidden unless the start page is the accounts page;
		// TitlesFragment toggles it afterwards as rows are clicked. Example: without face
		// detection, mStartPage 2 equals ACCOUNT_SETTING, so the item is left as inflated.
		if (mStartPage != SettingActivity.ACCOUNT_SETTING) {
			mAddAccount.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_add_account:
			showAddAccountDialog();
			break;
		}

		// Every item, handled or not, is reported as consumed.
		return true;
	}

	private void showAddAccountDialog() {
		// Delegates to the fragment in the details pane, which lists the services not yet logged
		// in; a DetailsFragment must be attached there.
		DetailsFragment fragment = (DetailsFragment) getFragmentManager()
				.findFragmentById(R.id.details);
		fragment.showAddAccountDialog();

	}

	/**
	 * This class is used to hold the user interface of the true setting
	 * details.
	 */
	public static class DetailsFragment extends Fragment {

		private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
		/**
		 * Matched with contains() against row titles and passed as the account type to
		 * ShowRemiderDialog, where any type containing Google is routed to the Google sync path.
		 */
		private static final String GOOGLE_ACCOUNT_NAME = "Google";
		private static final String FACEBOOK_ACCOUNT_NAME = "Facebook";

		private ListView mLV;
		private LayoutInflater mInflater;
		/**
		 * Static, so the sync helpers and onResume refresh whichever AccountAdapter an accounts
		 * page created most recently; it stays null until an accounts page has been built.
		 */
		public static AccountAdapter mAdapter;
		/**
		 * Google accounts offered for Picasa sync, reloaded in onResume and when the accounts page
		 * is built; getView puts the first one in the main row and the rest beneath it.
		 */
		private Account[] mGoogleAccounts;
		/**
		 * Result holder written by isAnyCloudLogin and by the connection callback it registers.
		 */
		private boolean isAnyCloudLogin = false;

		/**
		 * The checkbox whose change opened the latest data-usage dialog; cancelling or declining
		 * that dialog unchecks it again.
		 */
		private CheckBox mGlobalTempCheckBox = null;

		/**
		 * Stores the page index in the arguments bundle so it survives fragment recreation;
		 * getShownIndex reads it back.
		 */
		public static DetailsFragment newInstance(int index) {
			DetailsFragment f = new DetailsFragment();
			Bundle args = new Bundle();
			args.putInt("index", index);
			f.setArguments(args);
			return f;
		}

		/**
		 * Falls back to 0, the gallery home page, when no index was given; DetailsActivity passes
		 * its intent extras as arguments, so their "index" key is read here too.
		 */
		public int getShownIndex() {
			return getArguments().getInt("index", 0);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			if (container == null) {
				// We have different layouts, and in one of them this
				// fragment's containing frame doesn't exist. The fragment
				// may still be created from its saved state, but there is
				// no reason to try to create its view hierarchy because it
				// won't be displayed. Note this is not needed -- we could
				// just run the code below, where we would create and return
				// the view hierarchy; it would just never be used.
				return null;
			}

			mInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			View view;
			// The index is matched against the static page constants, so one number can mean
			// different pages with and without face detection. Example: index 1 is the face page
			// when it exists, otherwise the display page.
			if (getShownIndex() == SettingActivity.ACCOUNT_SETTING) {
				view = accountSetting();
			} else if (getShownIndex() == SettingActivity.GALLERY_HOME_SETTING) {
				view = galleryHomeSetting();
			} else if (getShownIndex() == SettingActivity.DISPLAY_SETTING) {
				view = displaySetting();
			} else if (getShownIndex() == SettingActivity.FACE_DETECT_SETTING) {
				view = faceDetectSetting();
			} else {
				// Unmatched indices get an empty placeholder view.
				view = new View(getActivity());
			}
			return view;
		}

		@Override
		public void onResume() {
			super.onResume();
			EPhotoUtils.checkStatusBarVisibility(getActivity());
			// Accounts may change while the fragment is paused, so the Google list is reloaded and
			// the adapter redrawn; getView queries sync state again on each redraw.
			mGoogleAccounts = PicasaLocalFunction
					.getPicasaAccounts(getActivity());
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}

		// account setting==========================================================
		private View accountSetting() {
			// Builds the accounts page: one row per CloudUtils.CloudWebName entry, using the
			// CloudOnImageId and CloudOffImageId entries at the same index.
			mGoogleAccounts = PicasaLocalFunction
					.getPicasaAccounts(getActivity());
			View mDetailsView = mInflater.inflate(
					R.layout.asus_setting_detail_fragment, null);
			mLV = (ListView) mDetailsView
					.findViewById(R.id.setting_account_list);

			// Picasa and Facebook are hidden in CN sku.
			boolean isCNSku = CloudUtils.isCNSku() || CloudUtils.isCTA();

			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < CloudUtils.CloudWebName.length; i++) {
				// Picasa and Facebook rows are skipped when isCNSku holds; the loop index still
				// walks the three parallel arrays together, so skipping an entry does not shift
				// the icons of the others.
				if ((CloudUtils.CloudWebName[i].contains(CloudUtils.STR_PICASA) && isCNSku)
						|| (CloudUtils.CloudWebName[i]
								.equals(CloudUtils.STR_FACEBOOK) && isCNSku))
					continue;

				// Row model read by AccountAdapter: ItemTitle selects the login handler,
				// ItemImageOn and ItemImageOff are the icons for the logged-in and logged-out
				// states, and ItemCheck holds the login label.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImageOn", CloudUtils.CloudOnImageId[i]); // 图像资源id
				map.put("ItemImageOff", CloudUtils.CloudOffImageId[i]); // 图像资源id
				map.put("ItemTitle", CloudUtils.CloudWebName[i]);
				map.put("ItemCheck", getString(R.string.login));
				listItem.add(map);
			}

			// Replaces the static adapter so the sync helpers refresh this list; row clicks go
			// through Item_Click.
			mAdapter = new AccountAdapter(listItem);
			mLV.setAdapter(mAdapter);
			mLV.setOnItemClickListener(new Item_Click());
			return mDetailsView;
		}

		// galleryhome setting==========================================================
		private View galleryHomeSetting() {

			// Builds the gallery-home page with two groups, Recent and Most viewed, each a master
			// check with Device and Cloud sub-checks. The handlers keep one rule: a group that is
			// on has at least one sub-item selected.
			View v = mInflater.inflate(R.layout.asus_gallery_home_setting, null);
			// Sub-checks are greyed with disableColor while their group is off and restored with
			// enableColor when it is on.
			final int enableColor = getResources().getColor(
					R.color.setting_title_txt_color);
			final int disableColor = getResources().getColor(
					R.color.setting_account_txt_color);

			// Before drawing, the stored flags are normalised: with no cloud login both cloud
			// sub-items are cleared, and a group left with no selected sub-item is switched off.
			if (!isAnyCloudLogin()) {
				mApp.setRecentShowCloudPhotos(false);
				mApp.setMostShowCloudPhotos(false);
			}

			// If Recent photos have no selected sub-item, don't show recent
			// photo groups
			if (!mApp.isRecentShowDevicePhotos()
					&& !mApp.isRecentShowCloudPhotos()) {
				mApp.setShowRecent(false, false);
			}

			// If Most photos have no selected sub-item, don't show most viewed
			// photo groups
			if (!mApp.isMostShowDevicePhotos() && !mApp.isMostShowCloudPhotos()) {
				mApp.setShowMostViewed(false, false);
			}

			// Show Recent photos
			final CheckedTextView showRecentCheck = (CheckedTextView) v
					.findViewById(R.id.show_recent_check);
			final CheckedTextView showRecentDeviceCheck = (CheckedTextView) v
					.findViewById(R.id.show_recent_device_photos_check);
			final CheckedTextView showRecentCloudCheck = (CheckedTextView) v
					.findViewById(R.id.show_recent_cloud_photos_check);

			// Check if recent photos shown.
			boolean isRecentPhotosShown = mApp.isShowRecent();
			// Sub-checks follow their group's state; the cloud sub-check is disabled again further
			// down when no account is logged in.
			if (isRecentPhotosShown) {
				showRecentCheck.setChecked(true);
				showRecentDeviceCheck.setEnabled(true);
				showRecentDeviceCheck.setTextColor(enableColor);
				showRecentCloudCheck.setEnabled(true);
				showRecentCloudCheck.setTextColor(enableColor);
			} else {
				showRecentCheck.setChecked(false);
				showRecentDeviceCheck.setEnabled(false);
				showRecentDeviceCheck.setTextColor(disableColor);
				showRecentCloudCheck.setEnabled(false);
				showRecentCloudCheck.setTextColor(disableColor);
			}

			showRecentCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// State is read from mApp at click time rather than from the view, so the
					// stored flag decides which way the group toggles.
					boolean isRecentPhotosShown = mApp.isShowRecent();
					if (isRecentPhotosShown) {
						showRecentCheck.setChecked(false);
						mApp.setShowRecent(false, true);
						showRecentDeviceCheck.setEnabled(false);
						showRecentDeviceCheck.setTextColor(disableColor);
						showRecentCloudCheck.setEnabled(false);
						showRecentCloudCheck.setTextColor(disableColor);
					} else {
						showRecentCheck.setChecked(true);
						mApp.setShowRecent(true, true);
						showRecentDeviceCheck.setEnabled(true);
						showRecentDeviceCheck.setTextColor(enableColor);
						// The cloud sub-check is re-enabled only when some cloud account is logged
						// in; otherwise it stays greyed.
						if (isAnyCloudLogin()) {
							showRecentCloudCheck.setEnabled(true);
							showRecentCloudCheck.setTextColor(enableColor);
						}

						// If Recent photos have no selected sub-item, select
						// Device photos.
						if (!mApp.isRecentShowDevicePhotos()
								&& !mApp.isRecentShowCloudPhotos()) {
							// Turning the group on with nothing selected selects Device photos,
							// keeping the group non-empty.
							mApp.setRecentShowDevicePhotos(true);
							showRecentDeviceCheck.setChecked(true);
						}
					}
				}
			});

			// Show Device photos which are not sync.
			if (mApp.isRecentShowDevicePhotos()) {
				showRecentDeviceCheck.setChecked(true);
			} else {
				showRecentDeviceCheck.setChecked(false);
			}

			// Unticking Device photos while Cloud is off would leave Recent empty, so in that case
			// the whole group is switched off and both sub-checks are greyed.
			showRecentDeviceCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mApp.isRecentShowDevicePhotos()) {
						mApp.setRecentShowDevicePhotos(false);
						showRecentDeviceCheck.setChecked(false);
						// If Recent photos have no selected sub-item, disable
						// Recent photo group
						if (!mApp.isRecentShowCloudPhotos()) {
							showRecentCheck.setChecked(false);
							mApp.setShowRecent(false, false);
							showRecentDeviceCheck.setEnabled(false);
							showRecentDeviceCheck.setTextColor(disableColor);
							showRecentCloudCheck.setEnabled(false);
							showRecentCloudCheck.setTextColor(disableColor);
						}
					} else {
						mApp.setRecentShowDevicePhotos(true);
						showRecentDeviceCheck.setChecked(true);
					}
				}
			});

			// Show Cloud photos which are sync.
			if (mApp.isRecentShowCloudPhotos()) {
				showRecentCloudCheck.setChecked(true);
			} else {
				showRecentCloudCheck.setChecked(false);
			}

			// Runs after the group-state block above, so with no login this overrides the enabled
			// state set there and appends the no-accounts note on a second line.
			if (isAnyCloudLogin()) {
				showRecentCloudCheck.setText(R.string.show_cloud_photos);
			} else {
				showRecentCloudCheck.setEnabled(false);
				showRecentCloudCheck.setText(getActivity().getResources()
						.getString(R.string.show_cloud_photos)
						+ "\n"
						+ "("
						+ getActivity().getResources().getString(
								R.string.no_accounts_yet) + ")");
				showRecentCloudCheck.setTextColor(getActivity().getResources()
						.getColor(R.color.setting_account_txt_color));
			}

			showRecentCloudCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mApp.isRecentShowCloudPhotos()) {
						mApp.setRecentShowCloudPhotos(false);
						showRecentCloudCheck.setChecked(false);

						// If Recent photos have no selected sub-item, disable
						// Recent photo group
						if (!mApp.isRecentShowDevicePhotos()) {
							showRecentCheck.setChecked(false);
							mApp.setShowRecent(false, false);
							showRecentDeviceCheck.setEnabled(false);
							showRecentDeviceCheck.setTextColor(disableColor);
							showRecentCloudCheck.setEnabled(false);
							showRecentCloudCheck.setTextColor(disableColor);
						}
					} else {
						mApp.setRecentShowCloudPhotos(true);
						showRecentCloudCheck.setChecked(true);
					}
				}
			});

			// Show Most photos
			final CheckedTextView showMostCheck = (CheckedTextView) v
					.findViewById(R.id.show_most_viewed_check);
			final CheckedTextView showMostDeviceCheck = (CheckedTextView) v
					.findViewById(R.id.show_most_device_photos_check);
			final CheckedTextView showMostCloudCheck = (CheckedTextView) v
					.findViewById(R.id.show_most_cloud_photos_check);

			final TextView clearHistoryTv = (TextView) v
					.findViewById(R.id.clear_history_tv);

			// Check if most photos shown.
			boolean isMostPhotosShown = mApp.isShowMostViewed();
			// Same pattern as Recent, except that the clear-history link is enabled and coloured
			// together with the group.
			if (isMostPhotosShown) {
				showMostCheck.setChecked(true);
				showMostDeviceCheck.setEnabled(true);
				showMostDeviceCheck.setTextColor(enableColor);
				showMostCloudCheck.setEnabled(true);
				showMostCloudCheck.setTextColor(enableColor);

				clearHistoryTv.setEnabled(true);
				clearHistoryTv.setTextColor(enableColor);
			} else {
				showMostCheck.setChecked(false);
				showMostDeviceCheck.setEnabled(false);
				showMostDeviceCheck.setTextColor(disableColor);
				showMostCloudCheck.setEnabled(false);
				showMostCloudCheck.setTextColor(disableColor);

				clearHistoryTv.setEnabled(false);
				clearHistoryTv.setTextColor(disableColor);
			}

			// Mirrors the Recent master check and also toggles the clear-history link; turning the
			// group on with no sub-item selected selects Device photos.
			showMostCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isMostPhotosShown = mApp.isShowMostViewed();
					if (isMostPhotosShown) {
						showMostCheck.setChecked(false);
						mApp.setShowMostViewed(false, true);

						showMostDeviceCheck.setEnabled(false);
						showMostDeviceCheck.setTextColor(disableColor);
						showMostCloudCheck.setEnabled(false);
						showMostCloudCheck.setTextColor(disableColor);

						clearHistoryTv.setEnabled(false);
						clearHistoryTv.setTextColor(disableColor);
					} else {
						showMostCheck.setChecked(true);
						mApp.setShowMostViewed(true, true);

						showMostDeviceCheck.setEnabled(true);
						showMostDeviceCheck.setTextColor(enableColor);
						clearHistoryTv.setEnabled(true);
						clearHistoryTv.setTextColor(enableColor);
						if (isAnyCloudLogin()) {
							showMostCloudCheck.setEnabled(true);
							showMostCloudCheck.setTextColor(enableColor);
						}

						// If Most photos have no selected sub-item, select
						// Device photos.
						if (!mApp.isMostShowDevicePhotos()
								&& !mApp.isMostShowCloudPhotos()) {
							showMostDeviceCheck.setChecked(true);
							mApp.setMostShowDevicePhotos(true);
						}
					}
				}
			});

			// Show Device photos which are not sync.
			if (mApp.isMostShowDevicePhotos()) {
				showMostDeviceCheck.setChecked(true);
			} else {
				showMostDeviceCheck.setChecked(false);
			}
			// Unticking the last selected sub-item switches the Most viewed group off, as for
			// Recent.
			showMostDeviceCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mApp.isMostShowDevicePhotos()) {
						mApp.setMostShowDevicePhotos(false);
						showMostDeviceCheck.setChecked(false);

						// If Most photos have no selected sub-item, disable
						// Most photo group
						if (!mApp.isMostShowCloudPhotos()) {
							showMostCheck.setChecked(false);
							mApp.setShowMostViewed(false, false);

							showMostDeviceCheck.setEnabled(false);
							showMostDeviceCheck.setTextColor(disableColor);
							showMostCloudCheck.setEnabled(false);
							showMostCloudCheck.setTextColor(disableColor);
						}
					} else {
						mApp.setMostShowDevicePhotos(true);
						showMostDeviceCheck.setChecked(true);
					}
				}
			});

			// Show Cloud photos which are sync.
			if (mApp.isMostShowCloudPhotos()) {
				showMostCloudCheck.setChecked(true);
			} else {
				showMostCloudCheck.setChecked(false);
			}

			if (isAnyCloudLogin()) {
				showMostCloudCheck.setText(R.string.show_cloud_photos);
			} else {
				showMostCloudCheck.setEnabled(false);
				showMostCloudCheck.setText(getActivity().getResources()
						.getString(R.string.show_cloud_photos)
						+ "\n"
						+ "("
						+ getActivity().getResources().getString(
								R.string.no_accounts_yet) + ")");
				showMostCloudCheck.setTextColor(getActivity().getResources()
						.getColor(R.color.setting_account_txt_color));
			}

			showMostCloudCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mApp.isMostShowCloudPhotos()) {
						mApp.setMostShowCloudPhotos(false);
						showMostCloudCheck.setChecked(false);

						// If Most photos have no selected sub-item, disable
						// Most photo group
						if (!mApp.isMostShowDevicePhotos()) {
							showMostCheck.setChecked(false);
							mApp.setShowMostViewed(false, false);

							showMostDeviceCheck.setEnabled(false);
							showMostDeviceCheck.setTextColor(disableColor);
							showMostCloudCheck.setEnabled(false);
							showMostCloudCheck.setTextColor(disableColor);
						}
					} else {
						mApp.setMostShowCloudPhotos(true);
						showMostCloudCheck.setChecked(true);
					}
				}
			});

			// Asks for confirmation first; only the Clear button wipes the most-viewed history
			// through the stamp manager, and Cancel just closes the dialog.
			clearHistoryTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							DetailsFragment.this.getActivity(),
							AsusThemeUtility.AlertDialogTheme);
					builder.setTitle(R.string.clear_history);
					builder.setMessage(R.string.confirm_clear_most_viewed_history);
					builder.setPositiveButton(R.string.clear,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									mApp.getEPhotoStampManager()
											.clearAllMostView();
								}
							});

					builder.setNegativeButton(android.R.string.cancel, null);
					builder.create();
					builder.show();
				}
			});

			return v;
		}

		// display setting==========================================================

		private View displaySetting() {
			// Builds the display page: a full-screen toggle kept in the default shared preferences
			// and a date toggle kept in mApp, with a live preview of the date labels.
			final View v = mInflater.inflate(R.layout.asus_display_setting,
					null, false);
			final SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(mApp.getAndroidContext());
			final CheckedTextView fullScreenCheck = (CheckedTextView) v
					.findViewById(R.id.full_screen_check);

			// The stored flag means the status bar is shown, default true, so the full-screen
			// check shows its inverse. Example: a missing key reads as true, so the box starts
			// unchecked.
			boolean showStatusBar = pref.getBoolean(
					"status_bar_visibility", true);
			fullScreenCheck.setChecked(!showStatusBar);
			fullScreenCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean showStatusBar = pref.getBoolean(
							"status_bar_visibility", true);
					if (showStatusBar) {
						fullScreenCheck.setChecked(true);
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("status_bar_visibility", false);
						// commit() writes synchronously, so the new value is already stored when
						// checkStatusBarVisibility is called on the activity.
						editor.commit();
						EPhotoUtils.checkStatusBarVisibility(getActivity());
					} else {
						fullScreenCheck.setChecked(false);
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("status_bar_visibility", true);
						editor.commit();
						EPhotoUtils.checkStatusBarVisibility(getActivity());
					}
				}
			});

			final CheckedTextView showDateCheck = (CheckedTextView) v
					.findViewById(R.id.show_date_check);
			final TextView mDateTime = (TextView) v
					.findViewById(R.id.date_time);
			final TextView mDateTimeShade = (TextView) v
					.findViewById(R.id.date_time_shade);

			// The preview labels switch between VISIBLE and INVISIBLE rather than GONE, so they
			// keep their space and the layout does not shift when the option is toggled.
			boolean isDateShown = mApp.isDateTimeShown();
			if (isDateShown) {
				showDateCheck.setChecked(true);
				mDateTime.setVisibility(View.VISIBLE);
				mDateTimeShade.setVisibility(View.VISIBLE);
			} else {
				showDateCheck.setChecked(false);
				mDateTime.setVisibility(View.INVISIBLE);
				mDateTimeShade.setVisibility(View.INVISIBLE);
			}

			showDateCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					boolean isDateShown = mApp.isDateTimeShown();
					if (!isDateShown) {
						showDateCheck.setChecked(true);
						mDateTime.setVisibility(View.VISIBLE);
						mDateTimeShade.setVisibility(View.VISIBLE);
					} else {
						showDateCheck.setChecked(false);
						mDateTime.setVisibility(View.INVISIBLE);
						mDateTimeShade.setVisibility(View.INVISIBLE);
					}

					// Stores the negation of the value read at the start of the click, after the
					// check and preview have been updated to match it.
					mApp.setDateTimeShown(isDateShown ? false : true);

				}
			});

			return v;
		}

		// feature setting==========================================================
		private View faceDetectSetting() {
			// Builds the face-detection page; the example image is switched to the detection-on
			// picture only when detection is on, otherwise the layout's own image is kept.
			final View v = mInflater.inflate(R.layout.asus_face_detect_setting,
					null, false);
			final CheckedTextView checkView = (CheckedTextView) v
					.findViewById(R.id.show_face_detect_check);
			final ImageView mFaceExampleImage = (ImageView) v
					.findViewById(R.id.example_face_photo);

			boolean isOpenFaceDetection = mApp.isOpenFaceDetection();
			if (isOpenFaceDetection) {
				checkView.setChecked(true);
				mFaceExampleImage
						.setImageResource(R.drawable.asus_setting_detection_on);
			} else {
				checkView.setChecked(false);
			}

			checkView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					boolean isOpenFaceDetection = mApp.isOpenFaceDetection();
					if (!isOpenFaceDetection) {
						checkView.setChecked(true);
						mFaceExampleImage
								.setImageResource(R.drawable.asus_setting_detection_on);
						// In this branch the flag was false, so this stores true; detection is
						// then started on the application.
						mApp.setOpenFaceDetection(isOpenFaceDetection ? false: true);
						FaceUtils.StartFaceDetect(mApp);
					} else {
						checkView.setChecked(false);
						mFaceExampleImage
								.setImageResource(R.drawable.asus_setting_detection_off);
						// Here the flag was true, so this stores false; turning detection off
						// starts nothing else.
						mApp.setOpenFaceDetection(isOpenFaceDetection ? false: true);
					}

				}
			});

			return v;
		}

		// Warns about mobile data usage before logging in or turning sync on.
		private void ShowRemiderDialog(final String accType,
				final Account acc, final String authority,
				final boolean googleLogin) {
			// The warning choice lives in its own private preferences file, separate from the
			// default preferences used by the display page.
			final SharedPreferences pref = getActivity()
					.getSharedPreferences(
							"login_warning",
							Context.MODE_PRIVATE);
			boolean showDialog = pref.getBoolean(
					"key_show_warning", true);
			// On Wi-Fi the warning is skipped whatever the stored choice, and the action runs
			// straight away in the else branch.
			if (CloudUtils.isWifiConnected(getActivity()))
				showDialog = false;

			if (showDialog) {
				View layout = View.inflate(getActivity(),
						R.layout.data_remind_dialog, null);
				final CheckBox checkBox;
				checkBox = (CheckBox) layout.findViewById(R.id.dontWarn);
				Builder builder = new Builder(new ContextThemeWrapper(
						getActivity(), AsusThemeUtility.AlertDialogTheme));
				builder.setView(layout);
				builder.setTitle(R.string.data_usage_title);
				builder.setPositiveButton(R.string.tag_warn_dialog_ok_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								// Ticking the dontWarn box stores false, so later calls made off
								// Wi-Fi go straight to the action.
								SharedPreferences.Editor editor = pref.edit();
								editor.putBoolean(
										"key_show_warning",
										!checkBox.isChecked());
								editor.commit();

								// Dispatch after confirmation: googleLogin starts a Picasa login;
								// otherwise an account type containing Google enables sync for acc
								// on authority, and any other type enables sync for that service
								// by its title.
								if (googleLogin == true) {
									LogFunction logFunc = new PicasaLogFunction(
											getActivity());
									logFunc.login(getActivity());
								} else {
									if (accType.contains("Google")) {
										GoogleTurnOnSync(acc, authority);
									} else {
										turnOnSync(accType);
									}
								}
							}
						});
				// Declining unchecks the checkbox that raised the dialog; since that changes its
				// checked state, its own listener then runs its turn-off path.
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								if (mGlobalTempCheckBox != null)
									mGlobalTempCheckBox.setChecked(false);
							}
						});
				// Dismissal by back or outside touch is treated the same as Cancel.
				builder.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mGlobalTempCheckBox != null)
							mGlobalTempCheckBox.setChecked(false);
					}
				});
				// show() throws BadTokenException when the activity's window is no longer valid;
				// the dialog is then dropped and only the message is logged.
				try {
					builder.show();
				} catch (BadTokenException bte) {
					Log.e(TAG, bte.getMessage());
				}
			} else {
				// Same dispatch as the positive button, run with no prompt.
				if (googleLogin == true) {
					LogFunction logFunc = new PicasaLogFunction(getActivity());
					logFunc.login(getActivity());
				} else {
					if (accType.contains("Google")) {
						GoogleTurnOnSync(acc, authority);
					} else {
						turnOnSync(accType);
					}
				}			
			}
		}

		/**
		 * Marks the account syncable for the authority, enables automatic sync, redraws the
		 * account list, starts a sync run through WebServiceStub and records the account in
		 * AlbumSetDataAdapter.
		 */
		private void GoogleTurnOnSync(Account acc, String authority) {
			ContentResolver.setIsSyncable(acc, authority, 1);
			ContentResolver.setSyncAutomatically(acc, authority, true);
			mAdapter.notifyDataSetChanged();
			WebServiceStub.startSyncAll(2, getActivity(), new Handler());
			AlbumSetDataAdapter.setPicasaAccount(acc);
		}

		/**
		 * Reverse of GoogleTurnOnSync, except that the AlbumSetDataAdapter account is left
		 * unchanged; a sync run is still started afterwards.
		 */
		private void GoogleTurnOffSync(Account acc, String authority) {
			ContentResolver.setIsSyncable(acc, authority, 0);
			ContentResolver.setSyncAutomatically(acc, authority, false);
			mAdapter.notifyDataSetChanged();
			WebServiceStub.startSyncAll(2, getActivity(), new Handler());
		}

		/**
		 * Maps the service title to the web-type code WebServiceStub takes; unmatched titles keep
		 * 0, the same code as STR_ASUS_WEB. Example: STR_DROPBOX gives 3, so sync is turned on for
		 * type 3 and a type 3 sync is started.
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

			// The list is redrawn between the two stub calls so the row shows the new sync state.
			WebServiceStub.turnOnSync(webType, getActivity());
			mAdapter.notifyDataSetChanged();
			WebServiceStub.startSyncAll(webType, getActivity(), new Handler());
		}

		/**
		 * Same title mapping as turnOnSync; turns sync off for that type and still starts a sync
		 * run for it.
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

			WebServiceStub.turnOffSync(webType, getActivity());
			mAdapter.notifyDataSetChanged();
			WebServiceStub.startSyncAll(webType, getActivity(), new Handler());
		}

		// The flag is set once the network service is connected and any
		// cloud account is found logged in.
		private boolean isAnyCloudLogin() {
			// Clears the flag, then registers a connection callback that sets it when it finds any
			// CloudWebName entry logged in, stopping at the first match; the method returns the
			// field's current value.
			isAnyCloudLogin = false;
			((EPhotoAppImpl) getActivity().getApplication())
					.setConnectCallback(new ConnectServiceCallback() {
						@Override
						public void onConnected(INetWorkService svr) {
							for (String title : CloudUtils.CloudWebName) {
								if (LogFunction.isLogined(title,
										getActivity())) {
									isAnyCloudLogin = true;
									break;
								}
							}
						}
					});
			return isAnyCloudLogin;
		}

		/**
		 * Row click handler: picks the login handler for the row's title, then acts once the
		 * network service reports it is connected.
		 */
		class Item_Click implements OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Clicks do nothing while isCloudWorkable reports false.
				if (CloudUtils.isCloudWorkable(getActivity())) {
					HashMap<String, Object> map = (HashMap<String, Object>) mAdapter
							.getItem(position);
					final String title = (String) map.get("ItemTitle");

					LogFunction logFunc;
					// Picasa rows are matched by contains and the others by exact title; an
					// unknown title ends the click.
					if (title.contains(CloudUtils.STR_PICASA)) {
						logFunc = new PicasaLogFunction(getActivity());
					} else if (title.equals(CloudUtils.STR_ASUS_WEB)) {
						logFunc = new AsusLogFunction();
					} else if (title.equals(CloudUtils.STR_DROPBOX)) {
						logFunc = new DropBoxLogFunction(getActivity());
					} else if (title.equals(CloudUtils.STR_FACEBOOK)) {
						logFunc = new FacebookLogFunction();
					} else if (title.equals(CloudUtils.STR_SKYDRIVE)) {
						logFunc = new SkyDriveLogFunction();
					} else {
						return;
					}

					((EPhotoAppImpl) getActivity().getApplication())
							.setConnectCallback(new ConnectServiceCallback() {
								@Override
								public void onConnected(INetWorkService svr) {
									if (LogFunction.isLogined(title,
											getActivity())) {
										// For a logged-in service whose title does not contain
										// GOOGLE_ACCOUNT_NAME, a click toggles sync: off directly,
										// on only after ShowRemiderDialog. Logged-in Google titles
										// are left to their own sync controls.
										if (!title.contains(GOOGLE_ACCOUNT_NAME)) {
											if (LogFunction.isSyncable(title,
													getActivity()))
												turnOffSync(title);
											else
												ShowRemiderDialog(title, null,
														null, false);
										}
									} else {
										// Not logged in: a Picasa row goes through the data-usage
										// dialog with googleLogin set, and other services log in
										// directly.
										if (title
												.contains(CloudUtils.STR_PICASA)) {
											ShowRemiderDialog(
													GOOGLE_ACCOUNT_NAME, null,
													null, true);
										} else
											logFunc.login(getActivity());
									}
								}
							});
				}
			}
		}

		/**
		 * Offers a dialog of services to add and logs in to the chosen one. The Picasa entry,
		 * shown with the googlepluspicasa string, is listed whenever isCNSku is false, whether or
		 * not it is logged in.
		 */
		public void showAddAccountDialog() {
			Builder builder = new Builder(new ContextThemeWrapper(
					getActivity(), AsusThemeUtility.AlertDialogTheme));
			builder.setTitle(R.string.add_account);

			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.select_dialog_item);

			// Picasa and Facebook are hidden in CN sku.
			boolean isCNSku = CloudUtils.isCNSku() || CloudUtils.isCTA();

			// Other services appear only while not logged in. Example: on a non-CN build with only
			// Dropbox logged in, the list shows STR_ASUS_WEB, STR_FACEBOOK, the Picasa entry and
			// STR_SKYDRIVE.
			if (!LogFunction.isLogined(CloudUtils.STR_ASUS_WEB, getActivity())) {
				arrayAdapter.add(CloudUtils.STR_ASUS_WEB);
			}
			if (!LogFunction.isLogined(CloudUtils.STR_FACEBOOK, getActivity())
					&& !isCNSku) {
				arrayAdapter.add(CloudUtils.STR_FACEBOOK);
			}
			if (!isCNSku) {
				arrayAdapter.add(getActivity().getString(R.string.googlepluspicasa));
			}
			if (!LogFunction.isLogined(CloudUtils.STR_DROPBOX, getActivity())) {
				arrayAdapter.add(CloudUtils.STR_DROPBOX);
			}
			if (!LogFunction.isLogined(CloudUtils.STR_SKYDRIVE, getActivity())) {
				arrayAdapter.add(CloudUtils.STR_SKYDRIVE);
			}

			// The chosen text picks a handler the same way as Item_Click; text that matches none
			// closes the dialog without action.
			builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String title = arrayAdapter.getItem(which);
					LogFunction logFunc;
					if (title.contains(CloudUtils.STR_PICASA)) {
						// When Picasa is already logged in, the Google login is started again
						// through the data-usage dialog instead of the login or logout below.
						if (LogFunction.isLogined(CloudUtils.STR_PICASA,getActivity())) {
							ShowRemiderDialog(GOOGLE_ACCOUNT_NAME, null, null, true);
							return;
						}
						logFunc = new PicasaLogFunction(getActivity());
					} else if (title.equals(CloudUtils.STR_ASUS_WEB)) {
						logFunc = new AsusLogFunction();
					} else if (title.equals(CloudUtils.STR_DROPBOX)) {
						logFunc = new DropBoxLogFunction(getActivity());
					} else if (title.equals(CloudUtils.STR_FACEBOOK)) {
						logFunc = new FacebookLogFunction();
					} else if (title.equals(CloudUtils.STR_SKYDRIVE)) {
						logFunc = new SkyDriveLogFunction();
					} else {
						return;
					}
					
					((EPhotoAppImpl) getActivity().getApplicationContext())
							.setConnectCallback(new ConnectServiceCallback() {
								@Override
								public void onConnected(INetWorkService svr) {
									// Login state is checked again after connecting: a service
									// logged in by then is logged out, otherwise it is logged in,
									// with Picasa going through the data-usage dialog.
									if (LogFunction.isLogined(title,
											getActivity())) {
										logFunc.logout(getActivity());
									} else {
										if (title
												.contains(CloudUtils.STR_PICASA))
											ShowRemiderDialog(
													GOOGLE_ACCOUNT_NAME, null,
													null, true);
										else
											logFunc.login(getActivity());
									}
								}
							});
				}
			});

			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		}

		/**
		 * Holder contains the info of each web and google+ account account.
		 */
		private class ItemView {
			TextView UserName;
			TextView ItemName;
			TextView ItemSyncTxt;
			ImageView ItemImage;
			CheckBox ItemSync;
			ImageView ItemLog;
			LinearLayout GoogleAccountList;
			LinearLayout WebRelativeLayout;
		}

		/**
		 * Adapter over the row maps built in accountSetting. Each row's icon, account name and
		 * sync controls are filled in by a connection callback once the network service connects,
		 * and the Google row also lists every account in mGoogleAccounts.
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
				return mAccountList.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Positions double as item ids.
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// Two row heights: logoutLp for a row with no login, loginLp for a row showing an
				// account and sync controls.
				final int logoutHeight = getActivity().getResources()
						.getDimensionPixelSize(R.dimen.setting_colum_height);
				final LinearLayout.LayoutParams logoutLp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, logoutHeight);

				final int loginHeight = getActivity().getResources()
						.getDimensionPixelSize(
								R.dimen.setting_login_colum_height);
				final LinearLayout.LayoutParams loginLp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, loginHeight);

				// A new row is inflated on each call in place of convertView, and its ItemView
				// holder is attached as the view's tag.
				convertView = mInflater.inflate(
						R.layout.asus_account_setting_listitem, null);
				final ItemView itemView = new ItemView();
				itemView.WebRelativeLayout = (LinearLayout) convertView
						.findViewById(R.id.webRelativeLayout);
				itemView.ItemImage = (ImageView) convertView
						.findViewById(R.id.webIcon);
				itemView.ItemName = (TextView) convertView
						.findViewById(R.id.webName);
				itemView.UserName = (TextView) convertView
						.findViewById(R.id.account_name);
				itemView.ItemSyncTxt = (TextView) convertView
						.findViewById(R.id.account_sync_item);
				itemView.ItemSync = (CheckBox) convertView
						.findViewById(R.id.account_checkbox);
				itemView.ItemLog = (ImageView) convertView
						.findViewById(R.id.account_key);
				itemView.GoogleAccountList = (LinearLayout) convertView
						.findViewById(R.id.google_account_list);

				convertView.setTag(itemView);

				String title = (String) mAccountList.get(position).get(
						"ItemTitle");

				// Picasa rows show the googlepluspicasa string; later handlers read this displayed
				// text back as the service title.
				if (title.contains(CloudUtils.STR_PICASA)) {
					itemView.ItemName.setText(R.string.googlepluspicasa);
				} else {
					itemView.ItemName.setText(title);
				}
				// The key icon logs in a logged-out service; for a logged-in title not containing
				// STR_PICASA it logs out, and for a logged-in title containing STR_PICASA it does
				// nothing.
				itemView.ItemLog.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (CloudUtils.isCloudWorkable(getActivity())) {
							final String title = (String) itemView.ItemName
									.getText();
							LogFunction logFunc;
							if (title.contains(CloudUtils.STR_PICASA)) {
								logFunc = new PicasaLogFunction(getActivity());
							} else if (title.equals(CloudUtils.STR_ASUS_WEB)) {
								logFunc = new AsusLogFunction();
							} else if (title.equals(CloudUtils.STR_DROPBOX)) {
								logFunc = new DropBoxLogFunction(getActivity());
							} else if (title.equals(CloudUtils.STR_FACEBOOK)) {
								logFunc = new FacebookLogFunction();
							} else if (title.equals(CloudUtils.STR_SKYDRIVE)) {
								logFunc = new SkyDriveLogFunction();
							} else {
								return;
							}

							((EPhotoAppImpl) getActivity().getApplicationContext())
									.setConnectCallback(new ConnectServiceCallback() {
												@Override
												public void onConnected(
														INetWorkService svr) {
													if (LogFunction.isLogined(
															title,
															getActivity())) {
														if (!title
																.contains(CloudUtils.STR_PICASA)) {
															logFunc.logout(getActivity());
														}
													} else {
														if (title
																.contains(CloudUtils.STR_PICASA)) {
															ShowRemiderDialog(
																	GOOGLE_ACCOUNT_NAME,
																	null, null,
																	true);
														} else {
															logFunc.login(getActivity());
														}
													}
												}
											});
						}
					}
				});

				// Login state is known only after the network service connects, so the row's final
				// look is set in the callback; when cloud is not workable the row is drawn logged
				// out right away.
				if (CloudUtils.isCloudWorkable(getActivity())) {
					((EPhotoAppImpl) getActivity().getApplication())
							.setConnectCallback(new ConnectServiceCallback() {
								@Override
								public void onConnected(INetWorkService svr) {
									if (LogFunction
											.isLogined((String) itemView.ItemName
													.getText(), getActivity())) {
										itemView.ItemImage
												.setImageResource((Integer) mAccountList
														.get(position).get(
																"ItemImageOn"));
										itemView.UserName
												.setText(LogFunction
														.getAccountName(
																(String) itemView.ItemName
																		.getText(),
																getActivity()));
										itemView.UserName
												.setVisibility(View.VISIBLE);

										// Titles without Google get a sync checkbox here; the
										// Google row's sync controls are built in the block
										// further down.
										if(!itemView.ItemName
												.getText().toString().contains("Google"))	{
											boolean issyncable = LogFunction.isSyncable(
													(String) itemView.ItemName
														.getText(), getActivity());
											if (issyncable) {
												itemView.ItemSyncTxt
														.setText(R.string.settings_sync_on);
												itemView.ItemSync
														.setChecked(true);
											} else {
												itemView.ItemSyncTxt
														.setText(R.string.settings_sync_off);
												itemView.ItemSync
														.setChecked(false);
											}
											// The listener is attached after setChecked, so
											// setting the initial state does not fire it.
											itemView.ItemSync
													.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
														@Override
														public void onCheckedChanged(
																CompoundButton buttonView,
																boolean isChecked) {
															// Remembered so that cancelling the data-usage
															// dialog can uncheck this box.
															mGlobalTempCheckBox = itemView.ItemSync;
															if (isChecked) {
																ShowRemiderDialog(
																		(String) itemView.ItemName
																				.getText(),
																		null,
																		null, false);
															} else {
																turnOffSync((String) itemView.ItemName
																		.getText());
															}
														}
													});
										}				
										itemView.ItemLog
												.setVisibility(View.GONE);
										itemView.WebRelativeLayout
												.setLayoutParams(loginLp);
									} else {
										// Logged-out row: off icon, account details hidden, key
										// icon swapped for an add icon, and the shorter height.
										itemView.ItemImage
												.setImageResource((Integer) mAccountList
														.get(position).get(
																"ItemImageOff"));

										itemView.UserName
												.setVisibility(View.GONE);
										itemView.ItemSyncTxt
												.setVisibility(View.GONE);
										itemView.ItemSync
												.setVisibility(View.GONE);
										itemView.ItemLog
												.setImageResource(R.drawable.asus_btn_add_large);
										itemView.GoogleAccountList
												.setVisibility(View.GONE);

										itemView.WebRelativeLayout
												.setLayoutParams(logoutLp);
									}
								}
							});
				} else {
					itemView.ItemImage
							.setImageResource((Integer) mAccountList.get(
									position).get("ItemImageOff"));

					itemView.UserName.setVisibility(View.GONE);
					itemView.ItemSyncTxt.setVisibility(View.GONE);
					itemView.ItemSync.setVisibility(View.GONE);
					itemView.ItemLog
							.setImageResource(R.drawable.asus_btn_add_large);
					itemView.GoogleAccountList.setVisibility(View.GONE);

					itemView.WebRelativeLayout.setLayoutParams(logoutLp);
				}

				// The Google row is rebuilt from device accounts when its displayed name contains
				// Google, cloud is workable and at least one account exists; this runs without
				// waiting for the connection callback above.
				if (itemView.ItemName.getText().toString().contains("Google")
						&& CloudUtils.isCloudWorkable(getActivity())
						&& mGoogleAccounts.length > 0) {
					// The first account fills the main row and the others become sub-rows.
					// Example: three accounts give the main row plus two rows in
					// GoogleAccountList.
					final Account firstAcc = mGoogleAccounts[0];
					final int paddingLeft = getResources()
							.getDimensionPixelOffset(
									R.dimen.setting_account_padding_left);
					final int paddingRight = getResources()
							.getDimensionPixelOffset(
									R.dimen.setting_item_padding_right);
					itemView.WebRelativeLayout.setLayoutParams(loginLp);
					itemView.WebRelativeLayout
							.setBackgroundResource(R.drawable.button_bg);
					itemView.WebRelativeLayout.setPadding(paddingLeft, 0,
							paddingRight, 0);
					itemView.WebRelativeLayout
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {

									// Clicking the main row toggles Picasa sync for the first
									// account: a syncable value above 0 means on, so sync is
									// turned off; 0 or a negative unknown value goes through the
									// data-usage dialog and then turns sync on.
									if (ContentResolver
											.getIsSyncable(
													firstAcc,
													"com.teltario.ephoto.cloud.picasa.contentprovider") > 0) {
										GoogleTurnOffSync(
												firstAcc,
												"com.teltario.ephoto.cloud.picasa.contentprovider");
									} else {
										ShowRemiderDialog(
												GOOGLE_ACCOUNT_NAME,
												firstAcc,
												"com.teltario.ephoto.cloud.picasa.contentprovider",
												false);
									}
								}
							});

					itemView.ItemName.setText(R.string.googlepluspicasa);
					itemView.UserName.setText(firstAcc.name);
					itemView.ItemImage
							.setImageResource((Integer) mAccountList.get(
									position).get("ItemImageOn"));

					// The same syncable test drives the checkbox and its label; the checked-change
					// listener is attached only after setChecked.
					final boolean isfirstSyncable = ContentResolver
							.getIsSyncable(firstAcc,
									"com.teltario.ephoto.cloud.picasa.contentprovider") > 0;
					if (isfirstSyncable) {
						itemView.ItemSyncTxt
								.setText(R.string.settings_sync_on);
						itemView.ItemSync.setChecked(true);
					} else {
						itemView.ItemSyncTxt
								.setText(R.string.settings_sync_off);
						itemView.ItemSync.setChecked(false);
					}

					itemView.ItemSync
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									mGlobalTempCheckBox = itemView.ItemSync;
									if (isChecked) {
										ShowRemiderDialog(
												GOOGLE_ACCOUNT_NAME,
												firstAcc,
												"com.teltario.ephoto.cloud.picasa.contentprovider",
												false);
									} else {
										GoogleTurnOffSync(
												firstAcc,
												"com.teltario.ephoto.cloud.picasa.contentprovider");
									}
								}
							});

					itemView.UserName.setVisibility(View.VISIBLE);
					itemView.ItemSync.setVisibility(View.VISIBLE);
					itemView.ItemSyncTxt.setVisibility(View.VISIBLE);
					itemView.ItemLog.setVisibility(View.GONE);
					itemView.GoogleAccountList.setVisibility(View.VISIBLE);

					// Sub-rows are cleared before adding, so the list holds exactly the accounts
					// after the first.
					itemView.GoogleAccountList.removeAllViews();
					if (mGoogleAccounts.length > 1) {
						// Each extra account gets a row whose click and checkbox toggle sync in
						// the same way as the main row, bound to that account.
						for (int i = 1; i < mGoogleAccounts.length; i++) {
							final Account acc = mGoogleAccounts[i];
							final View accountRow = mInflater.inflate(
									R.layout.asus_account_google_listitem,
									itemView.GoogleAccountList, false);

							accountRow
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if (ContentResolver
													.getIsSyncable(
															acc,
															"com.teltario.ephoto.cloud.picasa.contentprovider") > 0) {
												GoogleTurnOffSync(
														acc,
														"com.teltario.ephoto.cloud.picasa.contentprovider");
											} else {
												ShowRemiderDialog(
														GOOGLE_ACCOUNT_NAME,
														acc,
														"com.teltario.ephoto.cloud.picasa.contentprovider",
														false);
											}
										}
									});

							TextView googleAccountName = (TextView) accountRow
									.findViewById(R.id.google_account_name);
							TextView googleSyncTxt = (TextView) accountRow
									.findViewById(R.id.google_sync_item);
							CheckBox googleSync = (CheckBox) accountRow
									.findViewById(R.id.google_account_checkbox);
							ImageView googleLog = (ImageView) accountRow
									.findViewById(R.id.google_account_key);

							googleAccountName.setText(acc.name);
							final boolean issyncable = ContentResolver
									.getIsSyncable(acc,
											"com.teltario.ephoto.cloud.picasa.contentprovider") > 0;
							if (issyncable) {
								googleSyncTxt
										.setText(R.string.settings_sync_on);
								googleSync.setChecked(true);
							} else {
								googleSyncTxt
										.setText(R.string.settings_sync_off);
								googleSync.setChecked(false);
							}

							googleSync
									.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(
												CompoundButton buttonView,
												boolean isChecked) {
											// Remembered so that cancelling the data-usage dialog
											// unchecks this sub-row's box.
											mGlobalTempCheckBox = googleSync;
											if (isChecked) {
												ShowRemiderDialog(
														GOOGLE_ACCOUNT_NAME,
														acc,
														"com.teltario.ephoto.cloud.picasa.contentprovider",
														false);
											} else {
												GoogleTurnOffSync(
														acc,
														"com.teltario.ephoto.cloud.picasa.contentprovider");
											}
										}
									});

							googleLog.setVisibility(View.GONE);
							itemView.GoogleAccountList.addView(accountRow);
						}
					}
				}

				return convertView;
			}
		}
	}

	/**
	 * This class is used to hold the user interface of the the setting titles.
	 */
	public static class TitlesFragment extends ListFragment {

		/**
		 * True when the activity layout has a visible details frame; it decides between swapping
		 * fragments in place and launching DetailsActivity.
		 */
		boolean mDualPane;
		/**
		 * Selected title position, saved under curChoice.
		 */
		int mCurCheckPosition = 0;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// The start page comes from the START_PAGE extra, default 0; a saved curChoice
			// overrides it below.
			mCurCheckPosition = getActivity().getIntent().getIntExtra(
					SettingActivity.START_PAGE, 0);

			// Relies on SettingActivity.onCreate having filled titles for the current
			// face-detection mode.
			setListAdapter(new ArrayAdapter<String>(getActivity(),
					R.layout.asus_setting_title_listitem,
					SettingActivity.titles));

			// Check to see if we have a frame in which to embed the details
			// fragment directly in the containing UI.
			View detailsFrame = getActivity().findViewById(R.id.details);
			mDualPane = detailsFrame != null
					&& detailsFrame.getVisibility() == View.VISIBLE;

			if (savedInstanceState != null) {
				// Restore last state for checked position.
				mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
			}

			if (mDualPane) {
				// In dual-pane mode, the list view highlights the selected item.
				getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				// Make sure our UI is in the correct state.
				showDetails(mCurCheckPosition);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.asus_setting_titles_fragment,
					container, false);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("curChoice", mCurCheckPosition);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// Shows the add-account menu item only for the accounts row; mAddAccount must already
			// be set by onCreateOptionsMenu.
			mAddAccount.setVisible(position == SettingActivity.ACCOUNT_SETTING);
			showDetails(position);
		}

		/**
		 * Records the choice, then in dual-pane mode replaces the details fragment only when its
		 * index differs; otherwise it opens DetailsActivity.
		 */
		void showDetails(int index) {
			mCurCheckPosition = index;

			if (mDualPane) {
				// We can display everything in-place with fragments, so update
				// the list to highlight the selected item and show the data.
				getListView().setItemChecked(index, true);

				// Check what fragment is currently shown, replace if needed.
				DetailsFragment details = (DetailsFragment) getFragmentManager()
						.findFragmentById(R.id.details);
				if (details == null || details.getShownIndex() != index) {
					// Make new fragment to show this selection.
					details = DetailsFragment.newInstance(index);

					// Execute a transaction, replacing any existing fragment
					// with this one inside the frame.
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ft.replace(R.id.details, details);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.commit();
				}

			} else {
				// Otherwise we need to launch a new activity to display
				// the dialog fragment with selected text.
				Intent intent = new Intent();
				// The "index" extra becomes the DetailsFragment arguments in DetailsActivity,
				// where getShownIndex reads it.
				intent.setClass(getActivity(), DetailsActivity.class);
				intent.putExtra("index", index);
				startActivity(intent);
			}
		}
	}

	/**
	 * This is a secondary activity, to show what the user has selected when the
	 * screen is not large enough to show it all in one activity.
	 */
	public static class DetailsActivity extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// In landscape the details belong in the two-pane screen, so this activity closes at
			// once.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// If the screen is now in landscape mode, we can show the
				// dialog in-line with the list so we don't need this activity.
				finish();
				return;
			}

			if (savedInstanceState == null) {
				// During initial setup, plug in the details fragment.
				DetailsFragment details = new DetailsFragment();
				// The intent extras carry the "index" key set by showDetails; after a recreation
				// the framework restores the fragment, so none is added then.
				details.setArguments(getIntent().getExtras());
				getFragmentManager().beginTransaction()
						.add(android.R.id.content, details).commit();
			}
		}

	}

	/**
	 * Before leaving, the gallery-home flags are normalised the same way galleryHomeSetting does,
	 * so a group does not stay on with no sub-item; a DetailsFragment must be attached in
	 * R.id.details.
	 */
	@Override
	public void onBackPressed() {

		DetailsFragment fragment = (DetailsFragment) getFragmentManager()
				.findFragmentById(R.id.details);
		if (!fragment.isAnyCloudLogin()) {
			mApp.setRecentShowCloudPhotos(false);
			mApp.setMostShowCloudPhotos(false);
		}

		// If Recent photos have no selected sub-item, don't show recent photo
		// groups
		if (!mApp.isRecentShowDevicePhotos() && !mApp.isRecentShowCloudPhotos()) {
			mApp.setShowRecent(false, false);
		}

		// If Most photos have no selected sub-item, don't show most viewed
		// photo groups
		if (!mApp.isMostShowDevicePhotos() && !mApp.isMostShowCloudPhotos()) {
			mApp.setShowMostViewed(false, false);
		}

		// RESULT_OK is returned to the caller whether or not any setting changed.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
