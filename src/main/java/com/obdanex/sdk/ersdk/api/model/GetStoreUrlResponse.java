/*
 * Gson target for getStoreUrl, read through Lombok getters. It holds the result string, the store
 * URL and errorDetail kept as a raw JSON object.
 */
package com.obdanex.sdk.ersdk.api.model;

import com.google.gson.JsonObject;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PUBLIC)
@Getter
public class GetStoreUrlResponse implements ApiResponse {

    private String result;
    private JsonObject errorDetail;
    private String storeUrl;

    @Override
    public String toString() {
        // Quotes the two strings but prints errorDetail as JSON text; null fields appear as null.
        return "GetStoreUrlResponse{result='" + result + "', errorDetail=" + errorDetail + ", storeUrl='" + storeUrl
                + "'}";
    }
}
