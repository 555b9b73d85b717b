/*
 * Base for one-shot delayed work: schedule records the owner's clock and posts a DispatchTask
 * carrying this runnable and its owner to the main looper after the delay, and execute holds the
 * work.
 */
package measurement;

import android.os.Handler;
import android.os.Looper;

import widget.DispatchTask;

/**
 * Work that runs once after a delay; scheduledAt is the owner's clock when scheduled, 0 when not.
 */
public abstract class DelayedRunnable {
    public final TaskOwner owner;
    /**
     * The field is volatile so that a write on one thread is seen by readers on another.
     */
    public volatile long scheduledAt;

    protected DelayedRunnable(TaskOwner owner) {
        this.owner = owner;
    }

    public abstract void execute();

    /** Stamps scheduledAt and runs the work on the owner's worker after delayMillis. */
    public void schedule(long delayMillis) {
        scheduledAt = owner.currentTimeMillis();
        new Handler(Looper.getMainLooper()).postDelayed(new DispatchTask(this, owner, 8), delayMillis);
    }

    /** Cancels a scheduled run. */
    public void reset() {
        scheduledAt = 0L;
    }
}
