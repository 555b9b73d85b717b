package measurement;

/**
 * Supplies the upload engine; handed in by whoever makes the engine.
 */
public interface EngineProvider {
}
