/*
 * Keeps measurement values in "measurement_prefs", which prepare() opens; until then preferences()
 * returns null and every accessor here fails, so prepare() must run first. LongPref and StringPref
 * fields fetch the file on each access, and trigger timestamps and default event parameters are
 * kept as encoded strings. The IABTCF_ keys are read from the app's separate default preferences
 * file.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import prefs.StringPref;

/**
 * Holds the measurement preferences file, opened in prepare(), and the values kept in it.
 */
public final class MeasurementPrefs extends ApiComponent {
    /**
     * 30 minutes, or 1,800,000 ms.
     */
    private static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

    public SharedPreferences collectionPrefs;
    public final LongPref firstOpenTime = new LongPref(this::preferences, "first_open_time", 0L);
    public final StringPref appInstanceId = new StringPref(this::preferences, "app_instance_id", null);
    public final StringPref featureRollouts = new StringPref(this::preferences, "feature_rollouts", null);
    public final StringPref adPersonalization = new StringPref(this::preferences, "allow_personalized_ads", null);
    public final StringPref triggerCache = new StringPref(this::preferences, "trigger_cache", null);
    public final LongPref sessionId = new LongPref(this::preferences, "session_id", 0L);
    public final BundlePref defaultParams = new BundlePref();
    /** Set once the host's start-up has run to its end. */
    public final AtomicBoolean initDone = new AtomicBoolean();

    public MeasurementPrefs(TaskOwner host) {
        super(host);
    }

    public void prepare() {
        collectionPrefs = context().getSharedPreferences("measurement_prefs", Context.MODE_PRIVATE);
    }

    public SharedPreferences preferences() {
        return collectionPrefs;
    }

    /** The app's default preferences, where the IABTCF_ keys live. */
    public SharedPreferences defaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /** The stored consent; a missing consent_source reads as 100. */
    public ConsentSettings consentSettings() {
        // decode() receives null when no consent was stored.
        return new ConsentSettings(ConsentSettings.decode(preferences().getString("consent_settings", null)),
                preferences().getInt("consent_source", 100));
    }

    public void setDeferredCollection(boolean deferred) {
        preferences().edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }

    /** True when more than SESSION_TIMEOUT has passed since the last session activity. */
    public boolean isSessionExpired(long now) {
        // A missing last_session_activity reads as 0, so any real clock time counts as expired.
        // With last activity at 1,000 and now at 1,801,001, the gap is 1,800,001, just over the
        // timeout.
        return now - preferences().getLong("last_session_activity", 0L) > SESSION_TIMEOUT;
    }

    /** The newest trigger timestamp per source, kept as "source:timestamp," pairs. */
    public SparseArray<Long> triggerTimestamps() {
        SparseArray<Long> timestamps = new SparseArray<>();
        // An empty pref splits into one empty string, which has no colon and is skipped; split
        // also drops the empty piece after the last comma.
        for (String pair : preferences().getString("trigger_timestamps", "").split(",")) {
            int colon = pair.indexOf(':');
            // colon > 0 skips pieces with no colon or an empty source: "3:500,7:900," gives {3:
            // 500, 7: 900}, and a non-numeric part throws NumberFormatException.
            if (colon > 0) {
                timestamps.put(Integer.parseInt(pair.substring(0, colon)), Long.parseLong(pair.substring(colon + 1)));
            }
        }
        return timestamps;
    }

    public void setTriggerTimestamps(SparseArray<Long> timestamps) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < timestamps.size(); i++) {
            // SparseArray keeps its keys sorted, so sources are written in ascending order, each
            // pair ending in a comma that triggerTimestamps() ignores.
            out.append(timestamps.keyAt(i)).append(':').append(timestamps.valueAt(i)).append(',');
        }
        preferences().edit().putString("trigger_timestamps", out.toString()).apply();
    }

    /**
     * The default event parameters, kept as a JSON object.
     */
    public final class BundlePref {
        /** Null when none are kept. */
        public Bundle getBundle() {
            String json = preferences().getString("default_event_parameters", null);
            if (json == null) {
                // Null means nothing was saved; unreadable JSON yields an empty Bundle instead.
                return null;
            }
            Bundle bundle = new Bundle();
            try {
                JSONObject object = new JSONObject(json);
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = object.get(key);
                    // Whole JSON numbers become longs, other numbers doubles, and anything else,
                    // booleans and nested objects included, its string form.
                    if (value instanceof Integer || value instanceof Long) {
                        bundle.putLong(key, ((Number) value).longValue());
                    } else if (value instanceof Number) {
                        bundle.putDouble(key, ((Number) value).doubleValue());
                    } else {
                        bundle.putString(key, value.toString());
                    }
                }
            } catch (JSONException e) {
                // The JSONObject constructor throws on malformed text before any key is copied, so
                // this log entry is the only trace of the failure.
                log().warn.writeValue("Failed to read default event parameters", e);
            }
            return bundle;
        }
    }
}
