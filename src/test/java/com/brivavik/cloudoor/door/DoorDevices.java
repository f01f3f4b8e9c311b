package com.brivavik.cloudoor.door;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.SettingsActivity;
import com.brivavik.cloudoor.core.connection.BeaconService;
import com.brivavik.cloudoor.core.connection.CloudoorBleConnectionService;
import com.brivavik.cloudoor.stub.door.BleDoor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.startLogIn;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's side of the door tests: a phone with BLE (or without it), the door stand-ins as the
 * devices in range, and the app's own services started from the intents the app sends. Seed user
 * 13800000001 holds keys for these doors (seed-door.json).
 */
final class DoorDevices {

    static final String MAIN_GATE = "C0:FF:EE:40:00:01";
    static final String CAR_GATE_IN = "C0:FF:EE:40:00:04";
    static final String OFFICE = "C0:FF:EE:40:00:06";

    final Application application = RuntimeEnvironment.getApplication();
    Activity home;
    org.robolectric.android.controller.ActivityController<? extends Activity> homeController;

    /** A phone with BLE on, whose connection service answers the app's bind, and an accelerometer. */
    DoorDevices withBle() {
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
        bindable(CloudoorBleConnectionService.class);
        SensorManager sensors = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return this;
    }

    /** Registers the real binder of a service the app binds. */
    <T extends BeaconService> T bindable(Class<T> type) {
        T service = Robolectric.setupService(type);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, type), service.onBind(new Intent()));
        return service;
    }

    /** Logs in through LoginActivity and opens the home screen it starts; waits for the keys. */
    Activity logInHome(String mobile) throws Exception {
        return logInHome(mobile, "123456");
    }

    Activity logInHome(String mobile, String password) throws Exception {
        if (!application.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // a phone without BLE binds the Wi-Fi door service instead
            bindable(com.brivavik.cloudoor.core.connection.CloudoorWifiConnectionService.class);
        }
        final Activity login = startLogIn(mobile, password);
        waitFor(() -> nextScreen(login) != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        homeController = Robolectric.buildActivity(type, next).setup();
        home = homeController.get();
        waitFor(() -> new com.brivavik.cloudoor.database.dao.MyKeyDao(home).countKeys() > 0);
        return home;
    }

    /** Creates and starts the service the app started last of this type, as the system would. */
    <T extends android.app.Service> T startService(Class<T> type) {
        Intent started;
        Intent match = null;
        while ((started = shadowOf(application).getNextStartedService()) != null) {
            if (type.getName().equals(started.getComponent().getClassName())) {
                match = started;
            }
        }
        if (match == null) {
            throw new AssertionError("the app did not start " + type.getSimpleName());
        }
        T service = Robolectric.buildService(type, match).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** The device at this address is heard advertising (a plain advertisement, not an iBeacon). */
    void advertise(String address, int rssi) {
        byte[] record = {2, 1, 6, 5, 9, 'D', 'o', 'o', 'r'};
        scanResult(address, record, rssi);
    }

    void scanResult(String address, byte[] record, int rssi) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0);
        for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The app's last GATT connection to this door, or null. */
    static BluetoothGatt gattOf(BleDoor door) {
        List<BluetoothGatt> gatts = shadowOf(adapter().getRemoteDevice(door.getAddress())).getBluetoothGatts();
        return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
    }

    static int gattsOf(BleDoor door) {
        return shadowOf(adapter().getRemoteDevice(door.getAddress())).getBluetoothGatts().size();
    }

    /** The door takes the app's connection: serves its GATT service and answers through it. */
    static void answer(BleDoor door) {
        BluetoothGatt gatt = gattOf(door);
        shadowOf(gatt).addDiscoverableService(door.service());
        shadowOf(gatt).setGattCallback(door.wrap(gatt, shadowOf(gatt).getGattCallback()));
        shadowOf(gatt).notifyConnection(door.getAddress());
        idle();
    }

    /** Wraps the app's GATT callback so that the door's challenge reaches the app garbled. */
    static void answerGarbled(BleDoor door) {
        final BluetoothGatt gatt = gattOf(door);
        shadowOf(gatt).addDiscoverableService(door.service());
        final BluetoothGattCallback doorSide = door.wrap(gatt, shadowOf(gatt).getGattCallback());
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                doorSide.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                doorSide.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, android.bluetooth.BluetoothGattCharacteristic c, byte[] value, int status) {
                doorSide.onCharacteristicRead(g, c, garble(c), status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, android.bluetooth.BluetoothGattCharacteristic c, int status) {
                garble(c);
                doorSide.onCharacteristicRead(g, c, status);
            }

            private byte[] garble(android.bluetooth.BluetoothGattCharacteristic c) {
                byte[] garbled = c.getValue().clone();
                garbled[0] ^= 0x5a;
                c.setValue(garbled);
                return garbled;
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, android.bluetooth.BluetoothGattCharacteristic c, int status) {
                doorSide.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, android.bluetooth.BluetoothGattDescriptor d, int status) {
                doorSide.onDescriptorWrite(g, d, status);
            }
        });
        shadowOf(gatt).notifyConnection(door.getAddress());
        idle();
    }

    /** Turns a switch on in the app's settings screen (shake to open, lock-screen open, ...). */
    static void switchOnInSettings(int layoutId) {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(layoutId).performClick();
        idle();
    }

    /** The phone is shaken once. */
    void shake() {
        shakeWithoutIdling();
        idle();
    }

    /** The phone is shaken once; what the shake posts to the main looper has not run yet. */
    void shakeWithoutIdling() {
        SensorManager sensors = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 25f, 9.8f}).setTimestamp(1).build());
    }

    /** No network at all. */
    void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED);
        NetworkInfo noWifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, none);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, noWifi);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Wi-Fi is back. */
    void goOnline() {
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    String status() {
        return ((TextView) home.findViewById(R.id.scan_status_tv)).getText().toString();
    }

    /** What the round door button says it shows. */
    String scannerState() {
        return String.valueOf(home.findViewById(R.id.scanner).getContentDescription());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
