/*
 * Opens a door over the door's own WiFi hotspot by sending a short text command on a TCP socket.
 * connect compares the current SSID with the upper-cased device id. If they match, it starts a
 * socket session on a new thread; otherwise it asks ConnectionHelper to join the hotspot, and the
 * helper's onWifiConnected callback then starts the same session. A session connects without
 * blocking, sends the open command, and waits with a selector for the success reply, broadcasting
 * success or fail. initialize must run before connect, because it creates and registers the
 * helper; onDestroy unregisters it.
 */
package com.brivavik.cloudoor.core.connection;

import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class CloudoorWifiConnectionService extends BeaconService implements
        ConnectionHelper.WifiConnectionListener {

    /**
     * Each selector wait lasts at most 10 seconds, so the door gets 10 seconds of silence before
     * the open counts as failed.
     */
    private static final long TIMEOUT_MS = 10 * 1000L;
    /**
     * The host and port come from system properties when set, otherwise from these defaults.
     */
    private final String DEVICE_HOST = System.getProperty("cloudoor.door.host", "192.168.4.1");
    private final int DEVICE_PORT = Integer.getInteger("cloudoor.door.port", 333);
    private static final String OPEN_COMMAND = "OP";
    private static final String SUCCESS_REPLY = "OK";

    private Selector selector;
    private SocketChannel channel;
    private ConnectionHelper wifiHelper;
    private ResponseListener loopBackListener = new ResponseListener() {
        @Override
        public void onLoopBack(int requestId, LoopBack loopback) {
            // Loop-back type 14 makes the helper drop a known door hotspot
            if (loopback.mType == 14) {
                wifiHelper.connectKnownDevice();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Added here and removed in onDestroy, so loop-back events reach the service for its whole
        // lifetime.
        CloudoorApi.getInstance().addListener(loopBackListener);
    }

    @Override
    public void onDestroy() {
        wifiHelper.unregisterReceiver();

        CloudoorApi.getInstance().removeListener(loopBackListener);
    }

    @Override
    public boolean initialize() {
        // The helper's connectivity receiver is registered on the application context and removed
        // again in onDestroy.
        wifiHelper = new ConnectionHelper(getApplicationContext(), this);
        wifiHelper.registerReceiver();
        return true;
    }

    @Override
    public boolean connect(String deviceId) {
        if (wifiHelper == null) {
            return false;
        }

        String currentSsid = wifiHelper.getCurrentSsid();
        // Device ids are upper-cased to match hotspot names; for example, id "ab12" matches a
        // current SSID of AB12, since getCurrentSsid strips the quotes.
        if (currentSsid != null && currentSsid.equals(deviceId.toUpperCase())) {

            // Socket I/O runs on its own thread because Android does not allow network access on
            // the main thread.
            new Thread() {
                public void run() {
                    runSocketSession();
                }
            }.start();
            // True only means a session was started; the door's answer comes later as a broadcast.
            return true;
        } else {
            // Joining is asynchronous; when the helper sees the hotspot connected, it calls
            // onWifiConnected, which starts the session.
            return wifiHelper.connect(deviceId.toUpperCase());
        }
    }

    private boolean runSocketSession() {
        try {
            SocketAddress remoteAddress = new InetSocketAddress(DEVICE_HOST,
                    DEVICE_PORT);

            channel = SocketChannel.open();
            // In non-blocking mode connect returns at once, so the loop below polls finishConnect
            // every 100 ms; a refused connection makes finishConnect throw and lands in the catch.
            channel.configureBlocking(false);
            channel.connect(remoteAddress);

            selector = Selector.open();
            channel.register(selector, SelectionKey.OP_READ);
            while (!channel.finishConnect()) {
                try {
                    Thread.currentThread();
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The command goes out only after the connection is complete, and the reply is awaited
            // on the selector registered above.
            sendCommand(OPEN_COMMAND);
            awaitReply(selector);

            return true;

        } catch (IOException e) {
            e.printStackTrace();
            // the door refused or dropped the connection: the open failed
            broadcast(ACTION_OPEN_DOOR_FAIL);
            closeSession();
        }
        return true;
    }

    private void closeSession() {
        try {
            if (channel != null) {
                channel.close();
            }
            if (selector != null) {
                selector.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendCommand(String str) {
        try {
            // "OP" becomes two UTF-8 bytes; write failures are only logged, which leaves the
            // outcome to awaitReply.
            ByteBuffer send = ByteBuffer.wrap(str.getBytes("UTF-8"));
            channel.write(send);
            send.flip();
        } catch (IOException | NotYetConnectedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWifiConnected() {
        // The helper calls this from its connectivity receiver on the main thread, so the session
        // again gets its own thread.
        new Thread() {
            public void run() {
                runSocketSession();
            }
        }.start();
    }

    private void awaitReply(Selector selector) {
        try {
            // select returns 0 when 10 seconds pass with nothing to read, which ends the loop and
            // falls through to the failure broadcast.
            while (selector.select(TIMEOUT_MS) > 0) {
                for (SelectionKey key : selector.selectedKeys()) {
                    if (key.isReadable()) {
                        SocketChannel client = (SocketChannel) key.channel();
                        // At most 8 bytes are read per readable event.
                        ByteBuffer receive = ByteBuffer.allocate(8);
                        if (client.read(receive) < 0) {
                            // the door closed the connection without the success reply
                            throw new EOFException();
                        }
                        receive.flip();
                        Charset charset = Charset.forName("UTF-8");
                        CharsetDecoder decoder = charset.newDecoder();
                        CharBuffer charBuffer = decoder.decode(receive);
                        String receStr = charBuffer.toString();
                        // Only an exact match counts: a reply of "OK\n" decodes to three
                        // characters, fails the test, and the loop keeps waiting.
                        if (receStr.length() > 0 && receStr.equals(SUCCESS_REPLY)) {
                            broadcast(ACTION_OPEN_DOOR_SUCCESS);
                            channel.close();
                            selector.close();
                            return;
                        }

                        key.interestOps(SelectionKey.OP_READ);
                    }
                    selector.selectedKeys().remove(key);
                }
            }

            // Reached after a full wait with no success reply.
            broadcast(ACTION_OPEN_DOOR_FAIL);
            channel.close();
            selector.close();

        } catch (IOException e) {
            e.printStackTrace();
            // Read, decode or end-of-stream errors all count as a failed open.
            broadcast(ACTION_OPEN_DOOR_FAIL);
            closeSession();
        }
    }
}
