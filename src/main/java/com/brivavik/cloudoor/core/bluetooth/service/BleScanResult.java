package com.brivavik.cloudoor.core.bluetooth.service;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

/**
 * One scan callback (device, rssi, raw advertisement record) carried in a Bundle from the scanner's
 * callback thread to the scan service's handler thread.
 */
public class BleScanResult implements Serializable {
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;

    public BleScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}
