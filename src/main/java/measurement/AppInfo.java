/*
 * An immutable pair of package name and app id; neither is checked for null.
 */
package measurement;

/**
 * Holds what the service is told about the app: its package and GMP app id.
 */
public final class AppInfo {
    public final String packageName;
    public final String gmpAppId;

    public AppInfo(String packageName, String gmpAppId) {
        this.packageName = packageName;
        this.gmpAppId = gmpAppId;
    }
}
