/*
 * Holds the server URLs returned by the master URL endpoint and builds versioned request URLs from
 * them. Each get*Url(path) helper strips one trailing slash from its base, appends the path, then
 * adds a v parameter carrying version. Lombok supplies the plain accessors, and Jackson skips
 * unknown JSON fields.
 */
package com.obdanex.auth.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
@Data
public class GetUrlResult {
  /**
   * Lowest protocolNum for which hasSaveState reports true.
   */
  private static final int HAS_SAVE_STATE_VERSION = 2;

  private String result;
  private ErrorDetail errorDetail;
  private String appServerUrl;
  private String serviceProxyRouterUrl;
  private String logServerUrl;
  private String storeServerUrl;
  private String loginServerUrl;
  private String profileUrl;
  private String webTokenUrl;
  private String loginScheme;
  private String secretKey;
  private String version;
  private Integer protocolNum;

  public String getProfileUrl(String path) {
    // 「?」で渡されてしまったときの対応
    String baseUrl = profileUrl.endsWith("/") ? profileUrl.substring(0, profileUrl.length()-1) : profileUrl;
    String uri = baseUrl + path;
    String str = (path.contains("?") ? "&v=" : "?v=") + version;
    uri += str;
    return uri;
  }

  public String getLoginUrl(String path) {
    String baseUrl = loginServerUrl.endsWith("/") ? loginServerUrl.substring(0, loginServerUrl.length()-1) : loginServerUrl;
    String uri = baseUrl + path;
    uri += (path.contains("?") ? "&v=" : "?v=") + version;
    return uri;
  }

  public String getStoreUrl(String path) {
    String baseUrl = storeServerUrl.endsWith("/") ? storeServerUrl.substring(0, storeServerUrl.length()-1) : storeServerUrl;
    String uri = baseUrl + path;
    uri += (path.contains("?") ? "&v=" : "?v=") + version;
    return uri;
  }

  public boolean hasSaveState() {
    // A missing protocolNum counts as unsupported; 1 gives false, 2 or more gives true.
    return protocolNum != null && protocolNum >= HAS_SAVE_STATE_VERSION;
  }
}
