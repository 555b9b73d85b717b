package measurement;

import android.os.RemoteException;

import widget.DispatchTask;

import java.util.List;

/**
 * Asks the service for the app's trigger records and hands them to the api on its worker.
 */
public final class ApiTask implements Runnable {
    final MeasurementApi api;

    /** kind 0 is the only kind, so it is not kept. */
    public ApiTask(MeasurementApi api, int kind) {
        this.api = api;
    }

    @Override
    public void run() {
        ServiceClient client = ((MeasurementHost) api.host).serviceClient;
        if (client.service == null) {
            return;
        }
        try {
            List<TriggerRecord> records = client.service.triggerRecords(client.buildAppInfo(false));
            api.host.worker().post(new DispatchTask(records, api, 11));
        } catch (RemoteException e) {
            api.log().error.writeValue("Failed to get trigger records", e);
        }
    }
}
