/*
 * Wraps a single url string with value equality, hashing and a toString that shows it.
 */
package com.obdanex.auth.internal;

public class SaveStateResult {
    private String url;

    public SaveStateResult() {
    }

    public SaveStateResult(final String url) {
        this.url = url;
    }

    /**
     * Lets a subclass that overrides this refuse equality with a plain instance.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SaveStateResult;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SaveStateResult)) return false;
        final SaveStateResult other = (SaveStateResult) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$url = this.getUrl();
        final Object other$url = other.getUrl();
        if (this$url == null ? other$url != null : !this$url.equals(other$url)) return false;
        return true;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * A null url hashes to 1*59+43 = 102, in line with the equals rule that two null urls are
     * equal.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $url = this.getUrl();
        result = result * PRIME + ($url == null ? 43 : $url.hashCode());
        return result;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public String toString() {
        return "SaveStateResult(url=" + this.getUrl() + ")";
    }
}
