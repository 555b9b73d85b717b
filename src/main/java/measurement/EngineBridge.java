/*
 * Gives other code one shared handle on an UploadEngine, fixed at construction.
 */
package measurement;

/**
 * Hands work to an upload engine.
 */
public final class EngineBridge {
    public final UploadEngine engine;

    public EngineBridge(UploadEngine engine) {
        this.engine = engine;
    }
}
