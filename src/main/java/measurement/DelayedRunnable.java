package measurement;

/**
 * Work that runs once after a delay; scheduledAt is the owner's clock when scheduled, 0 when not.
 */
public abstract class DelayedRunnable {
    public final TaskOwner owner;
    public volatile long scheduledAt;

    protected DelayedRunnable(TaskOwner owner) {
        this.owner = owner;
    }

    public abstract void execute();

    /** Cancels a scheduled run. */
    public void reset() {
        scheduledAt = 0L;
    }
}
