/*
 * Shows a dialog in which the user types a new folder name under a destination directory, checks
 * the name as they type, and creates the folder when OK is pressed. On success, it passes the
 * selected item paths and the new folder path to the hosting AlbumPicker2, which shows its paste
 * dialog. The item list, the current name and the target path are kept in static fields shared by
 * every instance. The restriction dialog and the folder-exists Retry button read those fields to
 * reopen a fresh editor with the same text.
 */
package com.teltario.ephoto.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AlbumPicker2;
import com.teltario.ephoto.provider.MediaProviderAsyncHelper;

import java.util.ArrayList;

public class AddFolderDialogFragment extends DialogFragment implements
		DialogInterface.OnClickListener, TextWatcher {

	private Activity mActivity;
	private TextView errorText;
	private InputMethodManager inputManager;
	/**
	 * This list is static and set by newInstance. Each reopened dialog and the hosting activity
	 * receive the same list after a successful creation.
	 */
	private static ArrayList<String> selected_items_path;
	/**
	 * This is the absolute path of the requested folder. onClick builds it before calling
	 * createFolder, and case 0 forwards it to displayDialog.
	 */
	private static String target_folder;
	/**
	 * This is the name placed in the editor when the dialog opens. The two-argument newInstance
	 * resets it to empty, and onClick overwrites it with the typed text so a reopened dialog can
	 * show it again.
	 */
	private static String folder_name = "";

	public static String CREATE_FOLDER_PATH;
	/**
	 * This flag is saved in onSaveInstanceState and restored in onCreate, so onResume sets the OK
	 * button state only on the first show and not after recreation.
	 */
	private boolean mIsFirstCreate = true;
	/**
	 * These flags hold the result of the last validation. onClick reads them instead of checking
	 * the name again.
	 */
	private boolean mIsNameTooLong = false;
	private boolean mIsSpecialChar = false;
	static {
		// The default location is the external storage root followed by "/Pictures", computed once
		// when the class loads.
		CREATE_FOLDER_PATH = Environment.getExternalStorageDirectory()
				.toString();
		CREATE_FOLDER_PATH += "/Pictures";
	}

	public static AddFolderDialogFragment newInstance(final String dst,
			final ArrayList<String> items_path) {
		// Only the destination goes into the arguments Bundle. The item list is stored in the
		// static field instead.
		selected_items_path = items_path;
		AddFolderDialogFragment dialogInstance = new AddFolderDialogFragment();
		Bundle args = new Bundle();
		args.putString("file", dst);
		dialogInstance.setArguments(args);
		folder_name = "";
		return dialogInstance;
	}

	public static AddFolderDialogFragment newInstance(final String dst,
			final ArrayList<String> items_path, String filename) {
		selected_items_path = items_path;
		AddFolderDialogFragment dialogInstance = new AddFolderDialogFragment();
		Bundle args = new Bundle();
		args.putString("file", dst);
		dialogInstance.setArguments(args);
		folder_name = filename;
		return dialogInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		if (savedInstanceState != null)
			mIsFirstCreate = savedInstanceState.getBoolean("mIsFirstCreateKey");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mActivity = getActivity();
		// The destination directory comes from the "file" argument. It is attached as the
		// EditText's tag so onClick can read it back.
		final VFile path = new VFile(getArguments().getString("file"));
		DebugLog.d("AddFolderDialogFragment", "AddFolderDialog : "
				+ path.getAbsolutePath());
		inputManager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null)
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);

		final View v = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.alert_dialog_edittext, null);
		EditText nameText = (EditText) v.findViewById(R.id.file_name);
		nameText.setText(folder_name);
		nameText.setSelection(folder_name.length());
		errorText = (TextView) v.findViewById(R.id.error_text);
		// A prefilled name is checked with the same rules as afterTextChanged. The length error
		// takes precedence over the invalid-character error.
		if (nameText.getText().toString().isEmpty()) {
			errorText.setVisibility(View.GONE);
		} else {
			errorText.setVisibility(View.GONE);
			mIsNameTooLong = isNameTooLong(folder_name.toString());
			mIsSpecialChar = isSpecialChar(folder_name.toString());
			if (mIsNameTooLong) {
				errorText.setText(R.string.name_too_long);
				errorText.setVisibility(View.VISIBLE);
				errorText.setTextColor(Color.RED);
			} else if (mIsSpecialChar) {
				errorText.setText(R.string.invalid_filename);
				errorText.setVisibility(View.VISIBLE);
				errorText.setTextColor(Color.RED);
				if (folder_name.toString().isEmpty())
					errorText.setVisibility(View.GONE);
			}

			if (folder_name.toString().isEmpty())
				onEnableProceedButtons(false);
			else
				onEnableProceedButtons(true);
		}
		nameText.addTextChangedListener(this);
		nameText.setTag(path);

		int sLeftDialogPadding = (int) getResources().getDimension(
				R.dimen.alert_dialog_left_padding);
		int sTopDialogPadding = (int) getResources().getDimension(
				R.dimen.alert_dialog_top_padding);
		int sRightDialogPadding = (int) getResources().getDimension(
				R.dimen.alert_dialog_right_padding);
		int sBottomDialogPadding = (int) getResources().getDimension(
				R.dimen.alert_dialog_bottom_padding);
		int sThemeAsusLightDialogAlertId = ThemeUtility.sThemeAsusLightDialogAlertId;
		final AlertDialog dialog = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle(
						Html.fromHtml("<font color=\"#000000\">"
								+ getString(R.string.create_a_folder)
								+ "</font>"))
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, this).create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setView(v, sLeftDialogPadding, sTopDialogPadding,
				sRightDialogPadding, sBottomDialogPadding);
		// Tapping outside the dialog does not dismiss it, so the name can only be left through OK
		// or Cancel.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first show, OK is enabled only when the preset folder_name is non-empty.
		if(mIsFirstCreate){
			final LayoutInflater factory = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View v = factory.inflate(R.layout.alert_dialog_edittext,
					null);
			EditText nameText = (EditText) v.findViewById(R.id.file_name);
			nameText.setText(folder_name);
			nameText.setSelection(folder_name.length());
			if(nameText.getText().toString().isEmpty()){
				onEnableProceedButtons(false);
			}else{
				onEnableProceedButtons(true);
			}
			mIsFirstCreate = false;
		}
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
		 outState.putBoolean("mIsFirstCreateKey", mIsFirstCreate);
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
		// The error line is hidden first and then shown for at most one failure, with length
		// checked before characters. For empty text, isSpecialChar is true, but the message stays
		// hidden and only the OK button is disabled.
		errorText.setVisibility(View.GONE);
		mIsNameTooLong = isNameTooLong(s.toString());
		mIsSpecialChar = isSpecialChar(s.toString());
		if (mIsNameTooLong) {
			errorText.setText(R.string.name_too_long);
			errorText.setVisibility(View.VISIBLE);
			errorText.setTextColor(Color.RED);
		} else if (mIsSpecialChar) {
			errorText.setText(R.string.invalid_filename);
			errorText.setVisibility(View.VISIBLE);
			errorText.setTextColor(Color.RED);
			if (s.toString().isEmpty())
				errorText.setVisibility(View.GONE);
		}

		if (s.toString().isEmpty())
			onEnableProceedButtons(false);
		else
			onEnableProceedButtons(true);

	}

	/**
	 * A name is rejected when it is empty, starts with a space or a dot, or contains any listed
	 * character. Each listed character is replaced by '*' and the result is searched for '*', so a
	 * '*' already in the name also counts. For example, "a:b" becomes "a*b" and returns true,
	 * while "my pics" returns false.
	 */
	public static boolean isSpecialChar(String src) {
		if (src.isEmpty())
			return true;
		if (src.startsWith(" ")) {
			return true;
		}
		if (src.startsWith(".")) {
			return true;
		}
		String specialChars = src.replace('/', '*').replace('\\', '*')
				.replace('|', '*').replace('\n', '*').replace(':', '*')
				.replace('?', '*').replace('"', '*').replace('<', '*')
				.replace('>', '*')
				.replace('^', '*').replace('&', '*')
				.replace('$', '*').replace('@', '*')
				.replace('#', '*').replace('%', '*');
		return specialChars.indexOf("*") != -1;
	}

	/**
	 * This counts encoded bytes in the platform default charset, not characters. For example, 255
	 * ASCII letters pass, 256 fail, and in UTF-8 128 two-byte characters also fail.
	 */
	public static boolean isNameTooLong(String src) {
		return src.getBytes().length > 255;
	}

	public static final boolean onMonkeyTest(String srcPath) {
		return false;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The soft keyboard is hidden for either button.
		if (inputManager.isActive()) {
			inputManager.hideSoftInputFromWindow(errorText.getWindowToken(), 0);
		}
		if (which == DialogInterface.BUTTON_POSITIVE) {
			EditText nameText = (EditText) (((AlertDialog) dialog)
					.findViewById(R.id.file_name));
			// The typed text is stored statically so that showRestrictDialog or the Retry button
			// can reopen the editor with it.
			folder_name = nameText.getText().toString();
			if (mIsNameTooLong || mIsSpecialChar) {
				showRestrictDialog(mIsNameTooLong, mIsSpecialChar);
			} else {
				VFile path = (VFile) nameText.getTag();
				// The target path is the destination's absolute path joined to the name with "/".
				// It is used later by case 0 of createFolder.
				target_folder = path.getAbsolutePath() + "/" + folder_name;
				createFolder(nameText.getContext(), path, folder_name);
			}
		}
	}

	/**
	 * The message shows the length error when nameTooLong is set and the character error
	 * otherwise. Its single button dismisses this dialog and opens a new editor.
	 */
	private void showRestrictDialog(boolean nameTooLong, boolean specialChar) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setTitle(Html.fromHtml("<font color=\"#000000\">"
				+ getString(R.string.dialog_title_restrict) + "</font>"));
		if (nameTooLong) {
			dialog.setMessage(R.string.name_too_long);
		} else {
			dialog.setMessage(R.string.invalid_filename);
		}

		dialog.setNegativeButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Reopens the editor at the original destination, with the rejected name
						// kept for editing.
						AddFolderDialogFragment addFolderDialog = AddFolderDialogFragment
								.newInstance(getArguments().getString("file"),
										selected_items_path, folder_name);
						addFolderDialog.show(mActivity.getFragmentManager(),
								"AddFolerDialogFragment");
					}
				});
		AlertDialog msgDialog = dialog.create();
		Window dialogWindow = msgDialog.getWindow();
		dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		msgDialog.show();
		msgDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * This does nothing while getDialog() is null. Otherwise, it enables or disables the dialog's
	 * positive button.
	 */
	private void onEnableProceedButtons(boolean mode) {
		if (getDialog() != null) {
			Button proceedButtonN = ((AlertDialog) getDialog())
					.getButton(AlertDialog.BUTTON_POSITIVE);
			proceedButtonN.setEnabled(mode);
		}
	}

	public void createFolder(Context context, VFile mCurrentFolder,
			String folderName) {
		// Only result 0 continues to the paste step in AlbumPicker2. Results 1, 2 and 4 show a
		// toast, and result 3 shows a dialog whose Retry button reopens the editor. Any other
		// value is ignored.
		switch (docreateFolder(mCurrentFolder, folderName)) {
		case 0:
			ToastUtility.show(context, R.string.create_folder_success,
					new Object[] { folderName });
			((AlbumPicker2) getActivity()).displayDialog(
					AlbumPicker2.DIALOG_PASTE_TO_FOLDER, selected_items_path,
					target_folder);
			break;
		case 1:
			ToastUtility.show(context, R.string.create_folder_failed, Toast.LENGTH_LONG);
			break;
		case 2:
			ToastUtility.show(context, R.string.read_only_error, Toast.LENGTH_LONG);
			break;
		case 3:
			AlertDialog dialog = new AlertDialog.Builder(
					(AlbumPicker2) getActivity(),
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.setTitle(
							Html.fromHtml("<font color=\"#000000\">"
									+ getString(R.string.folder_exist)
									+ "</font>"))
					.setMessage(R.string.folder_exist_message)
					.setPositiveButton(
							R.string.retry,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {
									// Retry reopens the editor with the same name at the
									// original destination.
									AddFolderDialogFragment addFolderDialog = AddFolderDialogFragment
											.newInstance(getArguments().getString("file"),
													selected_items_path,
													folder_name);
									addFolderDialog.show(mActivity
											.getFragmentManager(),
											"AddFolerDialogFragment");
								}
							})

					.show();
			dialog.setCanceledOnTouchOutside(false);
			break;
		case 4:
			ToastUtility.show(context, R.string.no_space, Toast.LENGTH_LONG);
			break;
		default:
			break;
		}
	}

	// Returns 0 on success, 1 on error, 2 if read-only, 3 if a non-empty
	// folder already exists, 4 if there is no space left.
	private int docreateFolder(VFile mCurrentFolder, String folderName) {
		// The result starts as the generic error code 1 and changes only after mkdir runs.
		int result = 1;

		VFile newFolder = new VFile(mCurrentFolder, folderName);

		// The name is checked again here, independent of the dialog's flags, so an empty or
		// invalid name returns 1.
		if (mCurrentFolder == null || isSpecialChar(folderName)
				|| onMonkeyTest(mCurrentFolder.getAbsolutePath())) {
			return 1;
		}

		if (!mCurrentFolder.canWrite()) {
			return 2;
		}

		// An existing empty folder counts as success (0), so items can still be pasted into it. A
		// non-empty folder returns 3. A null listing is treated as empty.
		if (newFolder.exists() && newFolder.isDirectory()) {
			if (newFolder.listFiles() != null
					&& newFolder.listFiles().length != 0) {
				return 3;
			} else {
				return 0; // is a exist empty
							// folder
			}
		}

		// A newly made folder is passed to MediaProviderAsyncHelper.addFolder before reporting
		// success.
		if (newFolder.mkdir()) {
			MediaProviderAsyncHelper.addFolder(newFolder);
			result = 0;
		} else {
			// When mkdir fails, less than 4096 usable bytes at the parent is reported as no space
			// (4). Any other failure stays 1.
			if (mCurrentFolder.getUsableSpace() < 4096) {
				DebugLog.w("AddFolderDialogFragment", "no space");
				result = 4;
			} else {
				result = 1;
			}
		}
		return result;

	}

}
