/*
 * Wraps one fixed value; get() ignores the app id, so every app sees the same setting.
 */
package measurement;

/**
 * Holds a feature flag's value.
 */
public final class Flag {
    private final Object value;

    public Flag(Object value) {
        this.value = value;
    }

    /** The same value for every app. */
    public Object get(String appId) {
        return value;
    }
}
