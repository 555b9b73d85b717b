/*
 * Hands each request to IpcConnection, which binds the service when needed and sends over the
 * service's messenger. Answers come back on the main looper through replyTo and are matched to
 * their PendingRequest by id. timeoutMillis is read at send time, so changing it affects only
 * requests sent afterwards.
 */
package messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import futures.InternalFuture;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Sends request Bundles to the Messenger service that intent binds and hands back each answer.
 */
public final class IpcClient {
    public final ScheduledExecutorService executor;
    final Context context;
    final Intent intent;
    /** How long a sent request waits for its answer. */
    public long timeoutMillis = 30_000;
    final IpcConnection connection = new IpcConnection(this);
    /** Answers come back here with the request id in what. */
    final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper(), this::onReply));

    public IpcClient(Context context, Intent intent, ScheduledExecutorService executor) {
        this.context = context;
        this.intent = intent;
        this.executor = executor;
    }

    /**
     * The future completes with the service's answer, or fails with IpcException.
     */
    public InternalFuture send(Bundle data) {
        return connection.send(data);
    }

    private boolean onReply(Message message) {
        // Takes the connection's monitor, the same one held by send, fail and QueueTask, so a
        // reply can't interleave with a failure that is clearing pendingRequests.
        synchronized (connection) {
            PendingRequest request = connection.pendingRequests.get(message.what);
            // An id that is unknown, or whose request was already completed or failed and removed,
            // is ignored.
            if (request != null) {
                connection.pendingRequests.remove(message.what);
                request.complete(message.getData());
                connection.releaseIfIdle();
            }
        }
        // Returning true tells the Handler that every message has been handled.
        return true;
    }
}
