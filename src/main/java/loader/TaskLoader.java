/*
 * Keeps at most one load running. startLoad drops or cancels the current task and creates a new
 * one, and runPending starts it on a new thread only when no cancelling task is held. The fields
 * are read and written without locks.
 */
package loader;

/**
 * Runs a subclass's load on a background thread, one at a time.
 */
public abstract class TaskLoader {
    public BackgroundTask currentTask;
    public BackgroundTask cancellingTask;
    public boolean abandoned;
    public LoadListener listener;

    protected abstract Object loadInBackground();

    /**
     * Cancels the current load and starts a new one, which waits while another is cancelling.
     */
    public void startLoad() {
        cancelLoad();
        currentTask = new BackgroundTask(this);
        runPending();
    }

    /**
     * Moves a running load to cancellingTask and marks it cancelled; drops one that never ran.
     */
    public void cancelLoad() {
        BackgroundTask task = currentTask;
        currentTask = null;
        // A waiting task (status 1) has never started, so dropping the reference is enough; only a
        // running one must be marked and remembered.
        if (task != null && task.status == 2) {
            task.cancelled.set(true);
            cancellingTask = task;
        }
    }

    /**
     * Starts the waiting load once no load is cancelling.
     */
    public void runPending() {
        if (cancellingTask == null && currentTask != null && currentTask.status == 1) {
            // Status becomes 2 before the thread starts, so a cancelLoad right afterwards treats
            // the task as running.
            currentTask.status = 2;
            new Thread(currentTask).start();
        }
    }
}
