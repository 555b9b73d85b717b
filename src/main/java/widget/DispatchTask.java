/*
 * Runs one of many small posted jobs, picked by the integer kind fixed at construction. Each case
 * reads the two untyped slots, target and payload, with the casts that kind expects. The cases
 * cover overflow-menu popups, activity recreation, loader results, messenger IPC connects and
 * timeouts, measurement startup and consent, upload-engine setup and queueing, future callbacks,
 * file-picker results and event delivery. Any kind without its own case drains a bounded
 * dispatcher's queue. Callers must pair each kind with objects of the matching types, because a
 * mismatched object makes a cast in run throw ClassCastException.
 */
package widget;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.PendingOperations;

import bundles.BundleLists;

import channel.ResultPoster;

import checks.Require;

import com.google.android.gms.internal.measurement.zzdo;
import com.google.android.gms.internal.measurement.zzdw;
import com.google.android.gms.internal.measurement.zzpn;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import common.RemoteProxy;
import common.ThreadChecks;

import compat.ReceiverCompat;

import coroutinecontext.EmptyContext;

import coroutines.CoroutineErrors;

import events.EventDispatcher;
import events.EventMessage;

import failure.FailureSource;

import filepicker.PickedFile;
import filepicker.PickerDelegate;

import fileutil.PickerFiles;

import futures.FailureValue;
import futures.FutureBase;
import futures.InternalFuture;
import futures.ResultCallback;

import futureutil.FutureResults;

import ipc.IpcException;

import limits.BoundedDispatcher;

import loader.BackgroundTask;
import loader.LoadListener;
import loader.TaskLoader;

import loaderstate.LoaderEntry;

import measurement.ApiComponent;
import measurement.ApiTask;
import measurement.AppIdentity;
import measurement.AppInfo;
import measurement.ClientTask;
import measurement.ConditionalEntry;
import measurement.ConnectivityMonitor;
import measurement.ConsentSettings;
import measurement.ConsentState;
import measurement.ConsentType;
import measurement.DelayedRunnable;
import measurement.DelayedTask;
import measurement.DmaConsent;
import measurement.EngineBridge;
import measurement.EngineDatabase;
import measurement.EnginePrefs;
import measurement.EngineProvider;
import measurement.EngineState;
import measurement.EventHook;
import measurement.Flag;
import measurement.Flags;
import measurement.HostParams;
import measurement.LocalStore;
import measurement.LogChannel;
import measurement.LongPref;
import measurement.MeasurementApi;
import measurement.MeasurementConfig;
import measurement.MeasurementHost;
import measurement.MeasurementLog;
import measurement.MeasurementPrefs;
import measurement.MeasurementUtils;
import measurement.MeasurementWorker;
import measurement.ScreenInfo;
import measurement.ServiceBinding;
import measurement.ServiceClient;
import measurement.ServiceConnectionHandler;
import measurement.SessionStore;
import measurement.SessionTracker;
import measurement.StateComponent;
import measurement.TaskOwner;
import measurement.TcfChangeListener;
import measurement.TriggerRecord;
import measurement.TriggerState;
import measurement.TriggerStore;
import measurement.UploadEngine;
import measurement.UploadHelper;

import menu.MenuCallback;
import menu.MenuModel;
import menu.PopupHelper;

import messaging.IpcConnection;
import messaging.PendingRequest;
import messaging.QueueTask;

import prefs.StringPref;

import recreate.LifecycleWatcher;
import recreate.Recreator;

import session.SessionComponent;

import shared.DescriptionNode;
import shared.MultiReceiver;

import stream.StreamEvent;

import tasks.ServiceTask;

import text.DescriptionBuilder;

import wrappers.PackageChecks;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runnable whose work is chosen by {@code kind}; each case handles one kind of posted task.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the case in run and toString. Values 0 to 25 have their own cases, and any other
     * value falls to the dispatcher-draining default.
     */
    public final int kind;
    /**
     * First untyped argument of the job. It is not final because the default case replaces it with
     * each next task it pulls from the dispatcher.
     */
    public Object target;
    /**
     * Second untyped argument, whose type depends on kind: for example an UploadEngine for kind 20
     * or a PickerDelegate for kind 22.
     */
    public final Object payload;

    /**
     * Builds a kind-19 job. When run on the engine's worker, it appends task to the engine's
     * pending list and then drains that list.
     */
    public DispatchTask(UploadEngine engine, Runnable task) {
        this.kind = 19;
        this.target = engine;
        this.payload = task;
    }

    /**
     * Kind 6 completes a messenger connection while holding the connection's lock. A non-null
     * binder is wrapped in a RemoteProxy, the state moves to 2, and a QueueTask for the connection
     * is handed to the client's executor. A null binder, or a RemoteException from building the
     * proxy, fails the connection with code 0 and a message.
     */
    private final void handleServiceConnected() {
        IpcConnection connection = (IpcConnection) this.target;
        IBinder binder = (IBinder) this.payload;
        // Synchronizing on the connection orders these assignments with other code that locks the
        // same object, such as the request timeout in kind 7.
        synchronized (connection) {
            if (binder != null) {
                try {
                    // Building the proxy can throw RemoteException, which is why only this step
                    // sits inside the try.
                    connection.messenger = new RemoteProxy(binder);
                } catch (RemoteException e) {
                    connection.fail(0, e.getMessage());
                    // Returning here skips setting state 2, so a connection whose proxy could not
                    // be built never reaches that state.
                    return;
                }
                connection.state = 2;
                connection.client.executor.execute(new QueueTask(connection, 0));
                return;
            }
            connection.fail(0, "Null service connection");
        }
    }

    /**
     * Kind 9 takes a MeasurementHost (payload) from constructed to started, using the HostParams
     * (target) for its start time and init bundle. It then applies stored and default consent,
     * registers listeners and, when uploading is possible, reconciles app ids and starts
     * collection. Utils, prefs and identity each throw IllegalStateException if initialized a
     * second time, so this runs at most once per host.
     */
    private final void initializeMeasurement() {
        MeasurementHost host = (MeasurementHost) this.payload;
        HostParams params = (HostParams) this.target;
        MeasurementWorker worker = host.worker;
        // The worker must be started and the current thread must be that worker before any
        // component below is built or initialized.
        MeasurementHost.ensureStarted(worker);
        worker.assertOnWorker();
        // Components are created, initialized and stored on the host in a fixed order: state,
        // identity, local store, then service client.
        StateComponent stateComponent = new StateComponent(host);
        stateComponent.start();
        host.stateComponent = stateComponent;
        long startTime = params.startTime;
        AppIdentity identity = new AppIdentity(host);
        // Identity starts with a zero counter and no scope id, and it records the params start
        // time as its init time before initialize runs.
        identity.counter = 0L;
        identity.scopeId = null;
        identity.initTime = startTime;
        identity.initialize();
        host.identity = identity;
        LocalStore localStore = new LocalStore(host);
        localStore.initialize();
        host.localStore = localStore;
        ServiceClient serviceClient = new ServiceClient(host);
        serviceClient.initialize();
        host.serviceClient = serviceClient;
        MeasurementUtils utils = host.utils;
        // Utils, prefs and identity each pass the same guard: throw if already initialized, run
        // setup, increment the host's shared initializedCount, then set the flag. The count later
        // matches componentCount only if each counted component did this exactly once.
        if (utils.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        utils.setUp();
        ((MeasurementHost) utils.host).initializedCount.incrementAndGet();
        utils.initialized = true;
        MeasurementPrefs hostPrefs = host.prefs;
        if (hostPrefs.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        hostPrefs.prepare();
        ((MeasurementHost) hostPrefs.host).initializedCount.incrementAndGet();
        hostPrefs.initialized = true;
        AppIdentity hostIdentity = host.identity;
        if (hostIdentity.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        hostIdentity.onInitialize();
        ((MeasurementHost) hostIdentity.host).initializedCount.incrementAndGet();
        hostIdentity.initialized = true;
        MeasurementLog log = host.log;
        MeasurementHost.ensureStarted(log);
        LogChannel info = log.info;
        info.writeValue("App measurement initialized, version", 106000L);
        MeasurementHost.ensureStarted(log);
        info.write("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
        String packageName = identity.getPackage();
        // The debug-mode hint is written only when the host has no configured app id. Which of the
        // two hints is written depends on whether the package matches the configured debug app.
        if (TextUtils.isEmpty(host.configuredAppId)) {
            String message;
            if (utils.matchesDebugApp(packageName, host.config.debugApp)) {
                MeasurementHost.ensureStarted(log);
                message = "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.";
            } else {
                MeasurementHost.ensureStarted(log);
                message = "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                        + packageName;
            }
            info.write(message);
        }
        MeasurementHost.ensureStarted(log);
        log.debug.write("Debug-level message logging enabled");
        // A mismatch between expected and initialized component counts is logged as an error, but
        // startup goes on and started is still set to true.
        int componentCount = host.componentCount;
        AtomicInteger initializedCount = host.initializedCount;
        if (componentCount != initializedCount.get()) {
            MeasurementHost.ensureStarted(log);
            log.error.writeValues("Not all components initialized", host.componentCount, initializedCount.get());
        }
        host.started = true;
        // The second phase rereads payload and target, so scion is the same host object that was
        // just started.
        MeasurementHost scion = (MeasurementHost) this.payload;
        zzdw initParams = ((HostParams) this.target).initParams;
        MeasurementWorker scionWorker = scion.worker;
        MeasurementHost.ensureStarted(scionWorker);
        scionWorker.assertOnWorker();
        // The trigger receiver is registered only when the trigger check and the TRIGGERS flag
        // both pass and utils reports trigger API level 1. It is registered as exported, so
        // broadcasts from other apps can reach it.
        boolean triggersSupported = zzpn.zza();
        MeasurementUtils scionUtils = scion.utils;
        MeasurementConfig config = scion.config;
        if (triggersSupported && config.isEnabled(null, Flags.TRIGGERS)) {
            MeasurementHost.ensureLoaded(scionUtils);
            scionUtils.assertOnWorker();
            if (scionUtils.triggerApiLevel() == 1L) {
                scionUtils.assertOnWorker();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                MeasurementHost utilsHost = (MeasurementHost) scionUtils.host;
                MultiReceiver receiver = new MultiReceiver(utilsHost, 6, 0);
                ReceiverCompat.registerReceiver(scionUtils.context(), receiver, filter, Context.RECEIVER_EXPORTED);
                scionUtils.log().debug.write("Registered app receiver");
            }
        }
        MeasurementPrefs storage = scion.prefs;
        MeasurementHost.ensureLoaded(storage);
        // Consent resolution starts from the stored settings. It then looks for an override from
        // manifest defaults (source -10) or from the init bundle (source 30). A non-null
        // overridingConsent is applied and replaces storedConsent.
        ConsentSettings storedConsent = storage.consentSettings();
        ConsentState adStorage = config.consentDefault("google_analytics_default_allow_ad_storage", false);
        ConsentState analyticsStorage = config.consentDefault("google_analytics_default_allow_analytics_storage", false);
        ConsentState uninitialized = ConsentState.UNINITIALIZED;
        ConsentType analyticsType = ConsentType.ANALYTICS_STORAGE;
        long scionStart = scion.startTime;
        MeasurementApi api = scion.api;
        ConsentSettings overridingConsent;
        // Manifest defaults are used when ad or analytics storage has a default and canOverride
        // allows source -10 over the stored consent_source. That stored value reads as 100 when
        // the key is absent.
        if ((adStorage != uninitialized || analyticsStorage != uninitialized)
                && ConsentSettings.canOverride(-10, storage.preferences().getInt("consent_source", 100))) {
            EnumMap map = new EnumMap<>(ConsentType.class);
            map.put(ConsentType.AD_STORAGE, adStorage);
            map.put(analyticsType, analyticsStorage);
            overridingConsent = new ConsentSettings(map, -10);
        } else {
            // These labeled blocks replace gotos. Leaving noConsent sets overridingConsent to
            // null, while leaving consentFound keeps the settings built from the bundle.
            consentFound: {
                noConsent: {
                    if (!TextUtils.isEmpty(scion.getIdentity().getGmpAppId())) {
                        int source = storedConsent.source;
                        // With an app id present and a stored source of 0, 10, 30 or 40, an empty
                        // -10 settings object is applied directly with the last flag false. That
                        // is unlike the override call below, and overridingConsent then stays
                        // null.
                        if (source == 0 || source == 10 || source == 30 || source == 40) {
                            MeasurementHost.ensureRegistered(api);
                            api.setConsent(new ConsentSettings(-10), scionStart, false);
                            break noConsent;
                        }
                    }
                    // Bundle consent is considered only when there is no app id, the init params
                    // carry a bundle, and canOverride allows source 30 over the stored source.
                    if (TextUtils.isEmpty(scion.getIdentity().getGmpAppId()) && initParams != null && initParams.zzg != null
                            && ConsentSettings.canOverride(30, storage.preferences().getInt("consent_source", 100))) {
                        overridingConsent = ConsentSettings.fromBundle(30, initParams.zzg);
                        // The loop leaves through noConsent when the values run out, and through
                        // consentFound at the first value that is not UNINITIALIZED. For example,
                        // values {UNINITIALIZED, set} reach consentFound on the second item, while
                        // {UNINITIALIZED, UNINITIALIZED} end at noConsent.
                        Iterator iterator = overridingConsent.values.values().iterator();
                        // only use the bundle's consent if at least one value is set
                        do {
                            if (!iterator.hasNext()) {
                                break noConsent;
                            }
                        } while (iterator.next() == uninitialized);
                        break consentFound;
                    }
                }
                overridingConsent = null;
            }
        }
        // The override is applied with the last flag true and then becomes storedConsent, so
        // applyConsent below receives the winning settings.
        if (overridingConsent != null) {
            MeasurementHost.ensureRegistered(api);
            api.setConsent(overridingConsent, scionStart, true);
            storedConsent = overridingConsent;
        }
        MeasurementHost.ensureRegistered(api);
        api.applyConsent(storedConsent);
        storage.assertOnWorker();
        // DMA consent is resolved like storage consent but against its own stored source, parsed
        // from dma_consent_settings. Null is passed to parse when that key is absent.
        int dmaSource = DmaConsent.parse(storage.preferences().getString("dma_consent_settings", null)).source;
        ConsentState personalization = config.consentDefault("google_analytics_default_allow_ad_personalization_signals", true);
        MeasurementLog scionLog = scion.log;
        // The ad personalization default is only logged here; it does not feed any of the
        // setDmaConsent calls below.
        if (personalization != uninitialized) {
            MeasurementHost.ensureStarted(scionLog);
            scionLog.verbose.writeValue("Default ad personalization consent from Manifest", personalization);
        }
        ConsentState adUserData = config.consentDefault("google_analytics_default_allow_ad_user_data", true);
        // Order of precedence: first the manifest ad-user-data default at source -10; then an
        // empty -10 DMA object when an app id exists and the stored source is 0 or 30; then, in
        // the else branch, the init bundle at source 30.
        if (adUserData != uninitialized && ConsentSettings.canOverride(-10, dmaSource)) {
            MeasurementHost.ensureRegistered(api);
            EnumMap map = new EnumMap<>(ConsentType.class);
            map.put(ConsentType.AD_USER_DATA, adUserData);
            api.setDmaConsent(new DmaConsent(map, -10, null, null), true);
        } else if (!TextUtils.isEmpty(scion.getIdentity().getGmpAppId()) && (dmaSource == 0 || dmaSource == 30)) {
            MeasurementHost.ensureRegistered(api);
            api.setDmaConsent(new DmaConsent((Boolean) null, -10, null, null), true);
        } else {
            bundleConsent: {
                if (TextUtils.isEmpty(scion.getIdentity().getGmpAppId()) && initParams != null && initParams.zzg != null
                        && ConsentSettings.canOverride(30, dmaSource)) {
                    DmaConsent bundleDma = DmaConsent.fromBundle(30, initParams.zzg);
                    // This is the same scan as for storage consent. The bundle's DMA consent is
                    // applied only if some value is not UNINITIALIZED; otherwise break
                    // bundleConsent skips it.
                    Iterator iterator = bundleDma.values.values().iterator();
                    do {
                        if (!iterator.hasNext()) {
                            break bundleConsent;
                        }
                    } while (iterator.next() == uninitialized);
                    MeasurementHost.ensureRegistered(api);
                    api.setDmaConsent(bundleDma, true);
                }
            }
            // This runs whether or not the bundle DMA consent was applied, but only when no
            // personalization value is stored yet. A non-null flag from the bundle becomes the
            // allow_personalized_ads user property, stamped with the current wall-clock time.
            if (TextUtils.isEmpty(scion.getIdentity().getGmpAppId()) && initParams != null && initParams.zzg != null
                    && storage.adPersonalization.get() == null) {
                Boolean allowAds = DmaConsent.personalization(initParams.zzg);
                if (allowAds != null) {
                    MeasurementHost.ensureRegistered(api);
                    api.setUserProperty(initParams.zze, "allow_personalized_ads", allowAds.toString(), false,
                            System.currentTimeMillis());
                }
            }
        }
        // A missing flag counts as enabled, so the TCF listener is registered unless the flag is
        // explicitly false.
        Boolean tcfEnabled = config.booleanFlag("google_analytics_tcf_data_enabled");
        if (tcfEnabled == null || tcfEnabled) {
            MeasurementHost.ensureStarted(scionLog);
            scionLog.debug.write("TCF client enabled.");
            MeasurementHost.ensureRegistered(api);
            api.assertOnWorker();
            api.log().debug.write("Register tcfPrefChangeListener.");
            // The listener and its DelayedTask are built only when none exists. Keeping the
            // listener in api.tcfListener also keeps it reachable, since SharedPreferences holds
            // registered change listeners only weakly.
            if (api.tcfListener == null) {
                MeasurementHost apiHost = (MeasurementHost) api.host;
                api.tcfTask = new DelayedTask(api, apiHost, 1);
                TcfChangeListener listener = new TcfChangeListener();
                listener.owner = api;
                api.tcfListener = listener;
            }
            api.storage().defaultPrefs().registerOnSharedPreferenceChangeListener(api.tcfListener);
            MeasurementHost.ensureRegistered(api);
            api.refreshTcf();
        }
        LongPref firstOpen = storage.firstOpenTime;
        // First open time is written only while it is still 0, so it records the start time of the
        // first startup. The app-id-change path below can overwrite it.
        if (firstOpen.get() == 0L) {
            MeasurementHost.ensureStarted(scionLog);
            scionLog.verbose.writeValue("Persisting first open", scionStart);
            firstOpen.set(scionStart);
        }
        MeasurementHost.ensureRegistered(api);
        TriggerState triggerState = api.triggerState;
        // When triggers are both supported and enabled, the cached trigger value in prefs is
        // cleared on this startup.
        if (triggerState.isSupported() && triggerState.isEnabled()) {
            MeasurementPrefs statePrefs = triggerState.host.prefs;
            MeasurementHost.ensureLoaded(statePrefs);
            statePrefs.triggerCache.set(null);
        }
        setup: {
            // When uploading is impossible, missing permissions and components are logged only if
            // measurement is enabled, and nothing else inside setup runs.
            if (!scion.isUploadPossible()) {
                if (scion.isEnabled()) {
                    MeasurementHost.ensureLoaded(scionUtils);
                    if (!scionUtils.hasPermission("android.permission.INTERNET")) {
                        MeasurementHost.ensureStarted(scionLog);
                        scionLog.error.write("App is missing INTERNET permission");
                    }
                    if (!scionUtils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                        MeasurementHost.ensureStarted(scionLog);
                        scionLog.error.write("App is missing ACCESS_NETWORK_STATE permission");
                    }
                    Context context = scion.context;
                    // The receiver and service checks are skipped for instant apps and when the
                    // config says to skip the service check.
                    if (!PackageChecks.of(context).isInstantApp() && !config.skipsServiceCheck()) {
                        if (!MeasurementUtils.isReceiverEnabled(context)) {
                            MeasurementHost.ensureStarted(scionLog);
                            scionLog.error.write("AppMeasurementReceiver not registered/enabled");
                        }
                        if (!MeasurementUtils.isServiceEnabled(context)) {
                            MeasurementHost.ensureStarted(scionLog);
                            scionLog.error.write("AppMeasurementService not registered/enabled");
                        }
                    }
                    MeasurementHost.ensureStarted(scionLog);
                    scionLog.error.write("Uploading is not possible. App measurement disabled");
                }
            } else {
                // Stored app ids are compared and rewritten only when a GMP or an admob app id
                // exists. With neither, break appIds leaves the stored ids untouched.
                boolean noGmpAppId = TextUtils.isEmpty(scion.getIdentity().getGmpAppId());
                StringPref appInstanceId = storage.appInstanceId;
                appIds: {
                    if (noGmpAppId) {
                        AppIdentity current = scion.getIdentity();
                        current.checkInitialized();
                        if (TextUtils.isEmpty(current.admobAppId)) {
                            break appIds;
                        }
                    }
                    scion.verifyState();
                    String gmpAppId = scion.getIdentity().getGmpAppId();
                    storage.assertOnWorker();
                    String storedGmpAppId = storage.preferences().getString("gmp_app_id", null);
                    AppIdentity currentIdentity = scion.getIdentity();
                    currentIdentity.checkInitialized();
                    String admobAppId = currentIdentity.admobAppId;
                    storage.assertOnWorker();
                    // When the stored ids differ from the current ones, all prefs are cleared and
                    // measurement_enabled alone is written back if it was present. Local data is
                    // then reset, the service client disconnects and restarts, first open is set
                    // to this start time, and the app instance id is dropped.
                    if (MeasurementUtils.appIdChanged(gmpAppId, storedGmpAppId, admobAppId,
                            storage.preferences().getString("admob_app_id", null))) {
                        MeasurementHost.ensureStarted(scionLog);
                        scionLog.info.write("Rechecking which service to use due to a GMP App Id change");
                        storage.assertOnWorker();
                        Boolean measurementEnabled;
                        // contains is checked first so that an absent key stays absent after the
                        // clear, instead of becoming true through the getBoolean default.
                        if (storage.preferences().contains("measurement_enabled")) {
                            measurementEnabled = storage.preferences().getBoolean("measurement_enabled", true);
                        } else {
                            measurementEnabled = null;
                        }
                        SharedPreferences.Editor editor = storage.preferences().edit();
                        editor.clear();
                        editor.apply();
                        if (measurementEnabled != null) {
                            storage.assertOnWorker();
                            SharedPreferences.Editor enabledEditor = storage.preferences().edit();
                            enabledEditor.putBoolean("measurement_enabled", measurementEnabled);
                            enabledEditor.apply();
                        }
                        MeasurementHost.ensureRegistered(scion.localStore);
                        scion.localStore.resetData();
                        scion.serviceClient.disconnect();
                        scion.serviceClient.restart();
                        firstOpen.set(scionStart);
                        appInstanceId.set(null);
                    }
                    // The current ids are saved after the comparison, so the next startup compares
                    // against them.
                    String newGmpAppId = scion.getIdentity().getGmpAppId();
                    storage.assertOnWorker();
                    SharedPreferences.Editor gmpEditor = storage.preferences().edit();
                    gmpEditor.putString("gmp_app_id", newGmpAppId);
                    gmpEditor.apply();
                    AppIdentity latestIdentity = scion.getIdentity();
                    latestIdentity.checkInitialized();
                    String newAdmobAppId = latestIdentity.admobAppId;
                    storage.assertOnWorker();
                    SharedPreferences.Editor admobEditor = storage.preferences().edit();
                    admobEditor.putString("admob_app_id", newAdmobAppId);
                    admobEditor.apply();
                }
                // Without analytics storage consent, the stored app instance id is cleared before
                // it is handed to the api.
                if (!storage.consentSettings().isGranted(analyticsType)) {
                    appInstanceId.set(null);
                }
                MeasurementHost.ensureRegistered(api);
                api.setAppInstanceId(appInstanceId.get());
                MeasurementHost.ensureLoaded(scionUtils);
                // This probes for the remote config class. If it cannot be loaded, any leftover
                // feature rollouts are logged as a warning and cleared.
                try {
                    scionUtils.context().getClassLoader().loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                } catch (ClassNotFoundException e) {
                    StringPref rollouts = storage.featureRollouts;
                    if (!TextUtils.isEmpty(rollouts.get())) {
                        MeasurementHost.ensureStarted(scionLog);
                        scionLog.warn.write("Remote config removed with active feature rollouts");
                        rollouts.set(null);
                    }
                }
                // This repeats the no-app-id test from appIds, but here break setup also skips
                // starting collection and the service calls below.
                if (TextUtils.isEmpty(scion.getIdentity().getGmpAppId())) {
                    AppIdentity checkedIdentity = scion.getIdentity();
                    checkedIdentity.checkInitialized();
                    if (TextUtils.isEmpty(checkedIdentity.admobAppId)) {
                        break setup;
                    }
                }
                boolean enabled = scion.isEnabled();
                SharedPreferences collectionPrefs = storage.collectionPrefs;
                // Deferred collection is written only when no such key is stored yet and
                // collection is not explicitly deactivated. It then holds the inverse of enabled.
                if (collectionPrefs == null || !collectionPrefs.contains("deferred_analytics_collection")) {
                    Boolean deactivated = config.booleanFlag("firebase_analytics_collection_deactivated");
                    if (deactivated == null || !deactivated) {
                        storage.setDeferredCollection(!enabled);
                    }
                }
                if (enabled) {
                    MeasurementHost.ensureRegistered(api);
                    api.startCollection();
                }
                // Resets the session timer, asks the service client for the app instance id with a
                // fresh reference, and sends app info plus the stored default params to the
                // service as a ServiceTask.
                SessionTracker tracker = scion.sessionTracker;
                MeasurementHost.ensureRegistered(tracker);
                tracker.timer.reset();
                scion.getServiceClient().requestAppInstanceId(new AtomicReference<>());
                ServiceClient client = scion.getServiceClient();
                Bundle defaults = storage.defaultParams.getBundle();
                client.assertOnWorker();
                client.checkInitialized();
                AppInfo appInfo = client.buildAppInfo(false);
                client.runOnService(new ServiceTask(client, appInfo, defaults, 13));
            }
        }
        // The trigger conditions from the start of this phase are checked again. When they hold,
        // an ApiTask runs on a new thread rather than on the worker.
        if (zzpn.zza() && config.isEnabled(null, Flags.TRIGGERS)) {
            MeasurementHost.ensureLoaded(scionUtils);
            scionUtils.assertOnWorker();
            if (scionUtils.triggerApiLevel() == 1L) {
                MeasurementHost.ensureRegistered(api);
                ApiTask task = new ApiTask(api, 0);
                new Thread(task).start();
            }
        }
        // initDone is set last, and it is set after the early exits from setup too, since those
        // breaks leave only the setup block.
        storage.initDone.set(true);
    }

    /**
     * Dispatches on kind. Each case casts target and payload to the types its kind was built with
     * and then returns, so no case falls through to the next.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            // Kind 0: payload is the presenter and target the overflow popup. The menu callback is
            // told of a mode change first. The presenter keeps the popup as its overflow popup
            // when the popup is shown here or is already showing, and pendingOpen is cleared on
            // every path.
            case 0: {
                MenuModel menu = ((OverflowPresenter) this.payload).menu;
                if (menu != null) {
                    MenuCallback callback = menu.callback;
                    if (callback != null) {
                        callback.onModeChange(menu);
                    }
                }
                View menuView = ((OverflowPresenter) this.payload).menuView;
                // A null window token means the menu view is not attached to a window, so the
                // popup is left untouched.
                if (menuView != null && menuView.getWindowToken() != null) {
                    PopupHelper popup = (OverflowMenuPopup) this.target;
                    if (!popup.isShowing()) {
                        if (popup.anchor != null) {
                            popup.show(0, 0, false, false);
                            ((OverflowPresenter) this.payload).overflowPopup = (OverflowMenuPopup) this.target;
                        }
                    } else {
                        ((OverflowPresenter) this.payload).overflowPopup = (OverflowMenuPopup) this.target;
                    }
                }
                ((OverflowPresenter) this.payload).pendingOpen = null;
                return;
            }
            // Kind 1 stores payload as the watcher's current activity.
            case 1:
                ((LifecycleWatcher) this.target).currentActivity = this.payload;
                return;
            // Kind 2: target is the Application and payload the lifecycle watcher that is removed
            // from it.
            case 2:
                ((Application) this.target).unregisterActivityLifecycleCallbacks((LifecycleWatcher) this.payload);
                return;
            // Kind 3 reflectively invokes the stop method found by Recreator on target, passing
            // payload and false. The variant that also takes a reason string is used when it was
            // found; otherwise the plain variant is used.
            case 3:
                try {
                    Method stopWithReason = Recreator.stopWithReason;
                    if (stopWithReason != null) {
                        stopWithReason.invoke(this.target, this.payload, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        Recreator.stopPlain.invoke(this.target, this.payload, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    // Only an exception whose class is exactly RuntimeException and whose message
                    // starts with "Unable to stop" is rethrown. Other RuntimeExceptions are
                    // dropped silently, and every other Throwable is logged.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null
                            && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable e) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", e);
                }
                return;
            // Kind 4 runs all pending operations, but only when the list is not empty.
            case 4:
                if (!((PendingOperations) this.target).operations.isEmpty()) {
                    ((PendingOperations) this.target).runAll();
                }
                return;
            // Kind 5 delivers a finished result (target) for a background task (payload). A
            // cancelled task, or one that is no longer current, only clears the loader's
            // cancellingTask and runs pending work if it is that task. The current task, unless
            // the loader was abandoned, clears currentTask and hands the result to the listener.
            // Status becomes 3 on every path.
            case 5: {
                BackgroundTask task = (BackgroundTask) this.payload;
                Object result = this.target;
                if (task.cancelled.get()) {
                    TaskLoader taskLoader = task.loader;
                    if (taskLoader.cancellingTask == task) {
                        SystemClock.uptimeMillis();
                        taskLoader.cancellingTask = null;
                        taskLoader.runPending();
                    }
                } else {
                    TaskLoader taskLoader = task.loader;
                    if (taskLoader.currentTask != task) {
                        if (taskLoader.cancellingTask == task) {
                            SystemClock.uptimeMillis();
                            taskLoader.cancellingTask = null;
                            taskLoader.runPending();
                        }
                    } else if (!taskLoader.abandoned) {
                        SystemClock.uptimeMillis();
                        taskLoader.currentTask = null;
                        LoadListener listener = taskLoader.listener;
                        if (listener != null) {
                            LoaderEntry entry = (LoaderEntry) listener;
                            // On the main looper the entry takes the result directly; from any
                            // other thread the result is posted instead.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                entry.setResult(result);
                            } else {
                                entry.postResult(result);
                            }
                        }
                    }
                }
                task.status = 3;
                return;
            }
            case 6:
                handleServiceConnected();
                return;
            // Kind 7 times out the request whose id comes from payload. The id is looked up again
            // under the connection lock, so a request that was already answered and removed is
            // ignored. Otherwise the request is removed, failed with an IpcException, and the
            // connection may be released if it is idle.
            case 7: {
                IpcConnection connection = (IpcConnection) this.target;
                int requestId = ((PendingRequest) this.payload).requestId;
                synchronized (connection) {
                    PendingRequest request = connection.pendingRequests.get(requestId);
                    if (request != null) {
                        Log.w("MessengerIpcClient", "Timing out request: " + requestId);
                        connection.pendingRequests.remove(requestId);
                        request.fail(new IpcException("Timed out waiting for response", null));
                        connection.releaseIfIdle();
                    }
                }
                return;
            }
            // currentTimeMillis() runs first on every pass. On the main thread the same task is
            // re-posted through worker() instead of executing.
            case 8: {
                ((TaskOwner) this.target).currentTimeMillis();
                if (ThreadChecks.isMainThread()) {
                    // move the work off the main thread
                    ((TaskOwner) this.target).worker().post(this);
                } else {
                    // scheduledAt is read and then zeroed before execute. If the same runnable
                    // passes here again before scheduledAt is set anew, it sees 0 and does
                    // nothing.
                    boolean scheduled = ((DelayedRunnable) this.payload).scheduledAt != 0L;
                    ((DelayedRunnable) this.payload).scheduledAt = 0L;
                    if (scheduled) {
                        ((DelayedRunnable) this.payload).execute();
                    }
                }
                return;
            }
            case 9:
                initializeMeasurement();
                return;
            // Kind 10: target is a conditional entry and payload the bridge to the upload engine.
            // A null property value removes the entry; otherwise it is stored. Either action
            // happens only when the engine has AppInfo for the entry's app id, which must not be
            // null.
            case 10:
                ((EngineBridge) this.payload).engine.ensureReady();
                if (((ConditionalEntry) this.target).property.getValue() == null) {
                    UploadEngine engine = ((EngineBridge) this.payload).engine;
                    ConditionalEntry entry = (ConditionalEntry) this.target;
                    String appId = entry.appId;
                    Require.checkNotNull(appId);
                    AppInfo appInfo = engine.appInfo(appId);
                    if (appInfo != null) {
                        engine.removeConditional(entry, appInfo);
                    }
                } else {
                    UploadEngine engine = ((EngineBridge) this.payload).engine;
                    ConditionalEntry entry = (ConditionalEntry) this.target;
                    String appId = entry.appId;
                    Require.checkNotNull(appId);
                    AppInfo appInfo = engine.appInfo(appId);
                    if (appInfo != null) {
                        engine.storeConditional(entry, appInfo);
                    }
                }
                return;
            case 11: {
                MeasurementApi api = (MeasurementApi) this.target;
                List triggers = (List) this.payload;
                api.assertOnWorker();
                // Below API level 30 (R) the trigger list is dropped entirely and nothing is
                // scheduled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    SparseArray timestamps = api.storage().triggerTimestamps();
                    for (TriggerRecord record : (List<TriggerRecord>) triggers) {
                        // A record is skipped when the stored timestamp for its source is at least
                        // the record's own, so only newer triggers are queued. For example, a
                        // stored 500 skips a record at 500 and keeps one at 501; a source with no
                        // stored value always keeps its record.
                        if (timestamps.contains(record.source) && (Long) timestamps.get(record.source) >= record.timestamp) {
                            continue;
                        }
                        api.pendingTriggers().add(record);
                    }
                    // Scheduling runs even if no record was added.
                    api.scheduleTriggers();
                }
                return;
            }
            // Kind 12 stores the new scope id. It resets the identity's ids only when an earlier
            // non-null scope id differs from the new one, which includes a change to null. A first
            // assignment from null, or setting the same id again, keeps the ids.
            case 12: {
                ApiComponent component = (MeasurementApi) this.target;
                String newScopeId = (String) this.payload;
                AppIdentity identity = component.identity();
                String oldScopeId = identity.scopeId;
                boolean changed = oldScopeId != null && !oldScopeId.equals(newScopeId);
                identity.scopeId = newScopeId;
                if (changed) {
                    component.identity().resetIds();
                }
                return;
            }
            // Kind 13 answers a session id request on the receiver in target. The id is sent only
            // when analytics storage consent is granted, the session has not expired at the
            // current time, and the stored id is non-zero. Otherwise the receiver gets null, and a
            // RemoteException from that call is logged.
            case 13: {
                SessionComponent session = ((MeasurementApi) this.payload).session();
                Long sessionId;
                if (!session.storage().consentSettings().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    session.log().notice.write("Analytics storage consent denied; will not get session id");
                    sessionId = null;
                } else {
                    MeasurementPrefs sessionPrefs = session.storage();
                    if (!sessionPrefs.isSessionExpired(System.currentTimeMillis()) && session.storage().sessionId.get() != 0L) {
                        sessionId = session.storage().sessionId.get();
                    } else {
                        sessionId = null;
                    }
                }
                if (sessionId != null) {
                    MeasurementUtils utils = ((MeasurementHost) ((MeasurementApi) this.payload).host).utils;
                    MeasurementHost.ensureLoaded(utils);
                    utils.sendLong((zzdo) this.target, sessionId);
                } else {
                    try {
                        ((zzdo) this.target).zza(null);
                    } catch (RemoteException e) {
                        MeasurementLog log = ((MeasurementHost) ((MeasurementApi) this.payload).host).log;
                        MeasurementHost.ensureStarted(log);
                        log.error.writeValue("getSessionId failed with exception", e);
                    }
                }
                return;
            }
            // Kind 14: payload is the api and target the Boolean enabled value.
            case 14:
                ((MeasurementApi) this.payload).setMeasurementEnabled((Boolean) this.target, true);
                return;
            // Kind 15 saves the proposed DMA consent (target) only if canOverride allows its
            // source over the stored one. A rejected proposal is only logged with its source.
            case 15: {
                MeasurementPrefs storage = ((MeasurementApi) this.payload).storage();
                DmaConsent proposed = (DmaConsent) this.target;
                storage.assertOnWorker();
                DmaConsent stored = DmaConsent.parse(storage.preferences().getString("dma_consent_settings", null));
                if (ConsentSettings.canOverride(proposed.source, stored.source)) {
                    SharedPreferences.Editor editor = storage.preferences().edit();
                    editor.putString("dma_consent_settings", proposed.serialized);
                    editor.apply();
                    MeasurementLog log = ((MeasurementApi) this.payload).log();
                    log.verbose.writeValue("Setting DMA consent(FE)", proposed);
                    ServiceClient client = ((MeasurementApi) this.payload).serviceClient();
                    client.assertOnWorker();
                    client.checkInitialized();
                    // A local client, or a remote service at or above a fixed version threshold,
                    // gets a ClientTask that pushes the new consent. An older remote service is
                    // refreshed instead.
                    if (!client.usesRemoteService() || client.utils().gmsVersion() >= 241200) {
                        ServiceClient sender = ((MeasurementApi) this.payload).serviceClient();
                        sender.assertOnWorker();
                        sender.checkInitialized();
                        sender.runOnService(new ClientTask(sender, 1));
                    } else {
                        ((MeasurementApi) this.payload).serviceClient().refresh(false);
                    }
                } else {
                    MeasurementLog log = ((MeasurementApi) this.payload).log();
                    log.info.writeValue("Lower precedence consent source ignored, proposed source", proposed.source);
                }
                return;
            }
            // Kind 16 installs the event interceptor from target on the api. A different non-null
            // interceptor can only replace an empty slot; otherwise checkState fails with
            // "EventInterceptor already set". Passing null always clears the slot, and setting the
            // same interceptor again is allowed.
            case 16: {
                MeasurementApi api = ((AppMeasurementDynamiteService) this.payload).host.api;
                MeasurementHost.ensureRegistered(api);
                RemoteProxy interceptor = (RemoteProxy) this.target;
                api.assertOnWorker();
                api.checkInitialized();
                if (interceptor != null) {
                    EventHook current = api.eventHook;
                    if (interceptor != current) {
                        Require.checkState("EventInterceptor already set.", current == null);
                    }
                }
                api.eventHook = interceptor;
                return;
            }
            // Kind 17 sends the current screen to the bound service, and a null screen sends id 0
            // with null names. With no bound service, or on a RemoteException, only an error is
            // logged. onServiceCall runs only after a successful send.
            case 17: {
                ServiceClient client = (ServiceClient) this.payload;
                ServiceBinding service = client.service;
                if (service == null) {
                    client.log().error.write("Failed to send current screen to service");
                } else {
                    try {
                        ScreenInfo screen = (ScreenInfo) this.target;
                        if (screen == null) {
                            service.setCurrentScreen(0L, null, null, client.context().getPackageName());
                        } else {
                            service.setCurrentScreen(screen.id, screen.name, screen.className,
                                    client.context().getPackageName());
                        }
                        ((ServiceClient) this.payload).onServiceCall();
                    } catch (RemoteException e) {
                        ((ServiceClient) this.payload).log().error.writeValue("Failed to send current screen to the service", e);
                    }
                }
                return;
            }
            // Kind 18 handles a service disconnect on the worker. Only a client that still holds a
            // service reference clears it, logs the component name and restarts, so a repeated
            // disconnect does nothing.
            case 18: {
                ServiceClient client = ((ServiceConnectionHandler) this.payload).client;
                ComponentName componentName = (ComponentName) this.target;
                client.assertOnWorker();
                if (client.service != null) {
                    client.service = null;
                    client.log().verbose.writeValue("Disconnected from device MeasurementService", componentName);
                    client.assertOnWorker();
                    client.restart();
                }
                return;
            }
            // Kind 19 creates the pending list on first use, appends the task and then drains the
            // queue, all on the engine's worker.
            case 19: {
                ((UploadEngine) this.target).ensureReady();
                UploadEngine engine = (UploadEngine) this.target;
                Runnable task = (Runnable) this.payload;
                engine.worker().assertOnWorker();
                if (engine.pendingTasks == null) {
                    engine.pendingTasks = new ArrayList<>();
                }
                engine.pendingTasks.add(task);
                ((UploadEngine) this.target).drainQueue();
                return;
            }
            // Kind 20 builds the upload engine's components in a fixed order on its worker and
            // marks the engine started. It then prunes expired data, deletes stale trigger uris,
            // stamps the first run time once and starts uploads.
            case 20: {
                UploadEngine engine = (UploadEngine) this.payload;
                engine.worker().assertOnWorker();
                engine.state = new EngineState(engine);
                EngineDatabase database = new EngineDatabase(engine);
                database.register();
                engine.database = database;
                MeasurementConfig config = engine.config();
                EngineProvider provider = engine.provider;
                Require.checkNotNull(provider);
                // The provider must be non-null, and it is handed to the config before the
                // database-backed components that follow are created.
                config.provider = provider;
                EnginePrefs enginePrefs = new EnginePrefs(engine);
                enginePrefs.register();
                engine.enginePrefs = enginePrefs;
                UploadHelper uploadHelper = new UploadHelper(engine);
                uploadHelper.register();
                engine.uploadHelper = uploadHelper;
                SessionStore sessionStore = new SessionStore(engine);
                sessionStore.register();
                engine.sessionStore = sessionStore;
                TriggerStore triggerStore = new TriggerStore(engine);
                triggerStore.register();
                engine.triggerStore = triggerStore;
                engine.connectivity = new ConnectivityMonitor(engine);
                // The counts are compared only for logging; the engine is marked started either
                // way.
                if (engine.initializedCount != engine.componentCount) {
                    MeasurementLog log = engine.log();
                    log.error.writeValues("Not all upload components initialized", engine.initializedCount,
                            engine.componentCount);
                }
                engine.started = true;
                UploadEngine uploader = (UploadEngine) this.payload;
                uploader.worker().assertOnWorker();
                EngineDatabase pruneDb = uploader.database;
                UploadEngine.ensureRegistered(pruneDb);
                pruneDb.pruneExpired();
                EngineDatabase triggerDb = uploader.database;
                UploadEngine.ensureRegistered(triggerDb);
                triggerDb.assertOnWorker();
                triggerDb.checkRegistered();
                // Stale trigger uris are deleted only when the database is available and the max
                // age flag is non-zero. A row is deleted when the absolute gap between its
                // timestamp and now exceeds the max age: with max age 1000 and now 5000, rows
                // before 4000 or after 6000 go. The cast turns the bound string into a number.
                if (triggerDb.isAvailable()) {
                    Flag maxAge = Flags.TRIGGER_URI_MAX_AGE;
                    if (((Long) maxAge.get(null)).longValue() != 0L) {
                        SQLiteDatabase sqlite = triggerDb.getDatabase();
                        int deleted = sqlite.delete("trigger_uris",
                                "abs(timestamp_millis - ?) > cast(? as integer)",
                                new String[]{String.valueOf(System.currentTimeMillis()),
                                String.valueOf(maxAge.get(null))});
                        if (deleted > 0) {
                            MeasurementLog log = triggerDb.log();
                            log.verbose.writeValue("Deleted stale trigger uris. rowsDeleted", deleted);
                        }
                    }
                }
                // First run time is written only once, while it is still 0.
                if (uploader.enginePrefs.firstRunTime.get() == 0L) {
                    uploader.enginePrefs.firstRunTime.set(System.currentTimeMillis());
                }
                uploader.startUploads();
                return;
            }
            // Kind 21 reports a completed future (target) to the callback (payload). A future that
            // exposes a stored FailureValue reports that exception directly, without reading the
            // value. Otherwise getDone supplies the value, an ExecutionException is unwrapped to
            // its cause, and any other Throwable is passed on as is.
            case 21: {
                Future future = (Future) this.target;
                if (future instanceof FailureSource) {
                    FutureBase base = (FutureBase) future;
                    Throwable failure;
                    Object value;
                    if (base instanceof InternalFuture && (value = base.value) instanceof FailureValue) {
                        failure = ((FailureValue) value).exception;
                    } else {
                        failure = null;
                    }
                    if (failure != null) {
                        ((ResultCallback) this.payload).onError(failure);
                        return;
                    }
                }
                Object result;
                // break done is the only way to reach onSuccess, so onSuccess and onError are
                // never both called for one run.
                done: {
                    ResultCallback callback;
                    Throwable cause;
                    try {
                        result = FutureResults.getDone((Future) this.target);
                        break done;
                    } catch (ExecutionException e) {
                        callback = (ResultCallback) this.payload;
                        cause = e.getCause();
                    } catch (Throwable e) {
                        cause = e;
                        callback = (ResultCallback) this.payload;
                    }
                    callback.onError(cause);
                    return;
                }
                ((ResultCallback) this.payload).onSuccess(result);
                return;
            }
            // Kind 22 turns the picker's result Intent (target) into files or a directory path for
            // the delegate (payload). Clip data means several files, single data means one file or
            // a dir tree, and extras with selectedItems are another multi-pick form. A null
            // intent, or one with none of these, reports unknown_activity.
            case 22: {
                int index = 0;
                PickerDelegate unknownTarget;
                if (this.target != null) {
                    ArrayList list = new ArrayList<>();
                    PickerDelegate picker;
                    // Clip data is checked before getData, so an intent that carries both is
                    // treated as a multi-pick.
                    if (((Intent) this.target).getClipData() != null) {
                        int itemCount = ((Intent) this.target).getClipData().getItemCount();
                        for (; index < itemCount; index++) {
                            Uri uri = ((Intent) this.target).getClipData().getItemAt(index).getUri();
                            if (Objects.equals(((PickerDelegate) this.payload).fileType, "image/*")) {
                                PickerDelegate compressor = (PickerDelegate) this.payload;
                                int quality = compressor.compressionQuality;
                                if (quality > 0) {
                                    uri = PickerFiles.compressImage(uri, quality, compressor.activity.getApplicationContext());
                                }
                            }
                            PickerDelegate reader = (PickerDelegate) this.payload;
                            PickedFile file = PickerFiles.openFile(reader.activity, uri, reader.loadIntoMemory);
                            // Files that fail to open are skipped, and success is reported even if
                            // the list ends up empty.
                            if (file != null) {
                                list.add(file);
                                Log.d("FilePickerDelegate",
                                        "[MultiFilePick] File #" + index + " - URI: " + uri.getPath());
                            }
                        }
                        picker = (PickerDelegate) this.payload;
                        picker.finishWithSuccess(list);
                        return;
                    }
                    PickerDelegate failed;
                    String message;
                    if (((Intent) this.target).getData() != null) {
                        Uri data = ((Intent) this.target).getData();
                        if (Objects.equals(((PickerDelegate) this.payload).fileType, "image/*")) {
                            PickerDelegate compressor = (PickerDelegate) this.payload;
                            int quality = compressor.compressionQuality;
                            if (quality > 0) {
                                data = PickerFiles.compressImage(data, quality, compressor.activity.getApplicationContext());
                            }
                        }
                        // For the dir type, data is a tree uri. It is turned into a document uri
                        // and resolved to a file-system path, with different logic below and from
                        // API level 30.
                        if (((PickerDelegate) this.payload).fileType.equals("dir")) {
                            int sdk = Build.VERSION.SDK_INT;
                            Uri uri = DocumentsContract.buildDocumentUriUsingTree(data,
                                    DocumentsContract.getTreeDocumentId(data));
                            Log.d("FilePickerDelegate", "[SingleFilePick] File URI:" + uri.toString());
                            Activity activity = ((PickerDelegate) this.payload).activity;
                            String path;
                            // On older platforms, ids from the downloads provider are mapped as
                            // follows. The id downloads keeps the public Downloads folder. Ids
                            // starting msd: or msf: append the file name to that folder. raw: ids
                            // take the second colon-separated part. Any other id gives null.
                            if (sdk < Build.VERSION_CODES.R
                                    && "com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                                String documentId = DocumentsContract.getDocumentId(uri);
                                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                        .getPath();
                                if (!documentId.equals("downloads")) {
                                    if (documentId.matches("^ms[df]\\:.*")) {
                                        path = path + "/" + PickerFiles.fileName(activity, uri);
                                    } else if (documentId.startsWith("raw:")) {
                                        path = documentId.split(":")[1];
                                    } else {
                                        path = null;
                                    }
                                }
                            } else {
                                // The tree id is split at colons, and its first part names the
                                // storage volume. For example, primary:Music names the primary
                                // volume, with Music as the relative folder.
                                String[] treeParts = DocumentsContract.getTreeDocumentId(uri).split(":");
                                volumeFound: {
                                    String volumeId = treeParts.length > 0 ? treeParts[0] : null;
                                    try {
                                        // find the mount path of the storage volume named in the tree id
                                        StorageManager storageManager =
                                                (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
                                        // getVolumeList, getUuid and isPrimary are reached by
                                        // reflection. A volume matches when it is primary and the
                                        // id is primary, or when its uuid equals the id; the first
                                        // match wins.
                                        Class volumeClass = Class.forName("android.os.storage.StorageVolume");
                                        Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
                                        Method getUuid = volumeClass.getMethod("getUuid");
                                        Method isPrimary = volumeClass.getMethod("isPrimary");
                                        Object volumes = getVolumeList.invoke(storageManager);
                                        if (volumes != null) {
                                            int length = Array.getLength(volumes);
                                            for (int i = 0; i < length; i++) {
                                                Object volume = Array.get(volumes, i);
                                                String uuid = (String) getUuid.invoke(volume);
                                                if (Boolean.TRUE.equals(isPrimary.invoke(volume)) && "primary".equals(volumeId)
                                                        || uuid != null && uuid.equals(volumeId)) {
                                                    path = PickerFiles.volumePath(volumeClass, volume);
                                                    break volumeFound;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // volume lookup failed; fall through to no path
                                    }
                                    // Reached when no volume matched, no volume list came back, or
                                    // reflection threw. The path then falls back to the separator
                                    // alone just below.
                                    path = null;
                                }
                                // The volume path and the relative part are joined with exactly
                                // one separator. Trailing separators are trimmed, and one is
                                // inserted only if the relative part lacks a leading one. For
                                // example, /storage/emulated/0/ with primary:Music gives
                                // /storage/emulated/0/Music.
                                if (path == null) {
                                    path = File.separator;
                                } else {
                                    String separator = File.separator;
                                    if (path.endsWith(separator)) {
                                        path = path.substring(0, path.length() - 1);
                                    }
                                    String[] idParts = DocumentsContract.getTreeDocumentId(uri).split(":");
                                    String relative;
                                    // A tree id with no part after the colon, such as primary:
                                    // alone, yields a relative part of just the separator.
                                    // Trimming makes that empty, so the volume root path is
                                    // returned.
                                    if (idParts.length < 2 || (relative = idParts[1]) == null) {
                                        relative = separator;
                                    }
                                    if (relative.endsWith(separator)) {
                                        relative = relative.substring(0, relative.length() - 1);
                                    }
                                    if (relative.length() > 0) {
                                        if (relative.startsWith(separator)) {
                                            path = path + relative;
                                        } else {
                                            path = path + separator + relative;
                                        }
                                    }
                                }
                            }
                            // Only the older downloads mapping can leave path null here, because
                            // the other branch always ends with at least a separator.
                            failed = (PickerDelegate) this.payload;
                            if (path != null) {
                                failed.finishWithSuccess(path);
                                return;
                            }
                            message = "Failed to retrieve directory path.";
                            failed.finishWithError("unknown_path", message);
                            return;
                        }
                        // A single non-directory pick reports unknown_path when the file cannot be
                        // opened, unlike a multi-pick, which reports an empty success.
                        PickerDelegate reader = (PickerDelegate) this.payload;
                        PickedFile file = PickerFiles.openFile(reader.activity, data, reader.loadIntoMemory);
                        if (file != null) {
                            list.add(file);
                        }
                        if (list.isEmpty()) {
                            failed = (PickerDelegate) this.payload;
                            message = "Failed to retrieve path.";
                            failed.finishWithError("unknown_path", message);
                            return;
                        }
                        Log.d("FilePickerDelegate", "File path:" + list.toString());
                        picker = (PickerDelegate) this.payload;
                        picker.finishWithSuccess(list);
                        return;
                    }
                    // A bundle without selectedItems is an error. Otherwise the list is read with
                    // the typed helper from API level 33 (TIRAMISU) and with the older untyped
                    // getter before that.
                    if (((Intent) this.target).getExtras() != null) {
                        Bundle extras = ((Intent) this.target).getExtras();
                        if (!extras.keySet().contains("selectedItems")) {
                            failed = (PickerDelegate) this.payload;
                            message = "Failed to retrieve path from bundle.";
                            failed.finishWithError("unknown_path", message);
                            return;
                        }
                        ArrayList selectedItems;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            selectedItems = BundleLists.selectedItems(extras);
                        } else {
                            selectedItems = extras.getParcelableArrayList("selectedItems");
                        }
                        if (selectedItems != null) {
                            // Non-Uri entries are skipped, but index still advances, so the logged
                            // numbers match positions in the original list.
                            for (Parcelable parcelable : (ArrayList<Parcelable>) selectedItems) {
                                if (parcelable instanceof Uri) {
                                    Uri uri = (Uri) parcelable;
                                    PickerDelegate reader = (PickerDelegate) this.payload;
                                    PickedFile file = PickerFiles.openFile(reader.activity, uri, reader.loadIntoMemory);
                                    if (file != null) {
                                        list.add(file);
                                        Log.d("FilePickerDelegate",
                                                "[MultiFilePick] File #" + index + " - URI: " + uri.getPath());
                                    }
                                }
                                index++;
                            }
                        }
                        picker = (PickerDelegate) this.payload;
                        picker.finishWithSuccess(list);
                        return;
                    }
                    // An intent with no clip data, data or extras ends in the same
                    // unknown_activity error as a null intent.
                    unknownTarget = (PickerDelegate) this.payload;
                } else {
                    unknownTarget = (PickerDelegate) this.payload;
                }
                unknownTarget.finishWithError("unknown_activity", "Unknown activity error, please fill an issue.");
                return;
            }
            // Kind 23 delivers target as a success to the poster's result.
            case 23:
                ((ResultPoster) this.payload).result.success(this.target);
                return;
            // Kind 24 passes target as the message to the dispatcher held in payload.
            case 24:
                ((EventDispatcher) this.payload).handleMessage((EventMessage) this.target);
                return;
            // Kind 25 swaps the roles of kind 24: here target is the dispatcher and payload the
            // stream event.
            case 25:
                ((EventDispatcher) this.target).handleEvent((StreamEvent) this.payload);
                return;
            // Any other kind drains a BoundedDispatcher held in payload, with target as the
            // current task. A Throwable from a task goes to the coroutine error handler and does
            // not stop the loop. The next task then replaces target, and the job ends as soon as
            // the queue is empty.
            default: {
                int runs = 0;
                // run queued tasks, yielding to the delegate after 16 runs if it wants to dispatch
                do {
                    try {
                        ((Runnable) this.target).run();
                    } catch (Throwable e) {
                        CoroutineErrors.handle(EmptyContext.EMPTY, e);
                    }
                    BoundedDispatcher dispatcher = (BoundedDispatcher) this.payload;
                    Runnable next = dispatcher.nextTask();
                    if (next == null) {
                        return;
                    }
                    this.target = next;
                } while (++runs < 16 || !((BoundedDispatcher) this.payload).delegate.needsDispatch());
                BoundedDispatcher dispatcher = (BoundedDispatcher) this.payload;
                dispatcher.delegate.dispatch(dispatcher, this);
                return;
            }
        }
    }

    /**
     * Only kind 21 gets a custom description: the class name, with a node holding the callback
     * appended to the builder's chain. Every other kind uses Object's default.
     */
    @Override
    public final String toString() {
        switch (this.kind) {
            case 21: {
                DescriptionBuilder builder = new DescriptionBuilder(DispatchTask.class.getSimpleName());
                ResultCallback callback = (ResultCallback) this.payload;
                DescriptionNode node = new DescriptionNode(17, 0);
                builder.tail.next = node;
                builder.tail = node;
                node.value = callback;
                return builder.toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * Takes payload before target, the reverse of the four-argument constructor, so callers must
     * match this order.
     */
    public DispatchTask(Object payload, Object target, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Takes target before payload, the reverse of the three-argument constructor.
     */
    public DispatchTask(Object target, Object payload, int kind, int order) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
}
