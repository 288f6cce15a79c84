/*
 * Loads one photo, either the painter's returned picture or the intent's photo, and shows it above
 * a scrolling row of effect buttons. Every applied effect is kept in a FilterStack, whose rendered
 * output replaces the shown image and refreshes the buttons. Undo, Done, Save and Doodle all go
 * through EffectsBar.exit and act only in its completion runnable, so the active effect has ended
 * before the stack is touched. Save takes the stack's output on its worker thread, writes a new
 * JPEG next to the original, registers it with the caller's favourite or tag marks, and then
 * reports on the main thread. Doodle parks a copy of the output on the application object, starts
 * the painter and finishes this editor.
 */
package com.teltario.ephoto.photoeditor;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.photoeditor.actions.AutoFixAction;
import com.teltario.ephoto.photoeditor.actions.BlurAction;
import com.teltario.ephoto.photoeditor.actions.BlurCenterAction;
import com.teltario.ephoto.photoeditor.actions.CrossProcessAction;
import com.teltario.ephoto.photoeditor.actions.DocumentaryAction;
import com.teltario.ephoto.photoeditor.actions.EffectToolFactory;
import com.teltario.ephoto.photoeditor.actions.GrayscaleAction;
import com.teltario.ephoto.photoeditor.actions.LomoishAction;
import com.teltario.ephoto.photoeditor.actions.MosaicAction;
import com.teltario.ephoto.photoeditor.actions.MosaicCenterAction;
import com.teltario.ephoto.photoeditor.actions.NegativeAction;
import com.teltario.ephoto.photoeditor.actions.PosterizeAction;
import com.teltario.ephoto.photoeditor.actions.ReliefAction;
import com.teltario.ephoto.photoeditor.actions.RotateColorAction;
import com.teltario.ephoto.photoeditor.actions.SepiaAction;
import com.teltario.ephoto.photoeditor.actions.ShadeAction;
import com.teltario.ephoto.photoeditor.actions.VignetteAction;
import com.teltario.ephoto.photoeditor.asusactions.AdjustBlueAction;
import com.teltario.ephoto.photoeditor.asusactions.AdjustGreenAction;
import com.teltario.ephoto.photoeditor.asusactions.AdjustRedAction;
import com.teltario.ephoto.photoeditor.asusactions.BeautifulSkinAction;
import com.teltario.ephoto.photoeditor.asusactions.BigEyesAction;
import com.teltario.ephoto.photoeditor.asusactions.CastAction;
import com.teltario.ephoto.photoeditor.asusactions.CharcoalAction;
import com.teltario.ephoto.photoeditor.asusactions.ComicsAction;
import com.teltario.ephoto.photoeditor.asusactions.ContrastAction;
import com.teltario.ephoto.photoeditor.asusactions.EdgeAction;
import com.teltario.ephoto.photoeditor.asusactions.FreezeAction;
import com.teltario.ephoto.photoeditor.asusactions.OilPaintingAction;
import com.teltario.ephoto.photoeditor.asusactions.PointillismAction;
import com.teltario.ephoto.photoeditor.asusactions.SketchAction;
import com.teltario.ephoto.photoeditor.asusactions.SlenderFaceAction;
import com.teltario.ephoto.photoeditor.asusactions.SnowAction;
import com.teltario.ephoto.provider.EPhotoStampManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The photo editor, started with ACTION_EDIT on a photo (data uri, extras sourcepath, rotation,
 * favorite, tag). It shows the photo, the effect buttons and their tools; Save writes the edited
 * photo as a new JPEG beside the original and returns it to the caller as the result data.
 * Doodle hands the photo to the painter, which comes back here through the application object.
 */
public class PhotoEditor extends Activity {

    private static final String TAG = "PhotoEditor";
    private static final String PAINTER_CLASS =
            "com.teltario.ephoto.photoeditor.painter.PainterActivity";
    /**
     * Bounds the decode: getBitmap keeps halving while either side is at least this size after one
     * more halving. For example, 6000x4000 stops at sample 2, giving 3000x2000, so each side ends
     * below 4096.
     */
    private static final int MAX_PHOTO_SIZE = 2048;

    private FilterStack filterStack;
    private EffectsBar effectsBar;
    private ImageView photoView;
    private Button undoButton;
    private Button saveButton;
    /**
     * Comes from the "sourcepath" extra and may be null. Save then resolves a path from the
     * intent's data uri instead.
     */
    private String sourcePath;
    /**
     * Set when Save is tapped and cleared in onSaved. In between, it only keeps Undo and Save
     * disabled.
     */
    private boolean saving;
    // A picture back from the painter is an edit of its own, so it can be saved as it is.
    private boolean painted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // An editor started with this extra shows the load error and closes before reading any
        // photo or building views.
        if (intent.getBooleanExtra("leave_painter_unusual", false)) {
            Toast.makeText(this, R.string.fail_to_load_image, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        sourcePath = intent.getStringExtra("sourcepath");
        // Early finishes skip buildViews, so filterStack stays null; onDestroy checks for that.
        Bitmap source = loadSource(intent);
        if (source == null) {
            Toast.makeText(this, R.string.fail_to_load_image, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The dialog is bound to this activity before any effect or save can show it.
        SpinnerProgressDialog.setActivity(this);
        buildViews(source);
    }

    /**
     * The photo back from the painter if there is one, else the intent's photo, turned upright.
     */
    private Bitmap loadSource(Intent intent) {
        Bitmap fromPainter = null;
        if (getApplicationContext() instanceof EPhotoApp) {
            EPhotoApp app = (EPhotoApp) getApplicationContext();
            // The application's bitmap is read and then cleared, so a later editor does not pick
            // up the same picture again.
            fromPainter = app.getPhotoEditorBitmap();
            // The application keeps (and later recycles) its bitmap, so the editor takes a copy.
            app.setPhotoEditorBitmap(null);
        }
        // A recycled bitmap cannot be copied, so that case falls through to loading the intent's
        // photo.
        if (fromPainter != null && !fromPainter.isRecycled()) {
            painted = true;
            // painted lets Save work with an empty filter stack; the returned copy is immutable,
            // and FilterStack copies it again before rendering.
            return fromPainter.copy(Bitmap.Config.ARGB_8888, false);
        }
        Bitmap bitmap = new BitmapUtils(this).getBitmap(intent.getData(), MAX_PHOTO_SIZE,
                MAX_PHOTO_SIZE);
        int rotation = intent.getIntExtra("rotation", 0);
        // Any multiple of 360, negative ones included, means no turn. At 90 or 270 the width and
        // height swap.
        if (bitmap != null && rotation % 360 != 0) {
            Matrix m = new Matrix();
            m.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m,
                    true);
        }
        return bitmap;
    }

    /**
     * The layout top to bottom: a bar of four buttons, the photo area filling the rest, the tool
     * panel, and the scrolling effect row.
     */
    private void buildViews(Bitmap source) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout topBar = new LinearLayout(this);
        // The cancel-labelled button is the Undo button, and updateButtons enables it.
        undoButton = addButton(topBar, android.R.string.cancel);
        Button doodleButton = addButton(topBar, R.string.doodle);
        Button doneButton = addButton(topBar, android.R.string.ok);
        saveButton = addButton(topBar, R.string.save);
        root.addView(topBar);

        FrameLayout photoArea = new FrameLayout(this);
        photoView = new ImageView(this);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setImageBitmap(source);
        photoArea.addView(photoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after photoView, so full-screen tools draw over the photo. The factory receives
        // this frame.
        FrameLayout toolFullscreen = new FrameLayout(this);
        photoArea.addView(toolFullscreen, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A height of 0 with weight 1 gives the photo area all the height the bars leave.
        root.addView(photoArea, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout toolPanel = new LinearLayout(this);
        toolPanel.setOrientation(LinearLayout.VERTICAL);
        root.addView(toolPanel);

        HorizontalScrollView scroller = new HorizontalScrollView(this);
        // 8 dp in pixels, for example 16 px at density 2.
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        scroller.setPadding(0, pad, 0, pad);
        effectsBar = new EffectsBar(this, null);
        scroller.addView(effectsBar);
        root.addView(scroller);
        setContentView(root);

        // The stack starts with the source as its output. Its listener runs on the main thread, so
        // it may set the view and the buttons.
        filterStack = new FilterStack(source, new FilterStack.OutputListener() {
            @Override
            public void onOutputChanged(Bitmap output) {
                photoView.setImageBitmap(output);
                updateButtons();
            }
        });
        // The stack must be in place before addEffects, because addEffect renders filter
        // thumbnails from it.
        effectsBar.initialize(filterStack, new EffectToolFactory(toolPanel, toolFullscreen,
                source.getWidth(), source.getHeight()));
        addEffects();
        // With no filters yet, Undo is off, and Save is off unless the picture came from the
        // painter.
        updateButtons();

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The undo runs only after the active effect has ended, so the top filter is no
                // longer in use when it is dropped.
                effectsBar.exit(new Runnable() {
                    @Override
                    public void run() {
                        // No callback is needed, since the output listener refreshes the view and
                        // buttons after the re-render.
                        filterStack.undo(null);
                    }
                });
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done ends the active effect but keeps every filter in the stack.
                effectsBar.exit(null);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        doodleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPainter();
            }
        });
    }

    private Button addButton(LinearLayout bar, int textId) {
        Button button = new Button(this);
        button.setText(textId);
        bar.addView(button);
        return button;
    }

    /**
     * The effect buttons. BlushFaceAction is left out: it needs the vendor face library
     * (ArcSoft), which is not on this device.
     */
    private void addEffects() {
        // Buttons appear in the bar in the order they are added here.
        effectsBar.addEffect(new AutoFixAction(this, null), R.string.autofix,
                R.drawable.asus_photoeditor_autofix);
        effectsBar.addEffect(new SepiaAction(this, null), R.string.sepia,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new GrayscaleAction(this, null), R.string.grayscale,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new NegativeAction(this, null), R.string.negative,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new LomoishAction(this, null), R.string.lomoish,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new DocumentaryAction(this, null), R.string.documentary,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new CrossProcessAction(this, null), R.string.crossprocess,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new PosterizeAction(this, null), R.string.posterize,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new VignetteAction(this, null), R.string.vignette,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new ReliefAction(this, null), R.string.Relief,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new RotateColorAction(this, null), R.string.RotateColor,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new ShadeAction(this, null), R.string.Shade,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new SnowAction(this, null), R.string.Snow,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new ComicsAction(this, null), R.string.Comics,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new FreezeAction(this, null), R.string.Freeze,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new SketchAction(this, null), R.string.Sketch,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new PointillismAction(this, null), R.string.Pointillism,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new CharcoalAction(this, null), R.string.charcoal,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new OilPaintingAction(this, null), R.string.oil_painting,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new EdgeAction(this, null), R.string.Edge,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new CastAction(this, null), R.string.Cast,
                R.drawable.asus_photoeditor_artistic);
        effectsBar.addEffect(new ContrastAction(this, null), R.string.photoeditor_contrast,
                R.drawable.asus_photoeditor_fix);
        effectsBar.addEffect(new AdjustRedAction(this, null), R.string.photoeditor_red,
                R.drawable.asus_photoeditor_fix);
        effectsBar.addEffect(new AdjustGreenAction(this, null), R.string.photoeditor_green,
                R.drawable.asus_photoeditor_fix);
        effectsBar.addEffect(new AdjustBlueAction(this, null), R.string.photoeditor_blue,
                R.drawable.asus_photoeditor_fix);
        effectsBar.addEffect(new BlurAction(this, null), R.string.blur,
                R.drawable.asus_photoeditor_effect_blur);
        // For this type and MosaicCenterAction, addEffect also sets the ChoiceMade done callback.
        effectsBar.addEffect(new BlurCenterAction(this, null), R.string.partial_blur,
                R.drawable.asus_photoeditor_effect_blur_square);
        effectsBar.addEffect(new MosaicAction(this, null), R.string.mosaic,
                R.drawable.asus_photoeditor_effect_mosaic);
        effectsBar.addEffect(new MosaicCenterAction(this, null), R.string.partial_mosaic,
                R.drawable.asus_photoeditor_effect_mosaic_square);
        effectsBar.addEffect(new BeautifulSkinAction(this, null), R.string.eff_soften_skin,
                R.drawable.asus_photoeditor_effect_softenskin);
        effectsBar.addEffect(new BigEyesAction(this, null), R.string.eff_big_eyes,
                R.drawable.asus_photoeditor_effect_bigeyes);
        effectsBar.addEffect(new SlenderFaceAction(this, null), R.string.eff_thin_cheeks,
                R.drawable.asus_photoeditor_effect_thincheeks);
    }

    private void updateButtons() {
        // True once at least one filter is in the stack.
        boolean changed = filterStack.canUndo();
        undoButton.setEnabled(changed && !saving);
        // A picture from the painter is already an edit, so it can be saved with no filters.
        saveButton.setEnabled((changed || painted) && !saving);
    }

    /**
     * Ends the active effect, then writes the output beside the original on a worker thread.
     */
    private void save() {
        // Set before the effect ends, so a second tap finds Save disabled and cannot start another
        // save.
        saving = true;
        updateButtons();
        effectsBar.exit(new Runnable() {
            @Override
            public void run() {
                // Shown only in the completion runnable, because exit's own completion dismisses
                // the dialog first. Shown any earlier, it would close at once.
                SpinnerProgressDialog.showDialog();
                // The request queues behind pending renders, so the saved bitmap includes the last
                // change. onDone runs on the worker thread, which keeps file and media store work
                // off the main thread.
                filterStack.getOutputBitmap(new OnDoneBitmapCallback() {
                    @Override
                    public void onDone(Bitmap output) {
                        final File file = saveBesideOriginal(output);
                        if (file != null) {
                            addToGallery(file);
                        }
                        // onSaved touches views and may finish the activity, so it goes back to
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onSaved(file);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Writes the bitmap as a new JPEG in the original's folder: name_yyyyMMdd_HHmmss.jpg. Returns
     * the file, or null if it could not be written.
     */
    File saveBesideOriginal(Bitmap bitmap) {
        // The "sourcepath" extra wins. Otherwise the data uri is turned into a file path, and null
        // ends the save as a failure.
        String path = sourcePath != null ? sourcePath : queryPath(getIntent().getData());
        if (path == null) {
            Log.w(TAG, "no path for " + getIntent().getData());
            return null;
        }
        File original = new File(path);
        String name = original.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names such as ".hidden" whole. For example, "IMG_1.png" gives base
        // "IMG_1", and the copy is still written as JPEG.
        String base = dot > 0 ? name.substring(0, dot) : name;
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The name is base_stamp.jpg in the original's folder, such as "IMG_1_<stamp>.jpg".
        File file = new File(original.getParentFile(), base + "_" + stamp + ".jpg");
        // Saves within the same second get _1, _2 and so on until a name is free.
        for (int i = 1; file.exists(); i++) {
            file = new File(original.getParentFile(), base + "_" + stamp + "_" + i + ".jpg");
        }
        // Null both when the file cannot be opened and when compress reports failure.
        return BitmapUtils.saveBitmap(bitmap, file) ? file : null;
    }

    /**
     * Puts the saved photo in the media store and, when the editor was opened from the favourite
     * or a tag album (extras favorite, tag), marks it the same way so it shows in that album.
     */
    private void addToGallery(File file) {
        // One timestamp is used for DATE_TAKEN and for the favourite and tag entries.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        Uri uri = null;
        try {
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot add " + file + " to the media store", e);
        }
        // Without a new row, the media scanner is asked to pick up the file instead. The favourite
        // and tag marks are skipped, since they need the row id.
        if (uri == null) {
            MediaScannerConnection.scanFile(this, new String[] {file.getAbsolutePath()},
                    new String[] {"image/jpeg"}, null);
            return;
        }
        boolean favorite = getIntent().getBooleanExtra("favorite", false);
        String tag = getIntent().getStringExtra("tag");
        // Marks are added only when the caller passed an album and the application object can
        // provide the stamp manager.
        if ((!favorite && tag == null) || !(getApplicationContext() instanceof EPhotoApp)) {
            return;
        }
        EPhotoStampManager manager = ((EPhotoApp) getApplicationContext()).getEPhotoStampManager();
        // The item path uses the id the insert returned, taken from the last segment of its uri.
        Path path = Path.fromString("/local/image/item/" + ContentUris.parseId(uri));
        if (favorite) {
            manager.setFavorite(path, file.getName(), now, false);
        }
        if (tag != null) {
            // A tag not yet known is created before the image is added to it.
            if (!manager.isTagExisted(tag)) {
                manager.addNewTag(tag);
            }
            manager.addTagToImage(path, file.getName(), now, tag);
        }
    }

    private String queryPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already holds the path. Other uris are looked up through their DATA column,
        // using the first row.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri,
                    new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot query " + uri, e);
        } finally {
            // The cursor is closed on every path, including a found row and a failed query.
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Runs on the UI thread. On failure the editor stays open with its buttons re-enabled.
     */
    private void onSaved(File file) {
        SpinnerProgressDialog.dismissDialog();
        saving = false;
        if (file == null) {
            Toast.makeText(this, R.string.save_error, Toast.LENGTH_SHORT).show();
            updateButtons();
            return;
        }
        Toast.makeText(this, R.string.photo_saved, Toast.LENGTH_SHORT).show();
        // The result carries the new file's uri, and its path under "sourcepath", the same extra
        // this editor reads at start.
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file))
                .putExtra("sourcepath", file.getAbsolutePath()));
        finish();
    }

    /**
     * Hands the edited photo to the painter, which returns to a new editor when done.
     */
    private void openPainter() {
        effectsBar.exit(new Runnable() {
            @Override
            public void run() {
                // Reads the output after pending renders on the worker thread, then starts the
                // painter from the UI thread.
                filterStack.getOutputBitmap(new OnDoneBitmapCallback() {
                    @Override
                    public void onDone(final Bitmap output) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startPainter(output);
                            }
                        });
                    }
                });
            }
        });
    }

    private void startPainter(Bitmap output) {
        // The application gets a mutable copy. The output itself stays owned by the stack.
        if (getApplicationContext() instanceof EPhotoApp) {
            ((EPhotoApp) getApplicationContext())
                    .setPhotoEditorBitmap(output.copy(Bitmap.Config.ARGB_8888, true));
        }
        Intent intent = getIntent();
        // The photo's uri, path, favourite flag and tag are passed on so they can travel back to
        // the next editor.
        Intent painter = new Intent(Intent.ACTION_EDIT)
                .setClassName(this, PAINTER_CLASS)
                .setDataAndType(intent.getData(), "image/jpeg")
                .putExtra("sourcepath", sourcePath)
                .putExtra("favorite", intent.getBooleanExtra("favorite", false))
                .putExtra("tag", intent.getStringExtra("tag"))
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(painter);
        // This editor closes; the picture returns through loadSource in a new instance.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissed so the dialog does not outlive the activity. filterStack is null if onCreate
        // ended early.
        SpinnerProgressDialog.dismissDialog();
        if (filterStack != null) {
            // Shutting down the worker lets tasks already queued still run, including a pending
            // save.
            filterStack.release();
        }
        super.onDestroy();
    }
}
