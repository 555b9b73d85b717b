/*
 * Keeps a three-state binding. send queues a request and then binds when idle, leaves it waiting
 * while binding, or posts a QueueTask to drain the queue when connected. A request moves from
 * queue to pendingRequests when it is sent and leaves when answered. Once both are empty the
 * binding is released. A bind failure or a disconnect fails every request and unbinds. This
 * object's monitor guards all shared state.
 */
package messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.SparseArray;

import common.RemoteProxy;

import ipc.IpcException;

import widget.DispatchTask;

import java.util.ArrayDeque;

/**
 * Binds the client's service while requests wait and tracks the requests sent through it.
 */
public final class IpcConnection implements ServiceConnection {
    public final IpcClient client;
    public RemoteProxy messenger;
    /** 0 idle, 1 binding, 2 connected. */
    public int state;
    /** Sent requests waiting for an answer, by request id. */
    public final SparseArray<PendingRequest> pendingRequests = new SparseArray<>();
    final ArrayDeque<PendingRequest> queue = new ArrayDeque<>();
    private int nextId;

    IpcConnection(IpcClient client) {
        this.client = client;
    }

    synchronized PendingRequest send(Bundle data) {
        // Each request takes the next value of nextId, so ids are distinct within this connection
        // until the int counter wraps past its maximum into negative values.
        PendingRequest request = new PendingRequest(nextId++, data);
        queue.add(request);
        if (state == 2) {
            client.executor.execute(new QueueTask(this, 0));
        } else if (state == 0) {
            // state is set before bindService so that, if binding fails, fail's unbind sees a
            // non-idle state and resets it to 0. While state is 1, later sends just wait in the
            // queue.
            state = 1;
            if (!client.context.bindService(client.intent, this, Context.BIND_AUTO_CREATE)) {
                fail(0, "Unable to bind to service");
            }
        }
        return request;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is handed to a DispatchTask on the executor rather than handled on the
        // callback's thread.
        client.executor.execute(new DispatchTask(binder, this, 6));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fail(0, "Service disconnected");
    }

    /**
     * Fails every queued and sent request with message and unbinds; nothing reads code.
     */
    public synchronized void fail(int code, String message) {
        // One exception instance is shared by every request failed in this call.
        IpcException failure = new IpcException(message, null);
        for (PendingRequest request : queue) {
            request.fail(failure);
        }
        queue.clear();
        for (int i = 0; i < pendingRequests.size(); i++) {
            pendingRequests.valueAt(i).fail(failure);
        }
        pendingRequests.clear();
        // unbind does nothing when already idle, so a second fail is harmless.
        unbind();
    }

    public synchronized void releaseIfIdle() {
        // Called after each answer; the binding stays while any request is still queued or waiting
        // for its answer.
        if (queue.isEmpty() && pendingRequests.size() == 0) {
            unbind();
        }
    }

    private void unbind() {
        // The state check keeps unbindService from being called twice for one bind.
        if (state != 0) {
            state = 0;
            messenger = null;
            client.context.unbindService(this);
        }
    }
}
