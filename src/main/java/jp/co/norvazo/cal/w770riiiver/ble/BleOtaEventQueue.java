/*
 * Queued BLE event that adds write type, format, integer value and offset fields.
 */
package jp.co.norvazo.cal.w770riiiver.ble;

public class BleOtaEventQueue extends BleEventQueue {

    public int writeType;
    public int formatType;
    public int int_value;
    public int offset;

}
