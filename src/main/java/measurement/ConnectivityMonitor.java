/*
 * A component on an UploadEngine host that asks the system service about connectivity on every
 * call.
 */
package measurement;

import android.net.ConnectivityManager;

/**
 * Tells whether the device has a connected network.
 */
public final class ConnectivityMonitor extends ApiComponent {
    public ConnectivityMonitor(UploadEngine engine) {
        super(engine);
    }

    public boolean isConnected() {
        // getActiveNetwork returns null when there is no default network.
        return context().getSystemService(ConnectivityManager.class).getActiveNetwork() != null;
    }
}
