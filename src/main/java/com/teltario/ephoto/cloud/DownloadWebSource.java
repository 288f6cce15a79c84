/*
 * Saves cloud photos into the public Download folder in one of two ways. It can write a JPEG of
 * the already-loaded bitmap or thumbnail, or it can hand the original file to the system
 * DownloadManager. A caller sets the current photo or the selected paths, then calls showDialog.
 * The OK handler builds target names and checks for name clashes. On a clash it opens a second
 * dialog, whose choice is posted to mHandler; mHandler reruns the save as keep, rename or replace.
 * Worker threads finish by posting MSG_DOWNLOAD_COMPLETED, which shows a toast, resets the per-run
 * state and hides the progress dialog.
 */
package com.teltario.ephoto.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.ActivityState;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.app.PhotoDataAdapter;
import com.teltario.ephoto.cloud.skydrive.SkyDriveImage;
import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.MediaDetails;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaObject;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.ui.SynchronizedHandler;
import com.teltario.ephoto.util.AsusThemeUtility;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.util.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The constructor used decides between single-photo and multi-photo mode. The two option fields
 * set from the dialogs are read by the OK handler, mHandler and updateFileWhenExists, so they act
 * as state shared between the UI callbacks and the worker threads.
 */
public class DownloadWebSource {

	private final String TAG = "DownloadWebSource";
	/**
	 * Marks both "no exists choice made yet" for mExistPhotoOption and "no media store row found"
	 * in getDownloadPhotoUri.
	 */
	private final int INVALID = -1;

	private EPhotoApp mApplication;
	private AbstractEPhotoActivity mActivity;

	public static final int SINGLE_PHOTO = 1;
	public static final int MULTI_PHOTOS = 2;
	private PhotoDataAdapter mPhotoDataAdapter = null;
	private MediaItem mCurrentPhoto = null;
	private int mType = SINGLE_PHOTO;

	/**
	 * This broadcast is sent by both DownloadFromUrl methods before any request is enqueued. It
	 * carries the number of files and the current exists option.
	 */
	public static final String ACTION_DOWNLOAD_START = "asus.intent.action.DOWNLOAD_START";
	public static final String DATA_DOWNLOAD_COUNT = "download_count";
	public static final String DATA_DOWNLOAD_OPTION = "download_option";

	public static final int SAVE_OPTION_CURRENT_PHOTO = 1;
	public static final int SAVE_OPTION_ORIGINAL_PHOTO = 2;
	public static final int EXIST_OPTION_USE_EXISTS = 1;
	public static final int EXIST_OPTION_SAVE_AS = 2;
	public static final int EXIST_OPTION_REPLACE_IT = 3;
	private int mSavePhotoOption = SAVE_OPTION_CURRENT_PHOTO;
	/**
	 * Stays INVALID until the first exists dialog. downloadFinish never resets it, so later runs
	 * send the last chosen value in the download broadcast.
	 */
	private int mExistPhotoOption = INVALID;

	private RadioGroup mSavePhotoGroup;
	private ProgressDialog mProgressDialog = null;
	private Dialog mSavePhotoDialog = null;

	/**
	 * Set by storeImage to the media store entry of the last written file and cleared by
	 * downloadFinish. In the shown code it is only read for logging.
	 */
	private Uri mDownloadUri = null;
	/**
	 * Filled as a side effect of checkFileExists(String). The OK handler then passes it as the
	 * target file to saveCurrentPhoto.
	 */
	private File mSingleFile = null;

	/**
	 * The three lists are parallel: index i in each refers to the same photo. checkFileExists()
	 * fills mMultiFiles from mFileNames, and updateFileWhenExists rebuilds all three together so
	 * they stay aligned.
	 */
	private ArrayList<MediaItem> mSelectedPhotos = null;
	private ArrayList<File> mMultiFiles = null;
	private ArrayList<String> mFileNames = null;

	private DownloadManager mDownloadManager = null;
	private Handler mHandler = null;

	private static final String DOWNLOAD = "Download";
	private static final String DOWNLOAD_FOLDER = "/" + DOWNLOAD + "/";

	public static final int MSG_DOWNLOAD_COMPLETED = 100;
	public static final int MSG_USE_EXISTS_FILE = 101;
	public static final int MSG_USE_SAVE_AS = 102;
	public static final int MSG_REPLACE_EXISTS_FILE = 103;
	private final ThreadPool mThreadPool;

	/**
	 * Multi-photo constructor. It is the only one that allocates the three lists, which
	 * setSelectedPhotos and the multi paths depend on. In single mode they stay null, and
	 * downloadFinish checks for that.
	 */
	public DownloadWebSource(AbstractEPhotoActivity activity, ActivityState activityState) {
		mActivity = activity;
		mApplication = (EPhotoApp) mActivity.getApplication();
		mHandler = getHandler(activity);
		mDownloadManager = (DownloadManager) mActivity
				.getSystemService(Context.DOWNLOAD_SERVICE);
		mThreadPool = mActivity.getThreadPool();
		initSaveDialog();
		initProgressDialog();
		mSelectedPhotos = new ArrayList<MediaItem>();
		mMultiFiles = new ArrayList<File>();
		mFileNames = new ArrayList<String>();
		mType = MULTI_PHOTOS;
	}

	/**
	 * Single-photo constructor. The adapter supplies the bitmap that saveCurrentPhoto writes when
	 * the current-photo option is chosen.
	 */
	public DownloadWebSource(AbstractEPhotoActivity activity, ActivityState activityState,
			PhotoDataAdapter adapter) {
		mActivity = activity;
		mApplication = (EPhotoApp) mActivity.getApplication();
		mPhotoDataAdapter = adapter;
		mHandler = getHandler(activity);
		mDownloadManager = (DownloadManager) mActivity
				.getSystemService(Context.DOWNLOAD_SERVICE);
		mThreadPool = mActivity.getThreadPool();
		initSaveDialog();
		initProgressDialog();
		mType = SINGLE_PHOTO;
	}
	
	/**
	 * Receives the exists-dialog choice and completion notices from the worker threads. The
	 * follow-up work runs here instead of on those threads, so toasts and dialog calls stay off
	 * the workers. Any unknown message code throws an AssertionError.
	 */
	private SynchronizedHandler getHandler(AbstractEPhotoActivity activity) {
		return new SynchronizedHandler(activity.getGLRoot()) {
                    @Override
                    public void handleMessage(Message message) {
                        switch (message.what) {
                            // Original-file downloads post an empty message, so arg1 is 0 and the
                            // unsaved toast appears only for a failed thumbnail write.
                            case MSG_DOWNLOAD_COMPLETED: {
                            	Log.i("SAM", "MSG_DOENLOAD_COMPLETED - mDownloadUri =" + mDownloadUri);
								// The original-photo path already showed a start toast, so a
								// completion toast is only shown for the current-photo option.
								// arg1 is 1 when a photo could not be written.
								if (message.arg1 != 0) {
									Toast.makeText(
											mActivity,
											mActivity.getResources().getString(
													R.string.photo_doesnot_save),
											Toast.LENGTH_SHORT).show();
								} else if (mSavePhotoOption == SAVE_OPTION_CURRENT_PHOTO) {
									// Keep-existing reaches this point only in multi mode, where
									// the files that did not clash were still written. The shorter
									// "completed" text is used in that case.
									if (mExistPhotoOption == EXIST_OPTION_USE_EXISTS) {
										Toast.makeText(
												mActivity,
												mActivity.getResources()
														.getString(
																R.string.completed),
												Toast.LENGTH_SHORT).show();
									}
									else {
										String res = mActivity
												.getString(R.string.download_complete_context);
										Toast.makeText(mActivity, res,
												Toast.LENGTH_SHORT).show();
									}
								}
								// Resets the lists and the current photo, then closes the progress
								// dialog. The progress dialog is shown only on the multi
								// current-photo path; hideProgress does nothing when it is not
								// showing.
								downloadFinish();
								hideProgress();
                                break;
                            }
                            case MSG_USE_EXISTS_FILE: { // keep the original photos of Cloud
                            	Log.i("SAM", "MSG_USE_EXISTS_FILE");
                            	// In single mode, keeping the existing file means nothing is
                            	// written, so the state is reset here without any completion
                            	// message. In multi mode, doMultiDownload drops the clashing files
                            	// and saves the rest.
                            	if (mType == SINGLE_PHOTO) {
                            		if (mCurrentPhoto != null) {
										Toast.makeText(
												mActivity,
												mActivity
														.getResources()
														.getString(
																R.string.photo_doesnot_save),
												Toast.LENGTH_SHORT).show();
										mDownloadUri = null;
										mSingleFile = null;
										mCurrentPhoto = null;
									}
								} else {
									doMultiDownload();
								}
                                break;
                            }
                            case MSG_USE_SAVE_AS: { // Rename it
                            	Log.i("SAM", "MSG_USE_SAVE_AS");
                            	if (mType == SINGLE_PHOTO) {
									if (mCurrentPhoto != null) {
										// Builds the same target name as the OK handler. For an
										// image outside the excluded item path, the name's
										// extension is swapped for the play URI's. For example,
										// name "IMG.png" with a play URI ending ".jpg" gives
										// "IMG.jpg".
										String s = mCurrentPhoto.getName();
										String value = s;
										String format = getFilenameExtension(s);
										if (mCurrentPhoto.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE && !mCurrentPhoto.getPath().toString().contains("/asus/item") && !getFilenameExtension(mCurrentPhoto.getPlayUri().toString()).equals(format)) {
											value = replaceFilenameExtension(s, getFilenameExtension(mCurrentPhoto.getPlayUri().toString()));	
										}
										// Inserts "(1)" before the last dot: "IMG.jpg" becomes
										// "IMG(1).jpg", and a name with no dot, "IMG", becomes
										// "IMG(1)". Only one suffix is ever tried.
										int end = value.lastIndexOf(".");
										if (end < 0) {
											end = value.length();
										}
										CharSequence name = value.subSequence(0, end);
										CharSequence subname = value.subSequence(end, value.length());
										value = name + "(1)" + subname;
										File path = Environment
												.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER);
										File file = new File(path, value);
										// If the "(1)" name is also taken, its media store and
										// stamp entries are removed so the new write takes its
										// place, instead of trying "(2)".
										if (file.exists()) {
											Uri uri = getDownloadPhotoUri(file
													.toString());
											Path p = mApplication
													.getDataManager()
													.findPathByUri(uri);
											mActivity
													.getEPhotoApplication()
													.getEPhotoStampManager()
													.deleteImage(p);
											mActivity.getDataManager().delete(p);
										}
										// The thumbnail path writes to the given File directly.
										// The original path passes only the name, because
										// DownloadManager resolves it inside the Download folder.
										switch (mSavePhotoOption) {
										case SAVE_OPTION_CURRENT_PHOTO:
											saveCurrentPhoto(value,
													file);
											break;
										case SAVE_OPTION_ORIGINAL_PHOTO:
											downloadOriginalPhoto(value);
											break;
										}
									}
                            	} else {
									doMultiDownload();
								}
                                break;
                            }
                            case MSG_REPLACE_EXISTS_FILE: { // Replace it
                            	Log.i("SAM", "MSG_USE_EXISTS_FILE");
                            	if (mType == SINGLE_PHOTO) {
                            		if (mCurrentPhoto != null) {
                            			String s = mCurrentPhoto.getName();
										String value = s;
										String format = getFilenameExtension(s);
										if (mCurrentPhoto.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE && !mCurrentPhoto.getPath().toString().contains("/asus/item") && !getFilenameExtension(mCurrentPhoto.getPlayUri().toString()).equals(format)) {
											value = replaceFilenameExtension(s, getFilenameExtension(mCurrentPhoto.getPlayUri().toString()));	
										}
										// Replace keeps the clashing name, removes the existing
										// entry through the data manager, and then writes over the
										// same file.
										File path = Environment
												.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER);
										File file = new File(path, value);
										Uri uri = getDownloadPhotoUri(file.toString());
										Path p = mApplication.getDataManager().findPathByUri(uri);
										mActivity
												.getEPhotoApplication()
												.getEPhotoStampManager()
												.deleteImage(p);
										mActivity.getDataManager().delete(p);
										Log.i("SAM", "MSG_USE_EXISTS_FILE - 111");
										switch (mSavePhotoOption) {
											case SAVE_OPTION_CURRENT_PHOTO:
												saveCurrentPhoto(value,
														file);
												break;
											case SAVE_OPTION_ORIGINAL_PHOTO:
												downloadOriginalPhoto(value);
												break;
										}
                            		}
                            	} else {
                            		doMultiDownload();
                            	}
                                break;
                            }
                            default: throw new AssertionError(message.what);
                        }
                    }
                };
	}
	
	/**
	 * Built once per instance and shown again on each showDialog. The OK handler branches first on
	 * mSavePhotoOption, then on mType, and every branch resolves names before checking for
	 * clashes.
	 */
	private void initSaveDialog() {
		View mSaveDialogView = LayoutInflater.from(mActivity.getAndroidContext()).inflate(R.layout.asus_save_photo_dialog, null, false);
		String info = mActivity.getAndroidContext().getString(R.string.save_photo_msg);
		// Fills the message's format slot with the folder name, so the text names the same
		// Download folder the files go to.
		info = String.format(info, DOWNLOAD);
		TextView textViewInfo = (TextView)mSaveDialogView.findViewById(R.id.save_info);
		textViewInfo.setText(info);
		mSavePhotoDialog = new AlertDialog.Builder(mActivity,
				AsusThemeUtility.AlertDialogTheme)
				.setView(mSaveDialogView)
				.setTitle(
						mActivity.getResources().getString(
								R.string.save_photo_title))
				.setPositiveButton(R.string.tag_warn_dialog_ok_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								switch (mSavePhotoOption) {
								case SAVE_OPTION_CURRENT_PHOTO:
									if (mType == SINGLE_PHOTO) {
										if (mCurrentPhoto != null) {
											String s = mCurrentPhoto.getName();
											String value = s;
											String format;
											format = getFilenameExtension(s);
											if (mCurrentPhoto.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE && !mCurrentPhoto.getPath().toString().contains("/asus/item") && !getFilenameExtension(mCurrentPhoto.getPlayUri().toString()).equals(format)) {
												value = replaceFilenameExtension(s, getFilenameExtension(mCurrentPhoto.getPlayUri().toString()));	
											}
											// checkFileExists must run before saveCurrentPhoto,
											// because it is what sets mSingleFile, the file
											// written here.
											if (!checkFileExists(value)) {
												saveCurrentPhoto(value,
														mSingleFile);
											} else {
												showExitsDialog();
											}
										}
									} else {
										// Names are appended in selection order, keeping
										// mFileNames aligned with mSelectedPhotos. An empty
										// selection does nothing, and the dialog just closes.
										if (mSelectedPhotos.size() > 0) {
											for (MediaItem item : mSelectedPhotos) {
												String value = item.getName();
												String format = getFilenameExtension(item.getName());
												if (item.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE && !item.getPath().toString().contains("/asus/item") && !getFilenameExtension(item.getPlayUri().toString()).equals(format)) {
													value = replaceFilenameExtension(item.getName(), getFilenameExtension(item.getPlayUri().toString()));
												}
												mFileNames.add(value);
											}
											// A single clashing name sends the whole batch through
											// the exists dialog. The files that did not clash are
											// sorted out later in updateFileWhenExists.
											if (!checkFileExists()) {
												saveMultiPhotos();
											} else {
												showExitsDialog();
											}
											Log.v("SAM",
													"mSelectedPhotos.size = "
															+ mSelectedPhotos
																	.size()
															+ ", mFileNames.size = "
															+ mFileNames.size());
										}
									}
									break;
								case SAVE_OPTION_ORIGINAL_PHOTO:
									if (mType == SINGLE_PHOTO) {
										if (mCurrentPhoto != null) {
											String s = mCurrentPhoto.getName();
											String value = s;
											String format = getFilenameExtension(s);
											if (mCurrentPhoto.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE && !mCurrentPhoto.getPath().toString().contains("/asus/item") && !getFilenameExtension(mCurrentPhoto.getPlayUri().toString()).equals(format)) {
												value = replaceFilenameExtension(s, getFilenameExtension(mCurrentPhoto.getPlayUri().toString()));	
											}
											if (!checkFileExists(value)) {
												downloadOriginalPhoto(value);
											} else {
												showExitsDialog();
											}
										}
									} else {
										// Same name building as the current-photo branch. The only
										// difference is that the batch goes to
										// downloadOriginalPhotos.
										if (mSelectedPhotos.size() > 0) {
											for (MediaItem item : mSelectedPhotos) {
												String value = item.getName();
												String format = getFilenameExtension(item.getName());
												if (item.getMediaType() == MediaObject.MEDIA_TYPE_IMAGE && !item.getPath().toString().contains("/asus/item") && !getFilenameExtension(item.getPlayUri().toString()).equals(format)) {
													value = replaceFilenameExtension(item.getName(), getFilenameExtension(item.getPlayUri().toString()));
												}
												mFileNames.add(value);
											}
											if (!checkFileExists()) {
												downloadOriginalPhotos();
											} else {
												showExitsDialog();
											}
											Log.v("SAM",
													"mSelectedPhotos.size = "
															+ mSelectedPhotos
																	.size()
															+ ", mFileNames.size = "
															+ mFileNames.size());
										}
									}
									break;
								default:
									break;
								}
							}
						})
				.setNegativeButton(R.string.tag_add_dialog_cancel_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Cancel clears the lists and the current photo, so the next run
								// starts from setCurrentPhoto or setSelectedPhotos again.
								downloadFinish();
								dialog.dismiss();
							}
						}).create();
		
		// mSavePhotoOption starts at the current-photo value and changes only when a radio check
		// changes.
		mSavePhotoGroup = (RadioGroup) mSaveDialogView
				.findViewById(R.id.save_group);
		Log.e("SAM", "onCreate - mSavePhotoGroup = " + mSavePhotoGroup);
		mSavePhotoGroup
				.setOnCheckedChangeListener(mChangeSaveRadio);
	}
	
	/**
	 * Returns the text after the last dot. Without a dot, lastIndexOf gives -1, so substring(0)
	 * returns the whole string. For example, "a.b.jpg" gives "jpg" and "photo" gives "photo".
	 */
	private String getFilenameExtension(String path) {
		String format = null;
		int index = path.lastIndexOf(".");
		format = path.substring((index + 1), path.length());

		return format;
	}
	
	/**
	 * Drops everything from the last dot and appends the new extension, adding the dot when the
	 * name had none. For example, ("IMG.png", "jpg") gives "IMG.jpg" and ("IMG", "jpg") gives
	 * "IMG.jpg".
	 */
	private String replaceFilenameExtension(String path, String newExtension) {
		String fileName = null;
		int index = path.lastIndexOf(".");
		if (index < 0) {
			fileName = path + "." + newExtension;
		} else {
			String tempPath = path.substring(0, index);
			fileName = tempPath + "." + newExtension;
		}
		
		return fileName;
	}

	/**
	 * Range 0 to 100, matching the per-file steps the multi thumbnail thread adds. It cannot be
	 * cancelled, so it stays up until MSG_DOWNLOAD_COMPLETED hides it.
	 */
	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setTitle(mActivity.getResources().getString(
				R.string.dialog_please_wait));
		mProgressDialog.setMessage(mActivity.getResources().getString(
				R.string.save_photo_title));
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgress(0);
		mProgressDialog.setCancelable(false);
	}

	/**
	 * Must be called before showDialog in single mode. downloadFinish clears it after every run or
	 * cancel, so it has to be set again each time.
	 */
	public void setCurrentPhoto(MediaItem item) {
		mCurrentPhoto = item;
	}

	/**
	 * Requires the multi-photo constructor, since mSelectedPhotos is null otherwise. Each path is
	 * resolved through the DataManager and cast to MediaItem. Earlier selections are discarded.
	 */
	public void setSelectedPhotos(ArrayList<Path> list) {
		if (mSelectedPhotos.size() > 0) {
			mSelectedPhotos.clear();
		}
		DataManager manager = mApplication.getDataManager();
		for (Path p : list) {
			MediaItem item = (MediaItem) manager.getMediaObject(p);
			mSelectedPhotos.add(item);
		}
	}

	/**
	 * Returns true only when there is an active, connected network. Otherwise it shows the
	 * settings prompt and returns false.
	 */
	public boolean checkNetworkSettings() {
		ConnectivityManager cm = (ConnectivityManager) mActivity
				.getAndroidContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if ((info != null) && info.isConnected()) {
			return true;
		}
		showNetworkSettingDialog();
		return false;
	}

	/**
	 * Clears only the per-run data. The save and exists options persist across runs.
	 */
	private void downloadFinish() {
		if (mSelectedPhotos != null) {
			mSelectedPhotos.clear();
		}

		if (mMultiFiles != null) {
			mMultiFiles.clear();
		}

		if (mFileNames != null) {
			mFileNames.clear();
		}

		mDownloadUri = null;
		mSingleFile = null;
		mCurrentPhoto = null;
	}

	public void showDialog() {
		mSavePhotoDialog.show();
	}

	/**
	 * Both checks make repeated show or hide calls harmless.
	 */
	private void showProgress() {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	private void hideProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Maps the two save radios to the option values. Any other id leaves the option unchanged.
	 */
	private RadioGroup.OnCheckedChangeListener mChangeSaveRadio = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.current_radio:
				mSavePhotoOption = SAVE_OPTION_CURRENT_PHOTO;
				break;
			case R.id.download_radio:
				mSavePhotoOption = SAVE_OPTION_ORIGINAL_PHOTO;
				break;
			}
		}
	};

	/**
	 * The positive button opens Wi-Fi settings when some activity can handle that action, and
	 * falls back to the general settings screen otherwise. NEW_TASK is added because the intent
	 * starts from the application context.
	 */
	private void showNetworkSettingDialog() {
		AlertDialog dialog = new AlertDialog.Builder(mActivity,
				AsusThemeUtility.AlertDialogTheme)
				.setTitle(
						mActivity
								.getResources()
								.getString(
										R.string.dialog_title_network_not_available))
				.setMessage(
						mActivity.getResources().getString(
								R.string.connect_failed_msg))
				.setNegativeButton(R.string.tag_add_dialog_cancel_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.dialog_button_location_settings,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_WIFI_SETTINGS);
								List<ResolveInfo> list = mActivity
										.getAndroidContext().getPackageManager()
										.queryIntentActivities(intent, 0);
								if (list.size() > 0) {
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mActivity.getAndroidContext()
											.startActivity(intent);
								} else {
									Log.e(TAG,
											"No Settings.ACTION_WIFI_SETTINGS available.");
									intent.setAction(Settings.ACTION_SETTINGS);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mActivity.getAndroidContext()
											.startActivity(intent);
								}
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	/**
	 * Writes the given bitmap on a new thread so the file I/O stays off the UI thread. The
	 * completion message carries arg1 1 when storeImage could not write the file. A thrown error
	 * is only logged.
	 */
	private void storeThumbnail(final Bitmap bitmap, final String filename,
			final File storeFile) {
		// Writes the file on its own thread. Completion reaches the UI only through the handler
		// message.
		new Thread() {
			public void run() {
				try {
					Log.d("SAM",
							"1. Dir = "
									+ Environment
											.getExternalStoragePublicDirectory(
													DOWNLOAD_FOLDER).toString());
					Log.d("SAM", "1. Dir = "
							+ Environment.getDataDirectory().toString());
					Log.d("SAM", "1. Dir = "
							+ mActivity.getExternalFilesDir(DOWNLOAD_FOLDER));
					long now = System.currentTimeMillis();
					// Reads mCurrentPhoto from this worker thread. That is consistent because
					// downloadFinish clears the field only after the completion message posted
					// below is handled.
					boolean saved = storeImage(mCurrentPhoto, storeFile, filename, bitmap);
					mHandler.obtainMessage(MSG_DOWNLOAD_COMPLETED, saved ? 0 : 1, 0).sendToTarget();
					Log.d("SAM",
							"store ready in"
									+ (System.currentTimeMillis() - now) / 1000
									+ " sec");
				} catch (Exception e) {
					Log.d("SAM", "Error: " + e);
				}
			}
		}.start();
	}

	/**
	 * Processes the aligned lists one photo at a time: it fetches the thumbnail from the thread
	 * pool, waits for it, writes it, and then advances the progress. Callers guarantee a non-empty
	 * list.
	 */
	private void storeThumbnail(final ArrayList<String> filenames,
			final ArrayList<File> storeFiles) {
		new Thread() {
			public void run() {
				long now = System.currentTimeMillis();
				int length = filenames.size();
				int progress = 0;
				// Integer step per file, so the bar may stop short of 100. For example, 3 files
				// step by 33 and end at 99, and 7 files step by 14 and end at 98.
				int average = 100 / length;
				boolean saved = true;
				for (int i = 0; i < length; i++) {
					// Index i lines up with filenames and storeFiles because updateFileWhenExists
					// rebuilt all three lists together.
					MediaItem item = mSelectedPhotos.get(i);
					String filename = filenames.get(i);
					File storeFile = storeFiles.get(i);
					Future<Bitmap> task = mThreadPool
							.submit(item
									.requestImage(MediaItem.TYPE_THUMBNAIL));
					// Blocks this worker until the thumbnail is decoded, so only one image is in
					// flight at a time.
					Bitmap bitmap = task.get();
					// Once any write fails the flag stays false, but the remaining photos are
					// still attempted.
					saved &= storeImage(item, storeFile, filename, bitmap);
					progress += average;
					mProgressDialog.setProgress(progress);
				}
				mHandler.obtainMessage(MSG_DOWNLOAD_COMPLETED, saved ? 0 : 1, 0).sendToTarget();
				Log.d(TAG,
						"[SAM] store ready in"
								+ (System.currentTimeMillis() - now) / 1000
								+ " sec");
			}
		}.start();
	}

	/**
	 * Always encodes as JPEG at quality 100, whatever extension the name has, and returns whether
	 * the file was written. On success the new media store entry becomes mDownloadUri. On failure
	 * the error is only logged and mDownloadUri keeps its previous value.
	 */
	private boolean storeImage(MediaItem item, File storeFile, String filename,
			Bitmap image) {
		OutputStream fOut = null;
		boolean saved = false;
		try {
			// The stream is flushed and closed before the media store insert, so the row points at
			// a finished file. The insert happens only if no exception was thrown first.
			fOut = new FileOutputStream(storeFile);
			boolean written = image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
			saved = written;
			mDownloadUri = insertToMediaStore(item, storeFile, filename);
		} catch (Exception e) {
			Log.d("SAM", "Error: " + e);
		} finally {
			// Closes the stream on the path where an exception skipped the explicit close.
			Utils.closeSilently(fOut);
		}
		return saved;
	}

	/**
	 * Sends the start broadcast, picks the source URI from the item's path, and enqueues one
	 * DownloadManager request. Dropbox paths get a link from WebServiceStub, SkyDrive paths get a
	 * link built from the photo entry id, and all others use the play URI. The completion message
	 * is posted right after enqueueing, so it does not wait for the transfer itself.
	 */
	private void DownloadFromUrl(final String filename) {
		new Thread() {
			public void run() {
				long now = System.currentTimeMillis();
				Intent intent = new Intent(ACTION_DOWNLOAD_START);
				intent.putExtra(DATA_DOWNLOAD_COUNT, 1);
				intent.putExtra(DATA_DOWNLOAD_OPTION, mExistPhotoOption);
				mActivity.sendBroadcast(intent);
				Uri DropboxUri = null;
				try {
					if (mCurrentPhoto.getPath().toString()
							.contains("/dropbox/item")) {

						String m_DropboxLink = WebServiceStub.getDownloadLink(3,
								mCurrentPhoto.getPlayUri().toString(),
								mActivity);
						DropboxUri = Uri.parse(m_DropboxLink);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					DownloadManager.Request request;

					if (mCurrentPhoto.getPath().toString()
							.contains("/dropbox/item")) {
						// When the fetched Dropbox link is empty, the request falls back to the
						// item's play URI.
						if (DropboxUri.toString() == null
								|| DropboxUri.toString().trim().length() == 0) {
							Log.e("Quinn",
									"DownloadFromUrl in !!!  2   DropboxUri may null");
							request = new DownloadManager.Request(
									mCurrentPhoto.getPlayUri());
						} else {
							Log.d("Quinn",
									"DownloadFromUrl in !!!  DropboxUri is "
											+ DropboxUri.toString());
							Log.i("Quinn",
									"DownloadFromUrl in !!!  1");
							request = new DownloadManager.Request(DropboxUri);
						}
					} else if (mCurrentPhoto.getPath().toString()
							.contains("/skydrive/item")) {
						String m_SkyDriveLink = Long
								.toString(((SkyDriveImage) mCurrentPhoto)
										.getPhotoEntry().id);
						Uri SkyDriveUri = Uri.parse(WebServiceStub
								.getDownloadLink(4, m_SkyDriveLink, mActivity));
						request = new DownloadManager.Request(SkyDriveUri);
					} else {
						Log.i("Quinn",
								"DownloadFromUrl in !!!  3   others");
						request = new DownloadManager.Request(
								mCurrentPhoto.getPlayUri());
					}

					// Uses the same Download folder that the existence checks scan. Media scanning
					// is requested here, which is why this path never calls insertToMediaStore.
					request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER,
							filename);
					request.allowScanningByMediaScanner();
					mDownloadManager.enqueue(request);
				} catch (Exception e) {
					e.printStackTrace();
				}
				long currentTime = System.currentTimeMillis() - now;
				long loadingTime = currentTime / 1000;
				Log.d("SAM", "download ready in" + loadingTime + " sec");

				// Posted even when an exception skipped the enqueue, so the UI always resets.
				mHandler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETED);
			}
		}.start();
	}

	/**
	 * Multi-file form of the download path. It sends one broadcast with the count from
	 * mSelectedPhotos, then enqueues one request per item, using the filename at the same index.
	 * An exception on one item is logged and the loop moves on to the next.
	 */
	private void DownloadFromUrl(final ArrayList<String> fileNames) {

		new Thread() {
			public void run() {
				long now = System.currentTimeMillis();
				int file_Count = mSelectedPhotos.size();
				Intent intent = new Intent(ACTION_DOWNLOAD_START);
				intent.putExtra(DATA_DOWNLOAD_COUNT, file_Count);
				intent.putExtra(DATA_DOWNLOAD_OPTION, mExistPhotoOption);
				mActivity.sendBroadcast(intent);
				for (int i = 0; i < file_Count; i++) {
					
					MediaItem item = mSelectedPhotos.get(i);
					String filename = fileNames.get(i);
					Uri DropboxUri = null;
					try {
						if (item.getPath().toString()
								.contains("/dropbox/item")) {

							String m_DropboxLink = WebServiceStub.getDownloadLink(3,
									item.getPlayUri().toString(),
									mActivity);
							DropboxUri = Uri.parse(m_DropboxLink);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						DownloadManager.Request request;
						if (item.getPath().toString()
								.contains("/dropbox/item")) {
							if (DropboxUri.toString() == null
									|| DropboxUri.toString()
											.trim().length() == 0) {
								Log.e("Quinn",
										"DownloadFromUrl in !!!  2   DropboxUri may null");
								request = new DownloadManager.Request(
										DropboxUri);
							} else {
								Log.d("Quinn",
										"DownloadFromUrl in !!!  DropboxUri is "
												+ DropboxUri.toString());
								Log.i("Quinn",
										"DownloadFromUrl in !!!  1");
								request = new DownloadManager.Request(
										DropboxUri);
							}
						} else if (item.getPath().toString()
								.contains("/skydrive/item")) {
							String m_SkyDriveLink = Long
									.toString(((SkyDriveImage) item)
											.getPhotoEntry().id);
							Uri SkyDriveUri = Uri.parse(WebServiceStub
									.getDownloadLink(4, m_SkyDriveLink,
											mActivity));
							request = new DownloadManager.Request(SkyDriveUri);
						} else {
							Log.i("Quinn",
									"DownloadFromUrl in !!!  3   others");
							request = new DownloadManager.Request(
									item.getPlayUri());
						}
						request.setDestinationInExternalPublicDir(
								DOWNLOAD_FOLDER, filename);
						request.allowScanningByMediaScanner();
						mDownloadManager.enqueue(request);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				long currentTime = System.currentTimeMillis() - now;
				long loadingTime = currentTime / 1000;
				Log.d("SAM", "download ready in" + loadingTime + " sec");

				mHandler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETED);
			}
		}.start();
	}

	/**
	 * Registers a written thumbnail in the media store. Storing the file path in DATA is what lets
	 * getDownloadPhotoUri find this row later by path. DATE_TAKEN is the time of saving, not of
	 * the original photo.
	 */
	private Uri insertToMediaStore(MediaItem item, File file, String fileName) {
		MediaDetails detail = item.getDetails();
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE,
				detail.getDetail(3).toString());
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.Media.WIDTH, item.getWidth());
		values.put(MediaStore.Images.Media.HEIGHT, item.getHeight());
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis() + "");
		values.put(MediaStore.Images.Media.MIME_TYPE, item.getMimeType());
		values.put(MediaStore.Images.Media.DATA, file.toString());
		ContentResolver resolver = mActivity.getContentResolver();
		return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * Creates the Download folder if it is missing. It always sets mSingleFile to the candidate
	 * file, whether or not that file exists.
	 */
	private boolean checkFileExists(String filename) {
		boolean result = false;
		File path = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER);
		if (!path.exists()) {
			path.mkdirs();
		}
		mSingleFile = new File(path, filename);
		if (mSingleFile.exists()) {
			Log.e("SAM", "file:" + filename + " was existed!!");
			result = true;
		}
		return result;
	}

	/**
	 * Appends one File per name to mMultiFiles in the same order, relying on downloadFinish having
	 * emptied it. It returns true as soon as any candidate exists.
	 */
	private boolean checkFileExists() {
		boolean result = false;
		File path = Environment.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER);
		if (!path.exists()) {
			path.mkdirs();
		}
		for (String filename: mFileNames) {
			File file = new File(path, filename);
			Log.v("SAM", "File = " + file.toString());
			mMultiFiles.add(file);
		}
		Log.v("SAM", "mMultiFiles.size = " + mMultiFiles.size());
		for (File file: mMultiFiles) {
			if (file.exists()) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Runs after the exists dialog in multi mode. It filters and renames the batch first, then
	 * dispatches to the chosen save method.
	 */
	private void doMultiDownload() {
		if (mSelectedPhotos.size() > 0) {
			updateFileWhenExists();
			switch (mSavePhotoOption) {
				case SAVE_OPTION_CURRENT_PHOTO:
					saveMultiPhotos();
					break;
				case SAVE_OPTION_ORIGINAL_PHOTO:
					downloadOriginalPhotos();
					break;
			}
		}
	}

	/**
	 * Rebuilds the aligned lists according to the exists choice. Non-clashing entries are always
	 * kept. Save-as renames a clash to "(1)", replace keeps the name after deleting the old entry,
	 * and keep-existing has no case, so the clash is dropped. For example, with [a.jpg, b.jpg]
	 * where b exists: keep gives [a.jpg], and save-as gives [a.jpg, b(1).jpg].
	 */
	private void updateFileWhenExists() {
		File path = Environment
				.getExternalStoragePublicDirectory(DOWNLOAD_FOLDER);
		if (!path.exists()) {
			path.mkdirs();
		}
		ArrayList<MediaItem> tempPhotos = new ArrayList<MediaItem>();
		ArrayList<File> tempFiles = new ArrayList<File>();
		ArrayList<String> tempNames = new ArrayList<String>();
		// Uses the size of mFileNames for all three lists, which holds because checkFileExists()
		// built mMultiFiles from it.
		int size = mFileNames.size();
		for (int i = 0; i < size; i++) {
			Log.e("SAM", "updateFileWhenExists - i = " + i 
					+ ", mMultiFiles = " + mMultiFiles.size());
			File file = mMultiFiles.get(i);
			if (!file.exists()) {
				tempPhotos.add(mSelectedPhotos.get(i));
				tempFiles.add(mMultiFiles.get(i));
				tempNames.add(mFileNames.get(i));
				continue;
			}
			
			switch (mExistPhotoOption) {
				case EXIST_OPTION_SAVE_AS:
					MediaItem item = mSelectedPhotos.get(i);
					String value = mFileNames.get(i);
					// insert the suffix before the extension, as in single photo mode
					int dot = value.lastIndexOf(".");
					if (dot < 0) {
						value = value + "(1)";
					} else {
						value = value.substring(0, dot) + "(1)" + value.substring(dot);
					}
					File newfile = new File(path, value);
					// An existing "(1)" file has its entry removed so the rename overwrites it
					// rather than trying a higher number.
					if (newfile.exists()) {
						Uri uri = getDownloadPhotoUri(newfile.toString());
						Path p = mApplication.getDataManager().findPathByUri(uri);
						mActivity
								.getEPhotoApplication()
								.getEPhotoStampManager()
								.deleteImage(p);
						mActivity.getDataManager().delete(p);
					}
					tempPhotos.add(item);
					tempFiles.add(newfile);
					tempNames.add(value);
					break;
				case EXIST_OPTION_REPLACE_IT:
					Uri uri = getDownloadPhotoUri(file.toString());
					Path p = mApplication.getDataManager().findPathByUri(uri);
					if (p != null) {
						mActivity
								.getEPhotoApplication()
								.getEPhotoStampManager()
								.deleteImage(p);
						mActivity.getDataManager().delete(p);
					}
					tempPhotos.add(mSelectedPhotos.get(i));
					tempFiles.add(mMultiFiles.get(i));
					tempNames.add(mFileNames.get(i));
					break;
			}
		}
		
		// Refills the original lists in place instead of replacing them, so the fields stay the
		// same objects that later code reads.
		mSelectedPhotos.clear();
		mMultiFiles.clear();
		mFileNames.clear();
		size = tempPhotos.size();
		for (int i = 0; i < size; i++) {
			mSelectedPhotos.add(tempPhotos.get(i));
			mMultiFiles.add(tempFiles.get(i));
			mFileNames.add(tempNames.get(i));
		}
	}

	/**
	 * Writes the adapter's backup bitmap, not a freshly requested thumbnail. This needs the
	 * single-photo constructor.
	 */
	private void saveCurrentPhoto(String filename, File file) {
		Bitmap bitmap = mPhotoDataAdapter.getBackupImage();
		storeThumbnail(bitmap, filename, file);
	}

	/**
	 * If every clashing file was dropped and nothing remains, it shows "completed" and resets
	 * without starting a thread. Otherwise it shows progress before the worker starts updating it.
	 */
	private void saveMultiPhotos() {
		ArrayList<String> names = mFileNames;
		ArrayList<File> files = mMultiFiles;
		if (names.size() == 0) {
			Toast.makeText(mActivity,
					mActivity.getResources().getString(R.string.completed),
					Toast.LENGTH_SHORT).show();
			downloadFinish();
		} else {
			showProgress();
			storeThumbnail(names, files);
		}
	}

	private void downloadOriginalPhoto(String filename) {
		Toast.makeText(
				mActivity,
				mActivity.getResources().getString(R.string.start_downloading),
				Toast.LENGTH_SHORT).show();
		DownloadFromUrl(filename);
	}

	/**
	 * Same empty check as saveMultiPhotos. The start toast shown here replaces the completion
	 * toast, which the handler shows only for the current-photo option.
	 */
	private void downloadOriginalPhotos() {
		ArrayList<String> fileNames = mFileNames;
		if (fileNames.size() == 0) {
			Toast.makeText(mActivity,
					mActivity.getResources().getString(R.string.completed),
					Toast.LENGTH_SHORT).show();
			downloadFinish();
		} else {
			Toast.makeText(
					mActivity,
					mActivity.getResources().getString(
							R.string.start_downloading), Toast.LENGTH_SHORT)
					.show();
			DownloadFromUrl(fileNames);
		}
	}

	/**
	 * Looks up the media store row whose data path equals filePath and returns its content URI,
	 * for example id 42 giving EXTERNAL_CONTENT_URI/42. It returns null when no row matches.
	 */
	private Uri getDownloadPhotoUri(String filePath) {
		Uri uri = null;
		int id = INVALID;
		ContentResolver resolver = mActivity.getContentResolver();
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, "_data=?",
				new String[] { filePath }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				id = cursor.getInt(idIndex);
			}
			cursor.close();
		}
		if (id != INVALID) {
			uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					id);
		}
		return uri;
	}

	/**
	 * Inflated fresh on each call. The OK button only posts the chosen option to mHandler, so the
	 * work it triggers runs in the handler. In multi mode the title and texts are switched to
	 * plural wording.
	 */
	private void showExitsDialog() {
		View mExistsDialogView = LayoutInflater.from(mActivity.getAndroidContext()).inflate(R.layout.asus_file_exists_dialog, null, false);
		Dialog dialog = new AlertDialog.Builder(mActivity, AsusThemeUtility.AlertDialogTheme)
		.setView(mExistsDialogView)
		.setTitle(mActivity.getResources().getString(R.string.photo_already_exists))
		.setPositiveButton(R.string.tag_warn_dialog_ok_btn,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					switch (mExistPhotoOption) {
					case EXIST_OPTION_USE_EXISTS:
						mHandler.sendEmptyMessage(MSG_USE_EXISTS_FILE);
						break;
					case EXIST_OPTION_SAVE_AS:
						mHandler.sendEmptyMessage(MSG_USE_SAVE_AS);
						break;
					case EXIST_OPTION_REPLACE_IT:
						mHandler.sendEmptyMessage(MSG_REPLACE_EXISTS_FILE);
						break;
					}
				}
		})
		.setNegativeButton(R.string.tag_add_dialog_cancel_btn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
					int whichButton) {
					    	downloadFinish();
					    	dialog.dismiss();
					}
		}).create();
		if (mType == MULTI_PHOTOS) {
			dialog.setTitle(mActivity.getResources().getString(R.string.photos_already_exist));
			TextView text = (TextView) mExistsDialogView
					.findViewById(R.id.exist_msg);
			text.setText(R.string.some_photos_already_exist);
			text.setVisibility(View.VISIBLE);
			RadioButton button = (RadioButton) mExistsDialogView
					.findViewById(R.id.use_exists_radio);
			button.setText(R.string.keep_exist_photos);
		} else {
			TextView text = (TextView) mExistsDialogView
					.findViewById(R.id.exist_msg);
			text.setVisibility(View.GONE);
		}
		RadioGroup mExistsGroup = (RadioGroup)mExistsDialogView.findViewById(R.id.exists_group);
		mExistsGroup.setOnCheckedChangeListener(mChangeExistRadio);
		// Each dialog starts from keep-existing, and the listener below replaces that only when
		// the user checks another radio.
		mExistPhotoOption = EXIST_OPTION_USE_EXISTS;
		
		dialog.show();
	}
	
	/**
	 * Maps the three exists radios to their option values. Other ids leave the option unchanged.
	 */
	private RadioGroup.OnCheckedChangeListener mChangeExistRadio = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.use_exists_radio:
				mExistPhotoOption = EXIST_OPTION_USE_EXISTS;
				break;
			case R.id.save_as_radio:
				mExistPhotoOption = EXIST_OPTION_SAVE_AS;
				break;
			case R.id.replace_radio:
				mExistPhotoOption = EXIST_OPTION_REPLACE_IT;
				break;
			}
		}
	};
}
