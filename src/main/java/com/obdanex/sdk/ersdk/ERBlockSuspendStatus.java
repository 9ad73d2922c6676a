/*
 * Holds one block's suspend state as a Realm record keyed by block id: a Boolean flag and a
 * suspend code, both stored directly with no encoding step. Getters go through the realmGet$
 * methods so a Realm proxy subclass can serve them from the database, while the plain fields back
 * unmanaged instances.
 */
package com.obdanex.sdk.ersdk;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_obdanex_sdk_ersdk_ERBlockSuspendStatusRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

/**
 * Suspend status of a block.
 */
public class ERBlockSuspendStatus extends RealmObject implements Serializable,
        com_obdanex_sdk_ersdk_ERBlockSuspendStatusRealmProxyInterface {
    /**
     * ID of Block
     */
    @PrimaryKey
    private String blockId;
    /**
     * Suspend Flag of Block
     */
    private Boolean blockSuspendFlg;
    /**
     * Suspend code of Block
     */
    private String blockSuspendCode;

    /**
     * Only a Realm proxy subclass passes this check and gets its object context injected; a plain
     * instance skips it.
     */
    public ERBlockSuspendStatus() {
        // Realm proxies need their object context injected.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * @return block-ID
     */
    public String getBlockId() {
        return realmGet$blockId();
    }
    /**
     * @return block-suspend-code
     */
    public String getBlockSuspendCode() {
        return realmGet$blockSuspendCode();
    }
    /**
     * @return suspend-flag for the block
     */
    public Boolean getBlockSuspendFlg() {
        // The flag is a boxed Boolean and stays null until set, so unboxing it directly into a
        // boolean would throw.
        return realmGet$blockSuspendFlg();
    }

    /**
     * On an unmanaged object these return the fields as they stand; a proxy subclass overrides
     * them to read stored values.
     */
    @Override
    public String realmGet$blockId() {
        return blockId;
    }

    @Override
    public String realmGet$blockSuspendCode() {
        return blockSuspendCode;
    }

    @Override
    public Boolean realmGet$blockSuspendFlg() {
        return blockSuspendFlg;
    }

    /**
     * These setters are the only shown way to change the fields, and they accept null without
     * checks.
     */
    @Override
    public void realmSet$blockId(String value) {
        blockId = value;
    }

    @Override
    public void realmSet$blockSuspendCode(String value) {
        blockSuspendCode = value;
    }

    @Override
    public void realmSet$blockSuspendFlg(Boolean value) {
        blockSuspendFlg = value;
    }

    /**
     * String concatenation prints null for any unset field rather than throwing.
     */
    @Override
    public String toString() {
        return "ERBlockSuspendStatus(" +
                "blockId=" + getBlockId() +
                ", blockSuspendFlg=" +  getBlockSuspendFlg() +
                ", blockSuspendCode=" + getBlockSuspendCode() +
                ")";
    }
}
