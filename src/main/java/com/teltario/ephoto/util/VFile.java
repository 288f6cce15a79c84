// A file of the device's storage as the file dialogs see it (a java.io.File).
package com.teltario.ephoto.util;

import java.io.File;

public class VFile extends File {
    public VFile(String path) {
        super(path);
    }

    public VFile(String parent, String child) {
        super(parent, child);
    }

    public VFile(File parent, String child) {
        super(parent, child);
    }

    public VFile(File file) {
        // Only the path is copied, so the new VFile names the same path as the given File.
        super(file.getPath());
    }

    @Override
    public VFile getParentFile() {
        // The parent is built from getParent so that it is a VFile too. A path with no parent
        // part, such as "a.jpg", gives null.
        String parent = getParent();
        return parent == null ? null : new VFile(parent);
    }

    @Override
    public VFile[] listFiles() {
        File[] files = super.listFiles();
        // super.listFiles returns null when the path is not a readable directory. That null is
        // passed on rather than turned into an empty array.
        if (files == null) return null;
        VFile[] result = new VFile[files.length];
        for (int i = 0; i < files.length; i++) {
            result[i] = new VFile(files[i]);
        }
        return result;
    }
}
