// The state a paste (copy or move of files) shares with its dialogs: what to do with a file that
// already exists at the target (overwrite or keep, for this file or all that follow) and whether
// the user ended the paste.
package com.teltario.ephoto.filtershow.editors;

import android.content.Context;

public class EditorAsyncHelper {
    public static final int EXIST_ASK = 0;
    public static final int EXIST_OVERWRITE = 1;
    public static final int EXIST_SKIP = 2;
    public static final int EXIST_TERMINATE = 3;

    private static Context sContext;
    // The answer for the file asked about, and the answer kept for the files after it.
    private static int sExistAction = EXIST_ASK;
    private static int sExistActionForAll = EXIST_ASK;

    private EditorAsyncHelper() {
    }

    public static void Init(Context context) {
        sContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    /** Clears the answers at the start of a paste. */
    public static synchronized void resetPaste() {
        sExistAction = EXIST_ASK;
        sExistActionForAll = EXIST_ASK;
    }

    /** overwrite: replace the existing file (else keep it); applyAll: same for the later ones. */
    public static synchronized void setPasteFileOverWrite(boolean overwrite, boolean applyAll) {
        sExistAction = overwrite ? EXIST_OVERWRITE : EXIST_SKIP;
        if (applyAll) sExistActionForAll = sExistAction;
    }

    public static synchronized void setPasteFileTerminate() {
        sExistAction = EXIST_TERMINATE;
        sExistActionForAll = EXIST_TERMINATE;
    }

    /** The answer kept for all conflicts, or EXIST_ASK when each must be asked. */
    public static synchronized int getPasteFileActionForAll() {
        return sExistActionForAll;
    }

    /** Takes the answer given for the current conflict. */
    public static synchronized int takePasteFileAction() {
        int action = sExistAction;
        sExistAction = EXIST_ASK;
        return action;
    }
}
