package measurement;

/**
 * Base of the upload engine's stores: registering one counts it on the engine.
 */
public abstract class EngineComponent extends ApiComponent {
    protected EngineComponent(UploadEngine engine) {
        super(engine);
    }

    public void register() {
        ((UploadEngine) host).initializedCount++;
        initialized = true;
    }
}
