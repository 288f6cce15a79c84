// SocialNetworkManager binds the social network server (its stand-in here), checks the version,
// and then asks it about logins and updates; a request for two sources at once is refused.
package com.teltario.socialnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;

import com.teltario.server.snm.SocialNetworkManagerService;
import com.teltario.server.snm.SocialNetworkProvider;
import com.teltario.socialnetwork.callback.UpdateResponse;
import com.teltario.socialnetwork.model.SocialNetworkListener;
import com.teltario.socialnetwork.model.SocialNetworkSourceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric runs these tests with a plain Application in place of any Application class the app
 * declares, so no app-wide start-up code runs before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialNetworkManagerTest {

    /** Installs the stand-in server so that binding com.teltario.server.snm reaches it. */
    public static void installServer(Application app) {
        // The provider is registered under its authority first, so any query to that authority
        // during the test reaches this provider's data, which the login checks below assert on.
        Robolectric.setupContentProvider(SocialNetworkProvider.class, SocialNetworkProvider.AUTHORITY);
        // A package named exactly as the server's is added to the package manager; the second test
        // installs only a differently named package and expects the check to fail.
        PackageInfo info = new PackageInfo();
        info.packageName = SocialNetworkManagerService.PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = SocialNetworkManagerService.PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName name = new ComponentName(SocialNetworkManagerService.PACKAGE,
                SocialNetworkManagerService.class.getName());
        IBinder binder = Robolectric.setupService(SocialNetworkManagerService.class).onBind(null);
        // Robolectric hands this component name and binder to a bindService call whose intent
        // matches one naming just this component.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(name), name, binder);
    }

    @Test
    public void bindsTheServerAndAsksIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server must be installed before the manager is created, because the manager binds it
        // from getSocialNetworkManager.
        installServer(app);
        // The list records callbacks in order of arrival and is final so the anonymous listeners
        // can add to it.
        final List<String> events = new ArrayList<String>();
        SocialNetworkManager manager = SocialNetworkManager.getSocialNetworkManager(app,
                new SocialNetworkListener.OnServiceBoundListener() {
                    @Override
                    public void onServiceBoundSuccess() {
                        events.add("bound");
                    }

                    @Override
                    public void onServiceBoundFailed() {
                        events.add("failed");
                    }
                }, false);
        // Robolectric delivers the service connection through the main looper, so it is idled here
        // so that the bound callback has run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bound", events.get(0));

        // The stand-in's provider holds a logged-in Facebook (1) user and no Flickr (2) one.
        assertTrue(manager.isLogin(1));
        assertFalse(manager.isLogin(2));

        manager.updateFriendList(1, new SocialNetworkListener.OnUpdateListener() {
            @Override
            public void onFinishUpdate(int type, UpdateResponse response) {
            }

            @Override
            public void onUpdateSuccess(int source, int type) {
                events.add("updated " + source);
            }

            @Override
            public void onUpdateFailure(int source, int type, int error) {
                events.add("update failed");
            }
        });
        // No looper is idled between the call and this check, so the success callback for source 1
        // must have arrived before updateFriendList returned.
        assertEquals("updated 1", events.get(events.size() - 1));

        try {
            // 1 | 2 is 3, a mask naming both sources, which isLogin rejects with
            // SocialNetworkSourceException.
            manager.isLogin(1 | 2);
            fail("two sources at once");
        } catch (SocialNetworkSourceException e) {
            // The expected message shows 11, which is 3 written in binary.
            assertTrue(e.getMessage().contains("Wrong Source { 11 }"));
        }
        manager.release();
    }

    @Test
    public void anotherPackageContainingTheServerNameIsNotTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        // Without installServer, this test's package manager holds only the ".helper" package,
        // whose name begins with the server's name.
        PackageInfo info = new PackageInfo();
        info.packageName = SocialNetworkManagerService.PACKAGE + ".helper";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The check must compare the whole package name, so a package whose name merely begins
        // with the server's name does not count as the server.
        assertFalse(SocialNetworkManager.isSocialNetworkServiceExist(app, SocialNetworkManagerService.PACKAGE));
    }
}
