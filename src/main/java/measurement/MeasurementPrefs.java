package measurement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import prefs.StringPref;

/**
 * Holds the measurement preferences file, opened in prepare(), and the values kept in it.
 */
public final class MeasurementPrefs extends ApiComponent {
    public SharedPreferences collectionPrefs;
    public final LongPref firstOpenTime = new LongPref(this::preferences, "first_open_time", 0L);
    public final StringPref appInstanceId = new StringPref(this::preferences, "app_instance_id", null);
    public final StringPref featureRollouts = new StringPref(this::preferences, "feature_rollouts", null);
    public final StringPref adPersonalization = new StringPref(this::preferences, "allow_personalized_ads", null);
    public final StringPref triggerCache = new StringPref(this::preferences, "trigger_cache", null);
    public final BundlePref defaultParams = new BundlePref();
    /** Set once the host's start-up has run to its end. */
    public final AtomicBoolean initDone = new AtomicBoolean();

    public MeasurementPrefs(TaskOwner host) {
        super(host);
    }

    public void prepare() {
        collectionPrefs = zza().getSharedPreferences("measurement_prefs", Context.MODE_PRIVATE);
    }

    public SharedPreferences preferences() {
        return collectionPrefs;
    }

    /** The app's default preferences, where the IABTCF_ keys live. */
    public SharedPreferences defaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(zza());
    }

    /** The stored consent; a missing consent_source reads as 100. */
    public ConsentSettings consentSettings() {
        return new ConsentSettings(ConsentSettings.decode(preferences().getString("consent_settings", null)),
                preferences().getInt("consent_source", 100));
    }

    public void setDeferredCollection(boolean deferred) {
        preferences().edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }

    /**
     * The default event parameters, kept as a JSON object.
     */
    public final class BundlePref {
        /** Null when none are kept. */
        public Bundle getBundle() {
            String json = preferences().getString("default_event_parameters", null);
            if (json == null) {
                return null;
            }
            Bundle bundle = new Bundle();
            try {
                JSONObject object = new JSONObject(json);
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = object.get(key);
                    if (value instanceof Integer || value instanceof Long) {
                        bundle.putLong(key, ((Number) value).longValue());
                    } else if (value instanceof Number) {
                        bundle.putDouble(key, ((Number) value).doubleValue());
                    } else {
                        bundle.putString(key, value.toString());
                    }
                }
            } catch (JSONException e) {
                zzj().warn.writeValue("Failed to read default event parameters", e);
            }
            return bundle;
        }
    }
}
