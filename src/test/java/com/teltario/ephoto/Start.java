/*
 * The start command (not a test): hosts the app under Robolectric as Android would and reports what shows.
 * The pictures folder stands as the device's shared storage, served by the media store stand-in; the other
 * apps the program reads (social app, weather app, cloud companion) are their stand-ins in stubs/.
 * mvn -q test -Dtest=Start -Dpictures=DIR [-Daction=ACTION] [-Ddata=URI] [-Dtype=MIME]
 *     [-Dextras=key=value,key:type=value] [-Dcomponent=CLASS] [-Dshot=out.png] [-Dwait=MS]
 * Extras types: boolean, int, long, string, uri, strings (a list, split at ';') (untyped: true/false -> boolean,
 * digits -> int, else string).
 */
package com.teltario.ephoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.teltario.AMAX.SNS.provider.BuddyBuzzProvider;
import com.teltario.dlna.DMCService;
import com.teltario.ephoto.app.BatchService;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.app.MainPageTest;
import com.teltario.ephoto.app.PlayFromActivityTest;
import com.teltario.ephoto.cloud.CompanionTestSupport;
import com.teltario.ephoto.omlet.OmletChatsAlbumTest;
import com.teltario.service.account.clouds.CloudsProvider;
import com.teltario.service.cloudstorage.dataprovider.DataProvider;
import com.teltario.service.cloudstorage.dataprovider.DataProviderService;
import com.teltario.socialnetwork.SocialNetworkManagerTest;
import com.teltario.gallerynet.stub.CloudProvider;
import com.teltario.gallerynet.stub.CompanionDb;
import com.teltario.hoststubs.MediaStoreProvider;
import com.teltario.weathertime.WeatherHistoryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class Start {
    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;
    private static final Map<String, ServiceController<? extends Service>> sServices =
            new HashMap<String, ServiceController<? extends Service>>();
    private static int sStartId;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        say("application: " + app.getClass().getName());
        registerMediaStore(app);
        registerOtherApps(app);

        Intent intent = buildIntent();
        say("intent: " + (intent.getAction() == null ? "(explicit)" : intent.getAction()) + " "
                + intent.toUri(Intent.URI_INTENT_SCHEME));
        ComponentName component = resolve(app, intent);
        if (component == null) {
            return;
        }
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (Throwable e) {
            say("NOT STARTED: activity class " + component.getClassName() + " cannot be loaded (" + e
                    + "): it is not in the build yet");
            return;
        }
        Intent sent = new Intent(intent);
        sent.setComponent(component);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, sent);
        try {
            // As on a device, an activity that finishes in onCreate is not started or resumed.
            controller.create();
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
        } catch (Throwable e) {
            say("ERROR while starting " + component.getClassName() + ":");
            e.printStackTrace(System.out);
        }
        try {
            // A first frame, as the screen draws one before the wait: views that load by size start here.
            screenshot(controller.get(), new ArrayList<Dialog>(), null);
        } catch (Throwable ignored) {
        }
        idle(Long.getLong("wait", 2000));
        Activity activity = controller.get();
        say("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        say("page: " + topPage(activity));
        List<Dialog> dialogs = new ArrayList<Dialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialogs.add(dialog);
                say("dialog: " + dialog.getClass().getName() + describe(dialog));
            }
        }
        try {
            screenshot(activity, dialogs, new File(System.getProperty("shot", "target/start.png")));
        } catch (Throwable e) {
            say("ERROR while drawing the screenshot:");
            e.printStackTrace(System.out);
        }
    }

    /** Registers the media store stand-in for authority "media" over the -Dpictures folder. */
    private static void registerMediaStore(Application app) throws IOException {
        String pictures = System.getProperty("pictures");
        if (pictures == null || pictures.isEmpty()) {
            say("media store: empty (no -Dpictures=DIR given)");
        } else if (!new File(pictures).isDirectory()) {
            say("media store: empty (" + pictures + " is not a folder)");
            pictures = null;
        } else {
            File folder = new File(pictures).getCanonicalFile();
            System.setProperty(MediaStoreProvider.PICTURES_PROPERTY, folder.getPath());
            // the folder is the device's mounted shared storage (its DCIM/Camera the camera album)
            ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStoreProvider.AUTHORITY;
        info.name = MediaStoreProvider.class.getName();
        info.packageName = "com.android.providers.media";
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
        if (pictures != null) {
            say("media store: " + count(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI) + " images, "
                    + count(app, MediaStore.Video.Media.EXTERNAL_CONTENT_URI) + " videos from "
                    + new File(pictures).getCanonicalPath());
        }
    }

    /** Registers the other apps' providers and services the program reads, as their stand-ins. */
    private static void registerOtherApps(Application app) {
        // The DLNA app, before the first idle carries out the bind of its controller that the application made in
        // onCreate: each folder of the pictures folder but the program's own cache is a media server, whose UUID is
        // the folder's name.
        DMCService dlna = new DMCService(Looper.getMainLooper());
        File[] servers = new File(System.getProperty(MediaStoreProvider.PICTURES_PROPERTY, "")).listFiles();
        for (int i = 0; servers != null && i < servers.length; i++) {
            if (servers[i].isDirectory() && !servers[i].equals(app.getExternalCacheDir())) {
                dlna.addServer(servers[i].getName(), servers[i]);
            }
        }
        PlayFromActivityTest.installDlna(app, dlna);
        provider(BuddyBuzzProvider.class, BuddyBuzzProvider.AUTHORITY, "com.teltario.AMAX.SNS");
        provider(WeatherHistoryProvider.class, WeatherHistoryProvider.AUTHORITY, "com.teltario.weathertime");
        Class<?>[] clouds = { CloudProvider.Asus.class, CloudProvider.Facebook.class, CloudProvider.Picasa.class,
                CloudProvider.DropBox.class, CloudProvider.SkyDrive.class };
        for (int i = 0; i < clouds.length; i++) {
            provider(clouds[i].asSubclass(android.content.ContentProvider.class), CompanionDb.AUTHORITIES[i],
                    "com.teltario.gallerynet");
        }
        // the companion's network service, for the bind the application made in onCreate
        CompanionTestSupport.installNetWorkService(app);
        // the account and cloud storage apps, the social network server and Omlet, as the tests install them
        provider(CloudsProvider.class, CloudsProvider.AUTHORITY, "com.teltario.service.account");
        provider(DataProvider.class, DataProvider.AUTHORITY, "com.teltario.service.cloudstorage");
        ComponentName storage = new ComponentName("com.teltario.service.cloudstorage",
                DataProviderService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(storage), storage,
                Robolectric.setupService(DataProviderService.class).onBind(null));
        SocialNetworkManagerTest.installServer(app);
        if (app instanceof EPhotoAppImpl) {
            OmletChatsAlbumTest.installOmlet((EPhotoAppImpl) app);
        }
        // Robolectric answers a bind with no service: the program's own BatchService is bound as on a device.
        ComponentName batch = new ComponentName(app, BatchService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BatchService.class), batch,
                Robolectric.setupService(BatchService.class).onBind(null));
        MainPageTest.installMaps(app);
        say("other apps: social, weather, cloud companion, accounts, cloud storage, social network server, Omlet,"
                + " DLNA, maps");
    }

    private static void provider(Class<? extends android.content.ContentProvider> type, String authority,
            String packageName) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.name = type.getName();
        info.packageName = packageName;
        Robolectric.buildContentProvider(type).create(info);
    }

    /**
     * Runs the services that were started as a device does (Robolectric only records a start): one of each, made at
     * its first start in this application, gets every start. Robolectric lists binds among the starts; a service
     * that is only bound does nothing on a start.
     */
    public static void runStartedServices(Application app) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = started.getComponent();
            if (component == null) {
                continue;
            }
            ServiceController<? extends Service> service = sServices.get(component.getClassName());
            try {
                if (service == null || service.get().getApplication() != app) {
                    service = Robolectric.buildService(
                            Class.forName(component.getClassName()).asSubclass(Service.class), started).create();
                    sServices.put(component.getClassName(), service);
                }
            } catch (ClassNotFoundException | ClassCastException e) {
                continue; // an app that has no stand-in here
            }
            service.withIntent(started).startCommand(0, ++sStartId);
        }
    }

    private static int count(Application app, Uri uri) {
        Cursor c = app.getContentResolver().query(uri, new String[] { "_id" }, null, null, null);
        try {
            return c == null ? 0 : c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static Intent buildIntent() {
        String action = System.getProperty("action");
        Intent intent = new Intent();
        if (action != null && !action.isEmpty()) {
            intent.setAction(action);
        } else if (System.getProperty("component", "").isEmpty()) {
            // as the launcher sends it
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        String data = System.getProperty("data");
        String type = System.getProperty("type");
        Uri uri = data == null || data.isEmpty() ? null : Uri.parse(data);
        if (type != null && !type.isEmpty()) {
            intent.setDataAndType(uri, type);
        } else if (uri != null) {
            intent.setData(uri);
        }
        String extras = System.getProperty("extras");
        if (extras != null && !extras.isEmpty()) {
            for (String pair : extras.split(",")) {
                putExtra(intent, pair);
            }
        }
        return intent;
    }

    private static void putExtra(Intent intent, String pair) {
        int eq = pair.indexOf('=');
        String key = eq < 0 ? pair : pair.substring(0, eq);
        String value = eq < 0 ? "true" : pair.substring(eq + 1);
        String type = null;
        int colon = key.indexOf(':');
        if (colon >= 0) {
            type = key.substring(colon + 1);
            key = key.substring(0, colon);
        } else if (value.equals("true") || value.equals("false")) {
            type = "boolean";
        } else if (value.matches("-?\\d{1,9}")) {
            type = "int";
        }
        if ("boolean".equals(type)) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else if ("int".equals(type)) {
            intent.putExtra(key, Integer.parseInt(value));
        } else if ("long".equals(type)) {
            intent.putExtra(key, Long.parseLong(value));
        } else if ("uri".equals(type)) {
            intent.putExtra(key, Uri.parse(value));
        } else if ("strings".equals(type)) {
            intent.putStringArrayListExtra(key, new ArrayList<String>(Arrays.asList(value.split(";"))));
        } else {
            intent.putExtra(key, value);
        }
    }

    /** Finds the activity as the PackageManager would: the explicit -Dcomponent, or what the intent resolves to. */
    private static ComponentName resolve(Application app, Intent intent) {
        PackageManager pm = app.getPackageManager();
        String component = System.getProperty("component");
        if (component != null && !component.isEmpty()) {
            if (component.startsWith(".")) {
                component = app.getPackageName() + component;
            }
            ComponentName name = new ComponentName(app.getPackageName(), component);
            try {
                ActivityInfo info = pm.getActivityInfo(name, 0);
                return new ComponentName(info.packageName, info.name);
            } catch (PackageManager.NameNotFoundException e) {
                say("NOT STARTED: " + component + " is not an activity of the manifest");
                return null;
            }
        }
        // Android resolves a content URI's type through its provider before matching filters
        Intent match = new Intent(intent);
        if (match.getType() == null && match.getData() != null) {
            String type = match.resolveType(app);
            if (type != null) {
                match.setDataAndType(match.getData(), type);
            }
        }
        List<ResolveInfo> found = pm.queryIntentActivities(match, PackageManager.MATCH_DEFAULT_ONLY);
        if (found.isEmpty() && match.getCategories() != null && match.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            found = pm.queryIntentActivities(match, 0);
        }
        if (found.isEmpty()) {
            say("NOT STARTED: no activity in the manifest handles " + match);
            return null;
        }
        for (int i = 1; i < found.size(); i++) {
            say("also handles it: " + found.get(i).activityInfo.name);
        }
        ActivityInfo info = found.get(0).activityInfo;
        return new ComponentName(info.packageName, info.name);
    }

    /** Lets posted work and background loads finish: runs the main looper in steps for the given time. */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            runStartedServices(RuntimeEnvironment.getApplication());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** The top page of the activity's state manager, read by reflection. */
    private static String topPage(Activity activity) {
        try {
            Object manager = activity.getClass().getMethod("getStateManager").invoke(activity);
            Object top = manager == null ? null : manager.getClass().getMethod("getTopState").invoke(manager);
            return top == null ? "(none)" : top.getClass().getName();
        } catch (NoSuchMethodException e) {
            return "(the activity has no state manager)";
        } catch (Throwable e) {
            return "(cannot read: " + e + ")";
        }
    }

    private static String describe(Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
            return " title=\"" + shadow.getTitle() + "\" message=\"" + shadow.getMessage() + "\"";
        }
        StringBuilder texts = new StringBuilder();
        if (dialog.getWindow() != null) {
            texts(dialog.getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    /** The texts of the visible text views under a view (a dialog without a title/message of its own). */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window and over it each showing dialog's window, in the order they were shown. */
    private static void screenshot(Activity activity, List<Dialog> dialogs, File out) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        // a window that never got attached (the activity failed in onCreate) cannot be laid out
        if (activity.getWindow() != null && activity.getWindow().getDecorView().isAttachedToWindow()) {
            View decor = activity.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, WIDTH, HEIGHT);
            decor.draw(canvas);
        }
        for (Dialog dialog : dialogs) {
            if (dialog.getWindow() == null || !dialog.getWindow().getDecorView().isAttachedToWindow()) {
                continue;
            }
            // a floating window (an alert) is centred and dims what is behind it; a full window covers the screen
            boolean floating = dialog.getWindow().isFloating();
            WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
            if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (attrs.dimAmount * 255), 0, 0, 0));
            }
            View decor = dialog.getWindow().getDecorView();
            int mode = floating ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY;
            int limit = floating ? 9 : 10;
            decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH * limit / 10, mode),
                    View.MeasureSpec.makeMeasureSpec(HEIGHT * limit / 10, mode));
            int w = decor.getMeasuredWidth();
            int h = decor.getMeasuredHeight();
            decor.layout(0, 0, w, h);
            canvas.save();
            canvas.translate((WIDTH - w) / 2f, (HEIGHT - h) / 2f);
            decor.draw(canvas);
            canvas.restore();
        }
        if (out == null) {
            return;
        }
        File dir = out.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        OutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } finally {
            stream.close();
        }
        say("screenshot: " + out.getAbsolutePath());
    }

    private static void say(String line) {
        System.out.println("START " + line);
    }
}
