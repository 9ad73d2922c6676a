/*
 * Lombok's @Data generates getters, setters, equals, hashCode and toString over all eleven fields.
 * @NoArgsConstructor means an instance starts empty and is filled through the setters.
 */
package com.obdanex.user;

import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The user's profile as read from and written to the user server.
 */
@Data
@NoArgsConstructor
public class ERUserProfile {
    private String userId;
    private String email;
    private String name;
    private String gender;
    private String country;
    private String postcode;
    private String facebookId;
    private String googleId;
    private String[] deviceIds;
    private String[] vendorIds;
    private Date birthday;
}
