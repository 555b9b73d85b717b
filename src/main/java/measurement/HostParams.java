/*
 * Carries the context, configured app id, start time and zzdw value that MeasurementHost copies
 * into its fields and hands to the start-up task it posts.
 */
package measurement;

import android.content.Context;

import com.google.android.gms.internal.measurement.zzdw;

/**
 * Holds what a MeasurementHost is started with.
 */
public final class HostParams {
    public final Context context;
    public final String appId;
    public final long startTime;
    public final zzdw initParams;

    public HostParams(Context context, String appId, long startTime, zzdw initParams) {
        this.context = context;
        this.appId = appId;
        this.startTime = startTime;
        this.initParams = initParams;
    }
}
