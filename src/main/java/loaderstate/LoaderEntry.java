/*
 * Keeps the latest result; setResult stores it on the calling thread, and postResult hands it to
 * setResult on the main looper.
 */
package loaderstate;

import android.os.Handler;
import android.os.Looper;

import loader.LoadListener;

/**
 * Holds the last result a loader delivered.
 */
public class LoaderEntry implements LoadListener {
    public volatile Object result;

    public void setResult(Object result) {
        this.result = result;
    }

    public void postResult(Object result) {
        new Handler(Looper.getMainLooper()).post(() -> setResult(result));
    }
}
