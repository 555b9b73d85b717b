package measurement;

/**
 * Holds the feature flags.
 */
public final class Flags {
    public static final Flag TRIGGERS = new Flag(true);
}
