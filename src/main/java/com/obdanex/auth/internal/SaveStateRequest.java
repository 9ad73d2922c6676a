/*
 * Wraps a single parameter string with value equality, hashing and a toString that shows it.
 */
package com.obdanex.auth.internal;

public class SaveStateRequest {
    private String parameter;

    public SaveStateRequest() {
    }

    public SaveStateRequest(final String parameter) {
        this.parameter = parameter;
    }

    /**
     * Lets a subclass that overrides this refuse equality with a plain instance.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SaveStateRequest;
    }

    /**
     * Two instances are equal when their parameters are both null or equal strings.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SaveStateRequest)) return false;
        final SaveStateRequest other = (SaveStateRequest) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$parameter = this.getParameter();
        final Object other$parameter = other.getParameter();
        if (this$parameter == null ? other$parameter != null : !this$parameter.equals(other$parameter)) return false;
        return true;
    }

    public String getParameter() {
        return this.parameter;
    }

    /**
     * Starts at 1 and adds the field hash, or 43 for null, after multiplying by 59: null gives
     * 102, an empty string gives 59.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $parameter = this.getParameter();
        result = result * PRIME + ($parameter == null ? 43 : $parameter.hashCode());
        return result;
    }

    public void setParameter(final String parameter) {
        this.parameter = parameter;
    }

    public String toString() {
        return "SaveStateRequest(parameter=" + this.getParameter() + ")";
    }
}
