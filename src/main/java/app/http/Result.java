/*
 * Pairs a ResultKind tag with an untyped value in two final, publicly readable fields.
 */
package app.http;

public final class Result {
  public final ResultKind kind;
  public final Object value;

  public Result(ResultKind kind, Object value) {
    this.kind = kind;
    this.value = value;
  }
}
