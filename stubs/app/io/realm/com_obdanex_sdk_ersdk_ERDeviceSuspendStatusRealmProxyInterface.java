// Stand-in for the interface that Realm's annotation processor generates for ERDeviceSuspendStatus: the
// realmGet$/realmSet$ accessors of its persisted fields, which the model implements.
package io.realm;

public interface com_obdanex_sdk_ersdk_ERDeviceSuspendStatusRealmProxyInterface {
    String realmGet$deviceId();
    void realmSet$deviceId(String value);
    String realmGet$deviceSuspendCode();
    void realmSet$deviceSuspendCode(String value);
    Boolean realmGet$deviceSuspendFlg();
    void realmSet$deviceSuspendFlg(Boolean value);
}
