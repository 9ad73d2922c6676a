/*
 * Holds an email and a token for a refresh request, with field-by-field value equality and a
 * readable toString.
 */
package com.obdanex.auth.internal;

public class RefreshTokenRequest {
    private String email;
    private String token;

    public RefreshTokenRequest() {
    }

    public RefreshTokenRequest(final String email, final String token) {
        this.email = email;
        this.token = token;
    }

    /**
     * Lets a subclass that overrides this refuse equality with a plain instance, so equals stays
     * symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof RefreshTokenRequest;
    }

    /**
     * Equal only when both hold the same email and the same token, with two nulls counting as
     * equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RefreshTokenRequest)) return false;
        final RefreshTokenRequest other = (RefreshTokenRequest) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$email = this.getEmail();
        final Object other$email = other.getEmail();
        if (this$email == null ? other$email != null : !this$email.equals(other$email)) return false;
        final Object this$token = this.getToken();
        final Object other$token = other.getToken();
        if (this$token == null ? other$token != null : !this$token.equals(other$token)) return false;
        return true;
    }

    public String getEmail() {
        return this.email;
    }

    public String getToken() {
        return this.token;
    }

    /**
     * Mixes each field in with prime 59, using 43 for null; with both fields null that is
     * (1*59+43)*59+43 = 6061, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $email = this.getEmail();
        result = result * PRIME + ($email == null ? 43 : $email.hashCode());
        final Object $token = this.getToken();
        result = result * PRIME + ($token == null ? 43 : $token.hashCode());
        return result;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public String toString() {
        return "RefreshTokenRequest(email=" + this.getEmail() + ", token=" + this.getToken() + ")";
    }
}
