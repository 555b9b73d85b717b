/*
 * Reads and writes one long under a fixed key, falling back to defaultValue when the key is
 * absent. The file comes from the supplier on every call, so it can be opened after construction.
 */
package measurement;

import android.content.SharedPreferences;

import java.util.function.Supplier;

/**
 * One long value in a SharedPreferences file.
 */
public final class LongPref {
    private final Supplier<SharedPreferences> file;
    private final String key;
    private final long defaultValue;

    public LongPref(Supplier<SharedPreferences> file, String key, long defaultValue) {
        this.file = file;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public long get() {
        return file.get().getLong(key, defaultValue);
    }

    public void set(long value) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        file.get().edit().putLong(key, value).apply();
    }
}
