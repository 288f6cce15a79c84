// Test pictures for the viewing tests: JPEGs in a folder that stands as the device's shared
// storage, served by the media store stand-in; and the steps the tests share (a new process, a
// private field, drawing the window, a tap, the options menu, waiting on the main looper).
package com.teltario.ephoto.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.teltario.ephoto.data.DataManager;
import com.teltario.ephoto.data.DataObserveService;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.ui.DetailsHelper;
import com.teltario.ephoto.ui.GLView;
import com.teltario.ephoto.ui.PhotoView;
import com.teltario.ephoto.util.CacheManager;
import com.teltario.hoststubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public final class TestPictures {
    private TestPictures() {
    }

    /** A width x height JPEG in dir (made if missing): left half in left, right half in right. */
    static File jpeg(File dir, String name, int width, int height, Color left, Color right,
            long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(left);
        g.fillRect(0, 0, width / 2, height);
        g.setColor(right);
        g.fillRect(width / 2, 0, width - width / 2, height);
        g.dispose();
        ImageIO.write(image, "jpg", file);
        file.setLastModified(modified);
        return file;
    }

    /** A black width x height JPEG in dir (made if missing). */
    public static File jpeg(File dir, String name, int width, int height, long modified)
            throws Exception {
        return jpeg(dir, name, width, height, Color.BLACK, Color.BLACK, modified);
    }

    /**
     * Pictures a, b and c of Pictures/Trip under root (red, green and blue, modified in that order)
     * in the media store over root.
     */
    static File[] trip(File root, int width, int height) throws Exception {
        File trip = new File(root, "Pictures/Trip");
        File[] pictures = {
                jpeg(trip, "a.jpg", width, height, Color.RED, Color.RED, 1000000000000L),
                jpeg(trip, "b.jpg", width, height, Color.GREEN, Color.GREEN, 2000000000000L),
                jpeg(trip, "c.jpg", width, height, Color.BLUE, Color.BLUE, 3000000000000L)};
        mediaStore(root);
        return pictures;
    }

    /** Red a and b (newest) of DCIM/Camera and blue c of Pictures/Trip under root. */
    static File[] cameraAndTrip(File root) throws Exception {
        File camera = new File(root, "DCIM/Camera");
        return new File[] {
                jpeg(camera, "a.jpg", 64, 48, Color.RED, Color.RED, 3000000000000L),
                jpeg(camera, "b.jpg", 64, 48, Color.RED, Color.RED, 2900000000000L),
                jpeg(new File(root, "Pictures/Trip"), "c.jpg", 64, 48, Color.BLUE, Color.BLUE,
                        2000000000000L)};
    }

    /** Registers the media store by its authority and has it scan the pictures below root. */
    public static MediaStoreProvider scan(File root) {
        MediaStoreProvider provider = Robolectric.buildContentProvider(MediaStoreProvider.class)
                .create(MediaStoreProvider.AUTHORITY).get();
        provider.scan(root);
        return provider;
    }

    /**
     * The paths of the first count items of the first "/local/all" album of dataManager, newest
     * first (its source map is set up here).
     */
    public static Path[] localItems(DataManager dataManager, int count) {
        dataManager.initializeSourceMap();
        MediaSet all = dataManager.getMediaSet("/local/all");
        all.reload();
        List<MediaItem> items = all.getSubMediaSet(0).getMediaItem(0, count, 20);
        Path[] paths = new Path[count];
        for (int i = 0; i < count; i++) {
            paths[i] = items.get(i).getPath();
        }
        return paths;
    }

    /** Makes root the shared storage and registers the media store over it. */
    public static MediaStoreProvider mediaStore(File root) throws Exception {
        newProcess();
        root = root.getCanonicalFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStoreProvider.AUTHORITY;
        info.name = MediaStoreProvider.class.getName();
        info.packageName = "com.android.providers.media";
        MediaStoreProvider provider = Robolectric.buildContentProvider(MediaStoreProvider.class)
                .create(info).get();
        provider.scan(root);
        return provider;
    }

    /**
     * Drops what a process keeps in statics, which outlive the test's application under the host
     * (the stamp manager, media objects cached on paths, image caches, an open details window, the
     * running media sync, a burst page's pending wait dialog): each test is a new start, and a new
     * store reuses the media ids.
     */
    public static void newProcess() throws Exception {
        Field manager = EPhotoStampManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        Field root = Path.class.getDeclaredField("sRoot");
        root.setAccessible(true);
        Method clear = Path.class.getDeclaredMethod("clearObjects");
        clear.setAccessible(true);
        synchronized (Path.class) {
            clear.invoke(root.get(null));
        }
        Field caches = CacheManager.class.getDeclaredField("sCacheMap");
        caches.setAccessible(true);
        ((Map<?, ?>) caches.get(null)).clear();
        Field details = DetailsHelper.class.getDeclaredField("sShowing");
        details.setAccessible(true);
        details.set(null, null);
        DataObserveService.isServiceAlive = false;
        Field burstWait = BurstPage.class.getDeclaredField("mNeedProgressDialog");
        burstWait.setAccessible(true);
        burstWait.set(null, false);
    }

    /** The value of the field name declared by owner's class or a superclass. */
    static Object field(Object owner, String name) throws Exception {
        Class<?> c = owner.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) throw e;
            }
        }
    }

    /** The media store's content URI of the picture at file. */
    public static Uri imageUri(Context context, File file) throws Exception {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=?",
                new String[] {file.getCanonicalPath()}, null);
        try {
            cursor.moveToFirst();
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    cursor.getLong(0));
        } finally {
            cursor.close();
        }
    }

    /**
     * Starts EPhoto on a VIEW intent of picture and runs it, drawing, until its photo page holds
     * the picture's image and the next item.
     */
    static EPhoto viewPhoto(File picture) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(
                imageUri(RuntimeEnvironment.getApplication(), picture), "image/jpeg");
        final EPhoto ephoto = Robolectric.buildActivity(EPhoto.class, intent).setup().get();
        final PhotoPage page = (PhotoPage) ephoto.getStateManager().getTopState();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                draw(ephoto);
                return page.getModel().getMediaItem(PhotoView.NEXT) != null
                        && page.getCurrentMediaItem() != null
                        && page.getModel().getImage(PhotoView.CURRENT) != null;
            }
        });
        return ephoto;
    }

    /**
     * Lays out and draws activity's window at 1080 x 1920 (the GL pages draw through the canvas
     * stand-in).
     */
    static Bitmap draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        return screen;
    }

    /**
     * Draws activity's window and runs the main looper, 20 ms of clock a step (animations run on
     * it), drawing after each, until done is true or 10 s pass.
     */
    static void drawUntil(Activity activity, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        draw(activity);
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            draw(activity);
        }
    }

    /** A tap on ephoto's GL root at x, y (screen pixels). */
    static void tap(EPhoto ephoto, int x, int y) {
        View root = (View) ephoto.getGLRoot();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** activity's options menu as its window shows it once the main looper has run. */
    static Menu menu(Activity activity) {
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getOptionsMenu();
    }

    /** A tap on the centre of the GLView in field name of owner, a GLView of the page's pane. */
    static void tapField(EPhoto ephoto, Object owner, String name) throws Exception {
        Rect parent = ((GLView) owner).bounds();
        Rect view = ((GLView) field(owner, name)).bounds();
        tap(ephoto, parent.left + view.centerX(), parent.top + view.centerY());
    }

    /** Runs the main looper until no progress dialog shows (a background task's "loading"). */
    public static void idleWhileLoading() throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof ProgressDialog && dialog.isShowing()) return false;
                }
                return true;
            }
        });
    }

    /** Runs the main looper (and lets worker threads run) until done is true or 30 s pass. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
