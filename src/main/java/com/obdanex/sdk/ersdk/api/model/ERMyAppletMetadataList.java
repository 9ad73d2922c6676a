/*
 * Decoded from getMyAppletIds, where the JSON applets array maps to metadataList. It can also be
 * assembled in code with Lombok's builder, and it is read through getMetadataList.
 */
package com.obdanex.sdk.ersdk.api.model;

import com.google.gson.annotations.SerializedName;
import com.obdanex.sdk.ersdk.core.ERMyAppletMetadata;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Builder
@Getter
@ToString
public class ERMyAppletMetadataList {

    @SerializedName("applets")
    private final List<ERMyAppletMetadata> metadataList;
}
