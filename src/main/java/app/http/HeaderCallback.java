/*
 * Callback interface that receives one header at a time as a name and value pair.
 */
package app.http;

public interface HeaderCallback {
  void onHeader(String name, String value);
}
