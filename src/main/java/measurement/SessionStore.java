/*
 * A component of the upload engine that hands the engine to ApiComponent as its owner and keeps no
 * state of its own.
 */
package measurement;

/**
 * Holds the upload engine's sessions.
 */
public final class SessionStore extends ApiComponent {
    public SessionStore(UploadEngine engine) {
        super(engine);
    }
}
