/*
 * Two callbacks, one for each input type, that EventDispatcher calls synchronously.
 */
package events;

import stream.StreamEvent;

/**
 * Takes the messages and stream events an EventDispatcher hands on; handed in by the caller.
 */
public interface EventListener {
    void onMessage(EventMessage message);

    void onEvent(StreamEvent event);
}
