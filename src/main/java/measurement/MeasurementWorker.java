/*
 * Wraps a single-thread executor, so posted tasks run one at a time, in post order, on its daemon
 * thread. The factory records that thread for assertOnWorker().
 */
package measurement;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs posted tasks in order on one background thread.
 */
public final class MeasurementWorker {
    private volatile Thread thread;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        thread = new Thread(task, "Measurement Worker");
        thread.setDaemon(true);
        return thread;
    });

    public void post(Runnable task) {
        executor.execute(task);
    }

    public void assertOnWorker() {
        // Before the first task starts, thread is null, so every caller fails this check.
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
