/*
 * Upgrades the SDK's Realm schema one version at a time, from version 2 up to version 6. Each step
 * runs only when oldVersion equals its start version and then increments it. An upgrade from 2
 * therefore runs all four steps in order, while one from 4 runs only the last two. Most steps
 * first check whether the class exists or is missing before changing it. If oldVersion is still
 * below newVersion after the steps, an IllegalStateException names the gap.
 */
package com.obdanex.sdk.ersdk.core;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class SDKMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        // Step 2 to 3 adds the three suspend-status classes, unless ERAppletSuspendStatus already
        // exists, and adds personalUseFlg to ERAppletMetadata.
        if (oldVersion == 2) {

            if (schema.get("ERAppletSuspendStatus") == null) {
                //ERAppletSuspendStatus, ERDeviceSuspendStatus, ERBlockSuspendStatusスキーマ作成。
                //※この時にforeign fieldの定義も済ませる。

                RealmObjectSchema deviceSuspendSchema = schema.create("ERDeviceSuspendStatus")
                        .addField("deviceId", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("deviceSuspendFlg", boolean.class).setNullable("deviceSuspendFlg", true)
                        .addField("deviceSuspendCode", String.class);

                RealmObjectSchema blockSuspendSchema = schema.create("ERBlockSuspendStatus")
                        .addField("blockId", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("blockSuspendFlg", boolean.class).setNullable("blockSuspendFlg", true)
                        .addField("blockSuspendCode", String.class);

                // Its four link fields point at the two schemas created just above, so those have
                // to exist first; trigger, service and action all link to the block status type.
                schema.create("ERAppletSuspendStatus")
                        .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                        .addRealmObjectField("device", deviceSuspendSchema)
                        .addRealmObjectField("trigger", blockSuspendSchema)
                        .addRealmObjectField("service", blockSuspendSchema)
                        .addRealmObjectField("action", blockSuspendSchema);
            }

            RealmObjectSchema appletMetadataSchema = schema.get("ERAppletMetadata");
            // The transform sets personalUseFlg to false on every existing row.
            if (appletMetadataSchema != null) {
                // personalUseFlgパラメータ追加
                appletMetadataSchema.addField("personalUseFlg", boolean.class)
                        .transform(obj -> obj.set("personalUseFlg", false));

            }
            oldVersion++;
        }

        // Step 3 to 4 creates ERLogData if it is absent; fields marked REQUIRED cannot hold null.
        if (oldVersion == 3) {
            if (schema.get("ERLogData") == null) {
                schema.create("ERLogData")
                        .addField("clientAppId", String.class, FieldAttribute.REQUIRED)
                        .addField("date", String.class, FieldAttribute.REQUIRED)
                        .addField("operationId", Integer.class, FieldAttribute.REQUIRED)
                        .addField("userAgent", String.class, FieldAttribute.REQUIRED)
                        .addField("latitude", String.class)
                        .addField("longitude", String.class)
                        .addField("deviceId", String.class)
                        .addField("appletId", String.class)
                        .addField("blockId", String.class)
                        .addField("result", Boolean.class, FieldAttribute.REQUIRED)
                        .addField("errmsg", String.class);
            }
            oldVersion++;
        }

        if (oldVersion == 4) {
            //ログにユーザIDを持たせる
            RealmObjectSchema logDataSchema = schema.get("ERLogData");
            if (logDataSchema != null) {
                // Added as REQUIRED, so userId cannot hold null.
                logDataSchema.addField("userId", String.class, FieldAttribute.REQUIRED);
            }
            oldVersion++;
        }

        if (oldVersion == 5) {
            // Blockに個人情報プロパティを追加
            RealmObjectSchema blockMetadataSchema = schema.get("ERBlockMetadata");
            if(blockMetadataSchema != null){
                // Added without REQUIRED, so this String field can hold null.
                blockMetadataSchema.addField("personalInfoListString", String.class);
            }
            oldVersion++;
        }


        // Example: with oldVersion 2 and newVersion 7, the four steps bring oldVersion to 6, and 6
        // < 7 throws. With oldVersion 6 and newVersion 6, no step runs and nothing is thrown.
        if (oldVersion < newVersion) {
            throw new IllegalStateException(String.format("SDK Migration missing from v%d to v%d", oldVersion, newVersion));
        }
    }
}
