/*
 * A component that records the package name in initialize and reads both app ids from the host
 * config's meta-data in onInitialize. getGmpAppId serves the stored id only once the component is
 * marked initialized, and resetIds clears the app instance id in storage and on the api.
 */
package measurement;

import android.os.Bundle;

/**
 * Holds the app's package and its GMP and AdMob app ids from the manifest meta-data.
 */
public final class AppIdentity extends ApiComponent {
    public long counter;
    public String scopeId;
    public long initTime;
    public String admobAppId;
    private String packageName;
    private String gmpAppId;

    public AppIdentity(TaskOwner host) {
        super(host);
    }

    /** Records the package. The ids, the count and the initialized mark come with onInitialize(). */
    @Override
    public void initialize() {
        packageName = context().getPackageName();
    }

    public void onInitialize() {
        Bundle meta = ((MeasurementHost) host).config.metaData();
        // Without meta-data both ids keep their earlier values, which are null before the first
        // read; a missing key also gives null.
        if (meta != null) {
            gmpAppId = meta.getString("google_app_id");
            admobAppId = meta.getString("com.google.android.gms.ads.APPLICATION_ID");
        }
    }

    public String getPackage() {
        return packageName;
    }

    /** Drops the app instance id, stored and in force. */
    public void resetIds() {
        storage().appInstanceId.set(null);
        ((MeasurementHost) host).api.setAppInstanceId(null);
    }

    public String getGmpAppId() {
        // Throws IllegalStateException until the initialized flag is set.
        checkInitialized();
        return gmpAppId;
    }
}
