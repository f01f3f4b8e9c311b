/*
 * Background service that runs a BLE scan, sorts each advertisement into door candidates or
 * iBeacons, and keeps both sets current for the door and beacon registries. Scan callbacks are
 * parsed on the caller's thread and then passed as messages, typed by arg1, to a ScanHandler on
 * its own HandlerThread. That thread creates the state first (MSG_INIT, queued in onCreate) and
 * applies every update. A sweep posted every SCAN_INTERVAL_MS drops entries not seen within
 * deviceTimeoutMs. On a manufacturer match or pre-Lollipop systems, a RestartScanTask stops and
 * restarts the scan periodically, and server loopback messages change its timings.
 */
package com.brivavik.cloudoor.core.bluetooth.service;

import android.accounts.AccountsException;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;
import android.util.Log;

import com.brivavik.cloudoor.core.beacon.DiscoveredDoor;
import com.brivavik.cloudoor.core.beacon.IBeacon2;
import com.brivavik.cloudoor.core.bluetooth.scanner.BluetoothScanner;
import com.brivavik.cloudoor.core.bluetooth.scanner.ScanListener;
import com.brivavik.cloudoor.core.bluetooth.util.BleUtils;
import com.brivavik.cloudoor.core.region.BeaconManager;
import com.brivavik.cloudoor.core.region.DoorRegionManager;
import com.brivavik.cloudoor.database.dao.MyKeyDao;
import com.brivavik.cloudoor.database.bean.MyOwnKey;
import com.brivavik.cloudoor.network.bean.UuidsListBean;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CloudoorBleScanService extends Service {

    private static final String TAG = CloudoorBleScanService.class.getName();

    private final DoorRegionManager doorRegistry = new DoorRegionManager();

    private final BeaconManager beaconRegistry = new BeaconManager();

    /**
     * iBeacons advertising this UUID are handled as door candidates through MSG_RESULT, not as
     * generic beacons.
     */
    private static final String CLOUDOOR_UUID = "c53b428e-b6fb-409b-95cb-335a5565e072";

    /**
     * Message types are carried in Message.arg1, not in what; ScanHandler switches on arg1.
     */
    private static final int MSG_START = 0;

    private static final int MSG_STOP = 1;

    private static final int MSG_BEACON = 2;

    private static final int MSG_RESULT = 3;

    private static final int MSG_INIT = 4;

    private static final int SCAN_INTERVAL_MS = 2000;

    /**
     * Default age limit for entries; loopback types 12 and 13 replace it with 20000 or 90000 ms on
     * matching devices.
     */
    private static final int DEVICE_TIMEOUT_MS = 8000;

    private static final int SCAN_TIMEOUT_MS = 15000;

    /**
     * 开始扫描后经过该时间首次检查已发现的设备，并移除过期的设备
     */
    private final int initialScanDelayMs = SCAN_INTERVAL_MS;

    /**
     * 设备超过该时间未被扫描到，则从已发现列表中移除
     */
    private int deviceTimeoutMs = DEVICE_TIMEOUT_MS;

    /**
     * Period between forced scan restarts, read again on each RestartScanTask run, so a change
     * takes effect from the next cycle.
     */
    private int restartDelayMs = SCAN_TIMEOUT_MS;

    private BluetoothScanner scanner;

    private ScanHandler scanHandler;

    /**
     * All three maps are created in initState() on the handler thread and are null until MSG_INIT
     * has been processed.
     */
    private ConcurrentMap<String, DiscoveredDoor> doors; // 发现的设备
    private ConcurrentMap<String, IBeacon2> beacons; // 发现的设备
    /**
     * Keyed by deviceId, which handleScanResult compares with the colon-free scanned address.
     */
    private ConcurrentMap<String, MyOwnKey> keys; // 所有的钥匙

    /**
     * Id of the latest UUID list request; onUuidsList drops replies whose id differs.
     */
    private int uuidListId;

    /**
     * Beacon UUIDs that qualify for beaconRegistry; until a reply arrives it is empty, so beacons
     * are tracked in the map but never registered.
     */
    private List<String> serviceUuids = new ArrayList<String>();

    private RestartScanTask restartScanTask;

    private ResponseListener apiListener = new ResponseListener() {

        @Override
        public void onUuidsList(int id, UuidsListBean bean) {
            // Replies to anything but the latest sendIbeaconByUserLocation request are ignored.
            if (uuidListId == id && bean.getUuids() != null) {
                // The field is swapped for a new list as a whole rather than edited in place.
                serviceUuids = Arrays.asList(bean.getUuids());
            }
        }

        @Override
        public void onLoopBack(int id, LoopBack bean) {
            int type = bean.mType;
            // Type 12 starts scanning and resets timings to 20000 ms timeout and SCAN_TIMEOUT_MS
            // restarts; type 13 stretches them to 90000 and 60000 ms; both apply only on a
            // manufacturer match or pre-Lollipop. Type 1 reloads keys on every device.
            if (type == 12) {
                if (isXiaomi() || isPreLollipop()) {
                    setScanning(true);
                    deviceTimeoutMs = 20000;
                    restartDelayMs = SCAN_TIMEOUT_MS;
                }
            } else if (type == 13) {
                if (isXiaomi() || isPreLollipop()) {
                    deviceTimeoutMs = 90000;
                    restartDelayMs = 60000;
                }
            } else if (type == 1) {
                loadKeys();
                if (scanner != null) {
                    // startScanning() bypasses the running check, so an active scan is stopped and
                    // started again by the subclass hook.
                    scanner.startScanning();
                }
            }
        }
    };

    private ScanListener scanListener = new ScanListener() {
        @Override
        public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.e(TAG, "address : " + device.getAddress());
            Message msg = scanHandler.obtainMessage();
            Bundle data = new Bundle();
            BleScanResult result = new BleScanResult(device, rssi, scanRecord);
            // Parsing happens on the scanner's callback thread; only the routed result travels to
            // the handler thread.
            IBeacon2 beacon = parseBeacon(result);
            if (beacon != null) {
                // The case-insensitive match lets a door advertise as an iBeacon and still reach
                // handleScanResult.
                if (beacon.getUuid().equalsIgnoreCase(CLOUDOOR_UUID)) {
                    msg.arg1 = MSG_RESULT;
                    data.putSerializable("result", result);
                    msg.setData(data);
                } else {
                    msg.arg1 = MSG_BEACON;
                    data.putSerializable("beacon", beacon);
                    msg.setData(data);
                }
            } else {
                // Anything that is not an iBeacon is also treated as a possible door, looked up by
                // address against the keys.
                msg.arg1 = MSG_RESULT;
                data.putSerializable("result", result);
                msg.setData(data);
            }
            // All map updates go through the handler, so they run one at a time on the scan thread
            // in arrival order.
            scanHandler.sendMessage(msg);
        }

        @Override
        public void onDeviceFound(BluetoothDevice device) {

        }
    };

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The ERROR default matches neither case, so a missing extra is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    // Scanning restarts when the adapter is fully on and stops as soon as it
                    // starts turning off; other states do nothing.
                    case BluetoothAdapter.STATE_ON:
                        Message msgStart = scanHandler.obtainMessage();
                        msgStart.arg1 = MSG_START;
                        scanHandler.sendMessage(msgStart);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Message msgStop = scanHandler.obtainMessage();
                        msgStop.arg1 = MSG_STOP;
                        scanHandler.sendMessage(msgStop);
                        break;
                }
            }
        }
    };

    Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            removeExpired();
            // Reposts itself, so the sweep keeps repeating until the callbacks are removed;
            // onStartCommand removes it before posting to avoid two chains.
            scanHandler.postDelayed(scanRunnable, SCAN_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate() {
        // Background-priority thread that owns all scan state; its looper is quit in onDestroy.
        HandlerThread thread = new HandlerThread("CloudoorBleScanner", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        Looper looper = thread.getLooper();
        scanHandler = new ScanHandler(looper);
        // Queued before anything else, so initState() has created the maps before any MSG_RESULT
        // or MSG_BEACON is handled, because the handler processes messages in order.
        Message msg = scanHandler.obtainMessage();
        msg.arg1 = MSG_INIT;
        scanHandler.sendMessage(msg);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, filter);

        // Null when BLE is unsupported, in which case setScanning() does nothing and the service
        // only sweeps.
        scanner = BluetoothScanner.create(CloudoorBleScanService.this, scanListener);
        CloudoorApi.getInstance().addListener(apiListener);
        refreshUuidListId();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command issues a fresh request, making replies to earlier ones stale.
        refreshUuidListId();
        setScanning(true);
        // The first restart runs after 1000 ms and then every restartDelayMs; removing pending
        // callbacks first keeps repeated start commands from stacking several restart chains.
        if (isXiaomi() || isPreLollipop()) {
            if (restartScanTask == null) {
                restartScanTask = new RestartScanTask();
            }
            deviceTimeoutMs = 20000;
            scanHandler.removeCallbacks(restartScanTask);
            scanHandler.postDelayed(restartScanTask, 1000);
        }
        scanHandler.removeCallbacks(scanRunnable);
        // The first sweep runs initialScanDelayMs (2000 ms) after start.
        scanHandler.postDelayed(scanRunnable, initialScanDelayMs);
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The scan is stopped before the handler and its thread are torn down, so no scan callback
        // targets a dead handler's queue.
        setScanning(false);
        CloudoorApi.getInstance().removeListener(apiListener);
        unregisterReceiver(stateReceiver);
        scanHandler.removeCallbacks(scanRunnable);
        scanHandler.removeCallbacks(restartScanTask);
        // Clears any pending messages and runnables not removed by the two calls above before the
        // looper quits.
        scanHandler.removeCallbacksAndMessages(null);
        scanHandler.getLooper().quit();
        scanHandler = null;
        scanner = null;
        keys.clear();
        keys = null;
        if (beaconRegistry != null) {
            beaconRegistry.stop();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the handler thread in response to MSG_INIT.
     */
    private void initState() {
        doors = new ConcurrentHashMap<>();
        beacons = new ConcurrentHashMap<>();
        keys = new ConcurrentHashMap<>();
        loadKeys();
    }

    /**
     * Clears and refills the map; because handleScanResult is synchronized on the same service, it
     * never sees the map between the clear and the refill.
     */
    private synchronized void loadKeys() {
        MyKeyDao dao = null;
        try {
            dao = new MyKeyDao(this);
        } catch (AccountsException e) {
            e.printStackTrace();
        }
        if (keys != null) {
            keys.clear();
        }
        if (dao != null) {
            List<MyOwnKey> list = dao.getAllKeys();
            if (list != null) {
                Log.e(TAG, "I have : " + list.size() + " keys");
                for (MyOwnKey key : list) {
                    // putIfAbsent keeps the first key for a duplicated deviceId.
                    keys.putIfAbsent(key.deviceId, key);
                }
            }
        }
    }

    private void setScanning(boolean scanning) {
        if (scanner != null) {
            if (scanning) {
                scanner.start();
            } else {
                scanner.stop();
            }
        }
    }

    /**
     * Process a single BLE device
     *
     * @param result BLE scan result
     */
    private synchronized void handleScanResult(BleScanResult result) {
        if (result != null) {
            // Strips colons so the address matches deviceId, e.g. "AA:BB:CC:DD:EE:FF" becomes
            // "AABBCCDDEEFF".
            String addr = BleUtils.stripMacColons(result.getDevice().getAddress());
            int rssi = result.getRssi();
            // Only known keys within range count; with defaultRssi -70, an RSSI of -65 passes and
            // -80 is ignored.
            if (keys.containsKey(addr) && rssi >= keys.get(addr).defaultRssi) {
                if (doors.containsKey(addr)) {
                    // A door already seen only gets its timestamp refreshed; its stored RSSI stays
                    // the first value.
                    doors.get(addr).setLastDiscoverTime(System.currentTimeMillis());
                } else {
                    DiscoveredDoor door = new DiscoveredDoor(addr, rssi, System.currentTimeMillis());
                    doors.putIfAbsent(addr, door);
                }
                Log.e(TAG, "Add door : " + addr);
                // Called on every qualifying sighting, not just the first one.
                doorRegistry.addKey(addr, keys.get(addr));
            }
        }
    }

    private synchronized void handleBeacon(IBeacon2 beacon) {
        // As with doors, the first stored object is kept and only its timestamp changes, so its
        // distance and RSSI are from the first sighting.
        if (beacons.containsKey(beacon.getAddress())) {
            beacons.get(beacon.getAddress()).setLastDiscoverTime(System.currentTimeMillis());
        } else {
            beacons.putIfAbsent(beacon.getAddress(), beacon);
        }
        // Registration needs a case-insensitive UUID match in serviceUuids; the first match
        // returns.
        if (serviceUuids.size() > 0) {
            for (String s : serviceUuids) {
                if (s.equalsIgnoreCase(beacon.getUuid())) {
                    beaconRegistry.addBeacon(beacon.getAddress(), beacons.get(beacon.getAddress()));
                    return;
                }
            }
        }
    }

    private IBeacon2 parseBeacon(BleScanResult result) {
        IBeacon2 beacon = null;
        byte[] scanRecord = result.getScanRecord();
        if (scanRecord == null) {
            return null;
        }
        int rssi = result.getRssi();
        BluetoothDevice device = result.getDevice();
        boolean isBeacon = false;
        int startByte = 2;
        // Looks for the 0x02 0x15 prefix at index startByte+2 and startByte+3 for startByte 2 to
        // 5, so the prefix must begin at index 4 to 7; the length check keeps startByte+3 inside
        // the array.
        while (startByte <= 5 && startByte + 3 < scanRecord.length) {
            if (((int) scanRecord[startByte + 2] & 0xff) == 0x02 &&
                    ((int) scanRecord[startByte + 3] & 0xff) == 0x15) {
                // yes, this is an iBeacon
                isBeacon = true;
                break;
            }
            startByte++;
        }
        // Index startByte+24 is the last byte read (tx power), so shorter records give no beacon.
        if (isBeacon && scanRecord.length > startByte + 24) {
            String uuid = BleUtils.parseUuid(scanRecord, startByte);
            int major = BleUtils.getMajor(scanRecord, startByte);
            int txPower = BleUtils.getTxPower(scanRecord, startByte);
            double distance = BleUtils.calculateDistance(txPower, rssi);
            // Beacons keep the adapter's address with colons, unlike doors, which use the stripped
            // form.
            beacon = new IBeacon2(device.getAddress(), rssi, System.currentTimeMillis(), uuid, major, distance);
        }
        return beacon;
    }


    /**
     * 移除所有过期信息
     */
    private void removeExpired() {
        // ConcurrentHashMap allows removal while iterating its key set; with the 8000 ms default,
        // a door last seen 9000 ms ago is removed here and from doorRegistry.
        for (String address : doors.keySet()) {
            long discoverTime = doors.get(address).getLastDiscoverTime();
            if ((System.currentTimeMillis() - discoverTime) > deviceTimeoutMs) {
                doors.remove(address);
                doorRegistry.removeKey(address);
            }
        }

        // Beacons age out under the same deviceTimeoutMs as doors.
        for (String address : beacons.keySet()) {
            long discoverTime = beacons.get(address).getLastDiscoverTime();
            if ((System.currentTimeMillis() - discoverTime) > deviceTimeoutMs) {
                beacons.remove(address);
                beaconRegistry.removeBeacon(address);
            }
        }

    }

    private boolean isXiaomi() {
        return DeviceInfo.getManufacturer().toLowerCase().contains("xiaomi");
    }

    private boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    private void refreshUuidListId() {
        uuidListId = CloudoorApi.getInstance().sendIbeaconByUserLocation();
    }

    private final class ScanHandler extends Handler {

        public ScanHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Dispatches on arg1, matching how every sender in this service sets the type.
            switch (msg.arg1) {
                case MSG_START:
                    setScanning(true);
                    break;
                case MSG_STOP:
                    setScanning(false);
                    break;
                case MSG_BEACON:
                    IBeacon2 beacon = (IBeacon2) msg.getData().getSerializable("beacon");
                    handleBeacon(beacon);
                    break;
                case MSG_RESULT:
                    BleScanResult result = (BleScanResult) msg.getData().getSerializable("result");
                    handleScanResult(result);
                    break;
                case MSG_INIT:
                    initState();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Periodic restart: stops the scan now, starts it 500 ms later through the message queue, then
     * reposts itself after restartDelayMs; only removeCallbacks in onStartCommand or onDestroy
     * ends the chain.
     */
    private class RestartScanTask implements Runnable {

        @Override
        public void run() {
            // stop first
            Message stopMsg = scanHandler.obtainMessage();
            stopMsg.arg1 = MSG_STOP;
            scanHandler.sendMessage(stopMsg);

            // then start
            Message msg = scanHandler.obtainMessage();
            msg.arg1 = MSG_START;
            // The 500 ms gap puts the start after the queued stop, so it is not a no-op against a
            // still-running scan.
            scanHandler.sendMessageDelayed(msg, 500);

            if (restartScanTask != null) {
                scanHandler.postDelayed(restartScanTask, restartDelayMs);
            }
        }
    }

}
