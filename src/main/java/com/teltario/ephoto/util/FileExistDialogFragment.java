/*
 * Shows the conflict dialog when a pasted file's name already exists, comparing thumbnails, sizes
 * and modification times of the old and new files. It records the user's overwrite, skip or cancel
 * choice in EditorAsyncHelper and then releases Mutex. Thumbnails for image-extension files come
 * from ThumbnailDB when the stored timestamp matches the file; otherwise an Icon is queued on
 * WaitingStack and decoded on a background thread, one at a time. That thread posts 5500 or 5501
 * to mHandler, which shows the bitmap if the view still maps to that path, clears mDecodeThread
 * and calls StartDecode for the next entry. Create it through newInstance so onCreateDialog finds
 * both Files in its arguments.
 */
package com.teltario.ephoto.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AlbumPicker2;
import com.teltario.ephoto.data.ThumbnailDB;
import com.teltario.ephoto.filtershow.editors.EditorAsyncHelper;
import com.teltario.ephoto.filtershow.editors.Mutex;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Stack;

public class FileExistDialogFragment extends DialogFragment
	implements DialogInterface.OnClickListener
{
	/**
	 * Assigned in onCreateDialog; IconThread checks it for null before caching a decoded bitmap.
	 */
	public ThumbnailDB mThumbnailDB;
	/**
	 * Placeholder bitmap each image view shows until a real thumbnail arrives.
	 */
	private Bitmap mIcon;
	/**
	 * Maps each view to the absolute path it should currently show, so a decode result for a
	 * different path is dropped in handleMessage.
	 */
	public Hashtable<ImageView, String> mMapImageView2File = new Hashtable<ImageView, String>();
	private WaitingStack mWaitingStack = new WaitingStack();
	/**
	 * Non-null while a decode runs; StartDecode only starts a thread when this is null, and only
	 * the handler resets it.
	 */
	private Thread mDecodeThread = null;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so view updates in MsgLoop
	 * run there and not on the decode thread.
	 */
	private Handler mHandler = new Handler(new MsgLoop());

	private class MsgLoop implements Handler.Callback
	{
		public boolean handleMessage(Message msg)
		{
			boolean bHandled = true;
			switch (msg.what)
			{
				// No break: after setting the bitmap, control falls into 5501 so the queue
				// advances either way.
				case 5500 :
					// Only show the decoded bitmap if the view still belongs to the same file
					if (mMapImageView2File.get(((Icon) msg.obj).imageView)
									.equalsIgnoreCase(((Icon) msg.obj).file.getAbsolutePath()))
					{
						((Icon) msg.obj).imageView
								.setImageBitmap(((Icon) msg.obj).bitmap);
					}
				case 5501 :
					mDecodeThread = null;
					StartDecode();
					break;
				default :
					bHandled = false;
					break;
			}
			return bHandled;
		}
	}
	
	/**
	 * One pending thumbnail job: the source file, the view to fill, the decode result, and the
	 * extra values handed to ThumbnailDB.insertBitmap.
	 */
	private class Icon
	{
		File file;
		ImageView imageView;
		Bitmap bitmap;
		long last_modified = 0;
		int rot = 0;
		int resId;

		Icon()
		{
		}
	}

	/**
	 * Keeps a path stack parallel to the icon stack so indexOf can find a job by path; every push,
	 * pop and remove touches both to keep indexes aligned.
	 */
	private class WaitingStack
	{
		private Stack<Icon> mStackIcon = null;
		private Stack<String> mStackPath = null;

		public WaitingStack()
		{
			mStackIcon = new Stack<Icon>();
			mStackPath = new Stack<String>();
		}

		public void push(Icon icon)
		{
			mStackPath.push(icon.file.getAbsolutePath());
			mStackIcon.push(icon);
		}

		public Icon pop()
		{
			mStackPath.pop();
			return mStackIcon.pop();
		}

		/**
		 * idx comes from indexOf, which counts from the bottom of the stack.
		 */
		public Icon remove(int idx)
		{
			mStackPath.remove(idx);
			return mStackIcon.remove(idx);
		}

		public int indexOf(Icon icon)
		{
			return mStackPath.indexOf(icon.file.getAbsolutePath());
		}

		public boolean empty()
		{
			return mStackIcon.empty();
		}
	}

	private class IconThread implements Runnable
	{
		private Icon mIcon;

		public IconThread(Icon icon)
		{
			mIcon = icon;
		}

		@Override
		public void run()
		{
			Bitmap bitmap = null;
			// Only jobs marked with the no-thumbnail resource are decoded; any other resId leaves
			// bitmap null.
			if (mIcon.resId == R.drawable.asus_ep_no_thumbnail)
			{
				bitmap = loadResizedBitmap(mIcon.file.getAbsolutePath(), 65, 49, false);
			}
			mIcon.bitmap = bitmap;
			// A failed or skipped decode still sends 5501, so the next queued job starts and the
			// view keeps its placeholder.
			if (bitmap == null)
			{
				mHandler.sendMessage(mHandler.obtainMessage(
						5501, mIcon));
			} else
			{
				if (mThumbnailDB != null)
					mThumbnailDB.insertBitmap(mIcon.file.getAbsolutePath(), bitmap,
							mIcon.last_modified, mIcon.rot);
				mHandler.sendMessage(mHandler.obtainMessage(
						5500, mIcon));
			}
		}
	}

	public static FileExistDialogFragment newInstance(AlbumPicker2.ExistPair arg)
	{
		FileExistDialogFragment fragment = new FileExistDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable("oldFile", arg.getOldFile());
		args.putSerializable("newFile", arg.getNewFile());
		fragment.setArguments(args);
		return fragment;
	}
	
	private void StartDecode()
	{
		// Pops the most recently pushed job, so newer requests are decoded first.
		if (mDecodeThread == null && !mWaitingStack.empty())
		{
			Icon icon = mWaitingStack.pop();
			IconThread todo = new IconThread(icon);
			mDecodeThread = new Thread(todo);
			mDecodeThread.start();
		}
	}

	/**
	 * Decodes a downsampled copy, picking the first inSampleSize from 2 upward where both scaled
	 * sides fit. For 4000x3000 into 65x49, 60 gives 66x50, which is too large, and 61 gives 65x49,
	 * which fits. Returns null when the file has no readable bounds or decoding fails.
	 */
	public Bitmap loadResizedBitmap(String filename, int width, int height, boolean exact)
	{
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		if (options.outHeight > 0 && options.outWidth > 0)
		{
			options.inJustDecodeBounds = false;
			// Starting at 2 halves even images that already fit the box.
			options.inSampleSize = 2;
			while (options.outWidth / options.inSampleSize > width
					|| options.outHeight / options.inSampleSize > height)
			{
				options.inSampleSize++;
			}

			// Use lower color depth RGB_565
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			bitmap = BitmapFactory.decodeFile(filename, options);
			// With exact set, the result is stretched to exactly width by height and the
			// intermediate bitmap is recycled.
			if (bitmap != null && exact)
			{
				Bitmap oldBitmap = bitmap;
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
				oldBitmap.recycle();
			}
		}
		return bitmap;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		File oldFile = (File) getArguments().getSerializable("oldFile");
		File newFile = (File) getArguments().getSerializable("newFile");
		
		mThumbnailDB = ThumbnailDB.GetDB(getActivity().getApplicationContext());		
		mIcon = BitmapFactory.decodeResource(getActivity().getApplicationContext().getResources(), R.drawable.asus_ep_no_thumbnail);

		LayoutInflater mLayoutInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View FileExitView =  mLayoutInflater.inflate(R.layout.file_exist_view, null);

		TextView textFileName = (TextView)FileExitView.findViewById(R.id.file_name);
		textFileName.setText(getString(R.string.file_exist_message, oldFile.getName()));
		
		ImageView imageView_old_file = (ImageView)FileExitView.findViewById(R.id.old_file_thumbnail);		
		ImageView imageView_new_file = (ImageView)FileExitView.findViewById(R.id.new_file_thumbnail);
		
		// Only these extensions get a thumbnail; other files keep whatever the layout's image view
		// shows.
		if(oldFile.getName().toLowerCase().endsWith(".jpg")
			|| oldFile.getName().toLowerCase().endsWith(".bmp")
			|| oldFile.getName().toLowerCase().endsWith(".png")
			|| oldFile.getName().toLowerCase().endsWith(".gif")
			|| oldFile.getName().toLowerCase().endsWith(".jpeg")
			|| oldFile.getName().toLowerCase().endsWith(".wbmp")) {
			
			mMapImageView2File.put(imageView_old_file, oldFile.getAbsolutePath());

			imageView_old_file.setImageBitmap(mIcon);
			
			// This local shadows the mIcon field for the rest of the block; the line above still
			// used the placeholder field.
			AlbumPicker2.Icon mIcon = null;
			if (null != mThumbnailDB) {
				mIcon = mThumbnailDB.getBitmap(oldFile.getAbsolutePath());
				// A cached thumbnail whose timestamp differs from the file's is treated as stale
				// and redecoded.
				if(null != mIcon && oldFile.lastModified() != mIcon.last_modified) {
					mIcon = null;
				}
			}
			if (null != mIcon) {
				imageView_old_file.setImageBitmap(mIcon.b);
			} else {
				Icon icon = new Icon();
				icon.file = oldFile;
				icon.imageView = imageView_old_file;
				icon.resId = R.drawable.asus_ep_no_thumbnail;
				// If the same path is already queued, the job is moved to the top with this view
				// instead of being queued twice.
				int idx = mWaitingStack.indexOf(icon);
				if (idx < 0) {
					mWaitingStack.push(icon);
					StartDecode();
				} else {
					Icon temp = mWaitingStack.remove(idx);
					temp.imageView = imageView_old_file;
					mWaitingStack.push(temp);
				}				
			}
		}

		// Same thumbnail lookup and queuing as for the old file, targeting the new-file view.
		if(newFile.getName().toLowerCase().endsWith(".jpg")
			|| newFile.getName().toLowerCase().endsWith(".bmp")
			|| newFile.getName().toLowerCase().endsWith(".png")
			|| newFile.getName().toLowerCase().endsWith(".gif")
			|| newFile.getName().toLowerCase().endsWith(".jpeg")
			|| newFile.getName().toLowerCase().endsWith(".wbmp")) {
			
			mMapImageView2File.put(imageView_new_file, newFile.getAbsolutePath());

			imageView_new_file.setImageBitmap(mIcon);
			
			AlbumPicker2.Icon mIcon = null;
			if (null != mThumbnailDB) {
				mIcon = mThumbnailDB.getBitmap(newFile.getAbsolutePath());
				if(null != mIcon && newFile.lastModified() != mIcon.last_modified) {
					mIcon = null;
				}
			}
			if (null != mIcon) {
				imageView_new_file.setImageBitmap(mIcon.b);
			} else {
				Icon icon = new Icon();
				icon.file = newFile;
				icon.imageView = imageView_new_file;
				icon.resId = R.drawable.asus_ep_no_thumbnail;
				int idx = mWaitingStack.indexOf(icon);
				if (idx < 0) {
					mWaitingStack.push(icon);
					StartDecode();
				} else {
					Icon temp = mWaitingStack.remove(idx);
					temp.imageView = imageView_new_file;
					mWaitingStack.push(temp);
				}				
			}
		}
					
		TextView old_file_size = (TextView)FileExitView.findViewById(R.id.old_file_size);
		TextView new_file_size = (TextView)FileExitView.findViewById(R.id.new_file_size);
		// Sizes are hidden for both files when the old file is a directory, and otherwise shown in
		// a human-readable form.
		if (oldFile.isDirectory() == true) {						
			old_file_size.setVisibility(TextView.GONE);
			new_file_size.setVisibility(TextView.GONE);			
		} else {			
			old_file_size.setVisibility(TextView.VISIBLE);
			new_file_size.setVisibility(TextView.VISIBLE);	
			old_file_size.setText(FileUtility.bytes2String(getActivity().getApplicationContext(), oldFile.length(), 1));
			new_file_size.setText(FileUtility.bytes2String(getActivity().getApplicationContext(), newFile.length(), 1));
		}

		TextView old_file_date = (TextView)FileExitView.findViewById(R.id.old_file_date);
		old_file_date.setText(DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.SHORT ).format(new Date(oldFile.lastModified())));

		TextView new_file_date = (TextView)FileExitView.findViewById(R.id.new_file_date);
		new_file_date.setText(DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.SHORT ).format(new Date(newFile.lastModified())));

		int spacing_left = (int) getResources().getDimension(R.dimen.asus_dialog_spacing_left);
		int spacing_top = (int) getResources().getDimension(R.dimen.asus_dialog_spacing_top);
		int spacing_right = (int) getResources().getDimension(R.dimen.asus_dialog_spacing_right);
		int spacing_bottom = (int) getResources().getDimension(R.dimen.asus_dialog_spacing_bottom);

		int themeAsusLightDialogAlertId = ThemeUtility.sThemeAsusLightDialogAlertId;
	      
        AlertDialog.Builder builder;
        // A theme id of 0 falls back to the device's default light dialog theme.
        if (themeAsusLightDialogAlertId == 0)
        	builder =
        		new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        else 
        	builder = new AlertDialog.Builder(getActivity(), themeAsusLightDialogAlertId);

		// All three buttons route to onClick: OK means overwrite, No means keep the existing file,
		// Cancel stops the paste.
		AlertDialog AlertDialog = builder.setIconAttribute(android.R.attr.alertDialogIcon)
			.setTitle(R.string.file_exist_title)
			.setPositiveButton(android.R.string.ok, this)
			.setNegativeButton(android.R.string.cancel, this)
			.setNeutralButton(android.R.string.no, this).create();

		AlertDialog.setView(FileExitView, spacing_left, spacing_top, spacing_right, spacing_bottom);

		// Outside taps don't dismiss; the back key still cancels and reaches onCancel.
		AlertDialog.setCanceledOnTouchOutside(false);

		return AlertDialog;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		// Checkbox state is passed along with the choice in both the OK and No branches.
		CheckBox apply = (CheckBox) getDialog().findViewById(R.id.file_exist_apply);

		// BUTTON2 is the negative (Cancel) button; it reuses onCancel so the paste is terminated
		// and Mutex released once.
		if (which == AlertDialog.BUTTON2)
		{
			this.onCancel(dialog);
		}
		else
		{
			// BUTTON1 is OK and sets overwrite to true; the neutral No button sets it to false.
			if (which == AlertDialog.BUTTON1)
				EditorAsyncHelper.setPasteFileOverWrite(true, apply.isChecked());
			else
				EditorAsyncHelper.setPasteFileOverWrite(false, apply.isChecked());
			
			((AlbumPicker2) getActivity()).displayDialog(AlbumPicker2.DIALOG_PASTE_PROGRESS, null, null);
			
			// Released only after the choice is recorded and the progress dialog requested.
			Mutex.Unlock();
		}
	}

	/**
	 * Reached from a back-key cancel or from the Cancel button; tells EditorAsyncHelper to stop
	 * the paste and releases Mutex.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		EditorAsyncHelper.setPasteFileTerminate();
		Mutex.Unlock();
	}
}
