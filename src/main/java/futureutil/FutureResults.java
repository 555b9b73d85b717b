/*
 * Reads a future that must already be done, without letting an interrupt abort the read.
 */
package futureutil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Reads finished futures.
 */
public final class FutureResults {
    private FutureResults() {
    }

    /**
     * Throws IllegalStateException when the future is not done; otherwise returns its value,
     * waiting through interrupts and restoring the interrupt afterwards.
     */
    public static Object getDone(Future future) throws ExecutionException {
        // The done check means get has no result to wait for, so the loop repeats only because of
        // interrupts.
        if (!future.isDone()) {
            throw new IllegalStateException("Future was expected to be done: " + future);
        }
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    // An InterruptedException from get clears the thread's flag, so the next try
                    // goes through; the flag is remembered here.
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                // The interrupt is restored even when get throws ExecutionException, so the caller
                // still sees it.
                Thread.currentThread().interrupt();
            }
        }
    }
}
