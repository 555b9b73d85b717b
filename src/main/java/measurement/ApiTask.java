package measurement;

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
        // Filled in the join step: it posts a DispatchTask with the records.
    }
}
