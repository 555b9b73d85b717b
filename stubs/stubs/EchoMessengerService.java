// Stand-in for the Google Play services Messenger service that messaging.IpcClient binds to.
package stubs;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Answers each request to replyTo under the same what, with its data and "echoed" set to true.
 */
public final class EchoMessengerService extends Service {
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), request -> {
        Bundle answer = new Bundle(request.getData());
        answer.putBoolean("echoed", true);
        Message reply = Message.obtain(null, request.what);
        reply.setData(answer);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            // The caller is gone; there is no one to answer.
        }
        return true;
    }));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
