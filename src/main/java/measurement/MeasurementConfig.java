/*
 * Reads settings from the app's manifest meta-data, looked up afresh on every call, and reads the
 * debug app system property once in the constructor. Absent booleans come back as null, and flag
 * checks unbox the Flag's value.
 */
package measurement;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's manifest meta-data, the debug app system property and the flags.
 */
public final class MeasurementConfig {
    public final String debugApp;
    /** Set by the upload engine when it starts. */
    public EngineProvider provider;
    private final Context context;

    public MeasurementConfig(Context context) {
        this.context = context;
        String app;
        try {
            // android.os.SystemProperties is not in the public SDK.
            app = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                    .invoke(null, "debug.firebase.analytics.app");
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, a missing class or method included, leaves debugApp null.
            app = null;
        }
        debugApp = app;
    }

    Bundle metaData() {
        try {
            // metaData is null when the manifest declares none.
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The meta-data boolean, null when absent. */
    public Boolean booleanFlag(String key) {
        Bundle meta = metaData();
        // Bundle.getBoolean returns false for a key holding a non-boolean, so such a key reads as
        // false, not null.
        return meta != null && meta.containsKey(key) ? meta.getBoolean(key) : null;
    }

    /** The meta-data boolean as consent; dmaSignal marks the DMA keys, which read the same way. */
    public ConsentState consentDefault(String key, boolean dmaSignal) {
        return ConsentState.of(booleanFlag(key));
    }

    public boolean isEnabled(String appId, Flag flag) {
        // The flag must hold a Boolean: another type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        return (Boolean) flag.get(appId);
    }

    public boolean skipsServiceCheck() {
        // Absent and false both mean the service check runs.
        return Boolean.TRUE.equals(booleanFlag("google_analytics_skip_service_check"));
    }
}
