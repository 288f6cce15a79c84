/*
 * Mutable holder for a video file, its name, its directory and its folder name. The constructor
 * leaves all four fields null.
 */
package com.teltario.ephoto.util;

import java.io.File;

public class SaveVideoFileInfo {
    public File mFile;
    public String mFileName;
    public File mDirectory;
    public String mFolderName;

    public SaveVideoFileInfo() {
        mFile = null;
        mFileName = null;
        mDirectory = null;
        mFolderName = null;
    }
}
