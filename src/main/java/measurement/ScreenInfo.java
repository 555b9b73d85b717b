/*
 * An immutable record of a screen's id, name and class name, matching the arguments of
 * ServiceBinding.setCurrentScreen.
 */
package measurement;

/**
 * Holds a screen's id, name and class name.
 */
public final class ScreenInfo {
    public final long id;
    public final String name;
    public final String className;

    public ScreenInfo(long id, String name, String className) {
        this.id = id;
        this.name = name;
        this.className = className;
    }
}
