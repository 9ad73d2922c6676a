/*
 * A Realm record that holds raw image bytes under a string primary key.
 */
package com.obdanex.sdk.ersdk.core;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import lombok.Getter;
import lombok.Setter;

public class ERImageData extends RealmObject {

    @PrimaryKey
    @Setter
    @Getter
    private String id;

    @Setter
    @Getter
    private byte[] imageData;

}
