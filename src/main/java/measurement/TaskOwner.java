package measurement;

import android.content.Context;

/**
 * Owns components and tasks: gives them its Context, clock, log and worker.
 */
public interface TaskOwner {
    Context zza();

    /** The owner's clock in milliseconds. */
    long zzd();

    MeasurementLog zzj();

    MeasurementWorker zzl();
}
