/*
 * Plain mutable holder for one tag's name, count and id. Nothing is validated, and the fields keep
 * Java defaults (null name, zero count and id) until their setters are called.
 */
package com.teltario.ephoto.provider;

public class EPhotoTagEntry {

    private String mTagName;
    private int    mCount;
    private long   mId;

    public EPhotoTagEntry() {
    }

    public void setTagName(String tagName) {
        mTagName = tagName;
    }

    public void setTagCount(int count) {
        mCount = count;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getTagName() {
        return mTagName;
    }

    public int getTagCount() {
        return mCount;
    }

    public long getId() {
        return mId;
    }


}
