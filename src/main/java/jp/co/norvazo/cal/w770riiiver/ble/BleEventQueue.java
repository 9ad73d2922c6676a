/*
 * Carries one BLE event in public fields with no checks: its kind, its service and characteristic
 * identifiers, and its value bytes.
 */
package jp.co.norvazo.cal.w770riiiver.ble;

public class BleEventQueue {
    public enum EventType {
        READ,
        WRITE,
        NOTIFY,
        INDICATE
    }

    /** BLEのイベント種別です。 */
    public EventType type;
    /** BLEのサービス識別子 です。 */
    public String service;
    /** BLEのキャラクタリスティック識別子です。 */
    public String characteristic;
    /** BLEのキャラクタリスティック値です。 */
    public byte[] value;
}
