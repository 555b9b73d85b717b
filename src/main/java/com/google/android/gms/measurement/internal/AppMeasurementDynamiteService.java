package com.google.android.gms.measurement.internal;

import measurement.MeasurementHost;

/**
 * Holds the MeasurementHost that calls through it reach, as a.
 */
public final class AppMeasurementDynamiteService {
    public final MeasurementHost a;

    public AppMeasurementDynamiteService(MeasurementHost a) {
        this.a = a;
    }
}
