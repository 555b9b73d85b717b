/*
 * Immutable pair, set once in the constructor, of an origin string in zze and a consent Bundle in
 * zzg.
 */
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/**
 * Holds the init parameters a caller hands over: the origin and the consent Bundle.
 */
public final class zzdw {
    public final String zze;
    public final Bundle zzg;

    public zzdw(String origin, Bundle consent) {
        this.zze = origin;
        this.zzg = consent;
    }
}
