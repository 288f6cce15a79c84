/*
 * Shows a floating row of contact action buttons (phone, message, mail, settings) over a face in a
 * photo page. The constructor builds all four buttons when a SIM state is reported, or only mail
 * and settings otherwise. Each button sits right after the previous one, and the menu's size comes
 * from their images; the menu starts hidden. show() chooses enabled or disabled images from the
 * contact's phone numbers, mail addresses and installed share targets, then places the row below
 * the face tag, kept on screen. Taps on enabled buttons reach the PhotoPageInterface with the
 * contact id stored by show().
 */
package com.teltario.ephoto.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.ActivityState;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.util.EPhotoUtils;

import java.util.ArrayList;
import java.util.List;

public class FaceFunctionMenu extends GLView {
	private String TAG = "FaceFunctionMenu";
	private FaceFunctionButtonView mPhoneButtom;
	private FaceFunctionButtonView mMessageButtom;
	private FaceFunctionButtonView mMailButtom;
	private FaceFunctionButtonView mSettingButtom;
	/**
	 * MenuHeight is the height of the settings image; MenuWidth is the sum of the button widths.
	 * Both are fixed in the constructor and used by show() for placement and clamping.
	 */
	private int MenuHeight = 0;
	private int MenuWidth = 0;
	private int menuDisplay_x;
	private int menuDisplay_y;

	private int mPhoneWidth;
	private int mMessageWidth;
	private int mMailWidth;
	/**
	 * Static, so every menu shares the tag size last set through setTagMenuSize; it must be set
	 * before show() for the centring to be correct.
	 */
	private static int tagWidth;
	private static int tagHeight;
	private static int tagTextWidth;
	private EPhotoApp mApplication;
	private long mContact_Id = 0;

	private long mFace_Id = 0;

	/**
	 * start_x and start_y place the first button inside the menu; each later button is shifted
	 * right by the widths of the buttons before it.
	 */
	int start_y;
	int menu_width;
	int menu_height;
	int start_x;
	private PhotoPageInterface mPhotoPageFunc;
	private AbstractEPhotoActivity mActivity;

	private int PHONE = 0;
	private int MESSAGE = 1;
	private int MAIL = 2;
	private int SETTING = 3;

	/**
	 * Holds whichever texture was created last; the constructor depends on it being the settings
	 * image once showHaveSIM or showNoSIM has run.
	 */
	ResourceTexture mResourceTexture = null;

	public static interface PhotoPageInterface {

		public void _onFaceFunctionPhoneClick(long contact_ID);

		public void _onFaceFunctionMessageClick(long contact_ID);

		public void _onFaceFunctionMailClick(long contact_ID);

		public void _onFaceFunctionSettingClick(long contact_ID);
	}

	public FaceFunctionMenu(AbstractEPhotoActivity mActivity, ActivityState mState) {
		this.mActivity = mActivity;
		mApplication = (EPhotoApp) this.mActivity.getApplication();
		// The state passed in must implement PhotoPageInterface, otherwise this cast throws
		// ClassCastException.
		this.mPhotoPageFunc = (PhotoPageInterface) mState;
		start_y = 0;
		menu_width = mActivity.getResources().getInteger(
				R.integer.facefunctionmenu_width);
		menu_height = mActivity.getResources().getInteger(
				R.integer.facefunctionmenu_height);
		if (haveSIMSlot()) {
			start_x = mActivity.getResources().getInteger(
					R.integer.phone_start_x);
			showHaveSIM();
		} else {
			start_x = mActivity.getResources().getInteger(
					R.integer.nophone_start_x);
			showNoSIM();
		}

		// Both layouts create the settings texture last, so its size is used here. With four
		// 80-wide images the width is 320; without a SIM the phone and message widths stay 0, so
		// only mail plus settings count.
		MenuHeight = mResourceTexture.getHeight();
		MenuWidth = mPhoneWidth
				+ mMessageWidth
				+ mMailWidth
				+ mResourceTexture
						.getWidth();
		setVisibility(GLView.INVISIBLE);
	}

	/**
	 * Buttons are laid out left to right: phone at start_x, message at start_x + phone width, mail
	 * after both, and settings after all three.
	 */
	private void showHaveSIM() {
		mResourceTexture = new ResourceTexture(
				mActivity.getAndroidContext(),
				R.drawable.activity_phone);
		mPhoneWidth = mResourceTexture.getWidth();
		mPhoneButtom = new FaceFunctionButtonView(mActivity,
				mResourceTexture, start_x, start_y,
				mPhoneWidth, mResourceTexture.getHeight(), PHONE);
		mPhoneButtom.setListenser(mPhoneButtomListener);
		addComponent(mPhoneButtom);

		mResourceTexture = new ResourceTexture(
				mActivity.getAndroidContext(),
				R.drawable.activity_msg);
		mMessageWidth = mResourceTexture.getWidth();
		mMessageButtom = new FaceFunctionButtonView(mActivity,
				mResourceTexture, start_x + mPhoneWidth, start_y,
				mMessageWidth, mResourceTexture.getHeight(), MESSAGE);
		mMessageButtom.setListenser(mMessageButtomListener);
		addComponent(mMessageButtom);

		mResourceTexture = new ResourceTexture(
				mActivity.getAndroidContext(),
				R.drawable.activity_email);
		mMailWidth = mResourceTexture.getWidth();
		mMailButtom = new FaceFunctionButtonView(mActivity,
				mResourceTexture, start_x + mPhoneWidth + mMessageWidth,
				start_y, mMailWidth, mResourceTexture.getHeight(), MAIL);
		mMailButtom.setListenser(mMailButtomListener);
		addComponent(mMailButtom);

		mResourceTexture = new ResourceTexture(
				mActivity.getAndroidContext(),
				R.drawable.activity_setting);
		mSettingButtom = new FaceFunctionButtonView(mActivity,
				mResourceTexture, start_x + mPhoneWidth + mMessageWidth
						+ mMailWidth, start_y, mResourceTexture.getWidth(),
				mResourceTexture.getHeight(), SETTING);
		mSettingButtom.setListenser(mSettingButtomListener);
		addComponent(mSettingButtom);
	}

	/**
	 * mPhoneButtom and mMessageButtom stay null here; show() checks for that to pick the no-SIM
	 * mail images and position.
	 */
	private void showNoSIM() {
		mResourceTexture = new ResourceTexture(
				mActivity.getAndroidContext(),
				R.drawable.asus_people_email_x);
		mMailWidth = mResourceTexture.getWidth();
		mMailButtom = new FaceFunctionButtonView(mActivity,
				mResourceTexture, start_x, start_y, mMailWidth, mResourceTexture.getHeight(), MAIL);
		mMailButtom.setListenser(mMailButtomListener);
		addComponent(mMailButtom);

		mResourceTexture = new ResourceTexture(
				mActivity.getAndroidContext(),
				R.drawable.asus_people_setting_x);
		mSettingButtom = new FaceFunctionButtonView(mActivity,
				mResourceTexture, start_x + mMailWidth, start_y,
				mResourceTexture.getWidth(), mResourceTexture.getHeight(),
				SETTING);
		mSettingButtom.setListenser(mSettingButtomListener);
		addComponent(mSettingButtom);
	}

	@Override
	protected boolean onTouch(MotionEvent event) {
		// Touches that reach the menu itself are consumed, so they are not passed on to whatever
		// lies underneath.
		return true;
	}

	@Override
	protected void render(GLCanvas canvas) {
		super.render(canvas);
	}

	/**
	 * Disabled buttons still hold their listener, so the disabled check is repeated at tap time to
	 * keep the callback from firing.
	 */
	private FaceFunctionButtonView.Listener mPhoneButtomListener = new FaceFunctionButtonView.SimpleListener() {
		@Override
		public void onSingleTapUp() {
			if (isPhoneButtonDisabled() == false)
				mPhotoPageFunc._onFaceFunctionPhoneClick(mContact_Id);
		}
	};

	private FaceFunctionButtonView.Listener mMessageButtomListener = new FaceFunctionButtonView.SimpleListener() {
		@Override
		public void onSingleTapUp() {
			if (isMessageButtonDisabled() == false)
				mPhotoPageFunc._onFaceFunctionMessageClick(mContact_Id);
		}
	};

	private FaceFunctionButtonView.Listener mMailButtomListener = new FaceFunctionButtonView.SimpleListener() {
		@Override
		public void onSingleTapUp() {
			if (isMailButtonDisabled() == false)
				mPhotoPageFunc._onFaceFunctionMailClick(mContact_Id);
		}
	};

	/**
	 * Settings has no disabled state, so every tap is forwarded.
	 */
	private FaceFunctionButtonView.Listener mSettingButtomListener = new FaceFunctionButtonView.SimpleListener() {
		@Override
		public void onSingleTapUp() {
			mPhotoPageFunc._onFaceFunctionSettingClick(mContact_Id);
		}
	};

	public void setMenuDiaplayPosition(int x, int y) {
		menuDisplay_x = x;
		menuDisplay_y = y;
	}

	public static void setTagMenuSize(int tagWidth, int tagHeight,
			int tagTextWidth) {
		FaceFunctionMenu.tagWidth = tagWidth;
		FaceFunctionMenu.tagHeight = tagHeight;
		FaceFunctionMenu.tagTextWidth = tagTextWidth;
	}

	/**
	 * The passed coordinates are replaced. For example, with menuDisplay_x 500, tagWidth 100 and
	 * MenuWidth 300, x = 500 - 50 - 100 = 350. With tagHeight 40, the vertical offset is 40 / 4 *
	 * 3 = 30, using integer division.
	 */
	public void show(int relative_x, int relative_y, long contact_ID,
			long face_id) {
		int menu_top_margin = mActivity.getResources().getInteger(
				R.integer.phone_start_y);
		int TAGVERTICALDISPLAY_Y = tagHeight / 4 * 3;
		relative_x = menuDisplay_x - tagWidth / 2 - (MenuWidth - tagWidth) / 2;
		relative_y = menuDisplay_y + TAGVERTICALDISPLAY_Y + menu_top_margin;
		// While the menu is visible, further calls change nothing, contact id included; hide()
		// must be called first to show it for another face.
		if (getVisibility() != GLView.VISIBLE) {
			mContact_Id = contact_ID;
			mFace_Id = face_id;
			// Phone and message buttons exist only in the SIM layout.
			if (mPhoneButtom != null && mMessageButtom != null) {
				if (isPhoneButtonDisabled()){
					disableButton(mPhoneButtom,
							R.drawable.activity_phone_disable, start_x, start_y);
				} else {
					enableButton(mPhoneButtom, R.drawable.activity_phone,
							start_x, start_y, PHONE);
				}
				if (isMessageButtonDisabled())
					disableButton(mMessageButtom,
							R.drawable.activity_msg_disable, start_x
									+ mPhoneWidth, start_y);
				else
					enableButton(mMessageButtom, R.drawable.activity_msg,
							start_x + mPhoneWidth, start_y, MESSAGE);
			}
			boolean isMailDisabled = isMailButtonDisabled();
			// A null phone button means the no-SIM layout, where mail sits at start_x and uses its
			// own images.
			if (mPhoneButtom != null) {
				if (isMailDisabled) {
					disableButton(mMailButtom,
							R.drawable.activity_email_disable, start_x
									+ mPhoneWidth + mMessageWidth, start_y);
				} else {
					enableButton(mMailButtom, R.drawable.activity_email,
							start_x + mPhoneWidth + mMessageWidth, start_y,
							MAIL);
				}
			} else {
				if (isMailDisabled) {
					disableButton(mMailButtom,
							R.drawable.asus_people_email_disable_x, start_x,
							start_y);
				} else {
					enableButton(mMailButtom, R.drawable.asus_people_email_x,
							start_x, start_y, MAIL);
				}
			}

			int ScreenWidth = EPhotoUtils.getScreenWidth();
			int ScreenHeight = EPhotoUtils.getScreenHeight();

			// Clamping keeps the menu inside the screen: on a 600-wide screen a 300-wide menu at x
			// 350 moves to 300. The bottom clamp also lifts the menu a further 50 pixels.
			if ((relative_x + MenuWidth) > ScreenWidth) {
				relative_x = ScreenWidth - (MenuWidth);
			}
			if ((relative_y + MenuHeight) > ScreenHeight) {
				relative_y = ScreenHeight - (MenuHeight) - 50;

			}
			layout(relative_x, relative_y, relative_x + MenuWidth, relative_y
					+ MenuHeight);
			setVisibility(GLView.VISIBLE);
		}
	}

	private boolean haveSIMSlot() {
		TelephonyManager tm = (TelephonyManager) mActivity
				.getAndroidContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		// Same test as the button class: any SIM state value above SIM_STATE_UNKNOWN counts.
		if (tm.getSimState() > TelephonyManager.SIM_STATE_UNKNOWN) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isPhoneButtonDisabled() {
		TelephonyManager tm = (TelephonyManager) mActivity
				.getAndroidContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		// Disabled when the contact has no phone number or the device reports no phone type.
		return !FaceUtils.hasPhoneNumber(mApplication,
				mContact_Id)
				|| tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
	}

	private boolean isMessageButtonDisabled() {
		// Messaging counts as available if either of the two packages handles image sends; a phone
		// number is needed as well.
		boolean isMessageExist = checkAPExist("com.android.mms");
		if (!isMessageExist) {
			isMessageExist = checkAPExist("com.teltario.message");
		}
		return (!FaceUtils.hasPhoneNumber(mApplication, mContact_Id) || (!isMessageExist));
	}

	private boolean isMailButtonDisabled() {
		ArrayList<FaceUtils.SimpleContact> infos = FaceUtils.getMailInfos(mApplication,
				mContact_Id);
		// Disabled when the contact has no mail entries (null or empty) or the mail package is not
		// among the image share targets.
		return infos == null || infos.size() <= 0 || !checkAPExist("com.google.android.gm");
	}

	private void disableButton(FaceFunctionButtonView buttom, int resize,
			int px, int py) {
		mResourceTexture = new ResourceTexture(
				mActivity.getAndroidContext(), resize);
		// The type is set to FAKE_BAR_BUTTON, so touches no longer swap in pressed images and the
		// disabled image stays shown.
		buttom
				.updateButton(mResourceTexture,
						FaceFunctionButtonView.FAKE_BAR_BUTTON);

	}

	private void enableButton(FaceFunctionButtonView buttom, int resize,
			int px, int py, int button_type) {
		mResourceTexture = new ResourceTexture(
				mActivity.getAndroidContext(), resize);
		// Restoring the real type lets onTouch show the pressed and normal images again.
		buttom.updateButton(mResourceTexture, button_type);
	}

	public long getFaceID() {

		return mFace_Id;
	}

	public void hide() {
		if (getVisibility() != GLView.INVISIBLE) {
			setVisibility(GLView.INVISIBLE);
		}

	}

	private boolean checkAPExist(String apName) {
		PackageManager manager = mActivity
				.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND);
		String type = "image/*";
		intent.setType(type);
		List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
		String mPackageName = null;
		boolean isAPExist = false;
		for (int i = 0; i < infos.size(); i++) {
			mPackageName = infos.get(i).activityInfo.packageName;
			if (mPackageName.equals(apName)) {
				isAPExist = true;
				break;
			}
		}
		return isAPExist;
	}

	/**
	 * Each button that exists in the current layout recycles its own resource texture.
	 */
	public void freeTextures() {
		if (mPhoneButtom != null) {
			mPhoneButtom.freeTextures();
		}
		if (mMessageButtom != null) {
			mMessageButtom.freeTextures();
		}
		if (mMailButtom != null) {
			mMailButtom.freeTextures();
		}
		if (mSettingButtom != null) {
			mSettingButtom.freeTextures();
		}
	}
}
