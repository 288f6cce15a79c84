package com.teltario.ephoto.photoeditor.filters;

import android.media.effect.Effect;
import android.os.Parcel;
import android.os.Parcelable;

import com.teltario.ephoto.photoeditor.Photo;

import java.util.HashMap;

/**
 * An image filter: process renders src into dst. Filters are Parcelable so an edit can be kept
 * across configuration changes; subclasses write and read their own state.
 */
public abstract class Filter implements Parcelable {

    /**
     * One framework-named effect per filter object, reused across calls.
     */
    private static final HashMap<Filter, Effect> effects = new HashMap<Filter, Effect>();

    /**
     * Set by filters that leave the photo as it was.
     */
    protected boolean isOriginal;

    private boolean isValid;

    /**
     * Filters should have a public no-arg constructor; creatorOf builds them with it.
     */
    protected static <T extends Filter> Parcelable.Creator<T> creatorOf(final Class<T> filterClass) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                try {
                    T filter = filterClass.newInstance();
                    filter.readFromParcel(source);
                    return filter;
                } catch (InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                return (T[]) java.lang.reflect.Array.newInstance(filterClass, size);
            }
        };
    }

    public static void releaseContext() {
        synchronized (effects) {
            for (Effect effect : effects.values()) {
                effect.release();
            }
            effects.clear();
        }
    }

    /**
     * Marks the filter ready to be pushed and processed.
     */
    protected void validate() {
        isValid = true;
    }

    public boolean isValid() {
        return isValid;
    }

    public boolean isOriginal() {
        return isOriginal;
    }

    /**
     * Returns this filter's effect of the given android.media.effect name (for example
     * EffectFactory.EFFECT_SEPIA). GL does not run here, so the effect computes on the photo's
     * Bitmap pixels.
     */
    protected Effect getEffect(String name) {
        synchronized (effects) {
            Effect effect = effects.get(this);
            if (effect == null || !effect.getName().equals(name)) {
                if (effect != null) {
                    effect.release();
                }
                effect = new PixelEffect(name);
                effects.put(this, effect);
            }
            return effect;
        }
    }

    public void release() {
        synchronized (effects) {
            Effect effect = effects.remove(this);
            if (effect != null) {
                effect.release();
            }
        }
    }

    /**
     * Renders src into dst; both photos have the same size.
     */
    public abstract void process(Photo src, Photo dst);

    protected void writeToParcel(Parcel out) {
    }

    protected void readFromParcel(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcel(dest);
    }
}
