// The crop screen (action com.android.camera.action.CROP): a frame over the picture, kept to
// aspectX:aspectY when given, that the user moves and resizes; Save then sets the wallpaper
// (set-as-wallpaper, -lockscreen, -both), returns the bitmap (return-data), writes it to the
// caller's output URI, or saves it beside the original, as the caller asked.
package com.teltario.ephoto.app;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {
    private static final String TAG = "CropImage";

    /**
     * The intent action this screen answers; the keys below are boolean extras that onSaveClicked
     * reads to decide where the crop goes.
     */
    public static final String ACTION_CROP = "com.android.camera.action.CROP";
    public static final String KEY_RETURN_DATA = "return-data";
    public static final String KEY_SET_AS_WALLPAPER = "set-as-wallpaper";
    public static final String KEY_SET_WALLPAPER_LOCKSCREEN = "set-wallpaper-lockscreen";
    public static final String KEY_SET_WALLPAPER_BOTH = "set-wallpaper-both";
    /**
     * Only "PNG", in any letter case, gives PNG output; any other value, or none at all, gives
     * JPEG.
     */
    public static final String KEY_OUTPUT_FORMAT = "outputFormat";

    // The largest side of the picture worked on; a bigger image is decoded sampled down.
    private static final int MAX_PIXELS = 2048;
    // Bitmaps handed back in the result travel in a Binder transaction, which is small.
    private static final int MAX_RETURN_PIXELS = 512;

    /**
     * The decoded picture after sampling and rotation; the crop frame and every output are in this
     * bitmap's pixels, so a sampled-down picture yields a smaller crop than the file it came from.
     */
    private Bitmap mBitmap;
    private CropView mCropView;
    /**
     * Both must be above zero for the ratio to apply; when either is zero or missing the frame can
     * take any shape.
     */
    private int mAspectX;
    private int mAspectY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no extras an empty bundle stands in, so every lookup returns its default.
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        mAspectX = extras.getInt("aspectX", 0);
        mAspectY = extras.getInt("aspectY", 0);

        mBitmap = loadBitmap(intent.getData());
        // An unreadable or missing picture closes the screen at once with RESULT_CANCELED, before
        // any view is built.
        if (mBitmap == null) {
            Toast.makeText(this, R.string.no_such_item, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        mCropView = new CropView(this, mBitmap, mAspectX, mAspectY);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(this);
        cancel.setId(R.id.action_cancel);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button save = new Button(this);
        save.setId(R.id.action_save);
        save.setText(R.string.crop_save_text);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
        // A width of 0 and a weight of 1 on each button split the row evenly between Cancel and
        // Save.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(save, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(mCropView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The buttons sit on top of the crop view at the bottom of the frame layout, so they cover
        // the lower edge of the view.
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        setTitle(R.string.crop_label);
    }

    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) return null;
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size; the stream it used up is closed and a new one is
            // opened for the real decode.
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            Utils.closeSilently(in);
            // Data that is not a decodable image leaves the size at zero or below, and the method
            // returns null.
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits: a 5000x3000 picture gives 5000,
            // 2500 and then 1250 at size 4, so it is decoded at about 1250x750.
            while (Math.max(options.outWidth, options.outHeight)
                    / options.inSampleSize > MAX_PIXELS) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            int rotation = getRotation(uri);
            // The stored orientation is applied after decoding; a 90 or 270 degree turn swaps the
            // width and height.
            if (bitmap != null && rotation != 0) {
                Matrix m = new Matrix();
                m.setRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        m, true);
            }
            return bitmap;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read " + uri, e);
            return null;
        } finally {
            Utils.closeSilently(in);
        }
    }

    // The orientation the media store keeps for the picture; 0 when unknown.
    private int getRotation(Uri uri) {
        // Asks the content resolver for the orientation column; a URI that is not a media store
        // image throws or gives no row, and both cases fall through to 0.
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri,
                    new String[] {MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) return cursor.getInt(0);
        } catch (RuntimeException e) {
            // Not a media store picture.
        } finally {
            if (cursor != null) cursor.close();
        }
        return 0;
    }

    public CropView getCropView() {
        return mCropView;
    }

    /** The part of the picture inside the frame, scaled to outputX x outputY when given. */
    Bitmap getCroppedBitmap() {
        // Reads the frame first; the bounds in getCropRect keep the createBitmap call below within
        // mBitmap.
        Rect crop = mCropView.getCropRect();
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        int outputX = extras.getInt("outputX", 0);
        int outputY = extras.getInt("outputY", 0);
        Bitmap cropped = Bitmap.createBitmap(mBitmap, crop.left, crop.top, crop.width(),
                crop.height());
        // Output sizes apply only when both are above zero; otherwise the crop comes back at its
        // own size in picture pixels.
        if (outputX > 0 && outputY > 0) {
            // A new ARGB_8888 bitmap starts transparent, so any area the drawing does not cover
            // stays transparent.
            Bitmap scaled = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scaled);
            // Scaling up is turned off only when both extras are given as false.
            boolean scaleUp = extras.getBoolean("scaleUpIfNeeded", true)
                    || extras.getBoolean("scale", true);
            RectF dest = new RectF(0, 0, outputX, outputY);
            // With scaling up off, a crop smaller than the output on both sides is centred
            // unscaled: a 100x50 crop in 200x100 is drawn at (50,25)-(150,75). Otherwise it is
            // stretched to the whole output, even if the ratios differ.
            if (!scaleUp && crop.width() < outputX && crop.height() < outputY) {
                float left = (outputX - crop.width()) / 2f;
                float top = (outputY - crop.height()) / 2f;
                dest = new RectF(left, top, left + crop.width(), top + crop.height());
            }
            canvas.drawBitmap(cropped, null, dest, new Paint(Paint.FILTER_BITMAP_FLAG));
            cropped = scaled;
        }
        return cropped;
    }

    /**
     * Picks exactly one destination in a fixed order: wallpaper first, then returned data, then
     * the caller's output URI, then a new file beside the source. Any failure gives
     * RESULT_CANCELED, and the screen finishes either way.
     */
    void onSaveClicked() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        Bitmap cropped = getCroppedBitmap();
        try {
            if (extras.getBoolean(KEY_SET_AS_WALLPAPER, false)) {
                // The home screen is the default; the lock-screen extra wins over the both extra
                // when both are set.
                int which = WallpaperManager.FLAG_SYSTEM;
                if (extras.getBoolean(KEY_SET_WALLPAPER_LOCKSCREEN, false)) {
                    which = WallpaperManager.FLAG_LOCK;
                } else if (extras.getBoolean(KEY_SET_WALLPAPER_BOTH, false)) {
                    which = WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
                }
                // No visible crop hint is passed, so the whole bitmap becomes the wallpaper; the
                // boolean allows it to be backed up.
                WallpaperManager.getInstance(this).setBitmap(cropped, null, true, which);
                setResult(RESULT_OK);
            } else if (extras.getBoolean(KEY_RETURN_DATA, false)) {
                Bitmap data = cropped;
                // A longer side over 512 is scaled down with the ratio kept: 1600x900 gives a
                // scale of 0.32 and 512x288.
                int max = Math.max(data.getWidth(), data.getHeight());
                if (max > MAX_RETURN_PIXELS) {
                    float scale = (float) MAX_RETURN_PIXELS / max;
                    data = Bitmap.createScaledBitmap(data, Math.round(data.getWidth() * scale),
                            Math.round(data.getHeight() * scale), true);
                }
                setResult(RESULT_OK, new Intent().setAction("inline-data")
                        .putExtra("data", data));
            } else if (extras.getParcelable(MediaStore.EXTRA_OUTPUT) != null) {
                Uri output = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
                OutputStream out = getContentResolver().openOutputStream(output);
                try {
                    // Quality 90 is used for JPEG; the PNG encoder ignores the quality value.
                    cropped.compress(getFormat(extras), 90, out);
                } finally {
                    Utils.closeSilently(out);
                }
                setResult(RESULT_OK, new Intent().setData(output));
            } else {
                // Saves beside the source, shows a toast and returns the new entry's URI, which is
                // a file URI when the media store insert fails.
                Uri saved = saveBesideSource(cropped, intent.getData());
                Toast.makeText(this, R.string.crop_saved, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK, new Intent().setData(saved));
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot save the crop", e);
            Toast.makeText(this, R.string.crop_not_saved, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        }
        // Runs after both success and failure, so the result set above is always delivered.
        finish();
    }

    private static Bitmap.CompressFormat getFormat(Bundle extras) {
        String format = extras.getString(KEY_OUTPUT_FORMAT);
        return "PNG".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG
                : Bitmap.CompressFormat.JPEG;
    }

    // Saves the crop as a new JPEG in the original's folder (or Pictures) and adds it to the media
    // store.
    private Uri saveBesideSource(Bitmap bitmap, Uri source) throws IOException {
        // Without a readable DATA path the name stays "crop", which gives "crop-crop.jpg" in
        // Pictures.
        File folder = null;
        String name = "crop";
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(source,
                    new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                File file = new File(cursor.getString(0));
                folder = file.getParentFile();
                name = file.getName();
                int dot = name.lastIndexOf('.');
                // Only the last extension is removed, and only when the dot is not the first
                // character: "beach.jpg" becomes "beach", while ".hidden" stays as it is.
                if (dot > 0) name = name.substring(0, dot);
            }
        } catch (RuntimeException e) {
            // Not a media store picture: saved under Pictures.
        } finally {
            if (cursor != null) cursor.close();
        }
        // A folder that cannot be written to is swapped for the public Pictures folder.
        if (folder == null || !folder.canWrite()) {
            folder = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
        }
        folder.mkdirs();
        File file = new File(folder, name + "-crop.jpg");
        // Never overwrites an existing file: after "beach-crop.jpg" it tries "beach-crop1.jpg",
        // "beach-crop2.jpg" and so on until a name is free.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "-crop" + i + ".jpg");
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            Utils.closeSilently(out);
        }
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, file.getName());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        // The media store keeps DATE_TAKEN in milliseconds and DATE_MODIFIED in seconds, hence the
        // division.
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, now / 1000);
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        values.put(MediaStore.Images.ImageColumns.WIDTH, bitmap.getWidth());
        values.put(MediaStore.Images.ImageColumns.HEIGHT, bitmap.getHeight());
        Uri uri = null;
        try {
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot add " + file + " to the media store", e);
        }
        // The file is already written, so a failed insert still returns a file URI for it.
        return uri != null ? uri : Uri.fromFile(file);
    }

    /**
     * Shows the picture fitted to the view with the crop frame over it. Dragging inside the frame
     * moves it; dragging near an edge or corner resizes it (keeping the aspect ratio when set).
     */
    public static class CropView extends View {
        /**
         * The touch distance that counts as grabbing an edge, in dp; it is turned into pixels by
         * the screen density on each touch-down.
         */
        private static final int GRAB_DP = 24;

        private final Bitmap mBitmap;
        private final int mAspectX;
        private final int mAspectY;
        // The frame in picture pixels.
        private final RectF mCrop = new RectF();
        private final Matrix mMatrix = new Matrix();
        private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint mFramePaint = new Paint();
        private final Paint mShadePaint = new Paint();
        private float mLastX;
        private float mLastY;
        /**
         * A bit set made from the GRAB_ flags below: a corner combines two edges, so top-left is
         * GRAB_LEFT|GRAB_TOP, which is 5. GRAB_MOVE is used alone.
         */
        private int mGrab;

        private static final int GRAB_NONE = 0;
        private static final int GRAB_LEFT = 1;
        private static final int GRAB_RIGHT = 2;
        private static final int GRAB_TOP = 4;
        private static final int GRAB_BOTTOM = 8;
        private static final int GRAB_MOVE = 16;

        public CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
            super(context);
            mBitmap = bitmap;
            mAspectX = aspectX;
            mAspectY = aspectY;
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setColor(0xFF33B5E5);
            mFramePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
            mShadePaint.setColor(0x88000000);
            resetCrop();
        }

        // The largest frame of the asked ratio, 4/5 of the picture, centred.
        private void resetCrop() {
            float w = mBitmap.getWidth();
            float h = mBitmap.getHeight();
            float cw = w * 4 / 5;
            float ch = h * 4 / 5;
            if (mAspectX > 0 && mAspectY > 0) {
                float ratio = (float) mAspectX / mAspectY;
                if (cw / ch > ratio) cw = ch * ratio; else ch = cw / ratio;
            }
            mCrop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        }

        /** The frame in picture pixels, inside the picture. */
        public Rect getCropRect() {
            // Rounds to whole pixels and trims the frame to the picture. The last two lines give
            // at least one pixel per side, so createBitmap in getCroppedBitmap gets a positive
            // size when there is room for it.
            Rect rect = new Rect(Math.round(mCrop.left), Math.round(mCrop.top),
                    Math.round(mCrop.right), Math.round(mCrop.bottom));
            rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            if (rect.width() < 1) rect.right = Math.min(mBitmap.getWidth(), rect.left + 1);
            if (rect.height() < 1) rect.bottom = Math.min(mBitmap.getHeight(), rect.top + 1);
            return rect;
        }

        /** Sets the frame (picture pixels), kept inside the picture. */
        public void setCropRect(Rect rect) {
            // clamp shrinks and shifts the given frame into the picture but does not force it to
            // the aspect ratio.
            mCrop.set(rect);
            clamp();
            invalidate();
        }

        /**
         * Fits the whole picture in the view and centres it. Example: a 2000x1500 picture in a
         * 1080x1920 view gets a scale of min(0.54, 1.28) = 0.54 and is drawn 1080x810, moved down
         * 555 pixels. It is computed again on each draw and touch because the view size can
         * change.
         */
        private void updateMatrix() {
            float scale = Math.min((float) getWidth() / mBitmap.getWidth(),
                    (float) getHeight() / mBitmap.getHeight());
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2,
                    (getHeight() - mBitmap.getHeight() * scale) / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            updateMatrix();
            canvas.drawBitmap(mBitmap, mMatrix, mPaint);
            RectF frame = new RectF(mCrop);
            mMatrix.mapRect(frame);
            RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(image);
            // Shades four bands between the image edges and the frame: full-width bands above and
            // below it, then the left and right bands beside it, so no area is shaded twice.
            canvas.drawRect(image.left, image.top, image.right, frame.top, mShadePaint);
            canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, mShadePaint);
            canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, mShadePaint);
            canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, mShadePaint);
            canvas.drawRect(frame, mFramePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            updateMatrix();
            // The matrix scales both axes equally, so the mapped radius of 1 is that scale; at
            // 0.54 a 27-pixel drag moves the frame 50 picture pixels.
            float scale = mMatrix.mapRadius(1f);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    RectF frame = new RectF(mCrop);
                    mMatrix.mapRect(frame);
                    float grab = GRAB_DP * getResources().getDisplayMetrics().density;
                    float x = event.getX();
                    float y = event.getY();
                    mGrab = GRAB_NONE;
                    // An edge counts only when the touch is within the grab distance of that
                    // edge's line and also within the frame's span widened by the same distance,
                    // so a touch far along the line past the frame does not grab it.
                    boolean inY = y > frame.top - grab && y < frame.bottom + grab;
                    boolean inX = x > frame.left - grab && x < frame.right + grab;
                    if (inY && Math.abs(x - frame.left) < grab) mGrab |= GRAB_LEFT;
                    if (inY && Math.abs(x - frame.right) < grab) mGrab |= GRAB_RIGHT;
                    if (inX && Math.abs(y - frame.top) < grab) mGrab |= GRAB_TOP;
                    if (inX && Math.abs(y - frame.bottom) < grab) mGrab |= GRAB_BOTTOM;
                    // The frame moves only when the touch is inside it and not near any edge, so
                    // an edge grab wins over a move.
                    if (mGrab == GRAB_NONE && frame.contains(x, y)) mGrab = GRAB_MOVE;
                    mLastX = x;
                    mLastY = y;
                    // Returning false for a touch away from the frame means the view gets no
                    // further events from that gesture.
                    return mGrab != GRAB_NONE;
                }
                case MotionEvent.ACTION_MOVE: {
                    float dx = (event.getX() - mLastX) / scale;
                    float dy = (event.getY() - mLastY) / scale;
                    mLastX = event.getX();
                    mLastY = event.getY();
                    if (mGrab == GRAB_MOVE) {
                        mCrop.offset(dx, dy);
                    } else {
                        resize(dx, dy);
                    }
                    clamp();
                    invalidate();
                    return true;
                }
                // Up, cancel and any other action end the gesture; later moves then go through
                // resize with no edge bits and change nothing.
                default:
                    mGrab = GRAB_NONE;
                    return true;
            }
        }

        /**
         * Grabbed edges move by the delta in picture pixels. A frame smaller than 16 is pushed out
         * from its right or bottom edge, and then the aspect ratio is applied.
         */
        private void resize(float dx, float dy) {
            if ((mGrab & GRAB_LEFT) != 0) mCrop.left += dx;
            if ((mGrab & GRAB_RIGHT) != 0) mCrop.right += dx;
            if ((mGrab & GRAB_TOP) != 0) mCrop.top += dy;
            if ((mGrab & GRAB_BOTTOM) != 0) mCrop.bottom += dy;
            float min = 16;
            if (mCrop.width() < min) mCrop.right = mCrop.left + min;
            if (mCrop.height() < min) mCrop.bottom = mCrop.top + min;
            if (mAspectX > 0 && mAspectY > 0) {
                if ((mGrab & (GRAB_LEFT | GRAB_RIGHT)) == 0) {
                    // Only the top or bottom edge is grabbed: the width follows the height.
                    mCrop.right = mCrop.left + mCrop.height() * mAspectX / mAspectY;
                } else {
                    // The height follows the width, growing or shrinking from the grabbed side.
                    float height = mCrop.width() * mAspectY / mAspectX;
                    // When the top edge is grabbed, the bottom stays where it is and the top
                    // moves; otherwise the top stays and the bottom moves.
                    if ((mGrab & GRAB_TOP) != 0) {
                        mCrop.top = mCrop.bottom - height;
                    } else {
                        mCrop.bottom = mCrop.top + height;
                    }
                }
            }
        }

        // Keeps the frame inside the picture, shrinking it (at its ratio) when it is too big.
        private void clamp() {
            float w = mBitmap.getWidth();
            float h = mBitmap.getHeight();
            if (mCrop.width() > w || mCrop.height() > h) {
                float scale = Math.min(w / mCrop.width(), h / mCrop.height());
                mCrop.right = mCrop.left + mCrop.width() * scale;
                mCrop.bottom = mCrop.top + mCrop.height() * scale;
            }
            if (mCrop.left < 0) mCrop.offset(-mCrop.left, 0);
            if (mCrop.top < 0) mCrop.offset(0, -mCrop.top);
            if (mCrop.right > w) mCrop.offset(w - mCrop.right, 0);
            if (mCrop.bottom > h) mCrop.offset(0, h - mCrop.bottom);
        }
    }
}
