/*
 * Describes one block as a Realm record keyed by id, with two kinds of fields: plain strings that
 * Realm stores directly, and structured values that Realm ignores (localized texts, category ids,
 * permission map, service proxy, preferences, personal info list, input and output formats). Each
 * ignored value has a companion string holding its Gson JSON, and only those strings are
 * persisted. encodeString copies the structured values into the strings and has to run before the
 * object is stored for them to be kept. decodeString rebuilds them from the strings after a stored
 * object is read; until then those getters do not reflect the stored strings. Stored fields are
 * reached through realmGet$/realmSet$ methods, so a Realm proxy subclass can redirect them to the
 * database.
 */
package com.obdanex.sdk.ersdk;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.obdanex.sdk.ersdk.util.Utils;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.com_obdanex_sdk_ersdk_ERBlockMetadataRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

/**
 * This metadata is information of block. If the client application need to show store UI by the client
 * application, client application have to have this information.
 */
public class ERBlockMetadata extends RealmObject implements Serializable,
        com_obdanex_sdk_ersdk_ERBlockMetadataRealmProxyInterface {

    /**
     * Block-Id
     */
    @PrimaryKey
    private String id;
    /**
     * Block Title
     */
    @Ignore
    private LocalizedString title;
    /**
     * Block Description
     */
    @Ignore
    private LocalizedString description;
    /**
     * Permission List. This value includes permission and reason string.
     */
    @Ignore
    private Map<String, String[]> permissionList;
    /**
     * Block Version
     */
    private String version;
    /**
     * SDK Version
     */
    private String sdkVersion;
    /**
     * Icon URL
     */
    private String iconUrl;
    /**
     * Illustration URL
     */
    private String illustUrl;
    /**
     * Device-Id of the block
     */
    private String deviceId;
    /**
     * Vendor-Id
     */
    private String vendorId;
    /**
     * Block Type
     */
    private String blockType;
    /**
     * Tool-id which is related block
     */
    private String toolId;
    /**
     * Category-Ids which is added to the block
     */
    @Ignore
    private String[] categoryIds;
    /**
     * Target type for Dispatcher
     */
    private String executor;
    /**
     * OS type of the block
     */
    private String osType;
    /**
     * Service Proxy Information. This value is decoded by ERSDK
     */
    @Ignore
    private JsonObject serviceProxy;
    /**
     * Preference Information. This value is decoded by ERSDK
     */
    @Ignore
    private Preferences preferences;
    /**
     * User information list which is handled by the block.
     */
    @Ignore
    private JsonArray personalInfoList;
    /**
     * Input data format
     */
    @Ignore
    private Preferences input;
    /**
     * Output data format
     */
    @Ignore
    private Preferences output;
    /**
     * Block data
     */
    @Expose(serialize = false, deserialize = false)
    private String blockData;

    /**
     * Gson-encoded forms of the ignored fields, stored by Realm.
     */
    @Expose(serialize = false, deserialize = false)
    private String titleString;
    /**
     * Each companion string pairs with the ignored field of the same stem, except that
     * preferenceString holds preferences; strings decoded with gson.fromJson come back as a null
     * value when the string itself is null.
     */
    @Expose(serialize = false, deserialize = false)
    private String descriptionString;
    @Expose(serialize = false, deserialize = false)
    private String categoryIdsString;
    @Expose(serialize = false, deserialize = false)
    private String permissionListString;
    @Expose(serialize = false, deserialize = false)
    private String serviceProxyString;
    @Expose(serialize = false, deserialize = false)
    private String preferenceString;
    @Expose(serialize = false, deserialize = false)
    private String personalInfoListString;
    @Expose(serialize = false, deserialize = false)
    private String inputString;
    @Expose(serialize = false, deserialize = false)
    private String outputString;

    /**
     * A plain new ERBlockMetadata is not a proxy, so this branch runs only for Realm's proxy
     * subclass, which needs its object context before any realmGet$ or realmSet$ call can reach
     * the database.
     */
    public ERBlockMetadata() {
        // Realm proxies need their object context injected.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Rebuilds every ignored field from its companion string with one Gson from Utils.createGson,
     * so the result follows that instance's settings. Title, description, category ids,
     * preferences, input and output use gson.fromJson directly, while the permission map, service
     * proxy and personal info list go through Utils helpers given the same Gson. Each field is
     * overwritten, so an unsaved change to a structured value is lost.
     */
    void decodeString() {
        Gson gson = Utils.createGson();

        // Gson returns null both for a null string and for the text null, so a title that was null
        // when encoded comes back null here.
        title = gson.fromJson(realmGet$titleString(), LocalizedString.class);
        description = gson.fromJson(realmGet$descriptionString(), LocalizedString.class);
        // String[].class yields a plain array; the text ["a","b"] decodes to a two-element array.
        categoryIds = gson.fromJson(realmGet$categoryIdsString(), String[].class);
        permissionList = Utils.decodePermissionList(gson, realmGet$permissionListString());
        serviceProxy = Utils.decodeOthersForGson(gson, realmGet$serviceProxyString());
        preferences = gson.fromJson(realmGet$preferenceString(), Preferences.class);
        personalInfoList = Utils.decodeOthersArrayForGson(gson, realmGet$personalInfoListString());
        // Input and output share the Preferences type, so both decode with the same class token.
        input = gson.fromJson(realmGet$inputString(), Preferences.class);
        output = gson.fromJson(realmGet$outputString(), Preferences.class);
    }

    /**
     * Mirror of decodeString: writes every ignored field into its companion string. Realm stores
     * only the strings and drops the ignored fields, so changes to structured values are kept only
     * if this runs before the object is stored.
     */
    void encodeString() {
        Gson gson = Utils.createGson();

        // gson.toJson of a null title yields the four-character text null rather than a null
        // string, so a companion set this way is never null after encoding.
        realmSet$titleString(gson.toJson(title));
        realmSet$descriptionString(gson.toJson(description));
        realmSet$categoryIdsString(gson.toJson(categoryIds));
        // The permission map and service proxy are turned into strings by Utils helpers, so their
        // output for null or empty input depends on those helpers.
        realmSet$permissionListString(Utils.encodePermissionList(gson, permissionList));
        realmSet$serviceProxyString(Utils.encodeOthersForGson(gson, serviceProxy));
        realmSet$preferenceString(gson.toJson(preferences));
        // The personal info array is encoded with the same helper as the service proxy, and
        // decodeString reads it back with the array variant.
        realmSet$personalInfoListString(Utils.encodeOthersForGson(gson, personalInfoList));
        realmSet$inputString(gson.toJson(input));
        realmSet$outputString(gson.toJson(output));
    }

    /**
     * @return block data
     */
    public String getBlockData() {
        // Block data is a stored string, so it is read through the Realm accessor and needs no
        // decode step.
        return realmGet$blockData();
    }

    /**
     * Package-private, so only code in this package sets the block data; on a managed object the
     * write goes through realmSet$, which Realm allows only inside a write transaction.
     */
    void setBlockData(String data) {
        realmSet$blockData(data);
    }

    /**
     * @return Block type
     */
    public String getBlockType() {
        return realmGet$blockType();
    }

    /**
     * @return category-ids which is mapped to this block
     */
    public String[] getCategoryIds() {
        // Returns the array itself, not a copy, so a caller's changes alter this object's field
        // and are persisted only after encodeString runs.
        return categoryIds;
    }

    /**
     * @return description of the block
     */
    public LocalizedString getDescription() {
        // Like the other ignored-field getters, this reads the in-memory field rather than Realm,
        // so it matches the stored data only after decodeString.
        return description;
    }

    /**
     * @return Device-Id of block
     */
    public String getDeviceId() {
        return realmGet$deviceId();
    }

    /**
     * @return Executor which dispatcher related
     */
    public String getExecutor() {
        return realmGet$executor();
    }

    /**
     * @return icon url
     */
    public String getIconUrl() {
        return realmGet$iconUrl();
    }

    /**
     * @return Block-Id
     */
    public String getId() {
        // The id is the Realm primary key, so objects with the same id map to one stored record.
        return realmGet$id();
    }

    /**
     * @return illustration url
     */
    public String getIllustUrl() {
        return realmGet$illustUrl();
    }

    /**
     * @return Input-Preference which indicates the data format when executing block.
     */
    public Preferences getInput() {
        return input;
    }

    /**
     * @return OS type of the block
     */
    public String getOsType() {
        return realmGet$osType();
    }

    /**
     * @return Output-Preference which indicates the data format after executing block.
     */
    public Preferences getOutput() {
        return output;
    }

    /**
     * @return Permission List
     */
    public Map<String, String[]> getPermissionList() {
        // Returns the map itself, not a copy; changes reach storage only through encodeString.
        return permissionList;
    }

    /**
     * @return Personal Information List which handled by this block
     */
    public JsonArray getPersonalInfoList() {
        return personalInfoList;
    }

    /**
     * @return Preferences of the block
     */
    public Preferences getPreferences() {
        return preferences;
    }

    /**
     * @return SDK Version of the block
     */
    public String getSdkVersion() {
        return realmGet$sdkVersion();
    }

    /**
     * @return Service Proxy JSON Object which is described of Block Metadata.
     */
    public JSONObject getServiceProxy() {
        // Converts the Gson JsonObject into an org.json JSONObject through
        // Utils.convertToJSONObject on each call; package code that needs the Gson form uses
        // getServiceProxyJsonObject instead.
        return Utils.convertToJSONObject(serviceProxy);
    }

    /**
     * Package-private access to the same Gson object that encodeString serializes, with no
     * conversion.
     */
    JsonObject getServiceProxyJsonObject() {
        return serviceProxy;
    }

    /**
     * @return Block Title
     */
    public LocalizedString getTitle() {
        return title;
    }

    /**
     * @return Tool-Id which connects to this block
     */
    public String getToolId() {
        return realmGet$toolId();
    }

    /**
     * @return Vendor-Id
     */
    public String getVendorId() {
        return realmGet$vendorId();
    }

    /**
     * @return Block-Version
     */
    public String getVersion() {
        return realmGet$version();
    }

    /**
     * The realmGet$ and realmSet$ methods implement the Realm proxy interface over the plain
     * fields. On an unmanaged object they only read and write the field, while a proxy subclass
     * overrides them to use the database, which is why the public getters call them instead of
     * touching fields.
     */
    @Override
    public String realmGet$blockData() {
        return blockData;
    }

    @Override
    public String realmGet$blockType() {
        return blockType;
    }

    /**
     * Companion-string accessors like this are what decodeString reads and encodeString writes.
     */
    @Override
    public String realmGet$categoryIdsString() {
        return categoryIdsString;
    }

    @Override
    public String realmGet$descriptionString() {
        return descriptionString;
    }

    @Override
    public String realmGet$deviceId() {
        return deviceId;
    }

    @Override
    public String realmGet$executor() {
        return executor;
    }

    @Override
    public String realmGet$iconUrl() {
        return iconUrl;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$illustUrl() {
        return illustUrl;
    }

    @Override
    public String realmGet$inputString() {
        return inputString;
    }

    @Override
    public String realmGet$osType() {
        return osType;
    }

    @Override
    public String realmGet$outputString() {
        return outputString;
    }

    @Override
    public String realmGet$permissionListString() {
        return permissionListString;
    }

    @Override
    public String realmGet$personalInfoListString() {
        return personalInfoListString;
    }

    @Override
    public String realmGet$preferenceString() {
        return preferenceString;
    }

    @Override
    public String realmGet$sdkVersion() {
        return sdkVersion;
    }

    @Override
    public String realmGet$serviceProxyString() {
        return serviceProxyString;
    }

    @Override
    public String realmGet$titleString() {
        return titleString;
    }

    @Override
    public String realmGet$toolId() {
        return toolId;
    }

    @Override
    public String realmGet$vendorId() {
        return vendorId;
    }

    @Override
    public String realmGet$version() {
        return version;
    }

    /**
     * Setters assign the value as given with no checks, so null is accepted for every field,
     * including id.
     */
    @Override
    public void realmSet$blockData(String value) {
        blockData = value;
    }

    @Override
    public void realmSet$blockType(String value) {
        blockType = value;
    }

    @Override
    public void realmSet$categoryIdsString(String value) {
        categoryIdsString = value;
    }

    @Override
    public void realmSet$descriptionString(String value) {
        descriptionString = value;
    }

    @Override
    public void realmSet$deviceId(String value) {
        deviceId = value;
    }

    @Override
    public void realmSet$executor(String value) {
        executor = value;
    }

    @Override
    public void realmSet$iconUrl(String value) {
        iconUrl = value;
    }

    @Override
    public void realmSet$id(String value) {
        id = value;
    }

    @Override
    public void realmSet$illustUrl(String value) {
        illustUrl = value;
    }

    @Override
    public void realmSet$inputString(String value) {
        inputString = value;
    }

    @Override
    public void realmSet$osType(String value) {
        osType = value;
    }

    @Override
    public void realmSet$outputString(String value) {
        outputString = value;
    }

    @Override
    public void realmSet$permissionListString(String value) {
        permissionListString = value;
    }

    @Override
    public void realmSet$personalInfoListString(String value) {
        personalInfoListString = value;
    }

    @Override
    public void realmSet$preferenceString(String value) {
        preferenceString = value;
    }

    @Override
    public void realmSet$sdkVersion(String value) {
        sdkVersion = value;
    }

    @Override
    public void realmSet$serviceProxyString(String value) {
        serviceProxyString = value;
    }

    @Override
    public void realmSet$titleString(String value) {
        titleString = value;
    }

    @Override
    public void realmSet$toolId(String value) {
        toolId = value;
    }

    @Override
    public void realmSet$vendorId(String value) {
        vendorId = value;
    }

    @Override
    public void realmSet$version(String value) {
        version = value;
    }

    /**
     * Prints both the decoded structured values and their companion strings, so a mismatch between
     * them shows the two sides are out of step; Arrays.deepToString prints null for a null
     * categoryIds, and serviceProxy appears after conversion by getServiceProxy.
     */
    @Override
    public String toString() {
        return "ERBlockMetadata(" +
                "id=" + getId() +
                ", title=" + getTitle() +
                ", description=" + getDescription() +
                ", permissionList=" + getPermissionList() +
                ", version=" + getVersion() +
                ", sdkVersion=" + getSdkVersion() +
                ", iconUrl=" + getIconUrl() +
                ", illustUrl=" + getIllustUrl() +
                ", deviceId=" + getDeviceId() +
                ", vendorId=" + getVendorId() +
                ", blockType=" + getBlockType() +
                ", toolId=" + getToolId() +
                ", categoryIds=" + Arrays.deepToString(getCategoryIds()) +
                ", executor=" + getExecutor() +
                ", osType=" + getOsType() +
                ", serviceProxy=" + getServiceProxy() +
                ", preferences=" + getPreferences() +
                ", personalInfoList=" + getPersonalInfoList() +
                ", input=" + getInput() +
                ", output=" + getOutput() +
                ", blockData=" + getBlockData() +
                ", titleString=" + realmGet$titleString() +
                ", descriptionString=" + realmGet$descriptionString() +
                ", categoryIdsString=" + realmGet$categoryIdsString() +
                ", permissionListString=" + realmGet$permissionListString() +
                ", serviceProxyString=" + realmGet$serviceProxyString() +
                ", preferenceString=" + realmGet$preferenceString() +
                ", personalInfoListString=" + realmGet$personalInfoListString() +
                ", inputString=" + realmGet$inputString() +
                ", outputString=" + realmGet$outputString() +
                ")";
    }
}
