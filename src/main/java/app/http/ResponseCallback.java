/*
 * Callback interface that receives a response wrapped in a Result, which carries its kind and
 * value together.
 */
package app.http;

public interface ResponseCallback {
  void onResponse(Result response);
}
