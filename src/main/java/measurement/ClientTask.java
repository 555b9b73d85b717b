/*
 * Reads the stored DMA consent string, parses it, and sends it with app info to the client's bound
 * service.
 */
package measurement;

import android.os.RemoteException;

/**
 * Hands the stored DMA consent to the client's bound service.
 */
public final class ClientTask implements Runnable {
    private final ServiceClient client;

    /** kind 1 is the only kind, so it is not kept. */
    public ClientTask(ServiceClient client, int kind) {
        this.client = client;
    }

    @Override
    public void run() {
        // When the "dma_consent_settings" preference is missing, parse receives null.
        DmaConsent consent = DmaConsent.parse(client.storage().preferences().getString("dma_consent_settings", null));
        try {
            client.service.setDmaConsent(consent, client.buildAppInfo(false));
            // Called only after a successful send; a RemoteException skips it and is logged
            // instead.
            client.onServiceCall();
        } catch (RemoteException e) {
            client.log().error.writeValue("Failed to send DMA consent to the service", e);
        }
    }
}
