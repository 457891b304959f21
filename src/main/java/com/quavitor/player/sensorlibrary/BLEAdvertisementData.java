package com.quavitor.player.sensorlibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * The 128-bit service UUIDs of one LE scan record (advertisement plus scan response), read from
 * its AD structures: a length byte, a type byte, then length - 1 bytes of data.
 */
public class BLEAdvertisementData {
    private static final int TYPE_128BIT_UUIDS_INCOMPLETE = 0x06;
    private static final int TYPE_128BIT_UUIDS_COMPLETE = 0x07;

    private final List<String> serviceUUIDs128 = new ArrayList<>();

    /**
     * A null record gives no UUIDs. Parsing stops at a zero length byte (the padding) or at the end
     * of the record. UUIDs are sent least significant byte first, so each is turned back into its
     * written order as 32 uppercase hex digits without dashes, the form of
     * ShootawayBLEUtility.NET_UUID_STRING and WRIST_UUID_STRING.
     */
    public static BLEAdvertisementData parseAdvertisementData(byte[] scanRecord) {
        BLEAdvertisementData data = new BLEAdvertisementData();
        int i = 0;
        while (scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] != 0) {
            int length = scanRecord[i] & 0xFF;
            int type = scanRecord[i + 1] & 0xFF;
            if (type == TYPE_128BIT_UUIDS_INCOMPLETE || type == TYPE_128BIT_UUIDS_COMPLETE) {
                for (int start = i + 2; start + 16 <= i + 1 + length && start + 16 <= scanRecord.length; start += 16) {
                    byte[] uuid = new byte[16];
                    for (int b = 0; b < 16; b++) {
                        uuid[b] = scanRecord[start + 15 - b];
                    }
                    data.serviceUUIDs128.add(ShootawayBLEUtility.toHexString(uuid));
                }
            }
            i += length + 1;
        }
        return data;
    }

    public String[] get128BitServiceUUIDs() {
        return serviceUUIDs128.toArray(new String[serviceUUIDs128.size()]);
    }
}
