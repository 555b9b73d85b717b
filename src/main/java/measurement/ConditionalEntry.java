/*
 * An immutable record of one app's conditional property, held as a name and value Map.Entry,
 * together with its lifetime.
 */
package measurement;

import java.util.Map;

/**
 * Holds a conditional property of an app: its name and value, and how long it lives in ms.
 */
public final class ConditionalEntry {
    public final String appId;
    public final Map.Entry<String, String> property;
    /**
     * Stored exactly as given; nothing here checks its range.
     */
    public final long timeToLive;

    public ConditionalEntry(String appId, Map.Entry<String, String> property, long timeToLive) {
        this.appId = appId;
        this.property = property;
        this.timeToLive = timeToLive;
    }
}
