/*
 * Base class for BLE scanning that picks an implementation by API level and keeps a single
 * scanning flag so that repeated start or stop calls are harmless. create() returns a
 * LollipopBleScanner on API 21 and later, a LegacyBleScanner on API 18 to 20, and null otherwise.
 * start() and stop() go through setScanning(), which calls the subclass hooks onStart() and
 * onStop() only when the flag actually changes. Subclasses get the adapter from getAdapter2() and
 * report results to the shared ScanListener.
 */
package com.brivavik.cloudoor.core.bluetooth.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * 蓝牙扫描器
 */
public abstract class BluetoothScanner {

    private static final String TAG = BluetoothScanner.class.getName();

    protected Context context;

    protected ScanListener listener;

    private BluetoothAdapter adapter;

    private boolean scanning;

    /**
     * 根据系统版本选择BLE扫描的实现，设备不支持BLE时返回null
     *
     * @param context  Context
     * @param listener Scan listener
     * @return Bluetooth scanner object, or null
     */
    @Nullable
    public static BluetoothScanner create(Context context, ScanListener listener) {
        // API 18 is the lowest level with BLE scanning, so older systems or devices without the
        // BLE feature get null and callers must check for it.
        if (Build.VERSION.SDK_INT >= 18 && isBleSupported(context)) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                    new LollipopBleScanner(context, listener) :
                    new LegacyBleScanner(context, listener);
        } else {
            return null;
        }
    }

    /**
     * Start scanning
     */
    public void start() {
        setScanning(true);
    }

    /**
     * Unlike start(), this does not check the scanning flag, so calling it while a scan is running
     * runs onStart() again; both subclasses stop their callback before starting, so this acts as a
     * restart.
     */
    public void startScanning() {
        try {
            if (null != getAdapter2()) {
                if (getAdapter2().isEnabled()) {
                    scanning = true;
                    onStart();
                } else {
                    Log.e(TAG, "Bluetooth is disabled");
                }
            }
        } catch (Exception e) {
            // A failed start leaves the flag false, so a later start() tries again instead of
            // being skipped as already running.
            scanning = false;
            e.printStackTrace();
        }
    }

    /**
     * Stop scanning
     */
    public void stop() {
        setScanning(false);
    }

    protected BluetoothScanner(Context context, ScanListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @TargetApi(18)
    @Nullable
    protected BluetoothAdapter getAdapter2() {
        // Re-checks support on every call, so subclasses may call it freely without their own
        // version checks.
        if (Build.VERSION.SDK_INT < 18 || !isBleSupported(context)) {
            return null;
        }

        // The adapter is looked up once through the application context and cached; a null result
        // is logged and looked up again on the next call.
        if (adapter == null) {
            BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            adapter = manager.getAdapter();
            if (adapter == null) {
                Log.e(TAG, "Fail to construct a Bluetooth Adapter");
            }
        }
        return adapter;
    }

    protected void setScanning(Boolean enable) {
        // Only logged; the branches below still run, and the enable path re-checks for null
        // itself.
        if (getAdapter2() == null) {
            Log.e(TAG, "No Bluetooth Adapter");
        }
        if (enable) {
            // Start runs only when not already scanning, so calling start() twice triggers
            // onStart() once.
            if (!scanning) {
                try {
                    if (null != getAdapter2()) {
                        // With Bluetooth switched off, the flag stays false and nothing starts, so
                        // a later start() after Bluetooth comes on can still begin the scan.
                        if (getAdapter2().isEnabled()) {
                            scanning = true;
                            onStart();
                        } else {
                            Log.e(TAG, "Bluetooth is disabled");
                        }
                    }
                } catch (Exception e) {
                    scanning = false;
                    e.printStackTrace();
                }
            }

        } else {
            // The flag is cleared before onStop() runs, so an exception thrown inside onStop()
            // still leaves the scanner marked as stopped.
            if (scanning) {
                scanning = false;
                onStop();
            }
        }
    }

    @TargetApi(18)
    public static boolean isBleSupported(Context context) {
        // JELLY_BEAN_MR2 is API 18, the same level checked in create().
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    protected abstract void onStart();

    protected abstract void onStop();

}
