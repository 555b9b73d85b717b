// Stand-in for the device's measurement service in Google Play services.
package measurement;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps what ServiceClient hands it and answers from that; one app instance id per package, and
 * the trigger records a test puts in triggerRecords.
 */
public class DeviceMeasurementService extends Binder implements ServiceBinding {
    public Bundle defaultParameters;
    public final Map<String, String> appInstanceIds = new HashMap<>();
    public final List<TriggerRecord> triggerRecords = new ArrayList<>();
    public ScreenInfo screen;
    public String screenPackage;
    public DmaConsent dmaConsent;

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

    @Override
    public void setCurrentScreen(long id, String name, String className, String packageName) {
        screen = new ScreenInfo(id, name, className);
        screenPackage = packageName;
    }

    @Override
    public void setDmaConsent(DmaConsent consent, AppInfo app) {
        dmaConsent = consent;
    }

    @Override
    public List<TriggerRecord> triggerRecords(AppInfo app) {
        return new ArrayList<>(triggerRecords);
    }
}
