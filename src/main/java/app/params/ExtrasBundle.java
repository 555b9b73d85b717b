package app.params;

import k6.i_2;

public final class ExtrasBundle extends ExtrasBase {

  // The argument is ignored; the bundle starts from the default extras.
  public ExtrasBundle(int ignored) {
    this(ExtrasDefaults.EMPTY);
  }

  public ExtrasBundle(ExtrasBase initialExtras) {
    super();

    i_2.k(initialExtras, "initialExtras");

    // Every entry of initialExtras is copied in; keys already present take the copied value.
    map.putAll(initialExtras.map);
  }
}
