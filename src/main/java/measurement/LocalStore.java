/*
 * Owns the "measurement_local.db" file; resetData() removes the whole file through the context
 * instead of clearing tables.
 */
package measurement;

/**
 * The app's local measurement database.
 */
public final class LocalStore extends ApiComponent {
    public LocalStore(TaskOwner host) {
        super(host);
    }

    /** Deletes the database with all it holds. */
    public void resetData() {
        context().deleteDatabase("measurement_local.db");
    }
}
