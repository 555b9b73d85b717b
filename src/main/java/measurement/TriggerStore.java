/*
 * A component of the upload engine that hands the engine to ApiComponent as its owner and keeps no
 * state of its own.
 */
package measurement;

/**
 * Holds the upload engine's triggers.
 */
public final class TriggerStore extends ApiComponent {
    public TriggerStore(UploadEngine engine) {
        super(engine);
    }
}
