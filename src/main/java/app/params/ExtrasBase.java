/*
 * A mutable extras map that iterates in the order keys were first put.
 */
package app.params;

import java.util.LinkedHashMap;

/**
 * Extras kept in insertion order.
 */
public class ExtrasBase {
  public final LinkedHashMap<String, Object> map = new LinkedHashMap<>();

  public ExtrasBase() {
  }
}
