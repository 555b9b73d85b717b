package app.params;

import checks.Require;

public final class ExtrasBundle extends ExtrasBase {

  // The argument is ignored; the bundle starts from the default extras.
  public ExtrasBundle(int ignored) {
    this(ExtrasDefaults.EMPTY);
  }

  public ExtrasBundle(ExtrasBase initialExtras) {
    super();

    Require.checkNotNullParameter(initialExtras, "initialExtras");

    // Every entry of initialExtras is copied in; keys already present take the copied value.
    map.putAll(initialExtras.map);
  }
}
