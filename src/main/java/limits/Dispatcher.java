/*
 * Runs a BoundedDispatcher's workers; each worker arrives together with the dispatcher that owns
 * it.
 */
package limits;

/**
 * Where a BoundedDispatcher runs its workers; handed in by the caller.
 */
public interface Dispatcher {
    /**
     * Whether a running worker should hand itself back so other work gets a turn.
     */
    boolean needsDispatch();

    void dispatch(BoundedDispatcher dispatcher, Runnable worker);
}
