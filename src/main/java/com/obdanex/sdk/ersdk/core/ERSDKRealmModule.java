/*
 * Lists the Realm model classes that make up the SDK's schema: applet, block and service proxy
 * metadata, the edit model, image data, the three suspend statuses and log records. library = true
 * marks it as a Realm library module, so a Realm configuration must name it as a module for these
 * classes to be in its schema.
 */
package com.obdanex.sdk.ersdk.core;

import com.obdanex.sdk.ersdk.ERAppletMetadata;
import com.obdanex.sdk.ersdk.ERAppletSuspendStatus;
import com.obdanex.sdk.ersdk.ERBlockMetadata;
import com.obdanex.sdk.ersdk.ERBlockSuspendStatus;
import com.obdanex.sdk.ersdk.ERDeviceSuspendStatus;
import com.obdanex.sdk.ersdk.ERServiceProxyData;
import com.obdanex.sdk.ersdk.core.log.ERLogData;

import io.realm.annotations.RealmModule;

@RealmModule(library = true, classes = {
        ERAppletMetadata.class,
        ERAppletEditModel.class,
        ERBlockMetadata.class,
        ERImageData.class,
        ERServiceProxyData.class,
        ERAppletSuspendStatus.class,
        ERDeviceSuspendStatus.class,
        ERBlockSuspendStatus.class,
        ERLogData.class
})
public class ERSDKRealmModule {
}
