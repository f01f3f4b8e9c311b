/*
 * BLE scanner for API 21 and later, built on BluetoothLeScanner. The scanner object and one
 * ScanCallback are created lazily and cached, and the same callback is passed to stopScan and
 * startScan so that a stop matches the earlier start. Results are forwarded to the listener as
 * device, RSSI and raw scan record bytes, the same shape LegacyBleScanner delivers, so the service
 * handles both alike. Batch results and scan failures are ignored.
 */
package com.brivavik.cloudoor.core.bluetooth.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopBleScanner extends BluetoothScanner {

    private BluetoothLeScanner scanner;
    private ScanCallback callback;

    public LollipopBleScanner(Context context, ScanListener listener) {
        super(context, listener);
    }

    @Override
    protected void onStart() {
        // IllegalStateException is caught because BluetoothLeScanner throws it when the adapter is
        // not on; the error is printed and the scan simply does not start.
        try {
            if (null != getScanner()) {
                ScanCallback callback = getScanCallback();
                try {
                    // Stopping the same callback before starting keeps a repeated onStart(), as
                    // from startScanning(), from registering the callback twice.
                    getScanner().stopScan(callback);
                    getScanner().startScan(callback);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            if (null != getScanner()) {
                try {
                    // Uses the cached callback so the stop matches the scan started in onStart().
                    getScanner().stopScan(getScanCallback());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private BluetoothLeScanner getScanner() {
        // Fetched once from the adapter and cached; if the adapter is missing, this stays null and
        // both hooks do nothing until a later call succeeds.
        if (scanner == null) {
            BluetoothAdapter adapter = getAdapter2();
            if (adapter != null) {
                scanner = adapter.getBluetoothLeScanner();
            }
        }
        return scanner;
    }

    /**
     * One callback instance for the scanner's lifetime; a new instance on each call would make
     * stopScan miss the running scan.
     */
    private ScanCallback getScanCallback() {
        if (callback == null) {
            callback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                }

                @Override
                public void onScanFailed(int errorCode) {
                }

                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    if (listener != null) {
                        try {
                            // A result with no scan record throws here and is dropped after the
                            // stack trace is printed, so the listener never gets a null record
                            // from this path.
                            listener.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
        return callback;
    }

}
