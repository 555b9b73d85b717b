/*
 * Callback with two outcomes: a success value, or an error code, message and details.
 */
package channel;

/**
 * Takes one answer to a call; handed in by the caller.
 */
public interface ChannelResult {
    void success(Object value);

    void error(String code, String message, Object details);
}
