package futures;

/**
 * A FutureBase made inside the library, whose failure may be read straight from its value.
 */
public class InternalFuture extends FutureBase {
}
