/*
 * Wraps an IBinder in a Messenger after checking its interface descriptor, then passes each send
 * straight to that Messenger.
 */
package common;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import measurement.EventHook;

/**
 * Sends Messages through a binder whose interface is android.os.IMessenger.
 */
public final class RemoteProxy implements EventHook {
    private final Messenger messenger;

    public RemoteProxy(IBinder binder) throws RemoteException {
        // getInterfaceDescriptor is itself a binder call and can throw RemoteException, for
        // example when the remote process has died.
        String descriptor = binder.getInterfaceDescriptor();
        // Because equals is called on the literal, a null descriptor fails the check instead of
        // throwing NullPointerException.
        if (!"android.os.IMessenger".equals(descriptor)) {
            throw new RemoteException("Invalid interface descriptor: " + descriptor);
        }
        messenger = new Messenger(binder);
    }

    public void send(Message message) throws RemoteException {
        messenger.send(message);
    }
}
