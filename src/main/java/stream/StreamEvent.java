/*
 * An immutable holder; value may be any object, including null.
 */
package stream;

/**
 * Holds one stream event value.
 */
public class StreamEvent {
    public final Object value;

    public StreamEvent(Object value) {
        this.value = value;
    }
}
