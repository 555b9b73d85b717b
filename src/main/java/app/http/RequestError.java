/*
 * Immutable record of a failed request, pairing the HTTP status with the service's own error code
 * and type; the message is read only through getMessage.
 */
package app.http;

/**
 * What the service answered for a failed request.
 */
public final class RequestError {
  public final int httpResponseCode;
  public final int facebookErrorCode;
  public final String facebookErrorType;
  private final String message;

  public RequestError(int httpResponseCode, int facebookErrorCode, String facebookErrorType, String message) {
    this.httpResponseCode = httpResponseCode;
    this.facebookErrorCode = facebookErrorCode;
    this.facebookErrorType = facebookErrorType;
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
