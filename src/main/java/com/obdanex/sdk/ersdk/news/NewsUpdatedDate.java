/*
 * Gson-mapped response holding the news renewal date string that NewsManager reads.
 */
package com.obdanex.sdk.ersdk.news;

import com.obdanex.sdk.ersdk.api.model.ApiResponse;

public class NewsUpdatedDate implements ApiResponse {
    /** おしらせの最終更新日 */
    private String renewal_date;

    public String getRenewal_date() {
        return renewal_date;
    }
}
