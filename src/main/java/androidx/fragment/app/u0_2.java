package androidx.fragment.app;

import java.util.ArrayList;

/**
 * Operations waiting to run.
 */
public final class u0_2 {
    public final ArrayList<Runnable> b = new ArrayList<>();

    /**
     * Runs the pending operations in order and clears them.
     */
    public void i() {
        ArrayList<Runnable> pending = new ArrayList<>(b);
        b.clear();
        for (Runnable operation : pending) {
            operation.run();
        }
    }
}
