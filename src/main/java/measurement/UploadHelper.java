package measurement;

/**
 * Prepares uploads for the upload engine.
 */
public final class UploadHelper extends EngineComponent {
    public UploadHelper(UploadEngine engine) {
        super(engine);
    }
}
