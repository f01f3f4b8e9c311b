/*
 * Stand-in for a Cloudoor BLE door (a device that can't be had here): the door's side of the GATT
 * exchange CloudoorBleConnectionService runs. It serves service fff0 with characteristic fff1
 * (read: a fresh random challenge; write: the answer) and fff4 (notify, with its CCCD 2902). A
 * written answer is checked against ICDCrypto's answer to the challenge, and the result is
 * notified on fff4 ("OK" opens, "NG" refuses) once the client has enabled notifications.
 *
 * It is driven through Robolectric's Bluetooth shadows: a test adds service() to the shadow
 * BluetoothGatt as a discoverable service and puts wrap(gatt, appCallback) in place of the app's
 * callback (ShadowBluetoothGatt.setGattCallback), so the door sees the writes the shadow reports
 * and answers through the app's callback; then ShadowBluetoothGatt.notifyConnection starts it.
 * The door's address (its deviceId) is what the app must hold a key for.
 */
package com.brivavik.cloudoor.stub.door;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.brivavik.cloudoor.icdcrypto.ICDCrypto;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

public class BleDoor {

    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHALLENGE_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final byte[] OPENED = {'O', 'K'};
    private static final byte[] REFUSED = {'N', 'G'};

    private final String address;
    private final SecureRandom random = new SecureRandom();
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic challengeCharacteristic;
    private final BluetoothGattCharacteristic notifyCharacteristic;
    private byte[] challenge;
    private byte[] pendingResult;
    private boolean notificationsEnabled;
    private int openCount;

    /**
     * @param address the door's Bluetooth address, upper case with colons (AA:BB:CC:DD:EE:FF)
     */
    public BleDoor(String address) {
        this.address = address;
        service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        challengeCharacteristic = new BluetoothGattCharacteristic(CHALLENGE_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(challengeCharacteristic);
        service.addCharacteristic(notifyCharacteristic);
        newChallenge();
    }

    public String getAddress() {
        return address;
    }

    /** The door's advertised deviceId: its address without colons. */
    public String getDeviceId() {
        return address.replace(":", "");
    }

    public BluetoothGattService service() {
        return service;
    }

    /** How many times the door has opened. */
    public synchronized int getOpenCount() {
        return openCount;
    }

    /**
     * The callback to put in the app's place on its BluetoothGatt: every event goes on to the
     * app's callback, and the door answers the app's writes through it.
     */
    public BluetoothGattCallback wrap(final BluetoothGatt gatt, final BluetoothGattCallback app) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == android.bluetooth.BluetoothProfile.STATE_CONNECTED) {
                    startSession();
                }
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                app.onCharacteristicRead(g, c, value, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                if (CHALLENGE_UUID.equals(c.getUuid())) {
                    answerWritten(c.getValue());
                    notifyIfReady(g, app);
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
                if (CCCD_UUID.equals(d.getUuid()) && NOTIFY_UUID.equals(d.getCharacteristic().getUuid())) {
                    setNotificationsEnabled(Arrays.equals(d.getValue(),
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE));
                    notifyIfReady(g, app);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                app.onCharacteristicChanged(g, c);
            }
        };
    }

    private synchronized void startSession() {
        pendingResult = null;
        notificationsEnabled = false;
        newChallenge();
    }

    private synchronized void newChallenge() {
        challenge = new byte[16];
        random.nextBytes(challenge);
        challengeCharacteristic.setValue(challenge.clone());
    }

    private synchronized void setNotificationsEnabled(boolean enabled) {
        notificationsEnabled = enabled;
    }

    private synchronized void answerWritten(byte[] answer) {
        boolean valid = answer != null && Arrays.equals(answer, ICDCrypto.encodeDoorOpenSignal(challenge));
        if (valid) {
            openCount++;
        }
        pendingResult = valid ? OPENED : REFUSED;
        // a challenge is answered once
        newChallenge();
    }

    private void notifyIfReady(BluetoothGatt gatt, BluetoothGattCallback app) {
        byte[] result;
        synchronized (this) {
            if (pendingResult == null || !notificationsEnabled) {
                return;
            }
            result = pendingResult;
            pendingResult = null;
        }
        notifyCharacteristic.setValue(result.clone());
        app.onCharacteristicChanged(gatt, notifyCharacteristic);
    }
}
