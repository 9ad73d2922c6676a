/*
 * Plain public-field holder for a status, a version string and URL.
 */
package jp.co.norvazo.cal.w770riiiver.webapi;

public class GetWtdbResult {
    public int status;
    public String wtdbVersion;
    public String wtdbUrl;
}
