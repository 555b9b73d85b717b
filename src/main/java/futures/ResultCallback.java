/*
 * Callback for a future's two outcomes: onSuccess with the result, or onError with the failure.
 */
package futures;

/**
 * Told a future's outcome; handed in by the caller.
 */
public interface ResultCallback {
    void onSuccess(Object result);

    void onError(Throwable error);
}
