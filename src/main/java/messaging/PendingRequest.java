/*
 * Carries the id that QueueTask uses as the pendingRequests key and as the Message's what, and the
 * Bundle sent as the message data. Completion and failure come from InternalFuture.
 */
package messaging;

import android.os.Bundle;

import futures.InternalFuture;

/**
 * Holds one request to the service; completes with the answer Bundle or fails with IpcException.
 */
public final class PendingRequest extends InternalFuture {
    public final int requestId;
    final Bundle data;

    PendingRequest(int requestId, Bundle data) {
        this.requestId = requestId;
        this.data = data;
    }
}
