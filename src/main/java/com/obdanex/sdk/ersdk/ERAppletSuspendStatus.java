/*
 * Realm-persisted record keyed by id that links one device status and three block statuses:
 * trigger, service and action. The public getters read through the realmGet$ accessors, so a
 * managed Realm proxy can supply the stored values in place of these fields. The class has no
 * plain setters; values are written only through the public realmSet$ methods.
 */
package com.obdanex.sdk.ersdk;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_obdanex_sdk_ersdk_ERAppletSuspendStatusRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

/**
 * Suspend status of an applet, its device and its blocks.
 *
 * @see ERDeviceSuspendStatus
 * @see ERBlockSuspendStatus
 */
public class ERAppletSuspendStatus extends RealmObject implements Serializable,
        com_obdanex_sdk_ersdk_ERAppletSuspendStatusRealmProxyInterface {
    /**
     * Realm primary key, so the table holds one suspend-status row per id.
     */
    @PrimaryKey
    private String id;
    /**
     * Linked Realm objects; each getter returns null until the matching realmSet$ method has set a
     * value.
     */
    private ERDeviceSuspendStatus device;
    private ERBlockSuspendStatus trigger;
    private ERBlockSuspendStatus service;
    private ERBlockSuspendStatus action;

    /**
     * A Realm proxy binds its object context first; plain instances skip this and use the fields
     * directly.
     */
    public ERAppletSuspendStatus() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public ERBlockSuspendStatus getAction() {
        return realmGet$action();
    }

    public ERDeviceSuspendStatus getDevice() {
        return realmGet$device();
    }

    public String getId() {
        return realmGet$id();
    }

    public ERBlockSuspendStatus getService() {
        return realmGet$service();
    }

    public ERBlockSuspendStatus getTrigger() {
        return realmGet$trigger();
    }

    @Override
    public ERBlockSuspendStatus realmGet$action() {
        return action;
    }

    @Override
    public ERDeviceSuspendStatus realmGet$device() {
        return device;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public ERBlockSuspendStatus realmGet$service() {
        return service;
    }

    @Override
    public ERBlockSuspendStatus realmGet$trigger() {
        return trigger;
    }

    @Override
    public void realmSet$action(ERBlockSuspendStatus action) {
        this.action = action;
    }

    @Override
    public void realmSet$device(ERDeviceSuspendStatus device) {
        this.device = device;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$service(ERBlockSuspendStatus service) {
        this.service = service;
    }

    @Override
    public void realmSet$trigger(ERBlockSuspendStatus trigger) {
        this.trigger = trigger;
    }

    /**
     * Includes the toString output of each linked status, or null for unset links.
     */
    @Override
    public String toString() {
        return "ERAppletSuspendStatus(" +
                "id=" + getId() + ", " +
                "device=" + getDevice() + ", " +
                "trigger=" + getTrigger() + ", " +
                "service=" + getService() + ", " +
                "action=" + getAction() + ")";
    }
}
