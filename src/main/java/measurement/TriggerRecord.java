/*
 * An immutable pair; both fields are set once in the constructor and never change afterwards.
 */
package measurement;

/**
 * Holds one trigger: its source and its timestamp in milliseconds.
 */
public final class TriggerRecord {
    public final int source;
    public final long timestamp;

    public TriggerRecord(int source, long timestamp) {
        this.source = source;
        this.timestamp = timestamp;
    }
}
