/*
 * Static guards that throw at once on bad input: NullPointerException for a null reference or
 * parameter, IllegalStateException for a false condition.
 */
package checks;

/**
 * Argument and state checks.
 */
public final class Require {
    private Require() {
    }

    /**
     * Throws NullPointerException when reference is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        // The argument is returned unchanged, so the check can sit inline inside an assignment.
        return reference;
    }

    /**
     * Throws NullPointerException naming the argument when value is null.
     */
    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) {
            // The message ends with the parameter's name; for example, name "uri" gives "Parameter
            // specified as non-null is null: uri".
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /**
     * Throws IllegalStateException with message when ok is false.
     */
    public static void checkState(String message, boolean ok) {
        // The message comes first and the condition second.
        if (!ok) {
            throw new IllegalStateException(message);
        }
    }
}
