/*
 * Fixed identifiers shared by the Bluetooth and storage code: GATT service, characteristic and
 * descriptor UUIDs, action strings for device and tag events, extra keys and a log tag.
 */
package com.elledex.android.smartble.constant;

public final class Constant {

    // Services.
    public static final String JDY_TAG_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";

    // Characteristics.
    public static final String JDY_TAG_CHAR_DATA_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    /**
     * The 0x2902 UUID is the standard Client Characteristic Configuration descriptor, which is
     * written to switch notifications on or off for a characteristic.
     */
    public static final String JDY_TAG_CHAR_DATA_DESP_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    // Message type of ble connect.
    public static final String BLE_MESSAGE_DEVICE_FOUND = "com.elledex.android.action.ble_device_found";
    public static final String BLE_MESSAGE_DEVICE_CONNECT = "com.elledex.android.action.ble_device_connect";
    public static final String BLE_MESSAGE_DEVICE_DISCONNECT = "com.elledex.android.action.ble_device_disconnect";
    public static final String BLE_EAR_TAG_PARSE_MSG = "com.elledex.android.action.ear_tag_message";
    public static final String BLE_DEVICE_DATA = "device";
    public static final String BLE_EAR_TAG_DATA = "earTag";

    public static final String IS_VALID = "is_valid";
    public static final String SMARTBLE_TAG = "ElleDex";
    /**
     * A single instance is exposed even though every member is static, and the private constructor
     * keeps any other from being made.
     */
    public static final Constant INSTANCE = new Constant();
    public static final String ORG_ID = "org_id";

    private Constant() {
    }
}
