package app.http;

/**
 * The kind of a Result; no constant is named by any caller yet.
 */
public enum ResultKind {
}
