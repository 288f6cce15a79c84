// The wait between the paste worker and the file-exists dialog: the worker locks until the dialog
// (FileExistDialogFragment) unlocks with the user's answer.
package com.teltario.ephoto.filtershow.editors;

import java.util.concurrent.Semaphore;

public class Mutex {
    private static final Semaphore sSemaphore = new Semaphore(0);

    private Mutex() {
    }

    /** Forgets unlocks no one waited for, before a new question is asked. */
    public static void Reset() {
        sSemaphore.drainPermits();
    }

    /** Blocks until Unlock is called; false when the thread was interrupted meanwhile. */
    public static boolean Lock() {
        try {
            sSemaphore.acquire();
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public static void Unlock() {
        sSemaphore.release();
    }
}
