/*
 * Registers a broadcast receiver and passes export flags only on platforms whose API accepts them.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers receivers with export flags where the platform takes them.
 */
public final class ReceiverCompat {
    private ReceiverCompat() {
    }

    /**
     * Flags are passed on API 33 and up and left off below.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // The three-argument overload with flags such as RECEIVER_EXPORTED exists from API 33;
        // older releases lack it, so there the flags are dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, flags);
        }
        // Like the overload above, this returns the sticky Intent that matches filter, or null
        // when there is none.
        return context.registerReceiver(receiver, filter);
    }
}
