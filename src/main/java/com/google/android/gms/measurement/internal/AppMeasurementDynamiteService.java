/*
 * Holds one MeasurementHost in a final field that is fixed at construction; the class has no
 * behaviour of its own.
 */
package com.google.android.gms.measurement.internal;

import measurement.MeasurementHost;

/**
 * Holds the MeasurementHost that calls through it reach.
 */
public final class AppMeasurementDynamiteService {
    public final MeasurementHost host;

    public AppMeasurementDynamiteService(MeasurementHost host) {
        this.host = host;
    }
}
