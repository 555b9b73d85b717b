/*
 * Gives the upload engine an ApiComponent tied to it, with no state of its own.
 */
package measurement;

/**
 * Holds the upload engine's state; made first when the engine starts.
 */
public final class EngineState extends ApiComponent {
    public EngineState(UploadEngine engine) {
        super(engine);
    }
}
