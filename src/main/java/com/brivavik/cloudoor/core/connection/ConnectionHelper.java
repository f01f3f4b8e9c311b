/*
 * Joins a door's WPA hotspot by SSID and reports, through WifiConnectionListener, the moment the
 * device is connected to it. connect replaces any saved profile for the SSID with a fresh
 * hidden-network profile, then enables it and asks the system to reconnect. The actual join is
 * detected later by the connectivity receiver. connect and the receiver share targetSsid and
 * networkJoined: connect sets the target and clears the flag, and the receiver fires the listener
 * once and sets the flag. registerReceiver must be called before connect, or the join goes
 * unnoticed; connectKnownDevice and getCurrentSsid read the current connection separately.
 */
package com.brivavik.cloudoor.core.connection;

import android.accounts.AccountsException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.brivavik.cloudoor.database.bean.MyOwnKey;
import com.brivavik.cloudoor.database.dao.MyKeyDao;

import java.util.List;

/**
 * Utility class for establish WiFi connection to door.
 */
public class ConnectionHelper {

    /**
     * Used as the pre-shared key of every hotspot profile createConfiguration builds.
     */
    private final String password = "WIFI_PASSWORD_PLACEHOLDER";
    private Context context;
    private WifiManager wifiManager;
    /**
     * Holds the result of the last reconnect request made by connect, which is what connect
     * returns.
     */
    private boolean reconnected;
    /**
     * Set only by the receiver when the target hotspot is seen connected; cleared by each connect.
     */
    private boolean networkJoined;
    /**
     * Empty until the first connect; compared with the current SSID after its quotes are stripped.
     */
    private String targetSsid = "";
    private WifiConnectionListener listener;

    /**
     * @param context      used for WiFi management
     * @param listener     interface for caller receives the connection result
     */
    public ConnectionHelper(Context context, WifiConnectionListener listener) {
        this.context = context;
        this.listener = listener;
        initWifiManager();
    }

    private void initWifiManager() {
        wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        reconnected = false;
    }

    /**
     * Register a receiver for detecting connection state change.
     */
    public void registerReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        context.registerReceiver(wifiStateReceiver, filter);
    }

    /**
     * Unregister the registered receiver.
     */
    public void unregisterReceiver() {
        context.unregisterReceiver(wifiStateReceiver);
    }

    /**
     * Mainly the entry to start the establish procedure.
     * @param ssid target hotspot name
     * @return whether the procedure has been initiated or not
     */
    public boolean connect(String ssid) {
        // Clearing the flags here lets each connect call produce one new onWifiConnected callback.
        networkJoined = false;
        reconnected = false;
        targetSsid = ssid;
        if (!ensureWifiEnabled()) {
            return false;
        }
        disconnectIfConnected();

        WifiConfiguration config = createConfiguration(ssid);
        if (config == null) {
            return false;
        }
        // A saved profile with the same quoted SSID is removed first, so the profile added next is
        // the only entry for that hotspot.
        WifiConfiguration existedConfig = findConfiguredNetwork(ssid);
        if (existedConfig != null) {
            wifiManager.removeNetwork(existedConfig.networkId);
        }

        wifiManager.addNetwork(config);
        wifiManager.saveConfiguration();
        List<WifiConfiguration> configuredNetworks = wifiManager
                .getConfiguredNetworks();
        if (configuredNetworks == null) {
            return false;
        }
        for (WifiConfiguration wifconfig : configuredNetworks) {

            // Android stores SSIDs in double quotes, so ssid AB12 matches a stored SSID of "AB12"
            // with its quotes.
            if (wifconfig.SSID != null
                    && wifconfig.SSID.equals("\"" + ssid + "\"")) {
                wifiManager.disconnect();
                // Passing true disables the other saved networks, so the system attaches to this
                // one.
                wifiManager.enableNetwork(wifconfig.networkId, true);

                // reconnect only reports whether the request was accepted; the real join shows up
                // in wifiStateReceiver. When no saved entry matches, this stays false.
                reconnected = wifiManager.reconnect();
            }
        }
        return reconnected;
    }

    public boolean connectKnownDevice() {
        try {
            List<MyOwnKey> myKeys = new MyKeyDao(context).getAllKeys();
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null && info.isConnected()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                for (MyOwnKey key : myKeys) {
                    // Key device ids are upper-cased to match hotspot names; the current SSID is
                    // compared with its quotes stripped.
                    String deviceId = key.deviceId.toUpperCase();
                    if (!TextUtils.isEmpty(wifiInfo.getSSID())
                            && wifiInfo.getSSID().replace("\"", "")
                                    .equals(deviceId)) {
                        // The matching network is disabled and dropped, and the radio is then
                        // switched off and on again.
                        disableAndDisconnect(wifiInfo.getNetworkId());
                        wifiManager.setWifiEnabled(false);
                        wifiManager.setWifiEnabled(true);
                        return true;
                    }
                }
            }
        } catch (AccountsException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Whether this helper has joined its target door hotspot (no internet through it).
     */
    public boolean isConnected() {
        return networkJoined;
    }

    /**
     * Returns the SSID without quotes, or null when WiFi is not connected or the SSID is empty.
     */
    public String getCurrentSsid() {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null && info.isConnected()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (!TextUtils.isEmpty(wifiInfo.getSSID())) {
                return wifiInfo.getSSID().replace("\"", "");
            }
        }
        return null;
    }

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                ConnectivityManager connManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (info != null && info.isConnected()) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // Connectivity broadcasts repeat, so the networkJoined check limits the
                    // listener to one call per connect. The listener runs before the flag is set,
                    // on the main thread, since the receiver is registered without a handler.
                    if (!TextUtils.isEmpty(wifiInfo.getSSID())
                            && wifiInfo.getSSID().replace("\"", "")
                                    .equals(targetSsid) && !networkJoined) {
                        listener.onWifiConnected();
                        networkJoined = true;
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    private boolean ensureWifiEnabled() {
        if (!wifiManager.isWifiEnabled()) {
            // When WiFi cannot be switched on, connect stops and returns false.
            return wifiManager.setWifiEnabled(true);
        }

        return true;
    }

    private void disconnectIfConnected() {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null && info.isConnected()) {
            // Drops the current WiFi network so the device is free to join the door hotspot.
            wifiManager.disconnect();
        }
    }

    private void disableAndDisconnect(int networkId) {
        wifiManager.disableNetwork(networkId);
        wifiManager.disconnect();
    }

    private WifiConfiguration findConfiguredNetwork(String ssid) {
        List<WifiConfiguration> existingConfigs = wifiManager
                .getConfiguredNetworks();
        if (existingConfigs == null) {
            // A null list from the system is treated as no match.
            return null;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (("\"" + ssid + "\"").equals(existingConfig.SSID)) {
                return existingConfig;
            }
        }
        return null;
    }

    private WifiConfiguration createConfiguration(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // The cipher and protocol sets are cleared first, so only the options set below apply:
        // WPA-PSK with TKIP or CCMP and open authentication.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // The SSID and key are wrapped in double quotes, which is how WifiConfiguration takes
        // plain-text values.
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        // Marked hidden so the system probes for the hotspot even when it does not broadcast its
        // name.
        config.hiddenSSID = true;
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedPairwiseCiphers
                .set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedPairwiseCiphers
                .set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.status = WifiConfiguration.Status.ENABLED;
        return config;
    }

    /**
     * Used for callers to receive the connection result.
     */
    public interface WifiConnectionListener {

        /**
         * Called when the new specified WiFi module is connected.
         */
        void onWifiConnected();
    }
}
