// Stand-in for the interface that Realm's annotation processor generates for ERAppletMetadata: the
// realmGet$/realmSet$ accessors of its persisted fields, which the model implements.
package io.realm;

import com.obdanex.sdk.ersdk.ERServiceProxyData;

public interface com_obdanex_sdk_ersdk_ERAppletMetadataRealmProxyInterface {
    String realmGet$actionId();
    void realmSet$actionId(String value);
    String realmGet$categoryIdsString();
    void realmSet$categoryIdsString(String value);
    String realmGet$descriptionString();
    void realmSet$descriptionString(String value);
    String realmGet$deviceId();
    void realmSet$deviceId(String value);
    String realmGet$iconUrl();
    void realmSet$iconUrl(String value);
    String realmGet$id();
    void realmSet$id(String value);
    String realmGet$osType();
    void realmSet$osType(String value);
    String realmGet$permissionListString();
    void realmSet$permissionListString(String value);
    boolean realmGet$personalUseFlg();
    void realmSet$personalUseFlg(boolean value);
    String realmGet$preferenceString();
    void realmSet$preferenceString(String value);
    String realmGet$serviceId();
    void realmSet$serviceId(String value);
    RealmList<ERServiceProxyData> realmGet$serviceProxyList();
    void realmSet$serviceProxyList(RealmList<ERServiceProxyData> value);
    String realmGet$titleString();
    void realmSet$titleString(String value);
    String realmGet$toolIdsString();
    void realmSet$toolIdsString(String value);
    String realmGet$triggerId();
    void realmSet$triggerId(String value);
    String realmGet$vendorId();
    void realmSet$vendorId(String value);
    String realmGet$version();
    void realmSet$version(String value);
    String realmGet$wiringsString();
    void realmSet$wiringsString(String value);
}
