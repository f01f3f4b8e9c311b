/*
 * Polls a map of currently seen beacons every ten seconds and asks CloudoorApi for adverts tied to
 * their UUID and major values. ScanTask snapshots the map into beacons and stores the request id.
 * advertListener only handles the response whose requestCode matches the latest id, so it pairs
 * that response with the same snapshot. When a response holds both merchants and adverts, it is
 * saved to a file, a notification may be shown, and a loopback message is sent. stop() must be
 * called to end the self-rescheduling scan and unregister the listener.
 */
package com.brivavik.cloudoor.core.region;

import android.os.Handler;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.BeaconShakeActivity;
import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.core.beacon.IBeacon2;
import com.brivavik.cloudoor.util.FilePersistence;
import com.brivavik.cloudoor.util.NotificationHelper;
import com.brivavik.cloudoor.network.bean.BeaconShakeBean;
import com.brivavik.cloudoor.network.bean.GetMerchantAdvertByPageBean;
import com.brivavik.cloudoor.network.bean.meta.IBeacon;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class BeaconManager {

    private ConcurrentMap<String, IBeacon2> monitoredBeacons = new ConcurrentHashMap<>();
    private List<IBeacon2> beacons;

    private Handler handler;
    private Runnable scanRunnable;

    private final int scanIntervalMillis = 10000;

    private int requestId;
    private long lastNotifyTime;

    private static final String BEACON_TYPE = "ibeacon";

    public BeaconManager() {

        // new Handler() binds to the constructing thread's Looper, so ScanTask and the map
        // snapshot run on that thread.
        handler = new Handler();
        scanRunnable = new ScanTask();

        handler.postDelayed(scanRunnable, scanIntervalMillis);
        CloudoorApi.getInstance().addListener(advertListener);

    }

    private class ScanTask implements Runnable {

        @Override
        public void run() {

            if (!monitoredBeacons.isEmpty()) {
                IBeacon2[] beaconArray = new IBeacon2[monitoredBeacons.size()];
                monitoredBeacons.values().toArray(beaconArray);
                // Arrays.asList gives a fixed-size list; it is replaced on each scan and read
                // later by advertListener.
                beacons = Arrays.asList(beaconArray);
                List<IBeacon> requestBeacons = new ArrayList<>();
                for (IBeacon2 beacon : beacons) {
                    requestBeacons.add(new IBeacon(beacon.getUuid(), String.valueOf(beacon.getMajor())));
                }
                requestAdverts(requestBeacons);

            }

            // Reposts itself on every run, empty map or not, so polling continues until stop()
            // removes the callback.
            handler.postDelayed(scanRunnable, scanIntervalMillis);

        }
    }


    /**
     * A repeated beaconId keeps the first beacon and ignores the new one.
     */
    public synchronized void addBeacon(String beaconId, IBeacon2 beacon) {

        if (!monitoredBeacons.containsKey(beaconId)) {
            monitoredBeacons.put(beaconId, beacon);
        }

    }

    public synchronized void removeBeacon(String beaconId) {

        if (monitoredBeacons.containsKey(beaconId)) {
            monitoredBeacons.remove(beaconId);
            // The stop loopback is sent only when a removal empties the map, not on every removal.
            if (monitoredBeacons.isEmpty()) {
                sendStopLoopBack();
            }
        }

    }

    private ResponseListener advertListener = new ResponseListener() {

        @Override
        public void onAdvertByPage(
                int requestCode,
                GetMerchantAdvertByPageBean response) {
            // Responses to older requests are ignored, since requestId always holds the id from
            // the most recent scan.
            if (requestId == requestCode) {
                if (response.getMerchants().size() > 0
                        && response.getAdverts().size() > 0) {
                    // beacons is the snapshot from the scan that produced requestId, so the saved
                    // bean matches the beacons this response answers.
                    BeaconShakeBean bean = new BeaconShakeBean(beacons, response.getAdverts(), response.getMerchants());
                    FilePersistence.saveObject(bean, BeaconShakeBean.class, BEACON_TYPE);
                    // notify at most once every five minutes
                    if (System.currentTimeMillis() - lastNotifyTime >= 300000L) {
                        NotificationHelper.showResourceNotification(CloudoorApp.getInstance(), BeaconShakeActivity.class,
                                1, R.drawable.brivavik_icon_launcher,
                                R.string.cloud_door, R.string.have_ibeacon_can_shake);
                        // Updated only when a notification is shown, so the interval counts from
                        // the last shown notification, not from the last response.
                        lastNotifyTime = System.currentTimeMillis();
                    }
                    // Sent for every matching response with merchants and adverts, even when the
                    // notification was skipped.
                    sendShakeLoopBack();
                }
            }
        }

        @Override
        public void onAdvertsByPageFailed(int requestCode, String response) {
            if (requestId != requestCode) {

            }
        }

    };

    private void requestAdverts(List<IBeacon> requestBeacons) {
        requestId = CloudoorApi.getInstance().sendAdvertsByPage(null, null,
                requestBeacons, true, 0, 100);
    }

    private void sendShakeLoopBack() {
        LoopBack loopBack = new LoopBack();
        loopBack.mType = 10;
        CloudoorApi.getInstance().sendLoopBack(loopBack);
    }

    private void sendStopLoopBack() {
        LoopBack loopBack = new LoopBack();
        loopBack.mType = 11;
        CloudoorApi.getInstance().sendLoopBack(loopBack);
    }

    public void stop() {
        CloudoorApi.getInstance().removeListener(advertListener);
        handler.removeCallbacks(scanRunnable);
    }

}
