package com.obdanex.user.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.obdanex.auth.internal.ErrorDetail;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * result for getting user profile
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserProfileResult {

    /**
     * result
     */
    private String result;

    /**
     * error detail
     */
    private ErrorDetail errorDetail;

    /**
     * email
     */
    private String email;

    /**
     * signup flag
     */
    private boolean signup;

    /**
     * picture
     */
    private String picture;

    /**
     * birthday
     */
    private String birthday;

    /**
     * user id
     */
    private String userId;

    /**
     * facebook id
     */
    private String facebookId;

    /**
     * google id
     */
    private String googleId;

    /**
     * vendor ids
     */
    private List<String> vendorIds;

    /**
     * device ids
     */
    private List<String> deviceIds;

    /**
     * nickname
     */
    private String nickname;

    /**
     * gender
     */
    private String gender;

    /**
     * country
     */
    private String country;

    /**
     * postcode
     */
    private String postcode;
}
