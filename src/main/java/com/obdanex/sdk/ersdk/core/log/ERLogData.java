/*
 * Holds one stored log entry as a Realm object and turns it into the JSON sent to the log server.
 * Fields marked @Required must be non-null when Realm stores the object, while the others may stay
 * null. getLogData nests the per-event details under logBody and keeps the app, operation and date
 * at the top level.
 */
package com.obdanex.sdk.ersdk.core.log;

import com.google.gson.JsonObject;

import io.realm.RealmObject;
import io.realm.annotations.Required;

import java.io.Serializable;

import timber.log.Timber;

public class ERLogData extends RealmObject implements Serializable {

    @Required
    private String clientAppId;

    @Required
    private Integer operationId;

    @Required
    private String userId;

    /**
     * Stored as a string, and the manager sorts on this field to pick the oldest entries first.
     */
    @Required
    private String date;

    private String deviceId;

    private String appletId;

    /**
     * ERLogManager.insertLog sets this to true when no error message was given.
     */
    @Required
    Boolean result;

    @Required
    private String userAgent;

    private String latitude;

    private String longitude;

    private String blockId;

    private String errmsg;

    public String getClientAppId() {
        return clientAppId;
    }

    public void setClientAppId(String clientAppId) {
        this.clientAppId = clientAppId;
    }

    public Integer getOperationId() {
        return operationId;
    }

    public void setOperationId(Integer operationId) {
        this.operationId = operationId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppletId() {
        return appletId;
    }

    public void setAppletId(String appletId) {
        this.appletId = appletId;
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * Builds {clientAppId, operationId, date, logBody}. logBody always has userAgent and result,
     * and has each other field only when it is non-null and non-empty.
     */
    public JsonObject getLogData() {
        JsonObject clientLogData = new JsonObject();
        JsonObject logData = new JsonObject();
        try {
            clientLogData.addProperty("userAgent", getUserAgent());
            clientLogData.addProperty("result", getResult());
            // An empty value counts as absent. For example, insertLog stores an empty userId when
            // no user id is known, and this check then leaves the key out.
            if (getUserId() != null && !getUserId().isEmpty())
                clientLogData.addProperty("userId", getUserId());
            if (getLatitude() != null && !getLatitude().isEmpty())
                clientLogData.addProperty("latitude", getLatitude());
            if (getLongitude() != null && !getLongitude().isEmpty())
                clientLogData.addProperty("longitude", getLongitude());
            if (getAppletId() != null && !getAppletId().isEmpty())
                clientLogData.addProperty("appletId", getAppletId());
            if (getBlockId() != null && !getBlockId().isEmpty())
                clientLogData.addProperty("blockId", getBlockId());
            if (getDeviceId() != null && !getDeviceId().isEmpty())
                clientLogData.addProperty("deviceId", getDeviceId());
            if (getErrmsg() != null && !getErrmsg().isEmpty())
                clientLogData.addProperty("errmsg", getErrmsg());
            // These three are @Required, so no emptiness check is made here. Gson's addProperty
            // would write a null as JSON null.
            logData.addProperty("clientAppId", getClientAppId());
            logData.addProperty("operationId", getOperationId());
            logData.addProperty("date", getDate());
            // Added last, so if an earlier step throws, the returned object lacks logBody.
            logData.add("logBody", clientLogData);
        } catch (Exception e) {
            // The failure is only logged, and the caller gets the partly filled object instead of
            // an exception.
            Timber.w(e, "failed to get log data");
        }
        return logData;
    }
}
