/*
 * Carries the outcome of a token refresh: a result string, an optional ErrorDetail, new access and
 * ID tokens, and expiresIn. Equality, hashing and toString cover all five fields.
 */
package com.obdanex.auth.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson skips JSON fields with no matching property instead of failing, so a response with extra
 * fields still binds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RefreshTokenResult {
    private String result;
    private ErrorDetail errorDetail;
    private String accessToken;
    private String idToken;
    /**
     * Boxed so an absent value stays null rather than defaulting to 0.
     */
    private Integer expiresIn;

    /**
     * Jackson builds the object empty through this constructor and then fills it through the
     * setters.
     */
    public RefreshTokenResult() {
    }

    public RefreshTokenResult(final String result, final ErrorDetail errorDetail, final String accessToken, final String idToken, final Integer expiresIn) {
        this.result = result;
        this.errorDetail = errorDetail;
        this.accessToken = accessToken;
        this.idToken = idToken;
        this.expiresIn = expiresIn;
    }

    /**
     * Lets a subclass that overrides this refuse equality with a plain instance, keeping equals
     * symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof RefreshTokenResult;
    }

    /**
     * Compares all five fields null-safely, starting with expiresIn; ErrorDetail is compared
     * through its own equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RefreshTokenResult)) return false;
        final RefreshTokenResult other = (RefreshTokenResult) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$expiresIn = this.getExpiresIn();
        final Object other$expiresIn = other.getExpiresIn();
        if (this$expiresIn == null ? other$expiresIn != null : !this$expiresIn.equals(other$expiresIn)) return false;
        final Object this$result = this.getResult();
        final Object other$result = other.getResult();
        if (this$result == null ? other$result != null : !this$result.equals(other$result)) return false;
        final Object this$errorDetail = this.getErrorDetail();
        final Object other$errorDetail = other.getErrorDetail();
        if (this$errorDetail == null ? other$errorDetail != null : !this$errorDetail.equals(other$errorDetail))
            return false;
        final Object this$accessToken = this.getAccessToken();
        final Object other$accessToken = other.getAccessToken();
        if (this$accessToken == null ? other$accessToken != null : !this$accessToken.equals(other$accessToken))
            return false;
        final Object this$idToken = this.getIdToken();
        final Object other$idToken = other.getIdToken();
        if (this$idToken == null ? other$idToken != null : !this$idToken.equals(other$idToken)) return false;
        return true;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public ErrorDetail getErrorDetail() {
        return this.errorDetail;
    }

    public Integer getExpiresIn() {
        return this.expiresIn;
    }

    public String getIdToken() {
        return this.idToken;
    }

    public String getResult() {
        return this.result;
    }

    /**
     * Folds the fields in the same order as equals, starting at 1 with prime 59 and 43 for null;
     * with every field null the steps give 102, 6061, 357642, 21100921 and 1244954382.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $expiresIn = this.getExpiresIn();
        result = result * PRIME + ($expiresIn == null ? 43 : $expiresIn.hashCode());
        final Object $result = this.getResult();
        result = result * PRIME + ($result == null ? 43 : $result.hashCode());
        final Object $errorDetail = this.getErrorDetail();
        result = result * PRIME + ($errorDetail == null ? 43 : $errorDetail.hashCode());
        final Object $accessToken = this.getAccessToken();
        result = result * PRIME + ($accessToken == null ? 43 : $accessToken.hashCode());
        final Object $idToken = this.getIdToken();
        result = result * PRIME + ($idToken == null ? 43 : $idToken.hashCode());
        return result;
    }

    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    public void setErrorDetail(final ErrorDetail errorDetail) {
        this.errorDetail = errorDetail;
    }

    public void setExpiresIn(final Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setIdToken(final String idToken) {
        this.idToken = idToken;
    }

    public void setResult(final String result) {
        this.result = result;
    }

    public String toString() {
        return "RefreshTokenResult(result=" + this.getResult() + ", errorDetail=" + this.getErrorDetail() + ", accessToken=" + this.getAccessToken() + ", idToken=" + this.getIdToken() + ", expiresIn=" + this.getExpiresIn() + ")";
    }
}
