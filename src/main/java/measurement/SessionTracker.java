/*
 * Builds its timer as a DelayedTask over this tracker and its host with kind 2, and endedAt starts
 * at zero until the timer ends a session.
 */
package measurement;

/**
 * Tracks the app's session; its timer ends the session when it fires.
 */
public final class SessionTracker extends ApiComponent {
    public final DelayedRunnable timer;
    /** The owner's clock when the timer last ended the session. */
    public long endedAt;

    public SessionTracker(TaskOwner host) {
        super(host);
        timer = new DelayedTask(this, host, 2);
    }
}
