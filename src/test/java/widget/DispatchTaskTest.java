/*
 * Exercises DispatchTask's numbered kinds under Robolectric. The test instance stands in for every
 * callback the cases reach, so each delivered value is appended to got in arrival order and the
 * asserts compare that list. Some cases run a DispatchTask directly with two objects and a kind
 * number. Others drive a class that reaches it indirectly: TaskLoader, IpcClient, ResultPoster or
 * BoundedDispatcher. until drains the main looper for work that finishes on other threads.
 * dispatch only stores workers, so the BoundedDispatcher cases run them by hand and choose the
 * thread.
 */
package widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.fragment.app.PendingOperations;

import channel.ChannelResult;
import channel.ResultPoster;
import events.EventDispatcher;
import events.EventListener;
import events.EventMessage;
import filepicker.PickedFile;
import filepicker.PickerDelegate;
import futures.FailureValue;
import futures.InternalFuture;
import futures.ResultCallback;
import limits.BoundedDispatcher;
import limits.Dispatcher;
import loader.TaskLoader;
import loaderstate.LoaderEntry;
import menu.MenuCallback;
import menu.MenuModel;
import messaging.IpcClient;
import recreate.LifecycleWatcher;
import stream.StreamEvent;
import stubs.EchoMessengerService;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The test is each callback the cases reach; got records what reached them. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTaskTest implements ChannelResult, ResultCallback, EventListener, MenuCallback, Dispatcher {
    /**
     * Shared by every callback below, so the order of entries is the order of delivery; JUnit
     * makes a new instance per test, so each test starts with it empty.
     */
    private final List<Object> got = new ArrayList<>();
    /**
     * Filled only by dispatch; a worker appearing twice means the same Runnable was handed back
     * rather than a new one made.
     */
    private final List<Runnable> workers = new ArrayList<>();
    /**
     * Built through setup so it is resumed and has a window-attached content view, which the popup
     * case relies on.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    public void success(Object value) { got.add(value); }
    /**
     * Only the code is kept, so a failure shows in got as that string alone (the picker case
     * expects "unknown_activity" this way).
     */
    public void error(String code, String message, Object details) { got.add(code); }
    public void onSuccess(Object result) { got.add(result); }
    public void onError(Throwable error) { got.add(error); }
    public void onMessage(EventMessage message) { got.add(message); }
    public void onEvent(StreamEvent event) { got.add(event); }
    public void onModeChange(MenuModel menu) { got.add(menu); }
    public boolean needsDispatch() { return true; }
    /**
     * Nothing runs here; the worker waits until a test calls it.
     */
    public void dispatch(BoundedDispatcher dispatcher, Runnable worker) { workers.add(worker); }

    /**
     * Polls up to 300 times with 10 ms sleeps (about 3 s), idling the main looper each round so
     * posted callbacks run; on timeout it returns quietly and the following assert fails instead.
     */
    private static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void kind0OpensThePopupOnlyWhenAttached() {
        // The first pass uses the activity's attached content view, the second a View never
        // attached to a window.
        for (View view : new View[] {activity.findViewById(android.R.id.content), new View(activity)}) {
            OverflowPresenter presenter = new OverflowPresenter();
            presenter.menu = new MenuModel();
            presenter.menu.callback = this;
            presenter.menuView = view;
            // A non-null no-op, so the assert at the end shows run clears it in both passes.
            presenter.pendingOpen = () -> { };
            OverflowMenuPopup popup = new OverflowMenuPopup(new View(activity), view);
            new DispatchTask(presenter, popup, 0).run();
            // got grows across both passes: the first pass must show the popup with exactly one
            // entry recorded, and the second must leave it hidden once got is past one.
            assertEquals(got.size() == 1, popup.isShowing());
            assertSame(popup.isShowing() ? popup : null, presenter.overflowPopup);
            assertNull(presenter.pendingOpen);
        }
    }

    @Test
    public void kinds1To3Recreate() {
        LifecycleWatcher watcher = new LifecycleWatcher() {
            public void onActivityStopped(Activity stopped) { got.add(stopped); }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(watcher);
        // Kind 1 must make the watcher's currentActivity this activity.
        new DispatchTask(activity, watcher, 1).run();
        assertSame(activity, watcher.currentActivity);
        // Kind 3, given this activity's token and the current ActivityThread, must cause exactly
        // one onActivityStopped for it: the single entry the next assert allows.
        new DispatchTask(activity.getActivityToken(), ActivityThread.currentActivityThread(), 3).run();
        assertEquals(List.of(activity), got);
        new DispatchTask(watcher, activity.getApplication(), 2).run();
        // After kind 2, stopping a second activity must add nothing, so the watcher no longer
        // hears the application's callbacks.
        Robolectric.buildActivity(Activity.class).setup().stop();
        assertEquals(List.of(activity), got);
    }

    @Test
    public void kind4RunsPendingOperationsInOrder() {
        PendingOperations pending = new PendingOperations();
        pending.operations.add(() -> got.add(1));
        pending.operations.add(() -> got.add(2));
        // The first argument is null; this case needs kind 4 to work from the PendingOperations
        // alone.
        new DispatchTask(null, pending, 4).run();
        assertEquals(List.of(1, 2), got);
        assertTrue(pending.operations.isEmpty());
    }

    @Test
    public void kind5DeliversOnlyTheCurrentLoad() throws Exception {
        CompletableFuture<String> gate = new CompletableFuture<>();
        // Every load blocks on the gate, so both startLoad calls are in flight before any result
        // exists.
        TaskLoader loader = new TaskLoader() {
            protected Object loadInBackground() { return gate.join(); }
        };
        loader.listener = new LoaderEntry() {
            public void setResult(Object result) { got.add(result); }
        };
        loader.startLoad();
        loader.startLoad();
        // The second startLoad replaced currentTask; this is the load whose result may be
        // delivered.
        var second = loader.currentTask;
        gate.complete("r");
        until(() -> second.status == 3);
        // Completing the gate frees both loads with "r", yet got holds one "r", so only one
        // delivery reached the listener.
        assertEquals(List.of("r"), got);
    }

    private InternalFuture send(IBinder binder, long timeoutMillis) {
        // The null component name makes Robolectric hand this binder to any bind, so the Intent
        // below only names the service.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(null, binder);
        IpcClient client = new IpcClient(activity, new Intent(activity, EchoMessengerService.class),
                Executors.newSingleThreadScheduledExecutor());
        // Set per call, so one case can wait long and another time out quickly.
        client.timeoutMillis = timeoutMillis;
        return client.send(new Bundle());
    }

    @Test
    public void kinds6And7AnswerOrTimeOut() throws Exception {
        var answered = send(new EchoMessengerService().onBind(null), 30_000);
        // This handler consumes every message and never replies, so only the 50 ms timeout can
        // complete the future.
        var dropped = send(new Messenger(new Handler(getMainLooper(), m -> true)).getBinder(), 50);
        until(() -> answered.isDone() && dropped.isDone());
        // The echo service copies the request and adds "echoed"=true, which shows the reply came
        // back through the binder.
        assertTrue(((Bundle) answered.get()).getBoolean("echoed"));
        assertEquals("ipc.IpcException: Timed out waiting for response",
                assertThrows(ExecutionException.class, dropped::get).getCause().toString());
    }

    @Test
    public void kind21ReportsValueAndFailures() {
        Exception failure = new Exception();
        // Given a FailureValue directly, the future's value reads as a failure.
        InternalFuture notDone = new InternalFuture();
        notDone.value = new FailureValue(failure);
        for (Object future : new Object[] {CompletableFuture.completedFuture("v"),
                CompletableFuture.failedFuture(failure), notDone}) {
            new DispatchTask(this, future, 21).run();
        }
        // Both failures arrive as the same Exception object, unwrapped, through onError.
        assertEquals(List.of("v", failure, failure), got);
        // toString embeds the first argument's own toString.
        assertEquals("DispatchTask{" + this + "}", new DispatchTask(this, notDone, 21).toString());
    }

    private Uri write(String name) throws Exception {
        // The file's content is its name, so each file is one byte and appears as name plus size,
        // for example "a1".
        return Uri.fromFile(Files.writeString(activity.getFilesDir().toPath().resolve(name), name).toFile());
    }

    private void pick(String fileType, Intent result) {
        // Each call records one answer in got, so the answers are indexed by call order.
        new DispatchTask(new PickerDelegate(activity, fileType, 0, false, this), result, 22).run();
    }

    private String read(int answer) {
        // Renders the picked files at that index as name+size strings, for example [a1, b1].
        return ((List<PickedFile>) got.get(answer)).stream().map(f -> f.name + f.size).toList().toString();
    }

    @Test
    public void kind22PicksFilesADirectoryAndItems() throws Exception {
        Uri a = write("a");
        Uri b = write("b");
        Intent twoFiles = new Intent();
        twoFiles.setClipData(ClipData.newRawUri(null, a));
        twoFiles.getClipData().addItem(new ClipData.Item(b));
        pick("*/*", twoFiles);
        pick("*/*", new Intent().setData(a));
        pick("*/*", new Intent().putParcelableArrayListExtra("selectedItems", new ArrayList<>(List.of(b))));
        // An Intent with no data, clip or extra gives the "unknown_activity" code at index 3.
        pick("*/*", new Intent());
        // Registered only before the directory pick, since only that pick resolves volumes.
        shadowOf(activity.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume.Builder("sd",
                activity.getCacheDir(), "sd", activity.getUser(), "mounted").setRemovable(true).build());
        shadowOf(activity.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume.Builder("v",
                activity.getFilesDir(), "v", activity.getUser(), "mounted").setPrimary(true).build());
        // "primary:Docs" must resolve against the primary volume (the files dir), not the
        // removable one on the cache dir.
        pick("dir", new Intent().setData(
                DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Docs")));
        assertEquals("[a1, b1]", read(0));
        assertEquals("[a1]", read(1));
        assertEquals("[b1]", read(2));
        assertEquals(List.of("unknown_activity", activity.getFilesDir() + "/Docs"), got.subList(3, 5));
    }

    @Test
    public void kinds23To25ReachTheirListeners() {
        // Delivery waits for the main looper, so got stays empty until the idle below.
        new ResultPoster(this).success("v");
        assertTrue(got.isEmpty());
        shadowOf(getMainLooper()).idle();
        EventDispatcher events = new EventDispatcher(this);
        EventMessage message = new EventMessage(1);
        StreamEvent event = new StreamEvent(2);
        // Kind 24 takes the dispatcher first and the message second; kind 25 swaps them, event
        // first.
        new DispatchTask(events, message, 24).run();
        new DispatchTask(event, events, 25).run();
        assertEquals(List.of("v", message, event), got);
    }

    @Test
    public void defaultKeepsGoingPastAThrowingTask() throws Exception {
        // One worker serves both tasks: workers ends with a single entry.
        BoundedDispatcher tasks = new BoundedDispatcher(this, 1);
        Error boom = new Error();
        tasks.dispatch(() -> { throw boom; });
        tasks.dispatch(() -> got.add(2));
        Thread thread = new Thread(workers.get(0));
        // Catches the Error once it leaves a task, so it lands in got in order with the other
        // task's entry.
        thread.setUncaughtExceptionHandler((t, e) -> got.add(e));
        thread.start();
        thread.join();
        // boom before 2 means the error reached the thread's handler and the same worker still
        // went on to the second task.
        assertEquals(List.of(boom, 2), got);
        assertEquals(1, workers.size());
    }

    @Test
    public void defaultHandsTheWorkerBackAfter16Tasks() {
        BoundedDispatcher tasks = new BoundedDispatcher(this, 1);
        for (int i = 0; i < 20; i++) {
            tasks.dispatch(() -> got.add(0));
        }
        // Runs 16 tasks and then hands itself back through dispatch, so workers holds it twice;
        // the second run does the remaining 4 (16 + 4 = 20).
        workers.get(0).run();
        assertEquals(16, got.size());
        workers.get(1).run();
        assertEquals(20, got.size());
        assertEquals(List.of(workers.get(0), workers.get(0)), workers);
    }
}
