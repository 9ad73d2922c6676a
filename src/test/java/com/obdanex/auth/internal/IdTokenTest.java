/*
 * Builds unsigned JWTs of the form header.payload.sig and checks that IdToken reads the claims of
 * its current token, that update replaces them, and what the getters return for a missing claim
 * and for an unparsable token.
 */
package com.obdanex.auth.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class IdTokenTest {
    private static String jwt(String payloadJson) {
        // JWT segments are base64url with no padding and no line breaks, hence these three flags.
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(payloadJson.getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    @Test
    public void readsTheUsersClaimsFromTheCurrentToken() {
        IdToken token = new IdToken(jwt("{\"sub\":\"u-1\",\"email\":\"a@b.jp\",\"custom:ecosid\":\"eco-9\"}"));
        assertEquals("u-1", token.getSub());
        assertEquals("a@b.jp", token.getEmail());
        assertEquals("eco-9", token.getEcoSystemUserId());

        // The new payload has no sub, so the assertion below shows that the claims of the first
        // token are not kept.
        token.update(jwt("{\"email\":\"c@d.jp\"}"));
        assertEquals("c@d.jp", token.getEmail());
        assertEquals("", token.getSub());

        token.update("not-a-jwt");
        assertNull(token.getEmail());
    }
}
