/*
 * Shared constants for the web API: connect and read timeouts in milliseconds, two API result
 * codes, and the values sent as the datatype request parameter.
 */
package jp.co.norvazo.cal.w770riiiver.webapi;

public class WebApiConst {

    // 接続・読み込みタイムアウト
    public final static int CONNECT_TIMEOUT = 30 * 1000; // 30秒
    public final static int READ_TIMEOUT = 30 * 1000; // 30秒

    public final static int API_RESULT_OK = 1;
    public final static int API_RESULT_ERROR = 2;

    // APIリクエスト時のdatatypeパラメータ値
    public final static String API_DATATYPE_MINUTES = "lli_minutes_infos";
    public final static String API_DATATYPE_HOUR = "lli_hour_infos";
    public final static String API_DATATYPE_DAY = "lli_day_infos";
    public final static String API_DATATYPE_ALL = "lli_all";
}
