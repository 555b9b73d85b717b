/*
 * Single-method callback that takes a Bundle answer; zza may throw RemoteException back to its
 * caller.
 */
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Receives an answer, as a Bundle, for the caller that handed it in.
 */
public interface zzdo {
    void zza(Bundle answer) throws RemoteException;
}
