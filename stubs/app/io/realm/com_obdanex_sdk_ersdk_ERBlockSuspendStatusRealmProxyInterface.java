// Stand-in for the interface that Realm's annotation processor generates for ERBlockSuspendStatus: the
// realmGet$/realmSet$ accessors of its persisted fields, which the model implements.
package io.realm;

public interface com_obdanex_sdk_ersdk_ERBlockSuspendStatusRealmProxyInterface {
    String realmGet$blockId();
    void realmSet$blockId(String value);
    String realmGet$blockSuspendCode();
    void realmSet$blockSuspendCode(String value);
    Boolean realmGet$blockSuspendFlg();
    void realmSet$blockSuspendFlg(Boolean value);
}
