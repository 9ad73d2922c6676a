/*
 * Carries a result string, an optional ErrorDetail and the tokens as one string, with equality,
 * hashing and toString over all three fields. Unlike RefreshTokenResult it has no annotation to
 * ignore unknown properties, so Jackson's default rules apply if it is bound from JSON.
 */
package com.obdanex.auth.internal;

public class WebTokenResult {
    private String result;
    private ErrorDetail errorDetail;
    /**
     * Kept as one string; nothing in this class splits or parses it.
     */
    private String tokens;

    public WebTokenResult() {
    }

    public WebTokenResult(final String result, final ErrorDetail errorDetail, final String tokens) {
        this.result = result;
        this.errorDetail = errorDetail;
        this.tokens = tokens;
    }

    /**
     * Lets a subclass that overrides this refuse equality with a plain instance.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof WebTokenResult;
    }

    /**
     * Compares result, errorDetail and tokens null-safely in that order; ErrorDetail uses its own
     * equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof WebTokenResult)) return false;
        final WebTokenResult other = (WebTokenResult) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$result = this.getResult();
        final Object other$result = other.getResult();
        if (this$result == null ? other$result != null : !this$result.equals(other$result)) return false;
        final Object this$errorDetail = this.getErrorDetail();
        final Object other$errorDetail = other.getErrorDetail();
        if (this$errorDetail == null ? other$errorDetail != null : !this$errorDetail.equals(other$errorDetail))
            return false;
        final Object this$tokens = this.getTokens();
        final Object other$tokens = other.getTokens();
        if (this$tokens == null ? other$tokens != null : !this$tokens.equals(other$tokens)) return false;
        return true;
    }

    public ErrorDetail getErrorDetail() {
        return this.errorDetail;
    }

    public String getResult() {
        return this.result;
    }

    public String getTokens() {
        return this.tokens;
    }

    /**
     * Same 59 and 43 scheme as the other result types; with all three fields null the value runs
     * 102, 6061, 357642.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $result = this.getResult();
        result = result * PRIME + ($result == null ? 43 : $result.hashCode());
        final Object $errorDetail = this.getErrorDetail();
        result = result * PRIME + ($errorDetail == null ? 43 : $errorDetail.hashCode());
        final Object $tokens = this.getTokens();
        result = result * PRIME + ($tokens == null ? 43 : $tokens.hashCode());
        return result;
    }

    public void setErrorDetail(final ErrorDetail errorDetail) {
        this.errorDetail = errorDetail;
    }

    public void setResult(final String result) {
        this.result = result;
    }

    public void setTokens(final String tokens) {
        this.tokens = tokens;
    }

    public String toString() {
        return "WebTokenResult(result=" + this.getResult() + ", errorDetail=" + this.getErrorDetail() + ", tokens=" + this.getTokens() + ")";
    }
}
