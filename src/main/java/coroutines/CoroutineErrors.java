/*
 * Routes a failure from work that has no caller to the current thread's uncaught-exception
 * handler; the context argument is never read.
 */
package coroutines;

import coroutinecontext.EmptyContext;

/**
 * Reports failures of tasks that have no caller to throw to.
 */
public final class CoroutineErrors {
    private CoroutineErrors() {
    }

    /**
     * Hands the failure to the current thread's uncaught-exception handler.
     */
    public static void handle(EmptyContext context, Throwable exception) {
        Thread thread = Thread.currentThread();
        // When no handler is set, getUncaughtExceptionHandler falls back to the thread's group, so
        // it is not null while the thread is alive.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
