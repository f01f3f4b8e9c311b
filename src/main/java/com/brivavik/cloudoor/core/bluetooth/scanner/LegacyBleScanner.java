/*
 * BLE scanner for API 18 to 20, built on BluetoothAdapter.startLeScan and stopLeScan with one
 * lazily created callback that forwards every advertisement to the listener. Reusing that single
 * callback instance lets stopLeScan find the scan that startLeScan registered.
 */
package com.brivavik.cloudoor.core.bluetooth.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

@TargetApi(18)
public class LegacyBleScanner extends BluetoothScanner {

    private BluetoothAdapter.LeScanCallback callback;

    public LegacyBleScanner(Context context, ScanListener listener) {
        super(context, listener);
    }

    @Override
    protected void onStart() {
        BluetoothAdapter adapter = getAdapter2();
        if (null != adapter) {
            // Stopping first keeps the same callback from being registered twice when onStart()
            // runs again, as it does through startScanning().
            adapter.stopLeScan(getLeScanCallback());
            adapter.startLeScan(getLeScanCallback());
        }
    }

    @Override
    protected void onStop() {
        try {
            BluetoothAdapter adapter = getAdapter2();
            if (null != adapter) {
                adapter.stopLeScan(getLeScanCallback());
            }
        } catch (Exception e) {
            // Failures on stop are logged and swallowed, so stop() in the base class still
            // completes.
            Log.e("JellyBeanMr2 Scanner", e.toString());
        }
    }

    private BluetoothAdapter.LeScanCallback getLeScanCallback() {
        // The instance is created once and kept, because stopLeScan only ends a scan when it is
        // given the same callback object that was passed to startLeScan.
        if (callback == null) {
            callback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    if (listener != null) {
                        listener.onScanResult(device, rssi, scanRecord);
                    }
                }
            };
        }
        return callback;
    }

}
