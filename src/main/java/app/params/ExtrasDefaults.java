/*
 * Shared extras with no entries; the private constructor leaves EMPTY the only instance.
 */
package app.params;

/**
 * The default extras: none.
 */
public final class ExtrasDefaults extends ExtrasBase {
  public static final ExtrasDefaults EMPTY = new ExtrasDefaults();

  private ExtrasDefaults() {
  }
}
