/*
 * Holds the connection to the Omlet app's IOsmService and the handler that hears its replies:
 * a blob that arrived makes the Omlet albums reload (or the contact thumbnails, for those), and
 * the identities observer's message reloads the contact thumbnails.
 */
package com.teltario.ephoto.omlet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.teltario.ephoto.data.DataManager;

import mobisocial.osm.IOsmService;

public class OmletServiceBinder {
    private static final String TAG = "OmletServiceBinder";
    public static final String OMLET_PACKAGE = "mobisocial.omlet";
    public static final String SERVICE_ACTION = "mobisocial.osm.IOsmService";
    /** Sent by the identities observer: the contacts changed. */
    public static final int MSG_IDENTITIES_CHANGED = 1;

    /** The installed Omlet app's version code, -1 when it is not installed (read on bind). */
    public static volatile int sOmletVersionCode = -1;

    private static IOsmService sService;
    private static Context sBoundContext;
    private static OsmHandler sHandler;
    private static Messenger sMessenger;
    private static int sHandlerUsers;

    private static final ServiceConnection sConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (OmletServiceBinder.class) {
                sService = IOsmService.Stub.asInterface(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (OmletServiceBinder.class) {
                sService = null;
            }
        }
    };

    /** The intent the Omlet app's service answers to. */
    public static Intent getServiceIntent() {
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(OMLET_PACKAGE);
        return intent;
    }

    /** The bound service, or null while not bound. */
    public static synchronized IOsmService getInstance() {
        return sService;
    }

    /** The bound service; starts binding when not bound yet (the service is null until it connects). */
    public static IOsmService getInstance(Context context) {
        IOsmService service = getInstance();
        if (service == null && context != null) {
            bindOsmService(context);
            service = getInstance();
        }
        return service;
    }

    public static void bindOsmService(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            sOmletVersionCode = app.getPackageManager().getPackageInfo(OMLET_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            sOmletVersionCode = -1;
            return;
        }
        synchronized (OmletServiceBinder.class) {
            if (sBoundContext != null) return;
            try {
                if (app.bindService(getServiceIntent(), sConnection, Context.BIND_AUTO_CREATE)) {
                    sBoundContext = app;
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot bind the Omlet service: " + e);
            }
        }
    }

    public static void unbindOsmService(Context context) {
        synchronized (OmletServiceBinder.class) {
            if (sBoundContext == null) return;
            try {
                sBoundContext.unbindService(sConnection);
            } catch (RuntimeException e) {
                Log.w(TAG, "unbind: " + e);
            }
            sBoundContext = null;
            sService = null;
        }
    }

    /** Each screen showing Omlet albums starts the reply handler and stops it when it closes. */
    public static synchronized void startOsmHandler(Context context, DataManager dataManager) {
        sHandlerUsers++;
        getHandler(context, dataManager);
    }

    public static synchronized void stopOsmHandler(Context context, DataManager dataManager) {
        if (sHandlerUsers > 0 && --sHandlerUsers == 0 && sHandler != null) {
            sHandler.removeCallbacksAndMessages(null);
            sHandler = null;
            sMessenger = null;
        }
    }

    public static synchronized Handler getHandler(Context context, DataManager dataManager) {
        if (sHandler == null && context != null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            sHandler = new OsmHandler(app, dataManager);
            sMessenger = new Messenger(sHandler);
        }
        return sHandler;
    }

    public static synchronized Handler getHandler() {
        return sHandler;
    }

    public static synchronized Messenger getMessenger(Context context, DataManager dataManager) {
        getHandler(context, dataManager);
        return sMessenger;
    }

    public static synchronized Messenger getMessenger(Context context) {
        return getMessenger(context, sHandler != null ? sHandler.mDataManager : null);
    }

    private static class OsmHandler extends Handler {
        private final Context mContext;
        private final DataManager mDataManager;

        OsmHandler(Context context, DataManager dataManager) {
            super(Looper.getMainLooper());
            mContext = context;
            mDataManager = dataManager;
        }

        @Override
        public void handleMessage(Message msg) {
            OmletIdentitiesThumbnailHolder holder = OmletIdentitiesThumbnailHolder.getInstance();
            if (msg.what == MSG_IDENTITIES_CHANGED) {
                if (holder != null) holder.init(mContext);
                return;
            }
            // Any other message is a blob reply carrying the request's user data.
            Bundle data = msg.peekData();
            if (data != null && data.getBoolean("KEY_IS_CONTACT_THUMBNAIL")) {
                if (holder != null) holder.init(mContext);
                return;
            }
            if (data != null && data.getBoolean("KEY_IS_ITEM_COVER")) {
                mContext.getContentResolver().notifyChange(OmletAPI.FEED_URI, null);
            }
            mContext.getContentResolver().notifyChange(OmletAPI.OBJECT_URI, null);
        }
    }
}
