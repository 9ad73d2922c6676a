/*
 * Plain public-field holder for a status plus version and URL strings.
 */
package jp.co.norvazo.cal.w770riiiver.webapi;

public class GetImgResult {
    public int status;
    public String appVersion;
    public String imgBaseVersion;
    public String url;
    public String imgNewestVersion;
}
