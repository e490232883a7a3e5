package ht.sview.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the push SDK runs its connection in (HomeActivity passes it to
 * PushManager.initialize); messages themselves reach DemoIntentService.
 */
public class DemoPushService extends Service {

    /**
     * Returning null means no client can bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, so the push
        // connection comes back.
        return START_STICKY;
    }
}
