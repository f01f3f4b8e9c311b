package com.brivavik.cloudoor.core.connection;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Base service for connection with door's beacon module or WiFi module.
 */
public abstract class BeaconService extends Service {

    public static final String ACTION_OPEN_DOOR_SUCCESS = "com.brivavik.cloudoor.core.ACTION_OPEN_DOOR_SUCCESS";
    public static final String ACTION_OPEN_DOOR_FAIL = "com.brivavik.cloudoor.core.ACTION_OPEN_DOOR_FAIL";

    private final BeaconBinder binder = new BeaconBinder();

    /**
     * Prepare the service to connect with door's beacon.
     * @return indicate whether beacon module is available in current device or
     *         not
     */
    public abstract boolean initialize();

    /**
     * Try to open the door using the specific beacon module.
     * @param mac the mac address for target device
     * @return indicate whether connection attempt is successful initiated or
     *         not
     */
    public abstract boolean connect(String mac);

    /**
     * Return the communication channel to the service.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Broadcast action to activity and such client components, within the app only.
     * @param action action string
     */
    protected void broadcast(String action) {
        final Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public class BeaconBinder extends Binder {
        public BeaconService getService() {
            return BeaconService.this;
        }
    }
}
