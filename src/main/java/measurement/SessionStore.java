package measurement;

/**
 * Holds the upload engine's sessions.
 */
public final class SessionStore extends EngineComponent {
    public SessionStore(UploadEngine engine) {
        super(engine);
    }
}
