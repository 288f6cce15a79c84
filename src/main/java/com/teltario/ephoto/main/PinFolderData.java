/*
 * Plain holder for a pinned folder's path, cover item path and title. The no-argument constructor
 * leaves all three null until the setters are called.
 */
package com.teltario.ephoto.main;

import com.teltario.ephoto.data.Path;

public class PinFolderData {
    private Path mFolderPath;
    private Path mFolderCoverPath;
    private String mFolderTitle;

    public PinFolderData() {

    }

    /**
     * The arguments are stored as given, with no null checks.
     */
    public PinFolderData(Path mFolderPath, Path mFolderCoverPath, String folderTitle) {
        this.mFolderPath = mFolderPath;
        this.mFolderCoverPath = mFolderCoverPath;
        this.mFolderTitle = folderTitle;
    }

    public void setFolderPath(Path setFolderPath) {
        mFolderPath = setFolderPath;
    }

    public void setCoverPath(Path setCoverPath) {
        mFolderCoverPath = setCoverPath;
    }

    public void setFolderTitle(String folderTitle) {
        mFolderTitle = folderTitle;
    }

    public Path getFolderPath() {
        return mFolderPath;
    }

    public Path getCoverPath() {
        return mFolderCoverPath;
    }

    public String getFolderTitle() {
        return mFolderTitle;
    }
}
