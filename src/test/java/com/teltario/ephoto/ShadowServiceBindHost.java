// Robolectric host shadow: Robolectric settles a bind's answer when bindService is called, with what is registered
// for it by then, and answers a bind to an app that is not there with an empty connection. A device looks the
// service up when it carries the bind out, and does not answer a bind that no app takes. So here a bind is carried
// out on the main looper (the start and the tests install the other apps after the application's onCreate bound
// them), and a bind naming a package that is not installed and has no service registered stays unanswered.
package com.teltario.ephoto;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

@Implements(Instrumentation.class)
public class ShadowServiceBindHost extends ShadowInstrumentation {
    @Override
    protected boolean bindService(final Intent intent, final ServiceConnection connection, final int flags) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String other = intent.getComponent() != null ? intent.getComponent().getPackageName()
                        : intent.getPackage();
                if (other == null || getServiceConnectionDataWrapper(intent).binderForBindService != null) {
                    ShadowServiceBindHost.super.bindService(intent, connection, flags);
                    return;
                }
                try {
                    RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(other, 0);
                    ShadowServiceBindHost.super.bindService(intent, connection, flags);
                } catch (PackageManager.NameNotFoundException e) {
                    // no such app on this device: no answer
                }
            }
        });
        return true;
    }
}
