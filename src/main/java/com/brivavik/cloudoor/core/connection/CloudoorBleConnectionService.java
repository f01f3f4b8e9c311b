/*
 * Opens a door over Bluetooth LE through a chain of GATT steps, where each callback starts the
 * next one. The steps are: connect, discover services, turn on notifications for the reply
 * characteristic, read the command characteristic, encode the read value into an open command with
 * ICDCrypto, and write it back. The door answers with a notification whose payload ICDCrypto
 * judges, and the outcome goes out as a local success or fail broadcast. The callbacks, the
 * main-thread timeout and the disconnect path share the responded and connecting flags, so a
 * failure is reported when no answer arrives. initialize must succeed before connect, because
 * connect needs the adapter.
 */
package com.brivavik.cloudoor.core.connection;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.brivavik.cloudoor.core.bluetooth.scanner.BluetoothScanner;
import com.brivavik.cloudoor.core.bluetooth.util.BleUtils;
import com.brivavik.cloudoor.icdcrypto.ICDCrypto;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CloudoorBleConnectionService extends BeaconService {

    public static final String ACTION_EXTRA_DATA = "com.cloudoor.bluetooth.le.ACTION_EXTRA_DATA";

    private static final UUID SERVICE_UUID = UUID
            .fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG_UUID = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID
            .fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_CHARACTERISTIC_UUID = UUID
            .fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    /**
     * 10 * 1000 ms gives a 10-second limit, counted from a successful connect call, for the whole
     * GATT chain to produce a notification.
     */
    private static final long TIMEOUT_MS = 10 * 1000L;
    /**
     * Bound to the main looper, so the timeout check runs on the main thread and not on the
     * Bluetooth callback thread.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            checkOpenDoorTimeout();
        }
    };

    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    /**
     * True once any characteristic change has arrived, meaning a result was already broadcast; the
     * disconnect and timeout paths then stay silent.
     */
    private boolean responded;
    /**
     * True from a successful connect until the link drops; the timeout only reports failure while
     * this is still set.
     */
    private boolean connecting;
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int stateCode,
                int newState) {
            switch (newState) {
            case BluetoothProfile.STATE_CONNECTED:
                // First link of the chain: discovery results arrive in onServicesDiscovered, which
                // enables notifications.
                CloudoorBleConnectionService.this.gatt.discoverServices();
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                CloudoorBleConnectionService.this.connecting = false;
                // When the link drops before any notification, this counts as a failed open; when
                // a reply did arrive, its result was already broadcast, so nothing is sent twice.
                if (!responded) {
                    broadcast(ACTION_OPEN_DOOR_FAIL);
                }
                closeGatt();
                break;
            default:
                break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int stateCode) {
            if (stateCode == BluetoothGatt.GATT_SUCCESS) {
                // On a failed discovery the chain stops here, and the timeout later reports the
                // failure.
                enableNotification();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                BluetoothGattDescriptor descriptor, int statusCode) {
            // The status is not checked here, so the read of the command characteristic starts
            // once the notification descriptor write completes.
            readDoorCharacteristic();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int statusCode) {
            if (statusCode == BluetoothGatt.GATT_SUCCESS) {
                // The value just read is still held by the characteristic object, and
                // writeDoorCharacteristic encodes it into the command.
                writeDoorCharacteristic();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
            // Set before the UUID check, so a change on any characteristic counts as a reply and
            // stops the timeout and disconnect paths from broadcasting again.
            responded = true;
            if (NOTIFY_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                byte[] data = characteristic.getValue();
                if (ICDCrypto.checkIfOpenDoorSuccess(data)) {
                    broadcast(ACTION_OPEN_DOOR_SUCCESS);
                } else {
                    broadcast(ACTION_OPEN_DOOR_FAIL);
                }
            } else {
                broadcast(ACTION_OPEN_DOOR_FAIL);
            }
        }
    };

    @Override
    public boolean onUnbind(Intent intent) {
        // Cancels a pending timeout so it cannot broadcast or close anything after the client has
        // unbound.
        timeoutHandler.removeCallbacks(timeoutTask);
        closeGatt();
        return super.onUnbind(intent);
    }

    @Override
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) this
                .getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing Bluetooth system service or missing BLE support both give false and leave the
        // adapter null, so a later connect returns false.
        if (bluetoothManager == null || !BluetoothScanner.isBleSupported(this)) {
            return false;
        }
        adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean connect(String mac) {
        if (adapter != null && mac != null) {
            String address = BleUtils.formatMacAddress(mac);
            // getRemoteDevice throws on an address that fails the platform's format check, so an
            // unusable address makes connect return false instead.
            if (BluetoothAdapter.checkBluetoothAddress(address)) {
                BluetoothDevice device = adapter.getRemoteDevice(address);
                // autoConnect is false, so this is a direct connection attempt; its progress
                // arrives in gattCallback.
                gatt = device.connectGatt(this, false, gattCallback);
                if (gatt != null) {
                    // The flags are reset only once connectGatt returns a handle. A pending
                    // timeout from an earlier attempt is cancelled before a fresh one is posted,
                    // so only the latest attempt is timed.
                    responded = false;
                    connecting = true;
                    // a door that never answers fails the open and is let go after the timeout
                    timeoutHandler.removeCallbacks(timeoutTask);
                    timeoutHandler.postDelayed(timeoutTask, TIMEOUT_MS);
                    return true;
                }
            }
        }
        return false;
    }

    private void checkOpenDoorTimeout() {
        // After a disconnect, connecting is already false and that path has already broadcast the
        // failure, so this covers only a link still hanging without a reply.
        if (!responded && connecting) {
            broadcast(ACTION_OPEN_DOOR_FAIL);
        }
        closeGatt();
    }

    /**
     * Any missing service or characteristic returns silently, which stalls the chain until the
     * timeout fires.
     */
    private void enableNotification() {
        if (gatt == null) {
            return;
        }
        BluetoothGattService notifyService = gatt.getService(SERVICE_UUID);
        if (notifyService == null) {
            return;
        }
        BluetoothGattCharacteristic notifyCharacteristic = notifyService
                .getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
        if (notifyCharacteristic == null) {
            return;
        }
        // This only enables local delivery; the client configuration descriptor must also be
        // written for the door to send notifications, and that write's completion arrives in
        // onDescriptorWrite.
        gatt.setCharacteristicNotification(notifyCharacteristic, true);
        BluetoothGattDescriptor descriptor = notifyCharacteristic
                .getDescriptor(CLIENT_CONFIG_UUID);
        descriptor
                .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    /**
     * Reads the command characteristic, not the notify one; the result arrives in
     * onCharacteristicRead.
     */
    private void readDoorCharacteristic() {
        BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
        if (gattService == null) {
            return;
        }
        BluetoothGattCharacteristic writeCharacteristic = gattService
                .getCharacteristic(WRITE_CHARACTERISTIC_UUID);
        if (writeCharacteristic == null) {
            return;
        }
        gatt.readCharacteristic(writeCharacteristic);
    }

    private void writeDoorCharacteristic() {
        BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
        if (gattService == null) {
            return;
        }
        BluetoothGattCharacteristic writeCharacteristic = gattService
                .getCharacteristic(WRITE_CHARACTERISTIC_UUID);
        if (writeCharacteristic == null) {
            return;
        }

        byte[] originData = writeCharacteristic.getValue();

        // The command is derived from the value the door just returned, so it can only be built
        // after the read has completed.
        byte[] command = ICDCrypto.encodeDoorOpenSignal(originData);
        writeCharacteristic.setValue(command);

        // The door's answer to this write arrives as a notification in onCharacteristicChanged.
        gatt.writeCharacteristic(writeCharacteristic);
    }

    private void closeGatt() {
        if (gatt != null) {
            // The field is cleared so later calls from disconnect, timeout or unbind do nothing.
            gatt.close();
            gatt = null;
        }
    }
}
