/*
 * Gives each measurement component its owner's Context, log and worker, plus a one-time
 * initialized flag that checkInitialized enforces. initialize, storage and identity expect the
 * host to be a MeasurementHost, and register expects an UploadEngine; any other host makes the
 * cast throw ClassCastException. Subclasses may override initialize and take over the set-up
 * themselves.
 */
package measurement;

import android.content.Context;

/**
 * Base of the host's components: reaches the owner's Context, log and worker through host.
 */
public abstract class ApiComponent {
    public final TaskOwner host;
    public boolean initialized;

    protected ApiComponent(TaskOwner host) {
        this.host = host;
    }

    public Context context() {
        return host.context();
    }

    public MeasurementLog log() {
        return host.log();
    }

    public void assertOnWorker() {
        host.worker().assertOnWorker();
    }

    public void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    /**
     * Set-up of a component with nothing of its own to prepare: counts it on its MeasurementHost
     * and marks it initialized.
     */
    public void initialize() {
        // A second call throws before anything is counted, so the host's count rises once per
        // component.
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        ((MeasurementHost) host).initializedCount.incrementAndGet();
        initialized = true;
    }

    /** Set-up of an upload engine's store: counts it on its UploadEngine and marks it registered. */
    public void register() {
        ((UploadEngine) host).initializedCount++;
        // Unlike initialize, register has no repeat check, so every call adds to the engine's
        // count.
        initialized = true;
    }

    public MeasurementPrefs storage() {
        return ((MeasurementHost) host).prefs;
    }

    public AppIdentity identity() {
        return ((MeasurementHost) host).identity;
    }
}
