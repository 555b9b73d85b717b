/*
 * Keeps consent, the app instance id and the collection switch in memory, and persists them
 * through the host's MeasurementPrefs. Consent from callers and from the IABTCF_PurposeConsents
 * pref passes through setConsent, which stores it only when its source may override the stored
 * one. Triggers wait in pendingTriggers until scheduleTriggers folds them into per-source
 * timestamps, and DMA consent is posted to the worker.
 */
package measurement;

import android.content.SharedPreferences;
import android.util.SparseArray;

import session.SessionComponent;

import widget.DispatchTask;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Applies consent, user properties and the app instance id, and starts collection.
 */
public final class MeasurementApi extends ApiComponent {
    /** The source that TCF consent is kept at. */
    private static final int TCF_SOURCE = 20;

    public final TriggerState triggerState;
    public TcfChangeListener tcfListener;
    public DelayedTask tcfTask;
    /** The consent in force. */
    public ConsentSettings consent;
    public boolean collectionStarted;
    public String appInstanceId;
    /** The event interceptor; one at a time. */
    public EventHook eventHook;
    /**
     * A plain ArrayList with no locking; pendingTriggers() hands out this same list.
     */
    private final List<TriggerRecord> pendingTriggers = new ArrayList<>();
    private final SessionComponent session;

    public MeasurementApi(MeasurementHost host) {
        super(host);
        triggerState = new TriggerState(host);
        session = new SessionComponent(host);
    }

    /**
     * Stores settings when persist and its source may override the stored one, and applies
     * them unless that store was refused. time is not kept.
     */
    public void setConsent(ConsentSettings settings, long time, boolean persist) {
        if (persist) {
            // The stored source reads as 100 when none was kept; when canOverride refuses, the
            // settings are neither stored nor applied.
            if (!ConsentSettings.canOverride(settings.source, storage().preferences().getInt("consent_source", 100))) {
                return;
            }
            // Value and source are written in one edit, so they can't be saved apart.
            storage().preferences().edit().putString("consent_settings", settings.encode())
                    .putInt("consent_source", settings.source).apply();
        }
        applyConsent(settings);
    }

    /** Stores and sends consent on the worker when its source may override; flag is not read. */
    public void setDmaConsent(DmaConsent consent, boolean flag) {
        host.worker().post(new DispatchTask(this, consent, 15));
    }

    public void applyConsent(ConsentSettings settings) {
        consent = settings;
    }

    /** Keeps allow_personalized_ads; origin, the flag and time are not kept. */
    public void setUserProperty(String origin, String name, Object value, boolean flag, long time) {
        if ("allow_personalized_ads".equals(name)) {
            // Stores the value's toString(), so Boolean true is kept as "true"; a null value is
            // passed on as null.
            storage().adPersonalization.set(value == null ? null : value.toString());
        }
    }

    /** Stores enabled (null removes it) and starts or stops collection to match; flag is not read. */
    public void setMeasurementEnabled(Boolean enabled, boolean flag) {
        SharedPreferences.Editor editor = storage().preferences().edit();
        if (enabled == null) {
            editor.remove("measurement_enabled");
        } else {
            editor.putBoolean("measurement_enabled", enabled);
        }
        // apply() updates the in-memory prefs before it returns, so isEnabled() below already
        // reads the new value, and a removed key reads as true.
        editor.apply();
        collectionStarted = ((MeasurementHost) host).isEnabled();
    }

    public List<TriggerRecord> pendingTriggers() {
        return pendingTriggers;
    }

    /** Empties the queue, recording each trigger's timestamp for its source. */
    public void scheduleTriggers() {
        SparseArray<Long> timestamps = storage().triggerTimestamps();
        for (TriggerRecord record : pendingTriggers) {
            // A later record for the same source overwrites an earlier one: records (5, 100) then
            // (5, 200) leave source 5 at 200.
            timestamps.put(record.source, record.timestamp);
        }
        pendingTriggers.clear();
        storage().setTriggerTimestamps(timestamps);
    }

    public SessionComponent session() {
        return session;
    }

    public ServiceClient serviceClient() {
        // Throws IllegalStateException while the host's service client is missing or not
        // initialized.
        return ((MeasurementHost) host).getServiceClient();
    }

    public void startCollection() {
        collectionStarted = true;
    }

    public void setAppInstanceId(String id) {
        appInstanceId = id;
    }

    /** Turns IABTCF_PurposeConsents purpose 1 (storage on the device) into storage consent. */
    public void refreshTcf() {
        String purposes = storage().defaultPrefs().getString("IABTCF_PurposeConsents", "");
        // A missing or empty pref leaves consent unchanged.
        if (purposes.isEmpty()) {
            return;
        }
        // Only the first character counts: "1011" grants both storages and "0111" denies both.
        ConsentState state = purposes.charAt(0) == '1' ? ConsentState.GRANTED : ConsentState.DENIED;
        EnumMap<ConsentType, ConsentState> map = new EnumMap<>(ConsentType.class);
        map.put(ConsentType.AD_STORAGE, state);
        map.put(ConsentType.ANALYTICS_STORAGE, state);
        // Persisted at source 20, so it is stored and applied only when canOverride lets source 20
        // replace the stored source.
        setConsent(new ConsentSettings(map, TCF_SOURCE), host.currentTimeMillis(), true);
    }
}
