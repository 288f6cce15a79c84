// Robolectric host shadow: Resources.getIdentifier accepts a name written "@type/entry", as a device's
// asset manager does (Robolectric's returns 0 for it).
package com.teltario.ephoto;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Resources.class)
public class ShadowResourcesAtName extends ShadowResources {
    /**
     * Robolectric injects the real Resources object that this shadow stands in for.
     */
    @RealObject
    private Resources mRealResources;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        // Only the leading "@" is removed, so "@drawable/icon" becomes "drawable/icon", which
        // getIdentifier resolves in its "type/entry" form. A null name, or one without "@", passes
        // through unchanged.
        if (name != null && name.startsWith("@")) {
            name = name.substring(1);
        }
        // Calls the real getIdentifier through the @Direct reflector. Calling
        // mRealResources.getIdentifier directly would come back into this shadow method.
        return reflector(ResourcesReflector.class, mRealResources).getIdentifier(name, defType, defPackage);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
