/*
 * Holds a Realm record, keyed by id, with active and visible flags and three JSON preference
 * objects for the trigger, service and action blocks. Realm skips the JSONObject fields marked
 * @Ignore, so each one has a String twin that Realm does store. encodeString must run before a
 * save for the JSON to be kept, and decodeString must run after a read to rebuild the objects.
 */
package com.obdanex.sdk.ersdk.core;

import com.obdanex.sdk.ersdk.util.Utils;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.json.JSONException;
import org.json.JSONObject;

@ToString
public class ERAppletEditModel extends RealmObject implements Serializable {

    @PrimaryKey
    @Getter
    @Setter
    private String id;

    @Getter
    @Setter
    private boolean isActive;

    @Getter
    @Setter
    private boolean isVisible;

    /**
     * Not stored by Realm, so it stays unset after a read until decodeString runs.
     */
    @Ignore
    @Getter
    @Setter
    private JSONObject triggerBlockUserPref;

    @Ignore
    @Getter
    @Setter
    private JSONObject serviceBlockUserPref;

    @Ignore
    @Getter
    @Setter
    private JSONObject actionBlockUserPref;

    /**
     * Stored form of triggerBlockUserPref, written only by encodeString.
     */
    private String triggerBlockUserPrefString;

    private String serviceBlockUserPrefString;

    private String actionBlockUserPrefString;

    /**
     * If Utils.decodeOthers throws a JSONException, the fields after that call in this method keep
     * their old values.
     */
    public void decodeString() throws JSONException {

        triggerBlockUserPref = Utils.decodeOthers(triggerBlockUserPrefString);
        serviceBlockUserPref = Utils.decodeOthers(serviceBlockUserPrefString);
        actionBlockUserPref = Utils.decodeOthers(actionBlockUserPrefString);

    }

    public void encodeString(){

        triggerBlockUserPrefString = Utils.encodeOthers(triggerBlockUserPref);
        serviceBlockUserPrefString = Utils.encodeOthers(serviceBlockUserPref);
        actionBlockUserPrefString = Utils.encodeOthers(actionBlockUserPref);
    }

}
