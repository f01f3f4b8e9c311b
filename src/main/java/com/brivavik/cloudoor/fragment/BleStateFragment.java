/*
 * Ties the door-scan screen to the Bluetooth adapter state. onStart and onStop send loopback
 * messages of type 12 and 13 through CloudoorApi. initData registers a receiver for adapter state
 * changes, and releaseData unregisters it. refreshKeyList and the receiver choose between a no-key
 * state, an enable-Bluetooth banner or a hidden key state that calls scanner.setAction(1).
 * setupListeners starts the scan service and binds the connection service using
 * beaconServiceConnection.
 */
package com.brivavik.cloudoor.fragment;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.core.bluetooth.scanner.BluetoothScanner;
import com.brivavik.cloudoor.core.bluetooth.service.CloudoorBleScanService;
import com.brivavik.cloudoor.core.connection.CloudoorBleConnectionService;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;

public class BleStateFragment extends DoorScanFragment {
    @Override
    public void onStart() {
        super.onStart();
        startScanner();
    }

    @Override
    public void onStop() {
        super.onStop();
        pauseScanner();
    }

    @Override
    protected void initData() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here and unregistered in releaseData; the two must stay paired, or the
        // receiver stays registered.
        getActivity().registerReceiver(stateReceiver, filter);
    }

    @Override
    protected void releaseData() {
        getActivity().unregisterReceiver(stateReceiver);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void refreshKeyList() {
        // Checks run in order: without stored keys the no-key state wins, whatever the Bluetooth
        // state.
        if (!hasStoredKeys()) {
            showNoKeyState();
        } else {
            BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (!bluetoothAdapter.isEnabled()) {
                startShakeDetector();

                // The dialog is found by tag, so repeated refreshes while Bluetooth is off show
                // only one dialog.
                OpenBtDialogFragment openBtDialogFragment = (OpenBtDialogFragment) getFragmentManager()
                        .findFragmentByTag("OpenBtDialogFragment");
                if (openBtDialogFragment == null) {
                    openBtDialogFragment = new OpenBtDialogFragment();
                    openBtDialogFragment.show(getFragmentManager(), "OpenBtDialogFragment");
                }
            } else {
                hideKeyState();
                scanner.setAction(1);
            }
        }
    }

    @Override
    protected void setupListeners() {
        Intent service = new Intent(getActivity(), CloudoorBleScanService.class);
        getActivity().startService(service);
        Intent intent = new Intent(getActivity(), CloudoorBleConnectionService.class);
        // BIND_AUTO_CREATE creates the connection service if needed, while the scan service is
        // started so it keeps running apart from this binding.
        getActivity().bindService(intent, beaconServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void releaseResources() {
        
    }


    private void startScanner() {
        LoopBack lb = new LoopBack();
        lb.mType = 12;
        CloudoorApi.getInstance().sendLoopBack(lb);
    }

    private void pauseScanner() {
        LoopBack lb = new LoopBack();
        lb.mType = 13;
        CloudoorApi.getInstance().sendLoopBack(lb);
    }

    /*top notification display*/
    private void startShakeDetector() {
        // Shows the banner with an enable-Bluetooth button and hides the scan views.
        notifyLayout.setVisibility(View.VISIBLE);
        notifyText.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        notifyText.setText(R.string.open_ble_to_use);
        actionButton.setText(R.string.open_bluetooth);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            public void onClick(View v) {
                BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                // enable() only asks the system to turn the radio on; the outcome arrives later as
                // ACTION_STATE_CHANGED and is handled by stateReceiver.
                bluetoothAdapter.enable();
            }
        });

        hideScanViews();
    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The default ERROR matches no case, so an intent without the extra does nothing.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_ON:
                        if (!BluetoothScanner.isBleSupported(getContext())) {
                            showUnsupportedState();
                            break;
                        }
                        // The scanner may not exist yet when the broadcast arrives, so it is
                        // checked before use.
                        if (hasStoredKeys() && scanner != null) {
                            hideKeyState();
                            scanner.setAction(1);
                        }
                        break;

                    // Reacts as soon as the adapter starts turning off, not when STATE_OFF
                    // arrives; other states are ignored.
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        if (!BluetoothScanner.isBleSupported(getContext())) {
                            showUnsupportedState();
                            break;
                        }
                        if (!hasStoredKeys()) {
                            showNoKeyState();
                            break;
                        }
                        if (scanner != null) {
                            startShakeDetector();
                        }
                        break;
                }
            }
        }
    };

}
