/*
 * Keeps the options of one file pick and the ChannelResult that must answer it, and makes sure
 * that result is answered at most once. Each finish method answers only while pendingResult is set
 * and clears it afterwards, so any later success or error call does nothing.
 */
package filepicker;

import android.app.Activity;

import channel.ChannelResult;

/**
 * Holds a file pick's settings and answers its pending result once.
 */
public class PickerDelegate {
    public final Activity activity;
    public final String fileType;
    public final int compressionQuality;
    public final boolean loadIntoMemory;
    /**
     * This field is non-final because finishing sets it to null; the null value is what marks the
     * pick as answered.
     */
    ChannelResult pendingResult;

    public PickerDelegate(Activity activity, String fileType, int compressionQuality, boolean loadIntoMemory,
            ChannelResult pendingResult) {
        this.activity = activity;
        this.fileType = fileType;
        this.compressionQuality = compressionQuality;
        this.loadIntoMemory = loadIntoMemory;
        this.pendingResult = pendingResult;
    }

    public void finishWithSuccess(Object value) {
        // A second finish, or one made after an error, finds null here and is ignored.
        if (pendingResult != null) {
            pendingResult.success(value);
            pendingResult = null;
        }
    }

    public void finishWithError(String code, String message) {
        if (pendingResult != null) {
            // details is always null for errors sent from here.
            pendingResult.error(code, message, null);
            pendingResult = null;
        }
    }
}
