/*
 * Exception that carries the RequestError of a failed request along with a message, and shows that
 * error's HTTP code, error code, type and message in toString.
 */
package app.http;

import checks.Require;

public final class ServiceException extends ApiException {
  private static final long serialVersionUID = 1L;
  public final RequestError error;

  public ServiceException(RequestError error, String message) {
    super(message);

    // Rejecting a null error here lets toString read its fields without a null check of its own.
    Require.checkNotNullParameter(error, "requestError");

    this.error = error;
  }

  @Override
  public final String toString() {
    return
      "{FacebookServiceException: " +
      "httpResponseCode: " +
      error.httpResponseCode +
      ", " +
      "facebookErrorCode: " +
      error.facebookErrorCode +
      ", " +
      "facebookErrorType: " +
      error.facebookErrorType +
      ", " +
      "message: " +
      error.getMessage() +
      "}";
  }
}
