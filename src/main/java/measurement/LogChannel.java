/*
 * Wraps one android.util.Log priority under tag "FA". Each write first asks Log.isLoggable, so
 * levels the tag doesn't allow are dropped; the value helpers only join their parts with ": " and
 * ", ".
 */
package measurement;

import android.util.Log;

/**
 * Writes messages and values to android.util.Log under tag "FA" at one level.
 */
public final class LogChannel {
    private final int priority;

    LogChannel(int priority) {
        this.priority = priority;
    }

    public void write(String message) {
        if (Log.isLoggable("FA", priority)) {
            Log.println(priority, "FA", message);
        }
    }

    public void writeValue(String message, Object value) {
        write(message + ": " + value);
    }

    public void writeValues(String message, Object first, Object second) {
        write(message + ": " + first + ", " + second);
    }
}
