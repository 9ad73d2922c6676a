// Stand-in for the interface that Realm's annotation processor generates for ERAppletSuspendStatus: the
// realmGet$/realmSet$ accessors of its persisted fields, which the model implements.
package io.realm;

import com.obdanex.sdk.ersdk.ERBlockSuspendStatus;
import com.obdanex.sdk.ersdk.ERDeviceSuspendStatus;

public interface com_obdanex_sdk_ersdk_ERAppletSuspendStatusRealmProxyInterface {
    ERBlockSuspendStatus realmGet$action();
    void realmSet$action(ERBlockSuspendStatus value);
    ERDeviceSuspendStatus realmGet$device();
    void realmSet$device(ERDeviceSuspendStatus value);
    String realmGet$id();
    void realmSet$id(String value);
    ERBlockSuspendStatus realmGet$service();
    void realmSet$service(ERBlockSuspendStatus value);
    ERBlockSuspendStatus realmGet$trigger();
    void realmSet$trigger(ERBlockSuspendStatus value);
}
