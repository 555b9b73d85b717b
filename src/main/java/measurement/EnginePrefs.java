/*
 * Reads and writes the first run time and the last upload start in "upload_engine_prefs", both 0
 * until set. Each LongPref asks preferences() for the file on every access, so nothing is opened
 * at construction.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the upload engine's preferences file and the times kept in it.
 */
public final class EnginePrefs extends ApiComponent {
    public final LongPref firstRunTime = new LongPref(this::preferences, "first_run_time", 0L);
    public final LongPref lastUploadStart = new LongPref(this::preferences, "last_upload_start", 0L);

    public EnginePrefs(UploadEngine engine) {
        super(engine);
    }

    SharedPreferences preferences() {
        return context().getSharedPreferences("upload_engine_prefs", Context.MODE_PRIVATE);
    }
}
