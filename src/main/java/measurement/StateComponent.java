/*
 * Hands its host to ApiComponent and adds no state; start only runs ApiComponent's initialize.
 */
package measurement;

/**
 * The host's first component; starting it counts it in.
 */
public final class StateComponent extends ApiComponent {
    public StateComponent(TaskOwner host) {
        super(host);
    }

    public void start() {
        initialize();
    }
}
