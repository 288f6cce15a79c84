// Test pictures for the viewing tests: JPEGs in a folder that stands as the device's shared
// storage, served by the media store stand-in.
package com.teltario.ephoto.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.provider.EPhotoStampManager;
import com.teltario.ephoto.ui.DetailsHelper;
import com.teltario.ephoto.util.CacheManager;
import com.teltario.hoststubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

public final class TestPictures {
    private TestPictures() {
    }

    /** A width x height JPEG: its left half in left, its right half in right. */
    static File jpeg(File dir, String name, int width, int height, Color left, Color right,
            long modified) throws Exception {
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

    /** Makes root the shared storage and registers the media store over it. */
    static MediaStoreProvider mediaStore(File root) throws Exception {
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
     * (the stamp manager, media objects cached on paths, image caches, an open details window):
     * each test is a new start, and a new store reuses the media ids.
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
    static Uri imageUri(Context context, File file) throws Exception {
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
