/*
 * Watches Wi-Fi scan results on a background HandlerThread and turns strong enough access points
 * whose SSID matches a stored key's device id into discovered doors, registering each with a
 * DoorRegionManager. A broadcast receiver and a loop-back listener feed messages to ScanHandler,
 * which runs init, scan requests and per-result matching on that thread. RescanTask repeats
 * startScan every rescanDelay, while scanRunnable prunes doors not seen within doorTimeout every
 * scanInterval and removes them from the registry too. The key map is loaded from MyKeyDao at init
 * and reloaded when a loop-back of type 1 arrives.
 */
package com.brivavik.cloudoor.core.wifi.service;

import android.accounts.AccountsException;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;
import android.util.Log;

import com.brivavik.cloudoor.core.region.DoorRegionManager;
import com.brivavik.cloudoor.core.beacon.DiscoveredDoor;
import com.brivavik.cloudoor.database.dao.MyKeyDao;
import com.brivavik.cloudoor.database.bean.MyOwnKey;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CloudoorWifiScanService extends Service {
    private static final String TAG = CloudoorWifiScanService.class.getName();
    private static final int MSG_SCAN = 0;
    private static final int MSG_RESULT = 3;
    private static final int MSG_INIT = 4;

    /**
     * Signal floor in dBm: a level of -55 passes, -65 is ignored.
     */
    private static final int MIN_RSSI = -60;
    private static final int DEFAULT_SCAN_INTERVAL = 2 * 1000;
    private static final int DOOR_TIMEOUT = 8 * 1000;
    private static final int DEFAULT_RESCAN_DELAY = 2 * 1000; // 两秒后重启启动检测

    private final DoorRegionManager registry = new DoorRegionManager();
    private WifiManager wifiManager;
    private int scanInterval = DEFAULT_SCAN_INTERVAL;
    private int doorTimeout = DOOR_TIMEOUT;
    private int rescanDelay = DEFAULT_RESCAN_DELAY;
    private ScanHandler handler;
    private RescanTask rescanTask;
    /**
     * Both maps are keyed by upper-cased strings, so SSIDs and device ids match regardless of
     * case; initWifi creates them on the handler thread.
     */
    private ConcurrentMap<String, DiscoveredDoor> doors;
    private ConcurrentMap<String, MyOwnKey> keys;

    private final class ScanHandler extends Handler {
        public ScanHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message kind travels in arg1, not in what.
            switch (msg.arg1) {
                case MSG_SCAN:
                    scanWifi();
                    break;
                case MSG_RESULT:
                    Bundle bundle = msg.getData();
                    // Each ScanResult arrives in its own message under the "result" key, where
                    // wifiReceiver put it.
                    ScanResult result = bundle.getParcelable("result");
                    handleScanResult(result);
                    break;
                case MSG_INIT:
                    initWifi();
                    break;
            }
        }
    }

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg;
            String action = intent.getAction();
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                switch (state) {
                    // Only the enabled state triggers work: a scan request is queued so startScan
                    // runs on the handler thread.
                    case WifiManager.WIFI_STATE_ENABLED:
                        msg = handler.obtainMessage();
                        msg.arg1 = MSG_SCAN;
                        handler.sendMessage(msg);
                        break;
                }
            } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // One message is sent per result rather than one per batch, so each ScanResult is
                // matched on its own in handleScanResult.
                List<ScanResult> results = wifiManager.getScanResults();
                if (results != null) {
                    for (ScanResult result : results) {
                        Bundle bundle = new Bundle();
                        msg = handler.obtainMessage();
                        msg.arg1 = MSG_RESULT;
                        bundle.putParcelable("result", result);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    };

    private ResponseListener loopBackListener = new ResponseListener() {
        @Override
        public void onLoopBack(int apiTag, LoopBack loopBack) {
            Message msg;
            switch (loopBack.mType) {
                case 1:// 【房卡变化】
                    // Keys are reloaded on the listener's calling thread before the scan is
                    // queued, so the next results are matched against the new set.
                    reloadKeys();
                    msg = handler.obtainMessage();
                    msg.arg1 = MSG_SCAN;
                    handler.sendMessage(msg);
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        // The looper thread and handler are built before anything can post to them. MSG_INIT is
        // queued ahead of any scan message, so wifiManager and the maps exist before results are
        // handled.
        HandlerThread handlerThread = new HandlerThread("CloudoorWifiScanner", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        handler = new ScanHandler(looper);
        Message msg = this.handler.obtainMessage();
        msg.arg1 = MSG_INIT;
        handler.sendMessage(msg);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiReceiver, filter);
        CloudoorApi.getInstance().addListener(loopBackListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The task is created once and kept across repeated start commands.
        if (rescanTask == null) {
            rescanTask = new RescanTask();
        }
        // This runs on the calling thread; if MSG_INIT has not yet run, wifiManager is still null
        // and scanWifi only logs.
        scanWifi();
        // Removing before posting keeps a single pruning loop even when onStartCommand is called
        // many times.
        handler.removeCallbacks(scanRunnable);
        handler.postDelayed(scanRunnable, scanInterval);
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        CloudoorApi.getInstance().removeListener(loopBackListener);
        unregisterReceiver(wifiReceiver);
        handler.removeCallbacks(scanRunnable);
        handler.removeCallbacks(rescanTask);
        // Quitting from a posted runnable lets messages already queued finish first, and clears
        // the keys on the handler thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.getLooper().quit();
                handler = null;
                keys.clear();
                keys = null;
            }
        });
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initWifi() {
        this.wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        this.doors = new ConcurrentHashMap<String, DiscoveredDoor>();
        this.keys = new ConcurrentHashMap<String, MyOwnKey>();
        reloadKeys();
    }

    private void reloadKeys() {
        MyKeyDao mkd = null;
        try {
            // If construction throws AccountsException, mkd stays null and the map is only
            // cleared, leaving no keys.
            mkd = new MyKeyDao(this);
        } catch (AccountsException e) {
            e.printStackTrace();
        }
        if (keys != null) {
            keys.clear();
        }
        if (mkd != null) {
            List<MyOwnKey> localKeys = mkd.getAllKeys();
            if (localKeys != null) {
                Log.e(TAG, "I have" + " : " + localKeys.size() + " keys");
                for (MyOwnKey key : localKeys) {
                    String id = key.deviceId.toUpperCase();
                    // putIfAbsent keeps the first key for each upper-cased device id, so later
                    // duplicates from the DAO are dropped.
                    keys.putIfAbsent(id, key);
                }
            }
        }
    }

    private void scanWifi() {
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            wifiManager.startScan();
            // Cancelling the pending rescan before reposting keeps one RescanTask chain, restarted
            // from now.
            handler.removeCallbacks(rescanTask);
            handler.postDelayed(rescanTask, rescanDelay);
        } else {
            Log.e(TAG, "Wi-Fi is not enabled");
        }
    }

    /**
     * 处理WIFI扫描结果
     *
     * @param result 扫描结果
     */
    private synchronized void handleScanResult(ScanResult result) {
        if (result != null) {
            String ssid = result.SSID.toUpperCase();
            int rssi = result.level;
            // 必须是集合中存在key，且RSSI符合要求
            MyOwnKey key = keys.get(ssid);
            if (key != null && rssi >= MIN_RSSI) {
                // A door already seen only gets its timestamp refreshed; the RSSI it holds stays
                // the one from its first sighting.
                if (doors.containsKey(ssid)) {
                    doors.get(ssid).setLastDiscoverTime(System.currentTimeMillis());
                } else {
                    DiscoveredDoor door = new DiscoveredDoor(ssid, rssi, System.currentTimeMillis());
                    doors.putIfAbsent(ssid, door);
                }
                // Every qualifying result, new or repeated, is logged and passed to
                // registry.addKey, not just the first sighting.
                Log.e(TAG, "Add door : " + ssid);
                // 在门附近
                registry.addKey(ssid, key);
            }
        }
    }

    Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            pruneStaleDoors();
            // The runnable reposts itself, so pruning repeats every scanInterval until onDestroy
            // removes it.
            handler.postDelayed(scanRunnable, scanInterval);
        }
    };

    /**
     * 删除长时间未访问的门
     */
    private void pruneStaleDoors() {
        for (String key : doors.keySet()) {
            DiscoveredDoor door = doors.get(key);
            long lastTime = door.getLastDiscoverTime();
            // Doors are checked every 2 s against an 8 s limit, so a door last seen at time t is
            // dropped between t+8 s and about t+10 s. Removing during keySet iteration works
            // because the map is a ConcurrentHashMap.
            if (System.currentTimeMillis() - lastTime > doorTimeout) {
                doors.remove(key);
                registry.removeKey(key);
            }
        }
    }

    private class RescanTask implements Runnable {
        @Override
        public void run() {
            // The task reschedules itself whenever handler is set, so the loop keeps running while
            // Wi-Fi is off; only startScan is skipped.
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                wifiManager.startScan();
            }
            if (handler != null) {
                handler.postDelayed(rescanTask, rescanDelay);
            }
        }
    }
}
