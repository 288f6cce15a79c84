/*
 * Shows the place view inside a map activity and routes the user out of it in two ways: a tap on
 * an image group, reported by the attached PlaceFragment, opens the album page for those image
 * ids, and choosing another drop-down entry relaunches the main EPhoto activity on that cluster's
 * page and finishes this one. A bitmap LRU cache sized from the heap limit is created in onCreate
 * and handed out through getLruCache. When mShowAnimation is set, the view slides in on resume and
 * slides out before a switch, with the switch deferred until the exit slide ends. mAnimated
 * survives recreation so the entry slide plays once.
 */
package com.teltario.ephoto.app;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.place.fragment.PlaceFragment;
import com.teltario.ephoto.place.fragment.cache.LruCacheBitmap;
import com.teltario.ephoto.ui.DropDownSpinnerAdapter;
import com.teltario.ephoto.util.EPhotoUtils;
import com.google.android.maps.MapActivity;

public class PlaceActivity extends MapActivity implements PlaceFragment.ImageGroupClickListener {
	private static String TAG  = "PlaceActivity";
	/**
	 * Intent extra holding the cluster type of the page that launched this one; onResume compares
	 * it with 2 to pick the slide-in direction, and a missing extra reads as 0.
	 */
	public static String EXTRA_FROM_CLUSTER = "from_cluster";
	/**
	 * Bundle key for mAnimated, so that an activity recreated after its entry slide does not
	 * replay it.
	 */
	public static String KEY_ANIMATED = "key_animated"; 

	/**
	 * No route is drawn on the map, which MapActivity requires subclasses to report.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	private ActionBar actionBar;
	private PlaceFragment mPlaceFragment;
	private LruCacheBitmap mLruCache;
	private EPhotoApp mEphotoApp;
	private String[] mSpinnerMenuArray = null;
	private HorizontalScrollView mScrollView;
	private View mPlaceView;
	private int mFromClusterType;
	/**
	 * Spinner position chosen while an exit slide runs, read by the handler once the slide ends.
	 */
	private int mTargetClusterType;
	private int mSlideAnimationDuration;
	private boolean mShowAnimation = false;
	private boolean mAnimated = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.placepage_fixed_alpha, R.anim.placepage_fixed_alpha);
		setContentView(R.layout.asus_place);
		// getMemoryClass reports the per-app heap limit in megabytes; converting to bytes and
		// taking an eighth gives, for 64 MB, 67108864 / 8 = 8388608 as the cache size.
		int memory = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
				.getMemoryClass();
		int memClass = 1024 * 1024 * memory;
		int cacheSize = memClass / 8;

		actionBar = this.getActionBar();
		mLruCache = new LruCacheBitmap(cacheSize);
		mEphotoApp = (EPhotoApp) getApplication();

		mPlaceView = findViewById(R.id.place_view);

		getApplicationContext().getString(R.string.photos);
		String albums = getApplicationContext().getString(R.string.albums);
		String times = getApplicationContext().getString(R.string.times);
		String place = getApplicationContext().getString(R.string.locations);
		String people = getApplicationContext().getString(R.string.people);
		// The people entry is offered only when FaceUtils reports its library present, so the
		// spinner has three or four positions in the order albums, times, locations, people.
		if (!FaceUtils.IsSoFileExist()) {
			mSpinnerMenuArray = new String[] { albums, times, place };
		} else {
			mSpinnerMenuArray = new String[] { albums, times, place, people };
		}

		DropDownSpinnerAdapter  adapter = new DropDownSpinnerAdapter (
				this, mSpinnerMenuArray);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(adapter, new DropDownListenser());
		// 2 is places
		actionBar.setSelectedNavigationItem(2);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		mFromClusterType = intent.getIntExtra(EXTRA_FROM_CLUSTER, 0);
		mSlideAnimationDuration = getResources().getInteger(R.integer.slide_animation_duration);
	}

	public LruCacheBitmap getLruCache() {
		return mLruCache;
	}

	/**
	 * Only the home button is handled, finishing the activity through onBackPressed; every item,
	 * handled or not, is reported as consumed.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		switch (id) {
        case android.R.id.home:
        	onBackPressed();
            break;
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reuses the album-set menu, hiding its select and pin actions.
		getMenuInflater().inflate(R.menu.albumset, menu);
		menu.findItem(R.id.action_select).setVisible(false);
        menu.findItem(R.id.action_pin).setVisible(false);
        MenuItem menuItem = menu.findItem(R.id.action_camera_albumset);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
                // A failed camera launch is logged and told to the user. Returning false lets the
                // click also reach onOptionsItemSelected, which ignores this id.
                EPhotoUtils.startCameraActivity(PlaceActivity.this, -1);
				return false;
			}
		});
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restored before onResume runs, so a recreated activity that already slid in skips the
		// animation.
		if (savedInstanceState != null) {
			mAnimated = savedInstanceState.getBoolean(KEY_ANIMATED);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_ANIMATED, mAnimated);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Registering this activity as the listener is what routes PlaceFragment's image-group
		// taps to onImageGroupClicked.
		if (fragment instanceof PlaceFragment) {
			mPlaceFragment = (PlaceFragment) fragment;
			mPlaceFragment.setImageGroupClickListener(this);
		}
	}

	public void onImageGroupClicked(int Zoomlevel, long[] images, Point point) {
		// Joins the ids with commas and trims the trailing one: ids {5, 9} at Zoomlevel 12 build
		// "5,9," then "5,9", giving the path /place/12/5,9.
		StringBuffer idList = new StringBuffer();

		for (long id : images) {
			idList.append(id);
			idList.append(",");
		}
		idList.replace(idList.length() - 1, idList.length(), "");
		Bundle data = new Bundle();
		data.putString("media-path", "/place/" + Zoomlevel + "/" + idList.toString());
		Intent intent = new Intent();
		intent.setClass(this, EPhoto.class);
		data.putString("action_target_state", AlbumPage.class.getName());
		if (mScrollView != null)
			intent.putExtra(EPhotoActionBar.EXTRA_ACTIONBAR_SCROLLER_X, mScrollView.getScrollX());

		intent.putExtras(data);
		startActivityForResult(intent, 0);
		// No enter animation; this activity fades with the fixed alpha animation while the album
		// page comes up.
		overridePendingTransition(0, R.anim.placepage_fixed_alpha);
	}

	/**
	 * Position 2 is this page and has no case, so choosing it does nothing. With mShowAnimation
	 * set, albums and times slide the view right and people slides it left, the target is stored,
	 * and mAnimListener performs the switch once the slide ends; otherwise the switch is
	 * immediate.
	 */
	class DropDownListenser implements ActionBar.OnNavigationListener {      
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {    
      	    switch(itemPosition) {      		  
  			    case 0:
				  if (mShowAnimation) {
					  mTargetClusterType = 0;
					  TranslateAnimation animation = new TranslateAnimation(0, mPlaceView.getWidth(), 0, 0);
					  animation.setDuration(mSlideAnimationDuration);
					  animation.setAnimationListener(mAnimListener);
					  // Keeps the view at its slid-out position until the new activity replaces
					  // it, instead of snapping back.
					  animation.setFillAfter(true);
					  mPlaceView.startAnimation(animation);
				  }else {
					  switchTo(0);
				  }
				  break;
				case 1:
				  if (mShowAnimation) {
					  mTargetClusterType = 1;
					  TranslateAnimation animation = new TranslateAnimation(0, mPlaceView.getWidth(), 0, 0);
					  animation.setDuration(mSlideAnimationDuration);
					  animation.setAnimationListener(mAnimListener);
					  animation.setFillAfter(true);
					  mPlaceView.startAnimation(animation);
				  }else {
					  switchTo(1);
				  }
				  break;
				case 3:
				  if (mShowAnimation) {
					  mTargetClusterType = 3;
					  TranslateAnimation animation = new TranslateAnimation(0, -mPlaceView.getWidth(), 0, 0);
					  animation.setDuration(mSlideAnimationDuration);
					  animation.setAnimationListener(mAnimListener);
					  animation.setFillAfter(true);
					  mPlaceView.startAnimation(animation);
				  }else {
					  switchTo(3);
				  }
				  break;
        	}
            return true;
        }
    }  

	/**
	 * Relaunches EPhoto on the page for the chosen cluster: 1 opens the times page, 3 the people
	 * page and any other value the album set page, each marked as launched from place.
	 */
	private void switchTo(int clusterType) {
		String basePath = mEphotoApp.getDataManager().getTopSetPath(7);
		String newPath = FilterUtils.switchClusterPath(basePath, clusterType);
		Bundle data = new Bundle();

		data.putString("media-path", newPath);
		data.putInt("selected-cluster", clusterType);
		Class<? extends ActivityState> klass = AlbumSetPage.class;
		if (clusterType == 1) {
			klass = TimesAlbumSetPage.class;
		}else if (clusterType == 3) {
			klass = PeopleAlbumSetPage.class;
		}
		data.putBoolean("launch-from-place", true);
		Intent intent = new Intent();
		intent.setClass(this, EPhoto.class);
		intent.putExtra("action_target_state", klass.getName());
		intent.putExtras(data);
		if (mScrollView != null) {
			intent.putExtra(EPhotoActionBar.EXTRA_ACTIONBAR_SCROLLER_X, mScrollView.getScrollX());
		}
		// EPhoto starts without its own transition, and this activity is finished so it does not
		// stay under the new page; the transition set after finish fades it out.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);		
		finish();
		overridePendingTransition(R.anim.placepage_fixed_alpha, R.anim.placepage_fixed_alpha);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EPhotoUtils.checkStatusBarVisibility(this);

		if (mAnimated)
			return;
		// Slides in from the right when coming from cluster type 0 or 1 and from the left
		// otherwise, using the display width as the start offset; on a 1080-pixel-wide display,
		// coming from type 1 starts the view at x = 1080.
		if (mShowAnimation) {
			mAnimated = true;
			Animation animation = null;
			Point point = new Point();
			this.getWindowManager().getDefaultDisplay().getSize(point);
			if (mFromClusterType < 2) {
				animation = new TranslateAnimation(point.x, 0, 0, 0);
			} else {
				animation = new TranslateAnimation(-point.x, 0, 0, 0);
			}
			animation.setDuration(mSlideAnimationDuration);
			mPlaceView.startAnimation(animation);
		}
	}

	private static final int MSG_CREATE_ANIMATION_END = 0;
	private static final int MSG_DESTORY_ANIMATION_END = 1;
	/**
	 * Created on the thread that constructs the activity, so the end of an exit slide is handled
	 * as a later message on that thread rather than inside the animation callback. Both messages
	 * clear the view's property-animator listener; only the destroy message goes on to switchTo
	 * with the stored target.
	 */
	private Handler mAnimatorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_CREATE_ANIMATION_END: {
				mPlaceView.animate().setListener(null);
				break;
			}

			case MSG_DESTORY_ANIMATION_END: {
				mPlaceView.animate().setListener(null);
				switchTo(mTargetClusterType);
				break;
			}

			default:
				com.teltario.ephoto.util.Log.w(TAG, "AnimatorHandler not handled msg.what=" + msg.what);
			}
		}
	};
	/**
	 * Shared by all three exit slides; its end posts the destroy message instead of switching
	 * here.
	 */
	private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {

		public void onAnimationEnd(Animation animation) {
			mAnimatorHandler.sendEmptyMessage(MSG_DESTORY_ANIMATION_END);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};
}
