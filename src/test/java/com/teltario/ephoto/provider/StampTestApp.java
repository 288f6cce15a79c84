package com.teltario.ephoto.provider;

import android.content.Context;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.app.TestPictures;
import com.teltario.ephoto.data.DataManager;

import org.robolectric.Robolectric;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Test fixture: an EPhotoApp over a plain Context (home sections shown, device photos only, its
 * own DataManager and the stamp manager singleton), and a fresh EPhotoStampManager built on it
 * (with the stamp provider registered first, if asked).
 */
public final class StampTestApp {
    private StampTestApp() {
    }

    public static EPhotoApp create(final Context context) {
        return (EPhotoApp) Proxy.newProxyInstance(EPhotoApp.class.getClassLoader(),
                new Class<?>[] {EPhotoApp.class}, new InvocationHandler() {
                    private DataManager mDataManager;

                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("getDataManager")) {
                            if (mDataManager == null) {
                                mDataManager = new DataManager((EPhotoApp) proxy);
                            }
                            return mDataManager;
                        }
                        if (name.equals("getEPhotoStampManager")) {
                            return EPhotoStampManager.getInstance((EPhotoApp) proxy);
                        }
                        if (name.equals("getAndroidContext")) return context;
                        if (name.equals("getContentResolver")) return context.getContentResolver();
                        if (name.equals("getResources")) return context.getResources();
                        if (name.equals("getMainLooper")) return context.getMainLooper();
                        if (name.equals("isShowMostViewed") || name.equals("isShowRecent")
                                || name.equals("isMostShowDevicePhotos")
                                || name.equals("isRecentShowDevicePhotos")) return true;
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class) return false;
                        if (type == int.class) return 0;
                        if (type == long.class) return 0L;
                        return null;
                    }
                });
    }

    /** Drops the manager singleton (as a new process) so the next one reads the database anew. */
    public static EPhotoStampManager newManager(Context context) throws Exception {
        TestPictures.newProcess();
        return EPhotoStampManager.getInstance(create(context));
    }

    /** Registers the stamp provider, then a new manager as newManager does. */
    public static EPhotoStampManager newManagerWithProvider(Context context) throws Exception {
        Robolectric.buildContentProvider(EPhotoStampProvider.class)
                .create(EPhotoStampProvider.AUTHORITY);
        return newManager(context);
    }
}
