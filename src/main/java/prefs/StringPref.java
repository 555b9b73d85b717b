/*
 * Looks up the SharedPreferences file through the Supplier on every call, not once at
 * construction. get returns defaultValue when the key is absent. set uses apply, which updates
 * memory at once and writes to disk in the background.
 */
package prefs;

import android.content.SharedPreferences;

import java.util.function.Supplier;

/**
 * One String value in a SharedPreferences file; setting null removes it.
 */
public final class StringPref {
    private final Supplier<SharedPreferences> file;
    private final String key;
    private final String defaultValue;

    public StringPref(Supplier<SharedPreferences> file, String key, String defaultValue) {
        this.file = file;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String get() {
        return file.get().getString(key, defaultValue);
    }

    public void set(String value) {
        file.get().edit().putString(key, value).apply();
    }
}
