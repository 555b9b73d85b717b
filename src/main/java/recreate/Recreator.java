/*
 * Looks up both overloads by reflection once, when the class is initialized, and makes them
 * accessible. Any failure, such as the method being absent on the running platform, is swallowed
 * and leaves that field null, so callers must check for null before invoking.
 */
package recreate;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * Holds ActivityThread's performStopActivity methods, found once; null where absent.
 */
public final class Recreator {
    public static final Method stopWithReason = find(IBinder.class, boolean.class, String.class);
    public static final Method stopPlain = find(IBinder.class, boolean.class);

    private Recreator() {
    }

    private static Method find(Class<?>... types) {
        try {
            Method method = Class.forName("android.app.ActivityThread")
                    .getDeclaredMethod("performStopActivity", types);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            return null;
        }
    }
}
