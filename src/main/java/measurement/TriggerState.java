/*
 * Answers two independent questions. isSupported checks only the running SDK level, where R is API
 * 30. isEnabled asks the host's config for the TRIGGERS flag, passing null as the first argument.
 */
package measurement;

import android.os.Build;

/**
 * Tells whether triggers are supported (API 30 and up) and enabled (the TRIGGERS flag).
 */
public final class TriggerState {
    public final MeasurementHost host;

    public TriggerState(MeasurementHost host) {
        this.host = host;
    }

    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public boolean isEnabled() {
        return host.config.isEnabled(null, Flags.TRIGGERS);
    }
}
