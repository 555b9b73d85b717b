/*
 * Lists the calls made on the bound measurement service, each of which can throw RemoteException.
 */
package measurement;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The device's measurement service, as bound by ServiceClient.
 */
public interface ServiceBinding extends IInterface {
    /**
     * ServiceConnectionHandler passes this to queryLocalInterface, so an implementation must
     * attach itself under the same string.
     */
    String DESCRIPTOR = "measurement.ServiceBinding";

    void setDefaultEventParameters(Bundle parameters, AppInfo app) throws RemoteException;

    String getAppInstanceId(AppInfo app) throws RemoteException;

    void setCurrentScreen(long id, String name, String className, String packageName) throws RemoteException;

    void setDmaConsent(DmaConsent consent, AppInfo app) throws RemoteException;

    List<TriggerRecord> triggerRecords(AppInfo app) throws RemoteException;
}
