package com.teltario.ephoto.photoeditor.asusmca.filterfw.core;

import java.util.HashMap;

/**
 * Base of the image-processing filters that a SingleFilterEffect runs: named input values in,
 * pixels (ARGB, row by row) out.
 */
public abstract class Filter {

    private final String mName;
    private final HashMap<String, Object> mInputs = new HashMap<String, Object>();

    public Filter(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setInputValue(String name, Object value) {
        mInputs.put(name, value);
    }

    protected Object getInputValue(String name) {
        return mInputs.get(name);
    }

    protected float getInputFloat(String name, float defaultValue) {
        Object value = mInputs.get(name);
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    /**
     * Returns the output pixels for the input pixels of a width by height image.
     */
    public abstract int[] process(int[] pixels, int width, int height);
}
