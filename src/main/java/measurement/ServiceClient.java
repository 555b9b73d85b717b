/*
 * Keeps one binding to the measurement service and runs tasks against it on the host's worker.
 * Tasks that arrive before a connection are queued and a bind is started; ServiceConnectionHandler
 * later calls connected() on the worker, which stores the binding and runs the queue in order.
 * disconnect() drops the binding, so the next task binds again.
 */
package measurement;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import tasks.ServiceTask;

/**
 * Binds to the device's measurement service and runs tasks on it, queued until it is connected.
 */
public final class ServiceClient extends ApiComponent {
    static final String GMS = "com.google.android.gms";

    public ServiceBinding service;
    public final ServiceConnectionHandler handler = new ServiceConnectionHandler(this);
    /**
     * Touched only on the worker, through runOnService and connected, so it needs no locking.
     */
    private final List<Runnable> queue = new ArrayList<>();
    /**
     * What bindService last returned; unbindService is called only while it is true.
     */
    private boolean bound;
    /** The owner's clock at the last successful call on the service. */
    public long lastCallAt;

    public ServiceClient(TaskOwner host) {
        super(host);
    }

    /** Whether Google Play services, which hosts the service, is installed. */
    public boolean usesRemoteService() {
        try {
            context().getPackageManager().getPackageInfo(GMS, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void runOnService(Runnable task) {
        assertOnWorker();
        if (service != null) {
            task.run();
        } else {
            queue.add(task);
            restart();
        }
    }

    void connected(ServiceBinding binding) {
        // Set before the queue drains, so a task that calls runOnService runs at once instead of
        // adding to the list being iterated.
        service = binding;
        for (Runnable task : queue) {
            task.run();
        }
        queue.clear();
    }

    /** Binds again while no service is held; binding the same handler twice is harmless. */
    public void restart() {
        if (service == null) {
            Intent intent = new Intent("com.google.android.gms.measurement.START").setPackage(GMS);
            // bindService returns false when no matching service is found; the handler is then
            // never called and queued tasks stay queued.
            bound = context().bindService(intent, handler, Context.BIND_AUTO_CREATE);
        }
    }

    /** Drops the binding and binds again; flag is not read. */
    public void refresh(boolean flag) {
        disconnect();
        restart();
    }

    public void onServiceCall() {
        lastCallAt = host.currentTimeMillis();
    }

    public MeasurementUtils utils() {
        return ((MeasurementHost) host).utils;
    }

    public void disconnect() {
        if (bound) {
            context().unbindService(handler);
            bound = false;
        }
        // Cleared whether or not a binding was held, so the next runOnService queues and binds
        // again.
        service = null;
    }

    /** Each AppInfo is built fresh, so the flag is not read. */
    public AppInfo buildAppInfo(boolean flag) {
        AppIdentity identity = identity();
        return new AppInfo(identity.getPackage(), identity.getGmpAppId());
    }

    /** The service's answer goes into id. */
    public void requestAppInstanceId(AtomicReference<String> id) {
        runOnService(new ServiceTask(this, buildAppInfo(false), id, 0));
    }
}
