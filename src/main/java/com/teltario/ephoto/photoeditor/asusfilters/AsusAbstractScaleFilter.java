package com.teltario.ephoto.photoeditor.asusfilters;

import android.os.Parcel;

/**
 * An AsusFilter with one strength, a scale from 0 to 1; setting it makes the filter valid.
 */
public abstract class AsusAbstractScaleFilter extends AsusFilter {

    protected float scale;

    public void setScale(float scale) {
        this.scale = scale;
        validate();
    }

    public float getScale() {
        return scale;
    }

    @Override
    protected void writeToParcel(Parcel out) {
        out.writeFloat(scale);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        setScale(in.readFloat());
    }
}
