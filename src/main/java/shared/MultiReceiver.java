/*
 * Matches the action with equals on the constant, so an intent with a null action is ignored. Each
 * matching broadcast starts a new thread that runs ApiTask kind 0 on the host's api, so onReceive
 * returns without waiting for it.
 */
package shared;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import measurement.ApiTask;
import measurement.MeasurementHost;

/**
 * Answers TRIGGERS_AVAILABLE by asking for the trigger records on a new thread.
 */
public final class MultiReceiver extends BroadcastReceiver {
    private final MeasurementHost host;

    /** Kind 6 is the only kind and nothing reads the order, so neither is kept. */
    public MultiReceiver(MeasurementHost host, int kind, int order) {
        this.host = host;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.gms.measurement.TRIGGERS_AVAILABLE".equals(intent.getAction())) {
            new Thread(new ApiTask(host.api, 0)).start();
        }
    }
}
