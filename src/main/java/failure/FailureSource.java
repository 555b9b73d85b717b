package failure;

/**
 * Marks a future whose failure can be read without waiting on it.
 */
public interface FailureSource {
}
