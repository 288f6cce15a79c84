// Shows toasts from string resources, on the main thread.
package com.teltario.ephoto.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtility {
    /**
     * The one toast on screen. Each new message cancels it first, so a fast run of messages
     * replaces the old toast instead of queueing behind it. It is only read and written inside the
     * Runnable, which runs on the main thread.
     */
    private static Toast sToast;

    public static void show(Context context, int resId, int duration) {
        // A call whose third argument is an int lands here and not in the varargs overload,
        // because Java prefers a fixed-arity match.
        show(context, context.getString(resId), duration);
    }

    // The string's format arguments; shown for Toast.LENGTH_SHORT.
    public static void show(Context context, int resId, Object... formatArgs) {
        show(context, context.getString(resId, formatArgs), Toast.LENGTH_SHORT);
    }

    private static void show(final Context context, final String text, final int duration) {
        // The toast holds the application context rather than an activity. If
        // getApplicationContext returns null, the given context is used.
        final Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (sToast != null) sToast.cancel();
                sToast = Toast.makeText(app, text, duration);
                sToast.show();
            }
        };
        // On the main thread the toast is shown at once. From any other thread the work is posted
        // to the main looper, so show returns before the toast appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
