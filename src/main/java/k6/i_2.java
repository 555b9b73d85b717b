package k6;

/**
 * Null checks for constructor arguments.
 */
public final class i_2 {
    private i_2() {
    }

    /**
     * Throws NullPointerException naming the argument when value is null.
     */
    public static void k(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
