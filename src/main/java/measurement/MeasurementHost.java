package measurement;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the measurement components of one app and starts them on its worker.
 */
public final class MeasurementHost implements TaskOwner {
    public final Context context;
    public final String configuredAppId;
    public final long startTime;
    public final MeasurementWorker worker = new MeasurementWorker();
    public final MeasurementLog log = new MeasurementLog();
    public final MeasurementConfig config;
    public final MeasurementPrefs prefs;
    public final AtomicInteger initializedCount = new AtomicInteger();
    /** The number of set-up steps that a full start runs. */
    public final int componentCount = 8;
    public volatile boolean started;

    public MeasurementHost(HostParams params) {
        context = params.context;
        configuredAppId = params.appId;
        startTime = params.startTime;
        config = new MeasurementConfig(context);
        prefs = new MeasurementPrefs(this);
    }

    /** Throws when component is null or, for an ApiComponent, not yet set up. */
    public static void ensureStarted(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
        if (component instanceof ApiComponent && !((ApiComponent) component).initialized) {
            throw new IllegalStateException("Component not initialized");
        }
    }

    public static void ensureLoaded(ApiComponent component) {
        ensureStarted(component);
    }

    public static void ensureRegistered(ApiComponent component) {
        ensureStarted(component);
    }

    @Override
    public Context zza() {
        return context;
    }

    @Override
    public long zzd() {
        return System.currentTimeMillis();
    }

    @Override
    public MeasurementLog zzj() {
        return log;
    }

    @Override
    public MeasurementWorker zzl() {
        return worker;
    }
}
