/*
 * Gson target for getCreateOwnApplets. applets maps to the JSON key of the same name and stays
 * null when that key is absent.
 */
package com.obdanex.sdk.ersdk.api.model;

import com.obdanex.sdk.ersdk.ERCreatedAppletMetadata;

import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor(access = AccessLevel.PUBLIC)
@ToString
public class ERCreatedAppletMetadataList {

    public List<ERCreatedAppletMetadata> applets;
}
