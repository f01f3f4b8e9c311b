/*
 * Static helpers for BLE data: hex encoding, iBeacon field extraction at fixed offsets from the
 * prefix position, a distance estimate from tx power and RSSI, and MAC address formatting. Offsets
 * match the startByte used in the service's parseBeacon.
 */
package com.brivavik.cloudoor.core.bluetooth.util;

public class BleUtils {

    private final static char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two upper-case hex digits, e.g. {0x0A, 0xFF} gives "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xFF;
            chars[i * 2] = HEX_CHARS[value >>> 4];
            chars[i * 2 + 1] = HEX_CHARS[value & 0xF];
        }
        return new String(chars);
    }


    /**
     * The 16 UUID bytes begin 4 bytes after offset and are grouped 8-4-4-4-12 with hyphens.
     */
    public static String parseUuid(byte[] bytes, int offset) {
        byte[] uuidBytes = new byte[16];
        System.arraycopy(bytes, offset + 4, uuidBytes, 0, 16);
        String hex = bytesToHex(uuidBytes);
        return (hex.substring(0, 8) + "-" +
                hex.substring(8, 12) + "-" +
                hex.substring(12, 16) + "-" +
                hex.substring(16, 20) + "-" +
                hex.substring(20, 32));
    }

    public static int getMajor(byte[] bytes, int offset) {
        // Big-endian 16-bit value: bytes 0x01, 0x02 give 1 * 256 + 2 = 258.
        return (bytes[offset + 20] & 0xff) * 0x100 + (bytes[offset + 21] & 0xff);
    }

    public static int getMinor(byte[] bytes, int offset) {
        return (bytes[offset + 22] & 0xff) * 0x100 + (bytes[offset + 23] & 0xff);
    }

    public static int getTxPower(byte[] bytes, int offset) {
        // Kept signed, since tx power is a negative dBm value.
        return (int) bytes[offset + 24];
    }

    public static double calculateDistance(int txPower, int rssi) {
        if (rssi == 0) {
            return -1.0;
        }

        // With txPower -59, RSSI -50 gives ratio 0.847 and about 0.19; RSSI -70 gives ratio 1.186
        // and about 3.46.
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        } else {
            double accuracy = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
            return accuracy;
        }
    }

    public static String formatMacAddress(String rawDeviceName) {
        StringBuilder sb = new StringBuilder(rawDeviceName.toUpperCase());
        // Each inserted colon shifts the text, hence the step of 3: "aabbcc" becomes "AA:BB:CC".
        for (int i = 2; i < sb.length(); i += 3) {
            sb.insert(i, ":");
        }
        return sb.toString();
    }

    public static String stripMacColons(String macAddress) {
        return macAddress.replace(":", "");
    }

}
