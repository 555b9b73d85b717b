/*
 * Can only be created through of. isInstantApp asks the PackageManager on every call, and that
 * PackageManager method needs API 26 or later.
 */
package wrappers;

import android.content.Context;

/**
 * Package facts asked of the PackageManager.
 */
public final class PackageChecks {
    private final Context context;

    private PackageChecks(Context context) {
        this.context = context;
    }

    public static PackageChecks of(Context context) {
        return new PackageChecks(context);
    }

    public boolean isInstantApp() {
        return context.getPackageManager().isInstantApp();
    }
}
