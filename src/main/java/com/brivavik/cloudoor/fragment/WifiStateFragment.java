/*
 * Adds Wi-Fi handling to the door scan screen: it follows the system Wi-Fi state and switches the
 * screen between the no-key, unsupported, enable-Wi-Fi and scanning states. initData registers a
 * broadcast receiver that releaseData unregisters, so the two calls must come in pairs.
 * setupListeners starts the scan service and binds the connection service. refreshKeyList and the
 * receiver apply the same key checks, then either hide the key state and set the scanner action to
 * 1 or show the prompt to turn Wi-Fi on.
 */
package com.brivavik.cloudoor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.view.View;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.core.connection.CloudoorWifiConnectionService;
import com.brivavik.cloudoor.core.wifi.service.CloudoorWifiScanService;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;

/**
 * （一）wifi门禁主界面
 */
public class WifiStateFragment extends DoorScanFragment {

    /**
     * The extra defaults to WIFI_STATE_UNKNOWN, which falls to the default case; ENABLING and
     * DISABLED are ignored too, so only ENABLED and DISABLING change the screen.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:
                    // Checks run in order: no stored keys, then neither a Wi-Fi key nor a Wi-Fi
                    // zone, then a present scanner, and the first match decides the state shown.
                    if (!hasStoredKeys()) {
                        showNoKeyState();
                    } else {
                        // When keyDao is null this test is false, so the screen goes on to the
                        // scanner branch instead of the unsupported state.
                        if (keyDao != null && !keyDao.hasWifiEnabledKey() && !AccountDao.getInstance().hasWifiZone()){
                            showUnsupportedState();
                        } else {
                            if (scanner != null) {
                                hideKeyState();
                                scanner.setAction(1);
                            }
                        }
                    }
                    break;
                // DISABLING runs the same checks, but its last branch shows the enable-Wi-Fi
                // prompt instead of resuming the scan.
                case WifiManager.WIFI_STATE_DISABLING:
                    if (!hasStoredKeys()) {
                        showNoKeyState();
                    } else {
                        if (keyDao != null && !keyDao.hasWifiEnabledKey() && !AccountDao.getInstance().hasWifiZone()){
                            showUnsupportedState();
                        } else {
                            if (scanner != null) {
                                pauseScanner();
                            }
                        }
                        
                    }
                    break;
                default:
                    break;
                }
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Posts the same type-14 loop-back that releaseResources posts.
        startScanner();
    }

    @Override
    protected void initData() {
        IntentFilter intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(wifiStateReceiver, intentFilter);
    }

    @Override
    protected void releaseData() {
        getActivity().unregisterReceiver(wifiStateReceiver);
    }

    @Override
    protected void refreshKeyList() {
        if (!hasStoredKeys()) {
            showNoKeyState();
        } else {
            // && binds tighter than ||, so this reads (keyDao != null &&
            // keyDao.hasWifiEnabledKey()) || hasWifiZone(): an account with a Wi-Fi zone passes
            // even when keyDao is null.
            if (keyDao != null && keyDao.hasWifiEnabledKey() || AccountDao.getInstance().hasWifiZone()) {
                WifiManager wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
                // Reads the current Wi-Fi state directly instead of waiting for a broadcast, so
                // the screen is right when Wi-Fi was already on or off before the receiver was
                // registered.
                if (!wifiManager.isWifiEnabled()) {
                    pauseScanner();
                } else {
                    hideKeyState();
                    scanner.setAction(1);
                }
            } else {
                showUnsupportedState();
            }
        }

    }

    @Override
    protected void setupListeners() {
        Intent i = new Intent(getActivity(), CloudoorWifiScanService.class);
        getActivity().startService(i);

        Intent i2 = new Intent(getActivity(), CloudoorWifiConnectionService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection callback is
        // the base class's beaconServiceConnection.
        getActivity().bindService(i2, beaconServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void releaseResources() {
        startScanner();
    }

    private void startScanner() {
        // A fresh LoopBack of type 14 is posted through CloudoorApi for each call; nothing else
        // changes here.
        LoopBack wifiOpenedBack = new LoopBack();
        wifiOpenedBack.mType = 14;
        CloudoorApi.getInstance().sendLoopBack(wifiOpenedBack);
    }

    /**
     * Shows the notify layout, text and button and hides the scan views. The button asks
     * WifiManager to turn Wi-Fi on, and the resulting ENABLED broadcast is handled by the receiver
     * while it is registered.
     */
    private void pauseScanner() {
        notifyLayout.setVisibility(View.VISIBLE);
        notifyText.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        notifyText.setText(R.string.open_wifi_to_use);
        actionButton.setText(R.string.enable_wifi);
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
            }
        });
        hideScanViews();
    }
}
