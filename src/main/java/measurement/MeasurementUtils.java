/*
 * Answers questions about the running app from the PackageManager and the build: held permissions,
 * whether the measurement receiver and service are enabled, the installed services version, and
 * whether app ids changed. setUp() stores the trigger API level once, and sendLong() returns a
 * value to a zzdo receiver.
 */
package measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.zzdo;

/**
 * Checks on the app's ids, permissions and manifest components.
 */
public final class MeasurementUtils extends ApiComponent {
    private long triggerApiLevel;

    public MeasurementUtils(TaskOwner host) {
        super(host);
    }

    /** Works out the trigger API the device offers: 1 from API 30, else none (0). */
    public void setUp() {
        // Build.VERSION_CODES.R is API 30, so API 29 gives 0 and API 30 or later gives 1.
        triggerApiLevel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? 1L : 0L;
    }

    /**
     * 0 until setUp() runs.
     */
    public long triggerApiLevel() {
        return triggerApiLevel;
    }

    /** Hands value to receiver in a Bundle, under "r". */
    public void sendLong(zzdo receiver, long value) {
        Bundle answer = new Bundle();
        answer.putLong("r", value);
        try {
            receiver.zza(answer);
        } catch (RemoteException e) {
            // The failure is logged and not rethrown.
            log().error.writeValue("Failed to hand a long to the caller", e);
        }
    }

    /** Google Play services' versionCode, 0 when it is not installed. */
    @SuppressWarnings("deprecation")
    public int gmsVersion() {
        try {
            // versionCode is deprecated from API 28, hence the annotation on this method.
            return context().getPackageManager().getPackageInfo(ServiceClient.GMS, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public boolean matchesDebugApp(String packageName, String debugApp) {
        // A null package name gives false, and a null debugApp never equals a non-null name.
        return packageName != null && packageName.equals(debugApp);
    }

    public boolean hasPermission(String permission) {
        return context().getPackageManager().checkPermission(permission, context().getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReceiverEnabled(Context context) {
        return isEnabled(context, "com.google.android.gms.measurement.AppMeasurementReceiver", true);
    }

    public static boolean isServiceEnabled(Context context) {
        return isEnabled(context, "com.google.android.gms.measurement.AppMeasurementService", false);
    }

    private static boolean isEnabled(Context context, String className, boolean receiver) {
        ComponentName name = new ComponentName(context, className);
        PackageManager manager = context.getPackageManager();
        try {
            ComponentInfo info = receiver ? manager.getReceiverInfo(name, 0) : manager.getServiceInfo(name, 0);
            // info.enabled is the component's manifest enabled attribute; a component missing from
            // the manifest throws NameNotFoundException and counts as disabled.
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when a stored id and the current one are both set and differ: the GMP ids when the
     * current GMP id is set, else the AdMob ids.
     */
    public static boolean appIdChanged(String gmpAppId, String storedGmpAppId, String admobAppId,
            String storedAdmobAppId) {
        if (!TextUtils.isEmpty(gmpAppId)) {
            // With gmpAppId "a": stored "b" gives true, stored "a" or empty gives false, and the
            // AdMob ids are never compared.
            return !TextUtils.isEmpty(storedGmpAppId) && !gmpAppId.equals(storedGmpAppId);
        }
        // Reached only when gmpAppId is empty: admob "x" with stored "y" gives true.
        return !TextUtils.isEmpty(admobAppId) && !TextUtils.isEmpty(storedAdmobAppId)
                && !admobAppId.equals(storedAdmobAppId);
    }
}
