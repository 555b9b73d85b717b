/*
 * Holds runnables and runs them as one batch in the order they were added.
 */
package androidx.fragment.app;

import java.util.ArrayList;

/**
 * Operations waiting to run.
 */
public final class PendingOperations {
    public final ArrayList<Runnable> operations = new ArrayList<>();

    /**
     * Runs the pending operations in order and clears them.
     */
    public void runAll() {
        // The list is copied and cleared before running, so operations added during runAll wait
        // for the next call and never change the list being walked.
        ArrayList<Runnable> pending = new ArrayList<>(operations);
        operations.clear();
        for (Runnable operation : pending) {
            operation.run();
        }
    }
}
