/*
 * Serves as TaskOwner for the engine's components by forwarding context, clock, log and worker to
 * its MeasurementHost. It keeps conditional properties in its EngineDatabase's
 * conditional_properties table. The component fields start null; storeConditional,
 * removeConditional, drainQueue and startUploads need them assigned before they are called, and
 * ensureReady throws until started is true.
 */
package measurement;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import checks.Require;

import java.util.List;

/**
 * Runs uploads for the app on its MeasurementHost's worker and keeps their data in its database.
 */
public final class UploadEngine implements TaskOwner {
    public final MeasurementHost host;
    public final EngineProvider provider;
    public EngineState state;
    public EngineDatabase database;
    public EnginePrefs enginePrefs;
    public UploadHelper uploadHelper;
    public SessionStore sessionStore;
    public TriggerStore triggerStore;
    public ConnectivityMonitor connectivity;
    /** Tasks waiting to run on the worker; created by the first one queued. */
    public List<Runnable> pendingTasks;
    public int initializedCount;
    /** The number of stores that a full start registers. */
    public final int componentCount = 5;
    public volatile boolean started;

    public UploadEngine(MeasurementHost host, EngineProvider provider) {
        this.host = host;
        this.provider = provider;
    }

    public void ensureReady() {
        Require.checkState("Upload engine not started", started);
    }

    public MeasurementConfig config() {
        return host.config;
    }

    /** The engine serves its own app alone: null for any other app id. */
    public AppInfo appInfo(String appId) {
        // appId must be non-null because equals is called on it. The app's own package gives an
        // AppInfo that pairs it with the host's configuredAppId.
        return appId.equals(context().getPackageName()) ? new AppInfo(appId, host.configuredAppId) : null;
    }

    public void storeConditional(ConditionalEntry entry, AppInfo appInfo) {
        ContentValues values = new ContentValues();
        values.put("app_id", appInfo.packageName);
        values.put("name", entry.property.getKey());
        values.put("value", entry.property.getValue());
        values.put("creation_timestamp", currentTimeMillis());
        values.put("time_to_live", entry.timeToLive);
        // Uses CONFLICT_REPLACE, so a row that clashes on a unique constraint replaces the earlier
        // one instead of failing. creation_timestamp comes from the owner's clock, not from the
        // entry.
        database.getDatabase().insertWithOnConflict("conditional_properties", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeConditional(ConditionalEntry entry, AppInfo appInfo) {
        // Matches rows by app and property name only; the entry's value and timeToLive play no
        // part in the delete.
        database.getDatabase().delete("conditional_properties", "app_id = ? and name = ?",
                new String[]{appInfo.packageName, entry.property.getKey()});
    }

    /** Runs the pending tasks in order, taking each off the list first. */
    public void drainQueue() {
        // pendingTasks must be non-null here. The list is checked again on every pass, so a task
        // queued while draining also runs in this loop. Each task is removed before it runs, so a
        // task that throws is not run again.
        while (!pendingTasks.isEmpty()) {
            pendingTasks.remove(0).run();
        }
    }

    /** Records the start time when a network is there to upload over. */
    public void startUploads() {
        // With no connection nothing is written, and lastUploadStart keeps its earlier value.
        if (connectivity.isConnected()) {
            enginePrefs.lastUploadStart.set(currentTimeMillis());
        }
    }

    /** Throws when component is null or not registered. */
    public static void ensureRegistered(ApiComponent component) {
        MeasurementHost.ensureStarted(component);
    }

    @Override
    public Context context() {
        return host.context();
    }

    @Override
    public long currentTimeMillis() {
        return host.currentTimeMillis();
    }

    @Override
    public MeasurementLog log() {
        return host.log();
    }

    @Override
    public MeasurementWorker worker() {
        return host.worker();
    }
}
