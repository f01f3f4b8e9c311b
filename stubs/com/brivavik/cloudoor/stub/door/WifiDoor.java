/*
 * Stand-in for a Cloudoor Wi-Fi door (an ESP8266-style access point that can't be had here): the
 * TCP peer CloudoorWifiConnectionService talks to. It listens on loopback (an ephemeral port) and
 * answers the two bytes "OP" with exactly "OK"; anything else gets no answer. start() points the
 * app at it through the settings the service reads (system properties cloudoor.door.host and
 * cloudoor.door.port; without them the service uses the real door address 192.168.4.1:333), and
 * stop() puts back the values start() found there.
 * Joining the door's hotspot is the phone's side (WifiManager), stood in for by Robolectric.
 */
package com.brivavik.cloudoor.stub.door;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class WifiDoor {

    public static final String HOST_PROPERTY = "cloudoor.door.host";
    public static final String PORT_PROPERTY = "cloudoor.door.port";

    private static final String OPEN_COMMAND = "OP";
    private static final byte[] OPENED = "OK".getBytes(StandardCharsets.US_ASCII);

    private ServerSocket serverSocket;
    private Thread acceptThread;
    private int openCount;
    private String foundHost;
    private String foundPort;

    public WifiDoor start() throws IOException {
        serverSocket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "WifiDoor");
        acceptThread.setDaemon(true);
        acceptThread.start();
        foundHost = System.getProperty(HOST_PROPERTY);
        foundPort = System.getProperty(PORT_PROPERTY);
        System.setProperty(HOST_PROPERTY, serverSocket.getInetAddress().getHostAddress());
        System.setProperty(PORT_PROPERTY, String.valueOf(serverSocket.getLocalPort()));
        return this;
    }

    public void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
            serverSocket = null;
        }
        restore(HOST_PROPERTY, foundHost);
        restore(PORT_PROPERTY, foundPort);
    }

    private static void restore(String name, String value) {
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** How many times the door has opened. */
    public synchronized int getOpenCount() {
        return openCount;
    }

    private void acceptLoop() {
        ServerSocket server = serverSocket;
        while (server != null && !server.isClosed()) {
            try {
                final Socket client = server.accept();
                Thread session = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "WifiDoor-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads commands until the client closes; each "OP" opens the door and is answered "OK". */
    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                received.write(b);
                String text = new String(received.toByteArray(), StandardCharsets.US_ASCII);
                if (text.endsWith(OPEN_COMMAND)) {
                    synchronized (this) {
                        openCount++;
                    }
                    out.write(OPENED);
                    out.flush();
                    received.reset();
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
