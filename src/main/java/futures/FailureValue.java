/*
 * An immutable wrapper that marks a future's stored value as a failure and carries its Throwable.
 */
package futures;

/**
 * Stands in a FutureBase's value when it failed.
 */
public final class FailureValue {
    public final Throwable exception;

    public FailureValue(Throwable exception) {
        this.exception = exception;
    }
}
