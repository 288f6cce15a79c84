package com.teltario.ephoto.photoeditor.filters;

import android.os.Parcel;

/**
 * A filter with one strength, a scale from 0 to 1; setting it makes the filter valid.
 */
public abstract class AbstractScaleFilter extends Filter {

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
