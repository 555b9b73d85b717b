package measurement;

/**
 * Holds the upload engine's triggers.
 */
public final class TriggerStore extends EngineComponent {
    public TriggerStore(UploadEngine engine) {
        super(engine);
    }
}
