/*
 * Runs one load for its TaskLoader away from the main thread and posts the result back to the main
 * looper.
 */
package loader;

import android.os.Handler;
import android.os.Looper;

import widget.DispatchTask;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs one load of its loader off the main thread.
 */
public final class BackgroundTask implements Runnable {
    public final TaskLoader loader;
    public final AtomicBoolean cancelled = new AtomicBoolean();
    /** 1 waiting, 2 running, 3 finished; changed on the main thread only. */
    public int status = 1;

    BackgroundTask(TaskLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // A task cancelled before it runs skips loadInBackground and posts null; a cancel during
        // the load does not stop it.
        Object result = cancelled.get() ? null : loader.loadInBackground();
        // A post is made for every run, whether or not it was cancelled.
        new Handler(Looper.getMainLooper()).post(new DispatchTask(this, result, 5));
    }
}
