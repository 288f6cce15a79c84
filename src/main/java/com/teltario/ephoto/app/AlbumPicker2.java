// Copies or moves files (extra "editpool": their paths; "is_move") into a folder the user picks
// from the media folders, or into a new folder (AddFolderDialogFragment). A paste runs off the UI
// thread under PasteDialogFragmnet's progress; a file that exists at the target is asked about
// with FileExistDialogFragment (overwrite, keep, for all, or stop).
package com.teltario.ephoto.app;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.filtershow.editors.EditorAsyncHelper;
import com.teltario.ephoto.filtershow.editors.Mutex;
import com.teltario.ephoto.provider.MediaProviderAsyncHelper;
import com.teltario.ephoto.util.AddFolderDialogFragment;
import com.teltario.ephoto.util.FileExistDialogFragment;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.util.PasteDialogFragmnet;
import com.teltario.ephoto.util.VFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Runs one paste at a time. mPasteThread is set for the run and cleared on the UI thread when it
 * ends, and that same step finishes the activity with the target folder as its result.
 */
public class AlbumPicker2 extends Activity {
    private static final String TAG = "AlbumPicker2";

    public static final String KEY_EDIT_POOL = "editpool";
    public static final String KEY_IS_MOVE = "is_move";
    public static final String KEY_TARGET = "target";

    // displayDialog ids.
    public static final int DIALOG_PASTE_PROGRESS = 6;
    public static final int DIALOG_FILE_EXIST = 7;
    public static final int DIALOG_ADD_FOLDER = 12;
    public static final int DIALOG_PASTE_TO_FOLDER = 13;

    /**
     * Tags used to find the dialogs again; the progress dialog is looked up by TAG_PASTE in
     * several places.
     */
    private static final String TAG_PASTE = "PasteDialogFragmnet";
    private static final String TAG_EXIST = "FileExistDialogFragment";
    private static final String TAG_ADD_FOLDER = "AddFolerDialogFragment";

    /** Set by the progress dialog's cancel: the paste stops after the current chunk. */
    public static volatile boolean sQuit = false;

    /** A thumbnail kept by ThumbnailDB with the file time and rotation it was made for. */
    public static class Icon {
        public Bitmap b;
        public long last_modified;
        public int rot;
    }

    /** A file that exists at the target (old) and the one that would replace it (new). */
    public static class ExistPair {
        private final File mOldFile;
        private final File mNewFile;

        public ExistPair(File oldFile, File newFile) {
            mOldFile = oldFile;
            mNewFile = newFile;
        }

        public File getOldFile() {
            return mOldFile;
        }

        public File getNewFile() {
            return mNewFile;
        }
    }

    /**
     * Created while the activity is constructed on the UI thread, so runnables the paste thread
     * posts here run on the UI thread.
     */
    private final Handler mHandler = new Handler();
    private ArrayList<String> mSourcePaths = new ArrayList<String>();
    private boolean mIsMove;
    private final ArrayList<String> mFolders = new ArrayList<String>();
    private Thread mPasteThread;
    private String mTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are set up before any paste, because paste and askExist call them from the
        // paste thread.
        MediaProviderAsyncHelper.Init(getApplicationContext());
        EditorAsyncHelper.Init(this);
        ArrayList<String> pool = getIntent().getStringArrayListExtra(KEY_EDIT_POOL);
        // Without the extra the source list stays empty, and startPaste then does nothing.
        if (pool != null) mSourcePaths = pool;
        mIsMove = getIntent().getBooleanExtra(KEY_IS_MOVE, false);

        ListView list = new ListView(this);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1);
        // Row 0 is the create-folder row, so folder rows are shifted by one; onItemClick subtracts
        // 1 to index mFolders.
        adapter.add(getString(R.string.create_a_folder));
        mFolders.addAll(queryFolders());
        for (String folder : mFolders) adapter.add(folder);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    displayDialog(DIALOG_ADD_FOLDER, mSourcePaths, null);
                } else {
                    displayDialog(DIALOG_PASTE_TO_FOLDER, mSourcePaths,
                            mFolders.get(position - 1));
                }
            }
        });
        setContentView(list);
    }

    /** The folders holding media, from the media store, sorted by path. */
    private ArrayList<String> queryFolders() {
        TreeSet<String> folders = new TreeSet<String>();
        Cursor cursor = null;
        try {
            // Only image and video rows are read. Each file's parent folder goes into a TreeSet,
            // so duplicate folders collapse and the paths come out sorted as strings.
            cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[] {MediaStore.Files.FileColumns.DATA},
                    MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?",
                    new String[] {
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)}, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) continue;
                File parent = new File(path).getParentFile();
                if (parent != null) folders.add(parent.getAbsolutePath());
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot list the media folders", e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return new ArrayList<String>(folders);
    }

    /**
     * Shows a step of the paste: DIALOG_ADD_FOLDER asks for a new folder, DIALOG_PASTE_TO_FOLDER
     * pastes items into target, DIALOG_PASTE_PROGRESS shows the progress again after a question.
     */
    public void displayDialog(int id, ArrayList<String> items, String target) {
        switch (id) {
            case DIALOG_ADD_FOLDER:
                AddFolderDialogFragment.newInstance(AddFolderDialogFragment.CREATE_FOLDER_PATH,
                        items).show(getFragmentManager(), TAG_ADD_FOLDER);
                break;
            case DIALOG_PASTE_TO_FOLDER:
                startPaste(items, target);
                break;
            case DIALOG_PASTE_PROGRESS:
                // Shown again only while a paste is running and no progress dialog exists, so
                // repeated calls never stack dialogs.
                if (getFragmentManager().findFragmentByTag(TAG_PASTE) == null
                        && mPasteThread != null) {
                    PasteDialogFragmnet.newInstance(mSourcePaths)
                            .show(getFragmentManager(), TAG_PASTE);
                }
                break;
            default:
                break;
        }
    }

    private void startPaste(final ArrayList<String> items, final String target) {
        // A second paste is refused while one is running; an empty list or a missing target also
        // does nothing.
        if (items == null || items.isEmpty() || target == null || mPasteThread != null) return;
        mTarget = target;
        // Clears any stop left over from an earlier paste before the new thread starts.
        sQuit = false;
        EditorAsyncHelper.resetPaste();
        PasteDialogFragmnet.newInstance(items).show(getFragmentManager(), TAG_PASTE);
        mPasteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean done = paste(items, new File(target));
                // The outcome is handed back to the UI thread, where the dialogs and the activity
                // result are handled.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPasteFinished(done);
                    }
                });
            }
        }, "paste");
        mPasteThread.start();
    }

    private void onPasteFinished(boolean done) {
        mPasteThread = null;
        DialogFragment progress = (DialogFragment) getFragmentManager()
                .findFragmentByTag(TAG_PASTE);
        // dismissAllowingStateLoss also works after the activity has saved its state.
        if (progress != null) progress.dismissAllowingStateLoss();
        Intent result = new Intent().putExtra(KEY_TARGET, mTarget);
        // The target is returned either way; RESULT_CANCELED means the paste stopped early.
        setResult(done ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }

    /** Copies (or moves) each file into the folder; false when the user stopped it. */
    boolean paste(ArrayList<String> items, File folder) {
        long total = 0;
        // The byte total is computed up front for the percentage; a missing path adds 0 because
        // File.length returns 0 for it.
        for (String path : items) total += new File(path).length();
        long[] done = new long[] {0};
        folder.mkdirs();
        for (String path : items) {
            // The stop flag is checked here between files, and in copy between 64 KB chunks.
            if (sQuit) return false;
            File source = new File(path);
            File dest = new File(folder, source.getName());
            if (!source.isFile()) continue;
            // A file pasted onto itself is skipped, but its bytes still count toward the total
            // done.
            if (dest.getAbsolutePath().equals(source.getAbsolutePath())) {
                done[0] += source.length();
                continue;
            }
            if (dest.exists()) {
                // A stored answer for all files skips the question; otherwise askExist blocks this
                // thread until the user answers.
                int action = EditorAsyncHelper.getPasteFileActionForAll();
                if (action == EditorAsyncHelper.EXIST_ASK) action = askExist(dest, source);
                if (action == EditorAsyncHelper.EXIST_TERMINATE) return false;
                // Any answer other than overwrite or stop keeps the existing file and counts the
                // source's bytes as done.
                if (action != EditorAsyncHelper.EXIST_OVERWRITE) {
                    done[0] += source.length();
                    continue;
                }
            }
            try {
                // A move first tries a rename. If the rename fails, for example across file
                // systems, or for a plain copy, the bytes are copied, and a move then deletes the
                // source.
                if (!(mIsMove && source.renameTo(dest))) {
                    if (!copy(source, dest, done, total)) {
                        // A stopped copy leaves a partial file, which is deleted before returning
                        // false.
                        dest.delete();
                        return false;
                    }
                    if (mIsMove) source.delete();
                } else {
                    done[0] += dest.length();
                }
            } catch (IOException e) {
                Log.w(TAG, "cannot paste " + source + " to " + dest, e);
                dest.delete();
                continue;
            }
            // Only files that were actually written or renamed reach this media-store update;
            // skipped files continue before it.
            MediaProviderAsyncHelper.addFile(new VFile(dest));
            if (mIsMove) MediaProviderAsyncHelper.deleteFile(new VFile(source));
            reportProgress(done[0], total);
        }
        return true;
    }

    // Asks on the UI thread and waits for the answer.
    private int askExist(final File oldFile, final File newFile) {
        Mutex.Reset();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is closed while the question is shown; DIALOG_PASTE_PROGRESS
                // can show it again afterwards.
                DialogFragment progress = (DialogFragment) getFragmentManager()
                        .findFragmentByTag(TAG_PASTE);
                if (progress != null) progress.dismissAllowingStateLoss();
                FileExistDialogFragment.newInstance(new ExistPair(oldFile, newFile))
                        .show(getFragmentManager(), TAG_EXIST);
            }
        });
        // The paste thread blocks in Mutex.Lock; a false return is treated as a stop.
        if (!Mutex.Lock()) return EditorAsyncHelper.EXIST_TERMINATE;
        return EditorAsyncHelper.takePasteFileAction();
    }

    private boolean copy(File source, File dest, long[] done, long total) throws IOException {
        InputStream in = new FileInputStream(source);
        OutputStream out;
        try {
            // If the output cannot be opened, the input is closed before the exception is passed
            // on.
            out = new FileOutputStream(dest);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                // Stopping mid-file returns false after finally closes both streams; paste then
                // deletes the partial file.
                if (sQuit) return false;
                out.write(buffer, 0, n);
                done[0] += n;
                reportProgress(done[0], total);
            }
        } finally {
            in.close();
            out.close();
        }
        // The copy gets the source's modification time.
        dest.setLastModified(source.lastModified());
        return true;
    }

    private void reportProgress(final long done, final long total) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PasteDialogFragmnet progress = (PasteDialogFragmnet) getFragmentManager()
                        .findFragmentByTag(TAG_PASTE);
                // The dialog may have been dismissed or detached before this runnable runs.
                if (progress != null && progress.getActivity() != null) {
                    // Whole percent of bytes: 3 MB of 12 MB gives 25; a zero total shows 100.
                    int percent = total > 0 ? (int) (done * 100 / total) : 100;
                    progress.setProgress(percent, done, total);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A paste left waiting on a question ends.
        if (mPasteThread != null) {
            // Sets the stop flag, marks the answer as terminate and unlocks the mutex, so a thread
            // waiting in askExist wakes and stops.
            sQuit = true;
            EditorAsyncHelper.setPasteFileTerminate();
            Mutex.Unlock();
        }
        super.onDestroy();
    }
}
