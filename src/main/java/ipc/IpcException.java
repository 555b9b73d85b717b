/*
 * A checked exception for a failed messenger request that keeps the underlying cause.
 */
package ipc;

/**
 * A messenger request that failed.
 */
public final class IpcException extends Exception {
    private static final long serialVersionUID = 1L;

    public IpcException(String message, Throwable cause) {
        super(message, cause);
    }
}
