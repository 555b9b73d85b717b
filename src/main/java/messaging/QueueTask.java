/*
 * Runs on the client's executor and holds the connection's monitor throughout. For each queued
 * request it records it in pendingRequests, schedules its timeout task and sends it as a Message.
 * The loop stops as soon as the queue is empty or the state leaves 2.
 */
package messaging;

import android.os.Message;
import android.os.RemoteException;

import widget.DispatchTask;

import java.util.concurrent.TimeUnit;

/**
 * Sends every queued request through the connection's messenger while it stays connected.
 */
public final class QueueTask implements Runnable {
    private final IpcConnection connection;

    /** Like DispatchTask's 4-argument constructor, the number is not stored. */
    public QueueTask(IpcConnection connection, int unused) {
        this.connection = connection;
    }

    @Override
    public void run() {
        synchronized (connection) {
            PendingRequest request;
            while (connection.state == 2 && (request = connection.queue.poll()) != null) {
                connection.pendingRequests.put(request.requestId, request);
                // The timeout task is scheduled before the send, timeoutMillis ahead, which is
                // 30,000 ms by default.
                connection.client.executor.schedule(new DispatchTask(request, connection, 7),
                        connection.client.timeoutMillis, TimeUnit.MILLISECONDS);
                // Putting the id in what lets onReply find the request again, and replyTo tells
                // the service where to answer.
                Message message = Message.obtain(null, request.requestId);
                message.setData(request.data);
                message.replyTo = connection.client.replyTo;
                try {
                    connection.messenger.send(message);
                } catch (RemoteException e) {
                    // fail sets state to 0, which ends the loop at its next check.
                    connection.fail(0, e.getMessage());
                }
            }
        }
    }
}
