package measurement;

/**
 * Marks an object that can be set as the measurement API's event hook.
 */
public interface EventHook {
}
