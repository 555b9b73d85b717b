package channel;

import android.os.Handler;
import android.os.Looper;

/**
 * Answers the caller's result on the main looper.
 */
public class ResultPoster {
    public final ChannelResult result;
    final Handler handler = new Handler(Looper.getMainLooper());

    public ResultPoster(ChannelResult result) {
        this.result = result;
    }

    public void error(String code, String message, Object details) {
        handler.post(() -> result.error(code, message, details));
    }
}
