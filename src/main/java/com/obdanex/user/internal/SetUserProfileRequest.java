/*
 * Holds the JSON body for a profile update, copying name, gender, country and postcode from an
 * ERUserProfile and turning its birthday into a yyyyMMdd string.
 */
package com.obdanex.user.internal;

import com.obdanex.user.ERUserProfile;

import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Data;

@Data
public class SetUserProfileRequest {
    private boolean signup = false;
    private String birthday;
    private String nickname;
    private String gender;
    private String country;
    private String postcode;

    public SetUserProfileRequest(ERUserProfile profile) {
        birthday = formatDate(profile.getBirthday());
        nickname = profile.getName();
        gender = profile.getGender();
        country = profile.getCountry();
        postcode = profile.getPostcode();
    }

    private static String formatDate(Date date) {
        // A birthday of 5 March 1990 becomes "19900305", read in the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(date);
    }
}
