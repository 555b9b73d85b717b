/*
 * A stateless singleton; the private constructor leaves EMPTY the only instance.
 */
package coroutinecontext;

/**
 * The context that holds nothing.
 */
public final class EmptyContext {
    public static final EmptyContext EMPTY = new EmptyContext();

    private EmptyContext() {
    }
}
