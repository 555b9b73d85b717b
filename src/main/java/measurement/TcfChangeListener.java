/*
 * For any key starting with IABTCF_, schedules the owner's tcfTask 500 ms ahead, and ignores null
 * keys and all other keys. owner must be set before the first change arrives.
 */
package measurement;

import android.content.SharedPreferences;

/**
 * Schedules the owner's TCF refresh when an IABTCF_ preference changes.
 */
public final class TcfChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public MeasurementApi owner;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (key != null && key.startsWith("IABTCF_")) {
            owner.tcfTask.schedule(500L);
        }
    }
}
