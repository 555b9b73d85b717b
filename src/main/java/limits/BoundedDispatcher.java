/*
 * Caps the number of workers running queued tasks on a delegate Dispatcher. dispatch queues each
 * task and starts a new worker only while running is below limit. Each worker pulls its next task
 * with nextTask and counts itself off once the queue is drained. running is guarded by this
 * object's lock, while the queue itself needs no lock.
 */
package limits;

import widget.DispatchTask;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs queued tasks on its delegate with at most limit workers at once.
 */
public final class BoundedDispatcher {
    public final Dispatcher delegate;
    private final int limit;
    private final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    private int running;

    public BoundedDispatcher(Dispatcher delegate, int limit) {
        this.delegate = delegate;
        this.limit = limit;
    }

    /**
     * Queues task and, while fewer than limit workers run, hands the delegate a new worker.
     */
    public void dispatch(Runnable task) {
        // The task is queued before the count check, so a worker that is about to stop still finds
        // it, because nextTask checks the queue again under the same lock.
        queue.add(task);
        synchronized (this) {
            if (running >= limit) {
                return;
            }
            running++;
        }
        Runnable polled = queue.poll();
        if (polled == null) {
            // Another worker took it.
            synchronized (this) {
                running--;
            }
            return;
        }
        // The polled task becomes the new worker's first task; for example, with limit 2 and two
        // busy workers, dispatch only queues the task.
        delegate.dispatch(this, new DispatchTask(this, polled, 26));
    }

    /**
     * The next queued task, or null once the queue is empty, counting the calling worker off.
     */
    public Runnable nextTask() {
        while (true) {
            Runnable task = queue.poll();
            if (task != null) {
                return task;
            }
            synchronized (this) {
                // The empty check and the decrement sit under the lock that dispatch uses, so a
                // task queued in between is never left without a worker.
                if (queue.isEmpty()) {
                    running--;
                    return null;
                }
            }
        }
    }
}
