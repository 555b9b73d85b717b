package measurement;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The device's measurement service, as bound by ServiceClient.
 */
public interface ServiceBinding extends IInterface {
    String DESCRIPTOR = "measurement.ServiceBinding";

    void setDefaultEventParameters(Bundle parameters, AppInfo app) throws RemoteException;

    String getAppInstanceId(AppInfo app) throws RemoteException;
}
