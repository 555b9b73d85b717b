/*
 * Builds the config, prefs, utils, API and session tracker in its constructor, then posts a
 * DispatchTask carrying the start parameters to the worker for the rest of start-up. The identity
 * and service client accessors throw through ensureStarted until those components exist and are
 * initialized. It is also the TaskOwner its components use for context, clock, log and worker.
 */
package measurement;

import android.content.Context;

import checks.Require;

import widget.DispatchTask;

import wrappers.PackageChecks;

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
    public final MeasurementUtils utils;
    public final MeasurementApi api;
    public final SessionTracker sessionTracker;
    public StateComponent stateComponent;
    public AppIdentity identity;
    public LocalStore localStore;
    public ServiceClient serviceClient;
    public final AtomicInteger initializedCount = new AtomicInteger();
    /** The number of set-up steps that a full start runs. */
    public final int componentCount = 8;
    /**
     * volatile, so a write on one thread is seen by verifyState() on others.
     */
    public volatile boolean started;

    public MeasurementHost(HostParams params) {
        context = params.context;
        configuredAppId = params.appId;
        startTime = params.startTime;
        config = new MeasurementConfig(context);
        prefs = new MeasurementPrefs(this);
        utils = new MeasurementUtils(this);
        api = new MeasurementApi(this);
        api.initialize();
        sessionTracker = new SessionTracker(this);
        sessionTracker.initialize();
        // Posted last, after every final field is set; the worker runs it on its own thread, so
        // the constructor returns before start-up finishes.
        worker.post(new DispatchTask(params, this, 9, 0));
    }

    public AppIdentity getIdentity() {
        ensureStarted(identity);
        return identity;
    }

    public ServiceClient getServiceClient() {
        ensureStarted(serviceClient);
        return serviceClient;
    }

    public void verifyState() {
        Require.checkState("Measurement host not started", started);
    }

    /** The measurement_enabled pref, true when absent. */
    public boolean isEnabled() {
        // Goes through prefs.preferences(), which is null until MeasurementPrefs.prepare() has
        // run.
        return prefs.preferences().getBoolean("measurement_enabled", true);
    }

    /**
     * Both network permissions, and the receiver and service enabled unless this is an instant
     * app or the service check is skipped.
     */
    public boolean isUploadPossible() {
        // && binds tighter than ||, so receiver and service must both be enabled unless the
        // instant-app or skip check passes; missing either permission always gives false.
        return utils.hasPermission("android.permission.INTERNET")
                && utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")
                && (PackageChecks.of(context).isInstantApp() || config.skipsServiceCheck()
                || MeasurementUtils.isReceiverEnabled(context) && MeasurementUtils.isServiceEnabled(context));
    }

    /** Throws when component is null or, for an ApiComponent, not yet set up. */
    public static void ensureStarted(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
        // Any non-ApiComponent passes once it is non-null.
        if (component instanceof ApiComponent && !((ApiComponent) component).initialized) {
            throw new IllegalStateException("Component not initialized");
        }
    }

    /**
     * Same checks as ensureStarted, as does ensureRegistered.
     */
    public static void ensureLoaded(ApiComponent component) {
        ensureStarted(component);
    }

    public static void ensureRegistered(ApiComponent component) {
        ensureStarted(component);
    }

    @Override
    public Context context() {
        return context;
    }

    @Override
    public long currentTimeMillis() {
        // Wall-clock time, so it can jump when the device clock changes.
        return System.currentTimeMillis();
    }

    @Override
    public MeasurementLog log() {
        return log;
    }

    @Override
    public MeasurementWorker worker() {
        return worker;
    }
}
