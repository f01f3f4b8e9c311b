/*
 * Stand-in for the door maker's crypto library ICDCrypto (no source, no binary to be had). It
 * agrees with the stand-in doors in com.brivavik.cloudoor.stub.door: the door's challenge, read
 * from characteristic fff1, is answered with "OP" followed by the first 16 bytes of
 * HMAC-SHA256(DOOR_SECRET, challenge); the door checks that answer and notifies "OK" on fff4 when
 * it opens ("NG" when it refuses).
 */
package com.brivavik.cloudoor.icdcrypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ICDCrypto {

    /** The secret shared by the app and the stand-in doors. */
    private static final byte[] DOOR_SECRET = "cloudoor-door-stand-in".getBytes(StandardCharsets.US_ASCII);
    private static final int SIGNATURE_LENGTH = 16;

    private ICDCrypto() {
    }

    /**
     * @param challenge the bytes the door offers on fff1 (null counts as empty)
     * @return the open command to write back to fff1
     */
    public static byte[] encodeDoorOpenSignal(byte[] challenge) {
        byte[] mac = hmac(challenge == null ? new byte[0] : challenge);
        byte[] command = new byte[2 + SIGNATURE_LENGTH];
        command[0] = 'O';
        command[1] = 'P';
        System.arraycopy(mac, 0, command, 2, SIGNATURE_LENGTH);
        return command;
    }

    /**
     * @param notification the bytes the door notified on fff4
     * @return whether they report an opened door
     */
    public static boolean checkIfOpenDoorSuccess(byte[] notification) {
        return notification != null && notification.length >= 2
                && notification[0] == 'O' && notification[1] == 'K';
    }

    private static byte[] hmac(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(DOOR_SECRET, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
