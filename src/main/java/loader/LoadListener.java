package loader;

/**
 * Receives a loader's results; nothing calls a member of it through this type.
 */
public interface LoadListener {
}
