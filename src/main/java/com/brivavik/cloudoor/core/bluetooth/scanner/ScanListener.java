package com.brivavik.cloudoor.core.bluetooth.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * Bluetooth scan listener
 */
public interface ScanListener {

    /**
     * Scan callback
     *
     * @param device     Bluetooth device
     * @param rssi       Signal strength
     * @param scanRecord Scan record
     */
    void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);

    /**
     * Neither scanner calls this; results arrive only through onScanResult.
     */
    void onDeviceFound(BluetoothDevice device);

}
