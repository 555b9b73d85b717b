/*
 * Root of the request failures, so one catch of ApiException also covers any subclass.
 */
package app.http;

/**
 * Base of the request failures; unchecked, carries only a message.
 */
public class ApiException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public ApiException(String message) {
    super(message);
  }
}
