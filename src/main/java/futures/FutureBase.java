/*
 * A future completed exactly once by complete, fail or cancel, all of which go through the
 * synchronized finish. The latch is released on that first completion, so get blocks until then
 * and isDone only reads the latch's count. Failures and cancellations are kept as a FailureValue
 * in value, and report turns them back into exceptions for both get methods.
 */
package futures;

import failure.FailureSource;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future completed once with a value, a failure or a cancellation. value holds the result, or a
 * FailureValue for a failure.
 */
public class FutureBase implements Future<Object>, FailureSource {
    /**
     * The field is volatile so that isCancelled and report, which read it without the lock, see
     * the value that finish wrote.
     */
    public volatile Object value;
    private final CountDownLatch done = new CountDownLatch(1);

    public boolean complete(Object result) {
        return finish(result);
    }

    public boolean fail(Throwable exception) {
        return finish(new FailureValue(exception));
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // mayInterruptIfRunning is never read; cancelling only stores a CancellationException, and
        // it returns false when the future is already done.
        return finish(new FailureValue(new CancellationException()));
    }

    private synchronized boolean finish(Object result) {
        // Checking and setting under one lock lets only the first finisher win; for example,
        // complete after cancel returns false and the cancellation stays.
        if (isDone()) {
            return false;
        }
        // value is set before countDown, so every thread the latch releases sees the value.
        value = result;
        done.countDown();
        return true;
    }

    @Override
    public boolean isCancelled() {
        return isDone() && value instanceof FailureValue
                && ((FailureValue) value).exception instanceof CancellationException;
    }

    @Override
    public boolean isDone() {
        return done.getCount() == 0;
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        done.await();
        return report();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // On a timeout the future is left unfinished and can still complete later.
        if (!done.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return report();
    }

    /**
     * A cancellation is thrown as is; any other failure comes wrapped in ExecutionException.
     */
    private Object report() throws ExecutionException {
        Object result = value;
        if (result instanceof FailureValue) {
            Throwable exception = ((FailureValue) result).exception;
            if (exception instanceof CancellationException) {
                throw (CancellationException) exception;
            }
            throw new ExecutionException(exception);
        }
        return result;
    }
}
