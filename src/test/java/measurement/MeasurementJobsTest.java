/*
 * Runs a real MeasurementHost on a Robolectric device and checks one behavior per test. Most
 * actions are DispatchTask instances of various kinds posted to the host's worker through run.
 * Results are read from the host's prefs, the engine database, or what the bound service instance
 * recorded. The last two tests call static helpers without a host.
 */
package measurement;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.INTERNET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.preference.PreferenceManager;

import com.google.android.gms.internal.measurement.zzdo;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import common.RemoteProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import widget.DispatchTask;

@RunWith(RobolectricTestRunner.class)
public class MeasurementJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records what the host hands the service, such as default parameters, DMA consent and the
     * current screen, so tests can assert on it.
     */
    private final DeviceMeasurementService service = new DeviceMeasurementService();
    /**
     * Set as the app's metaData in device, so a test can add keys to it before calling start.
     */
    private final Bundle meta = new Bundle();
    private PackageInfo pkg;

    /** The device: the app's meta-data, both network permissions, receiver, service and the stand-in. */
    @Before
    public void device() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pkg = pm.getInternalMutablePackageInfo(app.getPackageName());
        pkg.applicationInfo.metaData = meta;
        meta.putString("google_app_id", "1:1:android:1");
        pkg.requestedPermissions = new String[]{INTERNET, ACCESS_NETWORK_STATE};
        // Flag 2 is PackageInfo.REQUESTED_PERMISSION_GRANTED, so both requested permissions count
        // as granted.
        pkg.requestedPermissionsFlags = new int[]{2, 2};
        pm.addReceiverIfNotPresent(new ComponentName(app, "com.google.android.gms.measurement.AppMeasurementReceiver"));
        pm.addServiceIfNotPresent(new ComponentName(app, "com.google.android.gms.measurement.AppMeasurementService"));
        // Any bind to this component connects straight to the test's service instance, so the
        // host's calls reach it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(ServiceClient.GMS, "S"), service);
    }

    /** Starts a host as an app would and waits until it has started and bound the service. */
    private MeasurementHost start() throws InterruptedException {
        // 1234 goes into HostParams and is later read back as firstOpenTime.
        MeasurementHost host = new MeasurementHost(new HostParams(app, null, 1234L, null));
        // The first run waits for start-up work on the worker. Idling the main looper delivers
        // pending main-thread work such as the service connection. The second run waits for
        // anything that work queued on the worker.
        run(host);
        shadowOf(Looper.getMainLooper()).idle();
        run(host);
        return host;
    }

    /** Posts each task to the host's worker and waits until they have run; what the last threw. */
    private static Throwable run(MeasurementHost host, Runnable... tasks) throws InterruptedException {
        // Only the last RuntimeException is returned, because each catch overwrites thrown; errors
        // that are not RuntimeException are not caught here.
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        for (Runnable task : tasks) {
            host.worker.post(() -> {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    thrown.set(e);
                }
            });
        }
        // Posted after every task, so the latch is released only after they have all run, provided
        // the worker runs posts in order. With no tasks, run just waits for the worker's earlier
        // work.
        host.worker.post(done::countDown);
        // Fails the test if the worker does not reach the latch within 5 seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return thrown.get();
    }

    @Test
    public void fullStartStoresManifestConsentAndHandsDefaultsToTheService() throws Exception {
        // Manifest defaults deny ad storage and grant analytics storage before the host starts.
        meta.putBoolean("google_analytics_default_allow_ad_storage", false);
        meta.putBoolean("google_analytics_default_allow_analytics_storage", true);
        // commit writes the JSON synchronously, so it is in place before start reads it.
        app.getSharedPreferences("measurement_prefs", 0).edit()
                .putString("default_event_parameters", "{\"level\":3}").commit();
        MeasurementHost host = start();
        ConsentSettings consent = host.prefs.consentSettings();
        assertEquals(-10, consent.source);
        assertEquals(ConsentState.DENIED, consent.values.get(ConsentType.AD_STORAGE));
        assertEquals(ConsentState.GRANTED, consent.values.get(ConsentType.ANALYTICS_STORAGE));
        assertEquals(1234L, host.prefs.firstOpenTime.get());
        // The JSON number 3 reaches the service's Bundle as a long, which is why the test uses
        // getLong and 3L.
        assertEquals(3L, service.defaultParameters.getLong("level"));
        assertTrue(host.api.collectionStarted);
        assertTrue(host.prefs.initDone.get());
    }

    @Test
    public void startWithoutInternetLogsItAndCollectsNothing() throws Exception {
        // Only ACCESS_NETWORK_STATE is requested. The host must log the missing INTERNET
        // permission under tag FA, start no collection and send no defaults, yet still mark init
        // done.
        pkg.requestedPermissions = new String[]{ACCESS_NETWORK_STATE};
        MeasurementHost host = start();
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.equals("App is missing INTERNET permission")));
        assertFalse(host.api.collectionStarted);
        assertNull(service.defaultParameters);
        assertTrue(host.prefs.initDone.get());
    }

    @Test
    public void tcfChangeRunsTheDelayedRefreshOnceOnTheWorker() throws Exception {
        MeasurementHost host = start();
        // An IABTCF_ key fires the change listener, which schedules the refresh 500 ms ahead.
        // idleFor advances the main looper by exactly that delay, and run then waits for the
        // worker.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_PurposeConsents", "1").apply();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        run(host);
        SharedPreferences prefs = host.prefs.preferences();
        // 100 is only the fallback used if the key is absent; reading 20 shows the refresh wrote
        // consent_source.
        assertEquals(20, prefs.getInt("consent_source", 100));
        // After the key is removed, running the same tcfTask again through kind 8 must not write
        // it back.
        prefs.edit().remove("consent_source").commit();
        run(host, new DispatchTask(host.api.tcfTask, host, 8));
        assertFalse(prefs.contains("consent_source"));
    }

    @Test
    public void engineStartsPrunesStoresConditionalsAndRunsQueuedTasks() throws Exception {
        MeasurementHost host = start();
        // The engine is built on the started host with an empty EngineProvider.
        UploadEngine engine = new UploadEngine(host, new EngineProvider() { });
        // A separate EngineDatabase opens the engine's database so rows can be seeded before the
        // engine starts; it is closed before the engine opens its own handle.
        SQLiteDatabase own = new EngineDatabase(engine).getDatabase();
        long now = System.currentTimeMillis();
        // Example: the stale row is 31 × 86,400,000 ms old and the fresh row is from now. After
        // the engine starts only one row remains, so the 31-day-old row is pruned.
        own.execSQL("INSERT INTO trigger_uris VALUES ('fresh', ?), ('stale', ?)", new Object[]{now, now - 31 * 86_400_000L});
        own.close();
        // Kind 20 with a null second argument starts the engine on the worker, which also records
        // firstRunTime.
        run(host, new DispatchTask(engine, null, 20));
        SQLiteDatabase db = engine.database.getDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "trigger_uris"));
        assertTrue(engine.enginePrefs.firstRunTime.get() > 0);
        EngineBridge bridge = new EngineBridge(engine);
        // The two entries differ only in app id. The one for the app's own package is stored and
        // the one for other.app is not, leaving one row.
        run(host, new DispatchTask(bridge, new ConditionalEntry(app.getPackageName(), Map.entry("p", "v"), 60_000), 10),
                new DispatchTask(bridge, new ConditionalEntry("other.app", Map.entry("p", "v"), 60_000), 10));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "conditional_properties"));
        // A null value with a time to live of 0 removes the stored property, bringing the count
        // back to 0.
        run(host, new DispatchTask(bridge, new ConditionalEntry(app.getPackageName(),
                new AbstractMap.SimpleEntry<>("p", null), 0), 10));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "conditional_properties"));
        List<Integer> order = new ArrayList<>();
        // Two runnables queued on the engine run first in, first out, giving the list 1 then 2.
        run(host, new DispatchTask(engine, () -> order.add(1)), new DispatchTask(engine, () -> order.add(2)));
        assertEquals(List.of(1, 2), order);
        db.close();
    }

    @Test
    public void triggersAreQueuedOnlyWhenNewerThanTheirSource() throws Exception {
        MeasurementHost host = start();
        // Example: source 1 at 500 is kept. A later 400 for source 1 is older and is dropped,
        // while source 2 at 7 is new and is kept, so each source keeps its newest timestamp.
        run(host, new DispatchTask(List.of(new TriggerRecord(1, 500)), host.api, 11),
                new DispatchTask(List.of(new TriggerRecord(1, 400), new TriggerRecord(2, 7)), host.api, 11));
        assertEquals(Long.valueOf(500), host.prefs.triggerTimestamps().get(1));
        assertEquals(Long.valueOf(7), host.prefs.triggerTimestamps().get(2));
    }

    @Test
    public void idsResetOnlyWhenTheScopeChanges() throws Exception {
        MeasurementHost host = start();
        host.prefs.appInstanceId.set("id");
        // Scope "a" twice leaves the id untouched; only the change to "b" resets appInstanceId to
        // null.
        run(host, new DispatchTask("a", host.api, 12), new DispatchTask("a", host.api, 12));
        assertEquals("id", host.prefs.appInstanceId.get());
        run(host, new DispatchTask("b", host.api, 12));
        assertNull(host.prefs.appInstanceId.get());
    }

    @Test
    public void sessionIdIsAnsweredUntilTheSessionExpires() throws Exception {
        MeasurementHost host = start();
        long now = System.currentTimeMillis();
        host.prefs.preferences().edit().putLong("session_id", 42).putLong("last_session_activity", now).commit();
        // With last activity at now, the session expires only strictly after 30 minutes: now +
        // 1,800,000 is still live, and one millisecond later it has expired.
        assertFalse(host.prefs.isSessionExpired(now + 30 * 60_000));
        assertTrue(host.prefs.isSessionExpired(now + 30 * 60_000 + 1));
        List<Bundle> answers = new ArrayList<>();
        // answers collects every Bundle the receiver is given, in call order.
        zzdo receiver = answers::add;
        run(host, new DispatchTask(host.api, receiver, 13));
        // A last activity of 0 makes the session expired, so the second answer is null rather than
        // a Bundle with r set to 42.
        host.prefs.preferences().edit().putLong("last_session_activity", 0).commit();
        run(host, new DispatchTask(host.api, receiver, 13));
        assertEquals(42, answers.get(0).getLong("r"));
        assertNull(answers.get(1));
    }

    @Test
    public void measurementEnabledIsStored() throws Exception {
        MeasurementHost host = start();
        // Kind 14 with false stores measurement_enabled as false and leaves collection stopped.
        run(host, new DispatchTask(host.api, false, 14));
        assertFalse(host.prefs.preferences().getBoolean("measurement_enabled", true));
        assertFalse(host.api.collectionStarted);
    }

    @Test
    public void dmaConsentIsStoredAndSentOnlyByPrecedence() throws Exception {
        MeasurementHost host = start();
        // The first consent has source 30 and the second has 40. By the precedence in
        // consentRules, 40 cannot replace 30, so both the stored string and what the service
        // received stay with the first consent.
        DmaConsent kept = new DmaConsent(true, 30, null, null);
        host.api.setDmaConsent(kept, true);
        host.api.setDmaConsent(new DmaConsent(false, 40, null, null), true);
        run(host);
        assertEquals(kept.serialized, host.prefs.preferences().getString("dma_consent_settings", null));
        assertEquals(kept.serialized, service.dmaConsent.serialized);
        // The first consent's true shows up as AD_USER_DATA granted on the service's copy.
        assertEquals(ConsentState.GRANTED, service.dmaConsent.values.get(ConsentType.AD_USER_DATA));
    }

    @Test
    public void aSecondInterceptorIsRefused() throws Exception {
        MeasurementHost host = start();
        AppMeasurementDynamiteService dynamite = new AppMeasurementDynamiteService(host);
        RemoteProxy first = new RemoteProxy(new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        RemoteProxy second = new RemoteProxy(new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        // The first interceptor is accepted without error. The second throws IllegalStateException
        // on the worker, which run catches and returns, and the first stays installed as
        // eventHook.
        assertNull(run(host, new DispatchTask(dynamite, first, 16)));
        assertTrue(run(host, new DispatchTask(dynamite, second, 16)) instanceof IllegalStateException);
        assertSame(first, host.api.eventHook);
    }

    @Test
    public void currentScreenGoesToTheService() throws Exception {
        MeasurementHost host = start();
        // Screen id 7, the name Home and the app's own package must all reach the service.
        run(host, new DispatchTask(host.serviceClient, new ScreenInfo(7, "Home", "HomeActivity"), 17));
        assertEquals("Home", service.screen.name);
        assertEquals(7, service.screen.id);
        assertEquals(app.getPackageName(), service.screenPackage);
    }

    @Test
    public void aLostServiceIsBoundAgainOnce() throws Exception {
        MeasurementHost host = start();
        int binds = shadowOf(app).getBoundServiceConnections().size();
        ComponentName name = new ComponentName(ServiceClient.GMS, "S");
        // Two disconnect callbacks in a row must lead to a single rebind. The service is cleared
        // first; once the main looper idles and the worker runs, the same service is back and
        // exactly one more connection has been recorded.
        host.serviceClient.handler.onServiceDisconnected(name);
        host.serviceClient.handler.onServiceDisconnected(name);
        run(host);
        assertNull(host.serviceClient.service);
        shadowOf(Looper.getMainLooper()).idle();
        run(host);
        assertSame(service, host.serviceClient.service);
        assertEquals(binds + 1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void consentRules() {
        // As in the DMA test, source 40 may not replace 30 while 30 may replace 30 and -10 may
        // replace 100. A null string parses to the default source 100.
        assertTrue(ConsentSettings.canOverride(-10, 100));
        assertTrue(ConsentSettings.canOverride(30, 30));
        assertFalse(ConsentSettings.canOverride(40, 30));
        assertEquals(100, DmaConsent.parse(null).source);
    }

    @Test
    public void appIdChangesOnlyWhenBothIdsAreSetAndDiffer() {
        // Differing ids give true and equal ids give false. A null second id gives false even when
        // the other pair differs. A null first id with a set second id gives true when the other
        // pair differs.
        assertTrue(MeasurementUtils.appIdChanged("g1", "g2", null, null));
        assertFalse(MeasurementUtils.appIdChanged("g1", null, "a1", "a2"));
        assertFalse(MeasurementUtils.appIdChanged("g1", "g1", null, null));
        assertTrue(MeasurementUtils.appIdChanged(null, "g2", "a1", "a2"));
        assertFalse(MeasurementUtils.appIdChanged(null, null, "a1", null));
    }
}
