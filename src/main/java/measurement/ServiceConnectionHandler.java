/*
 * Bridges Android's service callbacks, which arrive on the main thread, to the client's worker, so
 * the binding and task queue are changed only there.
 */
package measurement;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import widget.DispatchTask;

/**
 * Hands the bound service to its client on the client's worker.
 */
public final class ServiceConnectionHandler implements ServiceConnection {
    public final ServiceClient client;

    public ServiceConnectionHandler(ServiceClient client) {
        this.client = client;
    }

    /** A binder without a local ServiceBinding is not used. */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // queryLocalInterface returns an object only when the service lives in this process and
        // registered ServiceBinding.DESCRIPTOR.
        IInterface local = binder == null ? null : binder.queryLocalInterface(ServiceBinding.DESCRIPTOR);
        if (local instanceof ServiceBinding) {
            client.host.worker().post(() -> client.connected((ServiceBinding) local));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Disconnection is also handed to the worker, through a DispatchTask.
        client.host.worker().post(new DispatchTask(this, name, 18));
    }
}
