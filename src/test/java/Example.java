/*
 * Runs two pieces under Robolectric. First, a pick result holding two clip items goes to a
 * PickerDelegate through DispatchTask kind 22, and its ChannelResult prints either the success
 * value or the error code. Second, a BoundedDispatcher with a limit of 2 over a four-thread pool
 * runs six tasks and records the largest number running at once.
 */
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import channel.ChannelResult;
import filepicker.PickerDelegate;
import limits.BoundedDispatcher;
import limits.Dispatcher;
import widget.DispatchTask;

import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picks two files (kind 22) and runs six tasks on a bounded dispatcher (default). */
@RunWith(RobolectricTestRunner.class)
public class Example {
    static Uri write(Activity activity, String name) throws Exception {
        // Writes the file's own name as its content into the activity's files directory, then
        // returns a file Uri for it.
        return Uri.fromFile(Files.writeString(activity.getFilesDir().toPath().resolve(name), name).toFile());
    }

    @Test
    public void run() throws Exception {
        var activity = Robolectric.buildActivity(Activity.class).setup().get();
        var picked = new Intent();
        // newRawUri creates the first item and the second is added to it, giving one ClipData with
        // two items.
        picked.setClipData(ClipData.newRawUri(null, write(activity, "notes.txt")));
        picked.getClipData().addItem(new ClipData.Item(write(activity, "list.csv")));
        new DispatchTask(new PickerDelegate(activity, "*/*", 0, false, new ChannelResult() {
            public void success(Object value) { System.out.println("picked: " + value); }
            public void error(String code, String message, Object details) { System.out.println(code); }
        }), picked, 22).run();
        var pool = Executors.newFixedThreadPool(4);
        var dispatcher = new BoundedDispatcher(new Dispatcher() {
            public boolean needsDispatch() { return false; }
            public void dispatch(BoundedDispatcher bounded, Runnable worker) { pool.execute(worker); }
        }, 2);
        var active = new AtomicInteger();
        var most = new AtomicInteger();
        for (int n : new int[] {1, 2, 3, 4, 5, 6}) {
            dispatcher.dispatch(() -> {
                // Each task parks for 20 ms so tasks overlap. most keeps the highest active count
                // seen, which can be compared with the limit of 2 and the pool's four threads.
                most.accumulateAndGet(active.incrementAndGet(), Math::max);
                LockSupport.parkNanos(20_000_000);
                System.out.println(n + " squared is " + n * n);
                active.decrementAndGet();
            });
        }
        // shutdown still lets queued work finish, and awaitTermination waits up to a minute so
        // every task has finished before most is printed.
        pool.shutdown();
        pool.awaitTermination(1, TimeUnit.MINUTES);
        System.out.println("limit 2: at most " + most + " tasks ran at once");
    }
}
