/*
 * Keeps the MediaStore Files table in step with file operations by queuing rename, add and delete
 * requests onto one background HandlerThread, where they run in the order posted. Init must run
 * before the first request, because the worker handler and getFileID take the content resolver
 * from sContext. Deletes remove rows by id, recursing through PARENT links. Folders are written
 * directly as association rows, while files are handed to MediaScannerConnection. The scanner's
 * completion callbacks set static flags that callers poll through isRenameFinish,
 * isAlbumRenameFinish, isRenameStart and isCoverRenameFinish.
 */
package com.teltario.ephoto.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.teltario.ephoto.util.DebugLog;
import com.teltario.ephoto.util.FileUtility;
import com.teltario.ephoto.util.VFile;

import java.io.File;
import java.io.IOException;

public class MediaProviderAsyncHelper {
	private static final String TAG = "MediaProviderAsyncHelper";
	private static final int MSG_RENAME = 0;
	private static final int MSG_ADD_FOLDER = 1;
	private static final int MSG_DELETE = 2;
	private static final int MSG_ADD_FILE = 3;
	// MTP format code for an association (folder)
	private static final int FORMAT_ASSOCIATION = 12289;
	/**
	 * Set by a scan callback and cleared when isRenameStart reads it.
	 */
	private static boolean mRenameStart = false;
	private static boolean mAlbumRenameStart = false;
	private static volatile boolean mAlbumRenameDone = false;
	private static volatile boolean mCoverRenameDone = false;
	/**
	 * Volatile because it is written from the scanner callback thread and read by callers polling
	 * isRenameFinish.
	 */
	private static volatile boolean mRenameDone;
	private static long mCoverImageID = 0;
	/**
	 * Set on the caller thread when rename is called rather than when its message runs, so a later
	 * rename replaces it even if the earlier scan has not finished.
	 */
	private static String mCoverImagePath = "";
	/**
	 * Canonical path of the file whose scan completion marks the whole operation done; only set
	 * when a file is added with finalFile true.
	 */
	private String mFinalFilePath;
	private static MediaProviderAsyncHelper sInstance;
	private static Context sContext;
	private static WorkerHandler sThreadHandler;
	/**
	 * Files table of the external volume, which covers folders and all media types.
	 */
	private static Uri mUri = MediaStore.Files.getContentUri("external");
	private static String[] ALL_projection =
		{ MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.TITLE,
			MediaStore.Files.FileColumns.PARENT
		};

	public static void Init(Context c) {
		sContext = c;
	}

	/**
	 * The handler is bound to the new thread's looper, so every queued request runs serially
	 * there.
	 */
	private MediaProviderAsyncHelper() {
		HandlerThread thread = new HandlerThread("MediaProviderAsyncHelper");
		thread.start();
		
		sThreadHandler = new WorkerHandler(thread.getLooper());
	}

	//get CoverImageID every time ,update it
	public static void setCoverImageID(long id){
		mCoverImageID = id;
	}

	//get CoverImageID return
	public static long getCoverImageID(){
		if (mCoverImageID != 0) {
			return mCoverImageID;
		} else {
			return 0;
		}
	}

	public static void rename(VFile oldFile, VFile newFile , boolean finalFile, int type, String coverImagePath) {
		if (oldFile == null || newFile == null)
			return;

		// The first request of any kind creates the instance and with it the worker thread.
		if (sInstance == null)
			sInstance = new MediaProviderAsyncHelper();
		
		WorkerArgs args = new WorkerArgs();
		args.oldFile = oldFile;
		args.newFile = newFile;
		args.finalFile = finalFile;
		args.type = type;
		//give the info to get the CoverImageID
		mCoverImagePath = coverImagePath;
		final Message msg = sThreadHandler.obtainMessage(MSG_RENAME);
		msg.obj = args;
		sThreadHandler.sendMessage(msg);
		

	}

	public static void addFolder(VFile newFolder) {
		addFolder(newFolder, false);
	}

	public static void addFolder(VFile newFolder, boolean isBatch) {
		if (newFolder == null)
			return;
		if (sInstance == null)
			sInstance = new MediaProviderAsyncHelper();
		WorkerArgs args = new WorkerArgs();
		args.newFile = newFolder;
		args.subTree = true;
		final Message msg = sThreadHandler.obtainMessage(MSG_ADD_FOLDER);
		msg.obj = args;
		sThreadHandler.sendMessage(msg);

	}

	public static void deleteFile(VFile oldFile) {
		if (oldFile == null)
			return;

		if (sInstance == null)
			sInstance = new MediaProviderAsyncHelper();
		WorkerArgs args = new WorkerArgs();
		args.oldFile = oldFile;
		final Message msg = sThreadHandler.obtainMessage(MSG_DELETE);
		msg.obj = args;
		sThreadHandler.sendMessage(msg);
	}

	public static void addFile(VFile newFile) {
		if (newFile == null)
			return;
		if (sInstance == null)
			sInstance = new MediaProviderAsyncHelper();
		WorkerArgs args = new WorkerArgs();
		args.newFile = newFile;
		final Message msg = sThreadHandler.obtainMessage(MSG_ADD_FILE);
		msg.obj = args;
		sThreadHandler.sendMessage(msg);
	}

	/**
	 * Returns the row id whose DATA equals the canonical path, or 0 when there is no match or more
	 * than one.
	 */
	public static int getFileID(File f) throws IOException {
		int r = 0;
		ContentResolver mCr = sContext.getContentResolver();
		String pathindb = FileUtility.getCanonicalPath(f);
		Cursor c;
		String s = MediaStore.Files.FileColumns.DATA + "=?";
		if (pathindb != null) {
			c = mCr.query(mUri, ALL_projection, s, new String[] { pathindb
			}, null);
			if (c != null && c.moveToFirst() && c.getCount() == 1) {
				String p = c.getString(1);
				r = c.getInt(0);
				DebugLog.d(TAG, "=====================");
				DebugLog.d(TAG, c.getString(0) == null ? "" : c.getString(0));
				DebugLog.d(TAG, "PATH: " + (p == null ? "" : p));
				DebugLog.d(TAG, "NAME: " + (c.getString(2) == null ? "" : c.getString(2)));
				DebugLog.d(TAG, "TITLE: " + (c.getString(3) == null ? "" : c.getString(3)));
				DebugLog.d(TAG, c.getString(4) == null ? "" : c.getString(4));
				DebugLog.d(TAG, "=====================");
			}
			if (c != null)
				c.close();
		}
		DebugLog.d(TAG, "getFileID r = " + Integer.toString(r) + ", " + FileUtility.getCanonicalPath(f));
		return r;
	}

	public static boolean isRenameFinish() {
		if (sThreadHandler != null) {
			DebugLog.d(TAG, "sThreadHandler.hasMessages(MSG_RENAME):" + sThreadHandler.hasMessages(MSG_RENAME));
			DebugLog.d(TAG, "mRenameDone:" + mRenameDone);
		}
		// True only when the worker exists, no rename is still queued, and the scan of the final
		// file has reported back.
		return sThreadHandler != null && !sThreadHandler.hasMessages(MSG_RENAME) && mRenameDone;
	}

	public static boolean isRenameStart(){
		// Read-once: the finally block clears the flag after its value is returned, so a second
		// call returns false until another scan completes.
		try{
			return mRenameStart;
		} finally {
			mRenameStart = false;
		}
	}

	public static void resetRenameState(){
		mRenameStart = false;
	}

	public static boolean isAlbumRenameFinish(){
		if(sThreadHandler != null){
			DebugLog.d(TAG, "sThreadHandler.hasMessages(MSG_RENAME): " + sThreadHandler.hasMessages(MSG_RENAME));
			DebugLog.d(TAG, "mAlbumRenameDone: " + mAlbumRenameDone);
		}
		// Same check as isRenameFinish, but against the flag set by scans of type other than 2.
		return sThreadHandler != null && !sThreadHandler.hasMessages(MSG_RENAME) && mAlbumRenameDone;
	}

	public static void resetAlbumRenameState(){
		mAlbumRenameStart = false;
	}

	//get mCoverRenameDone
	public static boolean isCoverRenameFinish(){
		return mCoverRenameDone;
	}

	//set mCoverRenameDone
	public static boolean SetCoverRenameDone(boolean mDone){
		mCoverRenameDone = mDone;
		return mCoverRenameDone;
	}

	private class WorkerHandler extends Handler {
		private WorkerArgs args;
		private String[] tree_projection =
			{ MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.PARENT, MediaStore.Files.FileColumns.DATA
			};

		/**
		 * Read when the handler is constructed, which is why Init has to come first.
		 */
		private ContentResolver mCr = sContext.getContentResolver();

		public WorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Both add messages call doAddFile with subTree false and type 0, so a new file takes
			// the album branch of addFile.
			switch (msg.what) {
				case MSG_RENAME :
					args = (WorkerArgs) msg.obj;
					doRename(args.oldFile, args.newFile, args.finalFile, args.type);
					break;
				case MSG_ADD_FOLDER :
					args = (WorkerArgs) msg.obj;
					doAddFile(args.newFile, false, false, 0);
					break;
				case MSG_DELETE :
					args = (WorkerArgs) msg.obj;
					doDeleteFile(args.oldFile, true);
					break;
				case MSG_ADD_FILE :
					args = (WorkerArgs) msg.obj;
					doAddFile(args.newFile, false, false, 0);
					break;
			}
		}

		private void doRename(VFile oldFile, VFile newFile, boolean finalFile, int type) {
			// Old rows are removed before the new ones are added; whether the old subtree is
			// deleted is decided by newFile.isDirectory().
			doDeleteFile(oldFile, newFile.isDirectory());
			doAddFile(newFile, newFile.isDirectory(), finalFile, type);
		}

		private void doAddFile(VFile newFile, boolean subTree, boolean finalFile, int type) {
			try {
				addFile(newFile, subTree, finalFile, type);
			} catch (IOException e) {
				e.printStackTrace();
				DebugLog.w(TAG, "doAddFile Exception : " + newFile);
			}
		}

		/**
		 * A directory gets its own row when it lies in a scan directory; with subTree set, its
		 * children are walked either way, each with finalFile false and type 0. A plain file is
		 * passed to the media scanner instead.
		 */
		private void addFile(VFile f, boolean subTree, boolean finalFile, int type) throws IOException {

			if (f.isDirectory()) {
				DebugLog.d(TAG, "AddFolder: " + FileUtility.getCanonicalPath(f));
				if (FileUtility.isPathInScanDirectories(f)) {
					addFolder(f);
				}

				if (subTree) {
					int c;
					File[] fa = f.listFiles();
					for (c = 0; fa != null && c < fa.length; c++) {
						VFile child = new VFile(fa[c]);
						addFile(child, true, false, 0);
					}
				}
			} else {
				DebugLog.d(TAG, "AddFile: " + FileUtility.getCanonicalPath(f));

				// type 2 only tracks the rename; other types also resolve the album cover image ID
				if (type == 2) {
					// Cleared before the scan starts, so pollers wait until the callback for
					// mFinalFilePath arrives.
					mRenameDone = false;
					if (finalFile) {
						mFinalFilePath = FileUtility.getCanonicalPath(f);
					}
					MediaScannerConnection.scanFile(sContext, new String[]
						{ FileUtility.getCanonicalPath(f)
						}, null, new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							mRenameStart = true;
							// Compared with the canonical path recorded above; the callbacks for
							// other files in a batch only set mRenameStart.
							if (path.equals(mFinalFilePath)) {
								mRenameDone = true;
							}
						}
					});
				} else {
					mAlbumRenameDone = false;
					if (finalFile) {
						mFinalFilePath = FileUtility.getCanonicalPath(f);
					}
					MediaScannerConnection.scanFile(sContext, new String[]
						{ FileUtility.getCanonicalPath(f)
						}, null, new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
							mAlbumRenameStart = true;
							// When the scanned path is the pending cover image, its new id is
							// taken from the last segment of the returned uri; for example, a uri
							// ending in /media/42 gives 42. Clearing mCoverImagePath makes the
							// match happen once.
							if (mCoverImagePath.equals(path) && uri != null) {

								//get the image ID from the uri for finding a new album cover
								String id = uri.getPath();
								String[] seg = id.split("/");
								long imageID = Long.parseLong(seg[seg.length - 1]);
								setCoverImageID(imageID);
								mCoverImagePath = "";

								mCoverRenameDone = true;
							}

							// Reaching the final file also marks the cover as done, even if the
							// cover path never matched.
							if (path.equals(mFinalFilePath)) {
								mAlbumRenameDone = true;

								mCoverRenameDone = true;
							}
						}
					});

				}

			}
		}

		/**
		 * Updates the row with the same DATA path, and inserts a new one only when the update
		 * changed no rows. PARENT becomes 0 when the parent folder has no row.
		 */
		private boolean addFolder(VFile f) throws IOException {
			ContentValues v = new ContentValues();
			String path = FileUtility.getCanonicalPath(f);
			v.put(MediaStore.Files.FileColumns.DATA, path);
			v.put(MediaStore.Files.FileColumns.FORMAT, FORMAT_ASSOCIATION);
			v.put(MediaStore.Files.FileColumns.TITLE, f.getName());
			v.put(MediaStore.Files.FileColumns.PARENT, getFileID(f.getParentFile()));
			if (mCr.update(mUri, v, MediaStore.Files.FileColumns.DATA + "=?", new String[]
				{ path
				}) == 0) {
				mCr.insert(mUri, v);
			}
			return true;
		}

		private void doDeleteFile(VFile oldFile, boolean subTree) {
			int id = 0;
			try {
				// An IOException here leaves id at 0, so nothing is deleted.
				id = getFileID(oldFile);
			} catch (IOException e) {
				e.printStackTrace();
				DebugLog.w(TAG, "GetFileID Exception");
			}
			if (id != 0) {
				deleteFileID(id, subTree);
			}
		}

		/**
		 * Deletes depth-first: rows whose PARENT is this id are removed recursively before the row
		 * itself. Returns true when exactly one row was deleted.
		 */
		private boolean deleteFileID(int id, boolean subTree) {
			DebugLog.d(TAG, "delete FileId isDir : " + subTree);
			if (subTree) {
				Cursor c = mCr.query(mUri, tree_projection, MediaStore.Files.FileColumns.PARENT + "=\'" + Integer.toString(id) + "\'", null, null);
				if (c != null) {
					DebugLog.d(TAG, "course count : " + c.getCount());
					try {
						if (c.moveToFirst()) {
							do {
								String path = c.getString(2);
								DebugLog.d(TAG, "delete Medai provider : " + path);
								deleteFileID(c.getInt(0), true);
							} while (c.moveToNext());
						}
					} finally {
						c.close();
					}
				}
			}
			int r = mCr.delete(mUri, MediaStore.Files.FileColumns._ID + "=\'" + Integer.toString(id) + "\'", null);
			DebugLog.d(TAG, "DeleteFileID: " + Integer.toString(id) + ", r = " + Integer.toString(r));
			return r == 1;
		}

	}

	/**
	 * Payload of one queued request; each message type reads only the fields it needs.
	 */
	private static final class WorkerArgs {
		VFile oldFile;
		VFile newFile;
		String coverPath = "";
		boolean subTree;
		boolean finalFile;
		int type;
	}

}
