/*
 * Builds a scrollable settings page whose switch turns face detection on or off in the app object.
 * It keeps two state labels in step with the switch: the label for the current state is bold and
 * underlined, and the other is plain. Turning detection on applies at once when the stored "do not
 * confirm" preference is set. Otherwise it goes through a confirmation dialog, and that dialog's
 * checkbox writes the same preference. free() releases the example images' drawing caches and
 * drops both image references.
 */
package com.teltario.ephoto.settings.phonesettings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.GoogleAnalytics.AsusTracker;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.settings.SettingUtils;

public class FaceDetectionView extends ScrollView {

	private Context mContext;
    private EPhotoApp mApp;
    private LayoutInflater mInflater;
    
    /**
     * The two images are kept as fields, unlike the labels, so that free() can reach them later.
     * free() sets both to null, so it may run only once and only after the constructor.
     */
    private ImageView mFaceExampleImageUncheck;
    private ImageView mFaceExampleImageCheck;
    public FaceDetectionView(Context context, EPhotoApp app) {
		super(context);
		
		mContext = context;
		mApp = app;
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent and then added as the ScrollView's single child.
		// The findViewById calls below search that child, so they must come after addView.
		View containerView = mInflater.inflate(R.layout.page_face_detection, null, false);
		addView(containerView);
		
		// The initial state is read once from the app object, and both the switch and the label
		// styling follow it.
		final boolean isOpenFaceDetection = mApp.isOpenFaceDetection();
		final Switch checkView = (Switch) findViewById(R.id.switch_face_detection);
		mFaceExampleImageUncheck = (ImageView) findViewById(R.id.face_img_example_unchecked);
		mFaceExampleImageCheck = (ImageView) findViewById(R.id.face_img_example_checked);
		final TextView mFaceUncheckText = (TextView) findViewById(R.id.face_detect_disabled_title);
		final TextView mFaceCheckText = (TextView) findViewById(R.id.face_detect_enabled_title);
		
		mFaceUncheckText.setText(SettingUtils.getFaceStateTextId(1));
		mFaceCheckText.setText(SettingUtils.getFaceStateTextId(0));
		mFaceExampleImageUncheck.setImageResource(SettingUtils.getFaceExampleId(false));
		mFaceExampleImageCheck.setImageResource(SettingUtils.getFaceExampleId(true));
		
		// The switch is set before its listener is attached, so building the page sends no
		// analytics event and opens no dialog.
		if (isOpenFaceDetection) {
			checkView.setChecked(true);
			setBoldUnderLineText(mFaceCheckText);
			resetText(mFaceUncheckText);
		} else {
			checkView.setChecked(false);
			setBoldUnderLineText(mFaceUncheckText);
			resetText(mFaceCheckText);
		}
		
		checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Every toggle sends an analytics event with the new state. This includes turning
				// it off, and an on that is later cancelled in the dialog.
				AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(),
						"Phone Settings",
						"Open FaceDectection",
						String.valueOf(isChecked), null);
				
				if (isChecked) {
					// The dialog checkbox writes this same key. Its default of false means
					// enabling asks for confirmation until the user ticks the box.
					final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
					// Skip the confirmation dialog if the user chose not to see it again
					if (sp.getBoolean("key_no_confirm_warning", false)) {
						mApp.setOpenFaceDetection(true);
						// Detection is started only on enable. Disabling just clears the flag in
						// the app object.
						FaceUtils.StartFaceDetect(mApp);
						setBoldUnderLineText(mFaceCheckText);
						resetText(mFaceUncheckText);
					} else { 
						// The switch already shows checked while the dialog is open, but the app
						// state does not change until OK or Cancel is pressed.
						showConfirmDialog(checkView,mFaceCheckText,mFaceUncheckText);
					}
				} else {
					mApp.setOpenFaceDetection(false);
					setBoldUnderLineText(mFaceUncheckText);
					resetText(mFaceCheckText);
				}
			}
			
		});
	}
	
	/**
	 * Wraps the current text and spans its full length with an underline and bold. Calling it
	 * twice stacks duplicate spans, and resetText removes all of them.
	 */
	private void setBoldUnderLineText(TextView tv) {
		SpannableString content = new SpannableString(tv.getText());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		content.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, content.length(), 0);
		tv.setText(content);
	}
	
	/**
	 * Removes every StyleSpan and UnderlineSpan in the text, not just the ones added by
	 * setBoldUnderLineText.
	 */
	private void resetText(TextView tv) {
		SpannableString content = new SpannableString(tv.getText());
		StyleSpan[] styleSpans = content.getSpans(0, content.length(), StyleSpan.class);
		UnderlineSpan[] underlineSpans = content.getSpans(0, content.length(), UnderlineSpan.class);
		for (StyleSpan s : styleSpans)
			content.removeSpan(s);
		for (UnderlineSpan u : underlineSpans)
			content.removeSpan(u);
		tv.setText(content);
	}
	
	/**
	 * The switch and labels are passed in because they are locals of the constructor, not fields.
	 */
	private void showConfirmDialog(final Switch sw, final TextView check, final TextView uncheck) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);

		View checkBoxView = mInflater.inflate(R.layout.checkbox, null);
		CheckBox checkBox = (CheckBox) checkBoxView
				.findViewById(R.id.no_confirm_face_dialog);
		// The preference is written on each tick or untick, before any button is pressed. Ticking
		// and then pressing Cancel still suppresses future dialogs.
		checkBox.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
			        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        	SharedPreferences.Editor editor = sp.edit();
			        	editor.putBoolean("key_no_confirm_warning", isChecked);
			        	editor.commit();
			        }
			    }
		);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle(SettingUtils.getFaceConfirmDialogTitle());
		builder.setView(checkBoxView);
		// The dialog is not cancelable, so it closes only through OK or Cancel, and one of them
		// always settles the switch and the app state.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sw.setChecked(true);
				mApp.setOpenFaceDetection(true);
				FaceUtils.StartFaceDetect(mApp);
				setBoldUnderLineText(check);
				resetText(uncheck);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Unchecking changes the switch from true to false, so the switch listener also
				// runs with false. It sends an event, clears the flag and restyles, and then these
				// lines repeat that work.
				sw.setChecked(false);
				mApp.setOpenFaceDetection(false);
				setBoldUnderLineText(uncheck);
				resetText(check);
			}
		});
		AlertDialog mDialog = builder.create();
		// The dialog window is made fullscreen to match the activity window.
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDialog.show();
	}
	
	/**
	 * For each example image, this turns on the drawing cache and recycles the resulting bitmap if
	 * there is one. The activity calls it after removeAllViews.
	 */
	public void free() {
		mFaceExampleImageUncheck.setDrawingCacheEnabled(true);
        Bitmap b = mFaceExampleImageUncheck.getDrawingCache();
        if (b != null) {
            b.recycle();
        }
		mFaceExampleImageUncheck = null;
		
		mFaceExampleImageCheck.setDrawingCacheEnabled(true);
		b = mFaceExampleImageCheck.getDrawingCache();
		if (b != null) {
			b.recycle();
		}
		mFaceExampleImageCheck = null;
		
		System.gc();
	}
}
