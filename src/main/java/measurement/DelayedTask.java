/*
 * Delayed work bound to one target, with its kind fixed at construction.
 */
package measurement;

/**
 * A DelayedRunnable whose kind picks the work: 1 refreshes the api's TCF consent, 2 ends the
 * tracker's session.
 */
public final class DelayedTask extends DelayedRunnable {
    private final Object target;
    private final int kind;

    public DelayedTask(Object target, TaskOwner owner, int kind) {
        super(owner);
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void execute() {
        // Any kind other than 1 takes the session branch. The target must match the kind, or the
        // cast throws ClassCastException.
        if (kind == 1) {
            ((MeasurementApi) target).refreshTcf();
        } else {
            ((SessionTracker) target).endedAt = owner.currentTimeMillis();
        }
    }
}
