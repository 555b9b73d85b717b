/*
 * Makes one remote call on client.service for app. Kind 13 sends the Bundle. Any other kind
 * fetches the app instance id and stores it in the AtomicReference, so argument's type must match
 * the kind or the cast throws ClassCastException. A RemoteException is logged to the client's
 * error log and swallowed, which leaves the reference unchanged.
 */
package tasks;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicReference;

import measurement.AppInfo;
import measurement.ServiceClient;

/**
 * A call on the client's bound service: kind 13 hands it the default event parameters (a Bundle),
 * kind 0 puts the app instance id it answers into an AtomicReference.
 */
public final class ServiceTask implements Runnable {
    private final ServiceClient client;
    private final AppInfo app;
    private final Object argument;
    private final int kind;

    public ServiceTask(ServiceClient client, AppInfo app, Object argument, int kind) {
        this.client = client;
        this.app = app;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            if (kind == 13) {
                client.service.setDefaultEventParameters((Bundle) argument, app);
            } else {
                ((AtomicReference<String>) argument).set(client.service.getAppInstanceId(app));
            }
        } catch (RemoteException e) {
            client.log().error.writeValue("Failed to call the measurement service", e);
        }
    }
}
