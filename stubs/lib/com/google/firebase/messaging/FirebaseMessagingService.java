// Stand-in for Firebase Cloud Messaging's service base class (an outside push service, not
// rebuilt here). The push host delivers messages and tokens to these methods; on its own the
// stand-in receives nothing.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
