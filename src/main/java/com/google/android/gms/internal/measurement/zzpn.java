/*
 * A feature check that returns a constant, so code guarded by zza always runs.
 */
package com.google.android.gms.internal.measurement;

/**
 * The trigger feature switch.
 */
public final class zzpn {
    /** Trigger support is built in, so the switch is on. */
    public static boolean zza() {
        return true;
    }
}
