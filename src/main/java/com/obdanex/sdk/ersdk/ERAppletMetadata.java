/*
 * Applet record stored in Realm, where only flat strings, a flag and the proxy list are persisted.
 * The structured fields marked @Ignore are kept in memory and mirrored into JSON string columns.
 * encodeString copies them into those columns before the object is saved, and decodeString
 * rebuilds them after it is read back, checks that preferences hold entries for the trigger,
 * service and action ids, and fills the three default preference objects. The proxy map and the
 * persisted proxy list are converted in the same two steps, keyed by block id.
 */
package com.obdanex.sdk.ersdk;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obdanex.sdk.ersdk.util.Utils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.com_obdanex_sdk_ersdk_ERAppletMetadataRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applet data model
 */
public class ERAppletMetadata extends RealmObject implements Serializable,
        com_obdanex_sdk_ersdk_ERAppletMetadataRealmProxyInterface {
    /**
     * Realm primary key and the applet identifier returned by getId.
     */
    @PrimaryKey
    private String id;
    @Ignore
    private LocalizedString title;
    @Ignore
    private LocalizedString description;
    /**
     * Keyed by platform name; getPermissionListOfAndroid reads the "android" entry.
     */
    @Ignore
    private Map<String, String[]> permissionList;
    @Ignore
    private String[] toolIds;
    @Ignore
    private String[] categoryIds;
    private boolean personalUseFlg;
    private String vendorId;
    private String deviceId;
    private String iconUrl;
    private String version;
    private String osType;
    /**
     * The JSON keys "trigger", "service" and "action" map to these ids, which also name the three
     * entries setDefaultPreferences requires in preferences.
     */
    @SerializedName("trigger")
    private String triggerId;
    @SerializedName("service")
    private String serviceId;
    @SerializedName("action")
    private String actionId;
    /**
     * Persisted form of proxies: encodeString rebuilds it from the map and decodeString reads it
     * back into the map.
     */
    @Expose(serialize = false, deserialize = false)
    private RealmList<ERServiceProxyData> serviceProxyList;
    /**
     * Keyed by block id; decodeString replaces it only when the persisted list is non-empty.
     */
    @Ignore
    private Map<String, ERServiceProxyData> proxies;
    /**
     * Three-level string map; decodeString parses it with a TypeToken because the nested generic
     * type cannot be taken from a Class object.
     */
    @Ignore
    private Map<String, Map<String, Map<String, String>>> wirings;
    /**
     * Object keyed by block id, each value holding that block's preferences; setDefaultPreferences
     * splits it into the three default objects.
     */
    @Ignore
    private JsonObject preferences;
    /**
     * transient keeps these out of Java serialization, out of Realm and, by default, out of Gson;
     * setDefaultPreferences rebuilds them from preferences.
     */
    private transient JSONObject triggerDefaultPref;
    private transient JSONObject serviceDefaultPref;
    private transient JSONObject actionDefaultPref;
    @Expose(deserialize = false, serialize = false)
    private String titleString;
    @Expose(deserialize = false, serialize = false)
    private String descriptionString;
    @Expose(deserialize = false, serialize = false)
    private String toolIdsString;
    @Expose(deserialize = false, serialize = false)
    private String categoryIdsString;
    @Expose(deserialize = false, serialize = false)
    private String permissionListString;
    @Expose(deserialize = false, serialize = false)
    private String wiringsString;
    @Expose(deserialize = false, serialize = false)
    private String preferenceString;

    /**
     * A Realm proxy binds its object context before any field access; personalUseFlg is then set
     * through its accessor so the value goes wherever that accessor stores it.
     */
    public ERAppletMetadata() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$personalUseFlg(false);
    }

    /**
     * Each Gson call returns null for a null column, so a missing column leaves its field null.
     * Order matters: preferences must be decoded before setDefaultPreferences reads it.
     */
    void decodeString() throws JSONException, ERError {
        Gson gson = Utils.createGson();
        title = gson.fromJson(realmGet$titleString(), LocalizedString.class);
        description = gson.fromJson(realmGet$descriptionString(), LocalizedString.class);
        toolIds = gson.fromJson(realmGet$toolIdsString(), String[].class);
        categoryIds = gson.fromJson(realmGet$categoryIdsString(), String[].class);
        permissionList = Utils.decodePermissionList(gson, realmGet$permissionListString());
        Type wiringsType = new TypeToken<Map<String, Map<String, Map<String, String>>>>() {}.getType();
        wirings = gson.fromJson(realmGet$wiringsString(), wiringsType);
        preferences = Utils.decodeOthersForGson(gson, realmGet$preferenceString());
        // A throw here (ER_ERROR_CODE_INVALID_APPLET) leaves proxies unrebuilt.
        setDefaultPreferences();

        // For a null or empty list the previous map is kept, which is null on a fresh object.
        if (getServiceProxyList() != null && !getServiceProxyList().isEmpty()) {
            proxies = new HashMap<>();
            RealmList<ERServiceProxyData> serviceProxyList = getServiceProxyList();
            for (ERServiceProxyData serviceProxy : serviceProxyList) {
                // Each proxy decodes its own primitive data and is filed under its block id; a
                // repeated block id keeps the last proxy in list order.
                serviceProxy.decodePrimitiveData();
                proxies.put(serviceProxy.getBlockId(), serviceProxy);
            }
        }
    }

    /**
     * Inverse of decodeString. A null field is written as the text "null", which Gson parses back
     * to null on decode. The default preference objects are not written, since decodeString
     * derives them again.
     */
    void encodeString() {
        Gson gson = Utils.createGson();
        realmSet$titleString(gson.toJson(title));
        realmSet$descriptionString(gson.toJson(description));
        realmSet$toolIdsString(gson.toJson(toolIds));
        realmSet$categoryIdsString(gson.toJson(categoryIds));
        realmSet$permissionListString(Utils.encodePermissionList(gson, permissionList));

        realmSet$wiringsString(gson.toJson(wirings));
        realmSet$preferenceString(Utils.encodeOthersForGson(gson, preferences));

        // A fresh RealmList replaces the old one so repeated encodes do not append proxies twice;
        // with a null or empty map the existing list is left as it is.
        if (proxies != null && !proxies.isEmpty()) {
            realmSet$serviceProxyList(new RealmList<ERServiceProxyData>());
            for (String id : proxies.keySet()) {
                ERServiceProxyData serviceProxy = proxies.get(id);
                // Writes the map key into the proxy so decodeString can file it again under
                // getBlockId.
                serviceProxy.setBlockId(id);
                serviceProxy.encodePrimitiveData();
                getServiceProxyList().add(serviceProxy);
            }
        }
    }

    public JSONObject getActionDefaultPref() {
        return actionDefaultPref;
    }

    public String getActionId() {
        return realmGet$actionId();
    }

    public String[] getCategoryIds() {
        return categoryIds;
    }

    public LocalizedString getDescription() {
        return description;
    }

    public String getDeviceId() {
        return realmGet$deviceId();
    }

    public String getIconUrl() {
        return realmGet$iconUrl();
    }

    public String getId() {
        return realmGet$id();
    }

    public String getOsType() {
        return realmGet$osType();
    }

    public Map<String, String[]> getPermissionList() {
        return permissionList;
    }

    public JSONObject getServiceDefaultPref() {
        return serviceDefaultPref;
    }

    public String getServiceId() {
        return realmGet$serviceId();
    }

    /**
     * Map of service proxy data, keyed by block id.
     *
     * @see ERServiceProxyData
     */
    public Map<String, ERServiceProxyData> getServiceProxies() {
        return proxies;
    }

    /**
     * Reads through realmGet$ so a managed proxy can supply the stored list.
     */
    public RealmList<ERServiceProxyData> getServiceProxyList() {
        return realmGet$serviceProxyList();
    }

    public LocalizedString getTitle() {
        return title;
    }

    public String[] getToolIds() {
        return toolIds;
    }

    public JSONObject getTriggerDefaultPref() {
        return triggerDefaultPref;
    }

    public String getTriggerId() {
        return realmGet$triggerId();
    }

    public String getVendorId() {
        return realmGet$vendorId();
    }

    public String getVersion() {
        return realmGet$version();
    }

    public Map<String, Map<String, Map<String, String>>> getWirings() {
        return wirings;
    }

    public boolean isPersonalUseFlg() {
        return realmGet$personalUseFlg();
    }

    /**
     * Never returns null: a missing map or missing "android" entry gives a new empty ArrayList,
     * while a present entry gives a fixed-size Arrays.asList view over the stored array, on which
     * add or remove throws.
     */
    List<String> getPermissionListOfAndroid() {
        if (getPermissionList() == null) {
            return new ArrayList<>();
        }
        String[] permissions = getPermissionList().get("android");
        if (permissions == null) {
            return new ArrayList<>();
        }
        return Arrays.asList(permissions);
    }

    /**
     * These accessors implement the Realm proxy interface and are the only paths to the persisted
     * fields; the public getters call them so a managed proxy subclass can supply stored values
     * instead.
     */
    @Override
    public String realmGet$actionId() {
        return actionId;
    }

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
    public String realmGet$iconUrl() {
        return iconUrl;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$osType() {
        return osType;
    }

    @Override
    public String realmGet$permissionListString() {
        return permissionListString;
    }

    @Override
    public boolean realmGet$personalUseFlg() {
        return personalUseFlg;
    }

    @Override
    public String realmGet$preferenceString() {
        return preferenceString;
    }

    @Override
    public String realmGet$serviceId() {
        return serviceId;
    }

    /**
     * Raw RealmList to match the interface signature; getServiceProxyList returns it as
     * RealmList<ERServiceProxyData> through an unchecked conversion.
     */
    @Override
    public RealmList realmGet$serviceProxyList() {
        return serviceProxyList;
    }

    @Override
    public String realmGet$titleString() {
        return titleString;
    }

    @Override
    public String realmGet$toolIdsString() {
        return toolIdsString;
    }

    @Override
    public String realmGet$triggerId() {
        return triggerId;
    }

    @Override
    public String realmGet$vendorId() {
        return vendorId;
    }

    @Override
    public String realmGet$version() {
        return version;
    }

    @Override
    public String realmGet$wiringsString() {
        return wiringsString;
    }

    @Override
    public void realmSet$actionId(String actionId) {
        this.actionId = actionId;
    }

    @Override
    public void realmSet$categoryIdsString(String categoryIdsString) {
        this.categoryIdsString = categoryIdsString;
    }

    @Override
    public void realmSet$descriptionString(String descriptionString) {
        this.descriptionString = descriptionString;
    }

    @Override
    public void realmSet$deviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void realmSet$iconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$osType(String osType) {
        this.osType = osType;
    }

    @Override
    public void realmSet$permissionListString(String permissionListString) {
        this.permissionListString = permissionListString;
    }

    @Override
    public void realmSet$personalUseFlg(boolean personalUseFlg) {
        this.personalUseFlg = personalUseFlg;
    }

    @Override
    public void realmSet$preferenceString(String preferenceString) {
        this.preferenceString = preferenceString;
    }

    @Override
    public void realmSet$serviceId(String serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public void realmSet$serviceProxyList(RealmList serviceProxyList) {
        this.serviceProxyList = serviceProxyList;
    }

    @Override
    public void realmSet$titleString(String titleString) {
        this.titleString = titleString;
    }

    @Override
    public void realmSet$toolIdsString(String toolIdsString) {
        this.toolIdsString = toolIdsString;
    }

    @Override
    public void realmSet$triggerId(String triggerId) {
        this.triggerId = triggerId;
    }

    @Override
    public void realmSet$vendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    @Override
    public void realmSet$version(String version) {
        this.version = version;
    }

    @Override
    public void realmSet$wiringsString(String wiringsString) {
        this.wiringsString = wiringsString;
    }

    /**
     * With no preferences nothing changes and the three defaults keep their values. Otherwise all
     * three ids must be keys: for ids "t1", "s1" and "a1" with preferences holding only "t1" and
     * "s1", it throws ER_ERROR_CODE_INVALID_APPLET. A value that is not a JSON object makes
     * getAsJsonObject throw ClassCastException. Each block's sub-object is serialized again and
     * handed to Utils.decodeOthers to build the JSONObject.
     */
    void setDefaultPreferences() throws JSONException, ERError {
        if (this.preferences != null) {
            if (!this.preferences.has(realmGet$triggerId()) ||
                    !this.preferences.has(realmGet$serviceId()) ||
                    !this.preferences.has(realmGet$actionId())) {
                throw ERError.create(ERError.ERErrorCode.ER_ERROR_CODE_INVALID_APPLET);
            }
            triggerDefaultPref = Utils.decodeOthers(this.preferences.getAsJsonObject(realmGet$triggerId()).toString());
            serviceDefaultPref = Utils.decodeOthers(this.preferences.getAsJsonObject(realmGet$serviceId()).toString());
            actionDefaultPref = Utils.decodeOthers(this.preferences.getAsJsonObject(realmGet$actionId()).toString());
        }
    }

    /**
     * Prints the decoded fields next to their JSON string columns; the id arrays go through
     * deepToString so their contents, not their identities, appear.
     */
    @Override
    public String toString() {
        return "ERAppletMetadata(" +
                "id=" + getId() + ", " +
                "title=" + getTitle() + ", " +
                "description=" + getDescription() + ", " +
                "permissionList=" + getPermissionList() + ", " +
                "toolIds=" + Arrays.deepToString(getToolIds()) + ", " +
                "categoryIds=" + Arrays.deepToString(getCategoryIds()) + ", " +
                "personalUseFlg=" + isPersonalUseFlg() + ", " +
                "vendorId=" + getVendorId() + ", " +
                "deviceId=" + getDeviceId() + ", " +
                "iconUrl=" + getIconUrl() + ", " +
                "version=" + getVersion() + ", " +
                "osType=" + getOsType() + ", " +
                "triggerId=" + getTriggerId() + ", " +
                "serviceId=" + getServiceId() + ", " +
                "actionId=" + getActionId() + ", " +
                "proxies=" + proxies + ", " +
                "wirings=" + getWirings() + ", " +
                "preferences=" + preferences + ", " +
                "triggerDefaultPref=" + getTriggerDefaultPref() + ", " +
                "serviceDefaultPref=" + getServiceDefaultPref() + ", " +
                "actionDefaultPref=" + getActionDefaultPref() + ", " +
                "titleString=" + realmGet$titleString() + ", " +
                "descriptionString=" + realmGet$descriptionString() + ", " +
                "toolIdsString=" + realmGet$toolIdsString() + ", " +
                "categoryIdsString=" + realmGet$categoryIdsString() + ", " +
                "permissionListString=" + realmGet$permissionListString() + ", " +
                "wiringsString=" + realmGet$wiringsString() + ", " +
                "preferenceString=" + realmGet$preferenceString() + ", " +
                "serviceProxyList=" + getServiceProxyList() + ")";
    }
}
