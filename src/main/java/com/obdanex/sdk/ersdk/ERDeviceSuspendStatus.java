/*
 * Holds one device's suspend state as a Realm record keyed by device id, with a Boolean flag and a
 * suspend code stored directly. Public getters read through the realmGet$ methods, which a Realm
 * proxy subclass overrides to reach the database, while unmanaged instances use the plain fields;
 * toString prints all three values.
 */
package com.obdanex.sdk.ersdk;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_obdanex_sdk_ersdk_ERDeviceSuspendStatusRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

/**
 * Suspend status of a device.
 */
public class ERDeviceSuspendStatus extends RealmObject implements Serializable,
        com_obdanex_sdk_ersdk_ERDeviceSuspendStatusRealmProxyInterface {

    /**
     * ID of Device
     */
    @PrimaryKey
    private String deviceId;
    /**
     * Suspend Flag of Device
     */
    private Boolean deviceSuspendFlg;
    /**
     * Suspend code of Device
     */
    private String deviceSuspendCode;

    /**
     * Only a Realm proxy subclass passes this check and receives its object context; a plain
     * instance skips it.
     */
    public ERDeviceSuspendStatus() {
        // Realm proxies need their object context injected.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * @return device-id
     */
    public String getDeviceId() {
        return realmGet$deviceId();
    }
    /**
     * @return device-suspend-code
     */
    public String getDeviceSuspendCode() {
        return realmGet$deviceSuspendCode();
    }
    /**
     * @return suspend-flag for the device
     */
    public Boolean getDeviceSuspendFlg() {
        // The flag is a boxed Boolean and stays null until set, so unboxing it directly into a
        // boolean would throw.
        return realmGet$deviceSuspendFlg();
    }

    /**
     * On an unmanaged object these return the fields as they stand; a proxy subclass overrides
     * them to read stored values.
     */
    @Override
    public String realmGet$deviceId() {
        return deviceId;
    }

    @Override
    public String realmGet$deviceSuspendCode() {
        return deviceSuspendCode;
    }

    @Override
    public Boolean realmGet$deviceSuspendFlg() {
        return deviceSuspendFlg;
    }

    /**
     * These setters are the only shown way to change the fields, and they accept null without
     * checks.
     */
    @Override
    public void realmSet$deviceId(String value) {
        deviceId = value;
    }

    @Override
    public void realmSet$deviceSuspendCode(String value) {
        deviceSuspendCode = value;
    }

    @Override
    public void realmSet$deviceSuspendFlg(Boolean value) {
        deviceSuspendFlg = value;
    }

    /**
     * String concatenation prints null for any unset field rather than throwing.
     */
    @Override
    public String toString() {
        return "ERDeviceSuspendStatus(" +
                "deviceId=" + getDeviceId() +
                ", deviceSuspendFlg=" + getDeviceSuspendFlg() +
                ", deviceSuspendCode=" + getDeviceSuspendCode() +
                ")";
    }
}
