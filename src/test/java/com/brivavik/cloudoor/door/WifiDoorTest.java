/*
 * Opens a door over Wi-Fi on a simulated phone. Each test makes the phone see the door's hotspot
 * in a scan, waits for the status to name the gate and taps the scanner. It then fakes having
 * joined the hotspot, so the connection service reaches a door on loopback. One test uses a
 * working WifiDoor stub; the other two use a bare ServerSocket that either drops every connection
 * or is already closed, and expect the failure path. The host and port reach the app through
 * system properties, which stopDoor clears after the socket tests.
 */
package com.brivavik.cloudoor.door;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.CloudoorTestRunner;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.core.connection.CloudoorWifiConnectionService;
import com.brivavik.cloudoor.core.wifi.service.CloudoorWifiScanService;
import com.brivavik.cloudoor.stub.door.WifiDoor;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A phone without BLE opens a door over the door's Wi-Fi hotspot. */
@RunWith(CloudoorTestRunner.class)
public class WifiDoorTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    private final DoorDevices phone = new DoorDevices();
    /**
     * Set only by the working-door test and stopped after it.
     */
    private WifiDoor door;

    /**
     * Stands in for a faulty door; when set, its port has been published in system properties.
     */
    private ServerSocket brokenDoor;

    @After
    public void stopDoor() throws Exception {
        if (door != null) {
            door.stop();
        }
        if (brokenDoor != null) {
            brokenDoor.close();
            // Cleared so a later test in the same JVM does not aim at this closed port.
            System.clearProperty(WifiDoor.HOST_PROPERTY);
            System.clearProperty(WifiDoor.PORT_PROPERTY);
        }
    }

    @Test
    public void openTheMainGateOverItsWifiHotspot() throws Exception {
        // the door is reached on loopback; the app reads its address when the service starts
        door = new WifiDoor().start();
        tapAndJoinTheDoorsHotspot();
        waitFor(() -> "Opened".equals(phone.scannerState()));
        // The stub counts exactly one open request.
        assertEquals(1, door.getOpenCount());
        // The server log entry arrives separately from the open, so it is awaited on its own.
        waitFor(() -> app.server.state.table("doorLogs").size() == 1);
    }

    @Test
    public void aDoorThatClosesTheConnectionWithoutAnAnswerFailsTheOpen() throws Exception {
        // Port 0 lets the system pick a free port, bound to loopback with a backlog of 8.
        brokenDoor = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(() -> {
            try {
                // Accepts and closes every connection without a reply until stopDoor closes the
                // socket and accept throws.
                while (true) {
                    brokenDoor.accept().close();
                }
            } catch (IOException e) {
                // the test is over
            }
        });
        // A daemon thread, so one left blocked in accept cannot keep the JVM alive.
        accepting.setDaemon(true);
        accepting.start();
        tapAndJoinTheDoorsHotspot(brokenDoor.getLocalPort());
        openFails();
    }

    @Test
    public void aDoorThatRefusesTheConnectionFailsTheOpen() throws Exception {
        brokenDoor = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        // Closed at once, so the port is known to be free but nothing listens and the connection
        // is refused.
        brokenDoor.close();
        tapAndJoinTheDoorsHotspot(brokenDoor.getLocalPort());
        openFails();
    }

    private void openFails() throws Exception {
        waitFor(() -> phone.application.getString(R.string.open_door_fail).equals(ShadowToast.getTextOfLatestToast()));
        // After a failure the scanner falls back to its tap prompt.
        assertEquals("Tap to open", phone.scannerState());
        waitFor(() -> app.server.state.table("doorLogs").size() == 1);
        // The failed attempt is still logged, with result "false".
        assertEquals("false", app.server.state.table("doorLogs").get(0).get("result").getAsString());
    }

    /** A door on loopback at this port, which the app reads when the service starts. */
    private void tapAndJoinTheDoorsHotspot(int port) throws Exception {
        System.setProperty(WifiDoor.HOST_PROPERTY, InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty(WifiDoor.PORT_PROPERTY, String.valueOf(port));
        tapAndJoinTheDoorsHotspot();
    }

    private void tapAndJoinTheDoorsHotspot() throws Exception {
        phone.bindable(CloudoorWifiConnectionService.class);
        phone.logInHome("13800000001");
        phone.startService(CloudoorWifiScanService.class);

        WifiManager wifi = (WifiManager) phone.application.getSystemService(Context.WIFI_SERVICE);
        // A hotspot the app takes for the Main gate door, as the status wait below confirms.
        ScanResult hotspot = ShadowScanResult.newInstance("C0FFEE400001", "c0:ff:ee:40:00:01", "[WPA2-PSK-CCMP]", -50, 2412);
        shadowOf(wifi).setScanResults(Collections.singletonList(hotspot));
        // The broadcast tells the scan service the faked results are ready.
        phone.application.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        waitFor(() -> "Main gate".equals(phone.status()));

        phone.home.findViewById(R.id.scanner).performClick();
        DoorDevices.idle();
        // The tap adds the hotspot as a configured network, its SSID wrapped in quotes as
        // WifiConfiguration stores it.
        assertEquals("\"C0FFEE400001\"", wifi.getConfiguredNetworks().get(0).SSID);

        // the phone has joined the door's hotspot
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("\"C0FFEE400001\"");
        shadowOf(wifi).setConnectionInfo(joined);
        ConnectivityManager cm = (ConnectivityManager) phone.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports Wi-Fi as connected; the broadcast that follows tells the app the link to the
        // door is up.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        phone.application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
