/*
 * Pairs an HTTP status code with the response text returned by a web API call.
 */
package jp.co.norvazo.cal.w770riiiver.webapi;

public class WebApiResult {
    public int statusCode;
    public String responseJson;

    public WebApiResult(int statusCode, String responseJson) {
        this.statusCode = statusCode;
        this.responseJson = responseJson;
    }
}
