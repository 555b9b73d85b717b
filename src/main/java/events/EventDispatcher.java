/*
 * Forwards each message or stream event, on the caller's thread and with no queueing, to the
 * single listener given at construction.
 */
package events;

import stream.StreamEvent;

/**
 * Hands messages and stream events to its listener.
 */
public class EventDispatcher {
    final EventListener listener;

    public EventDispatcher(EventListener listener) {
        this.listener = listener;
    }

    public void handleMessage(EventMessage message) {
        listener.onMessage(message);
    }

    public void handleEvent(StreamEvent event) {
        listener.onEvent(event);
    }
}
