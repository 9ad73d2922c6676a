/*
 * Holds a service block's proxy settings as a Realm object. Realm cannot store the Uri or the two
 * String arrays, so they are marked @Ignore. encodePrimitiveData serialises the arrays to JSON
 * strings that Realm keeps in parametersString and authTypeString, and decodePrimitiveData turns
 * them back into arrays. Call encode before saving and decode after loading; otherwise the arrays
 * read as null. oauth2URL is in neither path, so it is never persisted.
 */
package com.obdanex.sdk.ersdk;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.obdanex.sdk.ersdk.util.Utils;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.io.Serializable;
import java.util.Arrays;

public class ERServiceProxyData extends RealmObject implements Serializable
{
    //////////////// 内部管理用 ////////////////

    private String blockId;
    private String service;
    @Ignore
    private Uri oauth2URL;
    @Ignore
    private String[] parameters;
    @Ignore
    private String[] authType;
    @Expose(deserialize = false, serialize = false)
    private String parametersString;
    @Expose(deserialize = false, serialize = false)
    private String authTypeString;
    //////////////// Getter ////////////////

    public String[] getAuthType()
    {
        return authType;
    }

    public String getBlockId() {
        return blockId;
    }

    public Uri getOauth2URL() {
        return oauth2URL;
    }

    public String[] getParameters() {
        return parameters;
    }

    public String getService() {
        return service;
    }

    //////////////// Setter ////////////////

    void setBlockId(String blockId)
    {
        this.blockId = blockId;
    }

    void setOauth2URL(Uri oauth2URL)
    {
        this.oauth2URL = oauth2URL;
    }

    //////////////// Realm 向けエンコーディングデコーディング ////////////////

    void encodePrimitiveData()
    {
        Gson gson = Utils.createGson();
        // E.g. {"a","b"} becomes ["a","b"]; a null array is written as the JSON text null.
        this.parametersString = gson.toJson(this.parameters);
        this.authTypeString = gson.toJson(this.authType);
    }

    void decodePrimitiveData()
    {
        Gson gson = Utils.createGson();
        // Reads back the strings written by encodePrimitiveData; a null string gives a null array.
        this.parameters = gson.fromJson(this.parametersString, String[].class);
        this.authType = gson.fromJson(this.authTypeString, String[].class);
    }

    @Override
    public String toString()
    {
        return "ERServiceProxyData(" +
                "blockId=" + getBlockId() +
                ", service=" + getService() +
                ", oauth2URL=" + getOauth2URL() +
                ", parameters=" + Arrays.deepToString(getParameters()) +
                ", authType=" + Arrays.deepToString(getAuthType()) +
                ", parametersString=" + parametersString +
                ", authTypeString=" + authTypeString +
                ')';
    }
}
