/*
 * Declares shared feature flags; TRIGGER_URI_MAX_AGE is 2,592,000,000 ms, computed in long because
 * that exceeds int range.
 */
package measurement;

/**
 * Holds the feature flags.
 */
public final class Flags {
    /**
     * Holds a Boolean, as MeasurementConfig.isEnabled requires.
     */
    public static final Flag TRIGGERS = new Flag(true);
    /** How far in ms a trigger URI's timestamp may lie from now before it's deleted: 30 days. */
    public static final Flag TRIGGER_URI_MAX_AGE = new Flag(30L * 24 * 60 * 60 * 1000);
}
