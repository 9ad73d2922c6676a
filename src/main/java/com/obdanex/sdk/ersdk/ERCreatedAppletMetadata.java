/*
 * Holds an applet id with its applet metadata and applet information; the class is Serializable
 * but not a Realm object, its getters are package-private, and toString prints all three values.
 */
package com.obdanex.sdk.ersdk;

import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * Metadata of a created applet.
 */
public class ERCreatedAppletMetadata implements Serializable {

    /**
     * Applet-Id
     */
    @PrimaryKey
    private String id;
    /**
     * Applet metadata
     */
    private ERAppletMetadata applet;
    /**
     * Applet information
     */
    private ERAppletInfoMetadata appletInfo;


    ERAppletMetadata getApplet() {
        return applet;
    }

    ERAppletInfoMetadata getAppletInfo() {
        return appletInfo;
    }

    @Override
    public String toString(){
        return "ERCreatedAppletMetadata("+
                "id="+id+
                ", applet="+getApplet()+
                ", appletInfo=" +getAppletInfo()+")";
    }
}
