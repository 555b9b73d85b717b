/*
 * Wraps a ChannelResult so that its answers are posted to the main looper, whatever thread calls
 * success or error.
 */
package channel;

import android.os.Handler;
import android.os.Looper;

import widget.DispatchTask;

/**
 * Answers the caller's result on the main looper.
 */
public class ResultPoster implements ChannelResult {
    public final ChannelResult result;
    /**
     * The handler is bound to the main looper when the poster is built, so a poster can be created
     * on any thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    public ResultPoster(ChannelResult result) {
        this.result = result;
    }

    /** Answers the result with value on the main looper. */
    public void success(Object value) {
        handler.post(new DispatchTask(this, value, 23));
    }

    public void error(String code, String message, Object details) {
        // The arguments are captured and passed unchanged to the wrapped result when the main
        // looper runs the post.
        handler.post(() -> result.error(code, message, details));
    }
}
