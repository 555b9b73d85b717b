/*
 * Checks two app types. ServiceException's toString is built from the RequestError's status, code,
 * type and message, and the second constructor argument does not appear in it. An ExtrasBundle
 * either copies every entry of a source's map or starts empty. Both constructors reject null with
 * NullPointerException.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.http.RequestError;
import app.http.ServiceException;
import app.params.ExtrasBase;
import app.params.ExtrasBundle;

import org.junit.Test;

public class AppTypesTest {
  @Test
  public void serviceExceptionShowsTheRequestErrorUnderItsLabel() {
    // Example: status 404, code 17, type OAuthException and message gone appear in that order
    // inside the braces, and "ignored" does not appear.
    ServiceException e = new ServiceException(new RequestError(404, 17, "OAuthException", "gone"), "ignored");
    assertEquals("{FacebookServiceException: httpResponseCode: 404, facebookErrorCode: 17, "
        + "facebookErrorType: OAuthException, message: gone}", e.toString());
    assertThrows(NullPointerException.class, () -> new ServiceException(null, "m"));
  }

  @Test
  public void extrasBundleCopiesEveryEntry() {
    ExtrasBase source = new ExtrasBase();
    source.map.put("a", 1);
    source.map.put("b", "two");
    assertEquals(source.map, new ExtrasBundle(source).map);
    // The int constructor gives an empty map.
    assertTrue(new ExtrasBundle(0).map.isEmpty());
    assertThrows(NullPointerException.class, () -> new ExtrasBundle(null));
  }
}
