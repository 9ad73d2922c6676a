// Stand-in for the interface that Realm's annotation processor generates for ERBlockMetadata: the
// realmGet$/realmSet$ accessors of its persisted fields, which the model implements.
package io.realm;

public interface com_obdanex_sdk_ersdk_ERBlockMetadataRealmProxyInterface {
    String realmGet$blockData();
    void realmSet$blockData(String value);
    String realmGet$blockType();
    void realmSet$blockType(String value);
    String realmGet$categoryIdsString();
    void realmSet$categoryIdsString(String value);
    String realmGet$descriptionString();
    void realmSet$descriptionString(String value);
    String realmGet$deviceId();
    void realmSet$deviceId(String value);
    String realmGet$executor();
    void realmSet$executor(String value);
    String realmGet$iconUrl();
    void realmSet$iconUrl(String value);
    String realmGet$id();
    void realmSet$id(String value);
    String realmGet$illustUrl();
    void realmSet$illustUrl(String value);
    String realmGet$inputString();
    void realmSet$inputString(String value);
    String realmGet$osType();
    void realmSet$osType(String value);
    String realmGet$outputString();
    void realmSet$outputString(String value);
    String realmGet$permissionListString();
    void realmSet$permissionListString(String value);
    String realmGet$personalInfoListString();
    void realmSet$personalInfoListString(String value);
    String realmGet$preferenceString();
    void realmSet$preferenceString(String value);
    String realmGet$sdkVersion();
    void realmSet$sdkVersion(String value);
    String realmGet$serviceProxyString();
    void realmSet$serviceProxyString(String value);
    String realmGet$titleString();
    void realmSet$titleString(String value);
    String realmGet$toolId();
    void realmSet$toolId(String value);
    String realmGet$vendorId();
    void realmSet$vendorId(String value);
    String realmGet$version();
    void realmSet$version(String value);
}
