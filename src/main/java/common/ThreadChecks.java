/*
 * Compares the calling thread's looper with the main looper; a thread without a looper gets null
 * from myLooper and so reads as not main.
 */
package common;

import android.os.Looper;

/**
 * Which thread the caller is on.
 */
public final class ThreadChecks {
    private ThreadChecks() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
