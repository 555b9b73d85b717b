/*
 * Hands its host to ApiComponent and adds no state or behavior of its own.
 */
package session;

import measurement.ApiComponent;
import measurement.TaskOwner;

/**
 * Reaches the session's preferences and log through its host.
 */
public final class SessionComponent extends ApiComponent {
    public SessionComponent(TaskOwner host) {
        super(host);
    }
}
