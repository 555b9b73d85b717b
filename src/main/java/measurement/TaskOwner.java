/*
 * UploadEngine implements this by forwarding each call to its MeasurementHost, and components
 * receive an owner through their constructors.
 */
package measurement;

import android.content.Context;

/**
 * Owns components and tasks: gives them its Context, clock, log and worker.
 */
public interface TaskOwner {
    Context context();

    /** The owner's clock in milliseconds. */
    long currentTimeMillis();

    MeasurementLog log();

    MeasurementWorker worker();
}
