/*
 * Gives each log level its own LogChannel under tag "FA"; callers choose a level by field, as in
 * log().warn.writeValue(...).
 */
package measurement;

import android.util.Log;

/**
 * Holds one log channel a level. Notice writes at info level, as android.util.Log has none.
 */
public final class MeasurementLog {
    public final LogChannel error = new LogChannel(Log.ERROR);
    public final LogChannel warn = new LogChannel(Log.WARN);
    public final LogChannel info = new LogChannel(Log.INFO);
    public final LogChannel notice = new LogChannel(Log.INFO);
    public final LogChannel debug = new LogChannel(Log.DEBUG);
    public final LogChannel verbose = new LogChannel(Log.VERBOSE);
}
