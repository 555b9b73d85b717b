// Stand-in for the device's measurement service in Google Play services.
package measurement;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps what ServiceClient hands it and answers from that; one app instance id per package.
 */
public class DeviceMeasurementService extends Binder implements ServiceBinding {
    public Bundle defaultParameters;
    public final Map<String, String> appInstanceIds = new HashMap<>();

    public DeviceMeasurementService() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void setDefaultEventParameters(Bundle parameters, AppInfo app) {
        defaultParameters = parameters;
    }

    @Override
    public synchronized String getAppInstanceId(AppInfo app) {
        return appInstanceIds.computeIfAbsent(app.packageName, name -> UUID.randomUUID().toString());
    }
}
