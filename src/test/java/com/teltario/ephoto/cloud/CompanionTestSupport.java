// Test set-up for the cloud jobs: registers the companion stand-ins (providers and the bound
// network service) and serves photo bytes from a local HTTP server.
package com.teltario.ephoto.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.teltario.ephoto.app.EPhotoAppImpl;
import com.teltario.ephoto.app.TestPictures;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.gallerynet.app.INetWorkService;
import com.teltario.gallerynet.stub.CloudProvider;
import com.teltario.gallerynet.stub.CompanionDb;
import com.teltario.gallerynet.stub.NetWorkService;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class CompanionTestSupport {
    public static final AtomicInteger sRequests = new AtomicInteger();

    public static void install(EPhotoAppImpl app) throws Exception {
        TestPictures.newProcess();
        Robolectric.setupContentProvider(CloudProvider.Asus.class, CompanionDb.AUTHORITIES[0]);
        Robolectric.setupContentProvider(CloudProvider.Facebook.class, CompanionDb.AUTHORITIES[1]);
        Robolectric.setupContentProvider(CloudProvider.Picasa.class, CompanionDb.AUTHORITIES[2]);
        Robolectric.setupContentProvider(CloudProvider.DropBox.class, CompanionDb.AUTHORITIES[3]);
        Robolectric.setupContentProvider(CloudProvider.SkyDrive.class, CompanionDb.AUTHORITIES[4]);
        installNetWorkService(app);
    }

    /**
     * Installs the companion's network service for the bind the application made in onCreate: the first idle
     * carries the bind out and the application's own connection gets the service. Call before that idle (a
     * service set up by Robolectric idles).
     */
    public static void installNetWorkService(Application app) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(INetWorkService.class.getName()).setPackage(EPhotoUtils.SHAREITEM_GALLERYNET_PKGNAME),
                new ComponentName(EPhotoUtils.SHAREITEM_GALLERYNET_PKGNAME, NetWorkService.class.getName()),
                new NetWorkService.Binder(app));
    }

    /** Serves a 64x48 JPEG at every path; returns the base URL ending in "/". */
    public static String startPhotoServer() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        final byte[] jpeg = bytes.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                sRequests.incrementAndGet();
                exchange.getResponseHeaders().add("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, jpeg.length);
                OutputStream out = exchange.getResponseBody();
                out.write(jpeg);
                out.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Two Facebook albums online: "Holiday" (photos 100, 101) and "Family" (photo 110). */
    public static void seedFacebook(EPhotoAppImpl app, String base) {
        CompanionDb.addCloudAlbum(app, 1, 10, "Holiday", 2000, "100");
        CompanionDb.addCloudAlbum(app, 1, 11, "Family", 1000, "110");
        CompanionDb.addCloudPhoto(app, 1, 100, 10, "beach", "image/jpeg", base + "100.jpg",
                64, 48, 3000, 1400000000000L);
        CompanionDb.addCloudPhoto(app, 1, 101, 10, "sunset", "image/jpeg", base + "101.jpg",
                64, 48, 3000, 1400000100000L);
        CompanionDb.addCloudPhoto(app, 1, 110, 11, "party", "image/jpeg", base + "110.jpg",
                64, 48, 3000, 1400000200000L);
    }
}
