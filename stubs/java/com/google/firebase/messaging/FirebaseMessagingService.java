// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging):
// a Service that, like the real one, turns a delivered "com.google.firebase.MESSAGING_EVENT"
// intent (its extras are the message, see RemoteMessage) into onMessageReceived on a worker thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
            RemoteMessage message = new RemoteMessage(intent.getExtras());
            // One new thread per message, so handlers can overlap; the library runs them one at a
            // time.
            new Thread(() -> {
                onMessageReceived(message);
                stopSelf(startId);
            }).start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}
}
