/*
 * An immutable holder of one value of any type; nothing rejects null.
 */
package events;

/**
 * Holds one message value.
 */
public class EventMessage {
    public final Object value;

    public EventMessage(Object value) {
        this.value = value;
    }
}
