package measurement;

/**
 * Prepares uploads for the upload engine.
 */
public final class UploadHelper extends ApiComponent {
    public UploadHelper(UploadEngine engine) {
        super(engine);
    }
}
