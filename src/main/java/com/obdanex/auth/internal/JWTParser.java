/*
 * Reads one claim from a JWT by Base64-decoding its middle segment as JSON, without checking the
 * signature.
 */
package com.obdanex.auth.internal;

import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

public class JWTParser {
  public static String getClaim(String token, String claimName) {
    int firstPeriod = token.indexOf(".");
    if(firstPeriod < 0) {
      return null;
    }
    int secondPeriod = token.indexOf(".", firstPeriod+1);
    if(secondPeriod < 0) {
      return null;
    }

    String payload = token.substring(firstPeriod+1, secondPeriod);
    // Restores the padding that base64url drops: a length of 10 gives (4 - 2) % 4 = 2 '='
    // characters, and a length of 12 gives 0.
    int padlen = ((4 - payload.length() % 4)) % 4;
    if(padlen > 0) {
      // base64 パディング
      payload += "====".substring(0, padlen);
    }
    // URL safe から通常の base64 に変換
    payload = payload.replace("-", "+");
    payload = payload.replace("_", "/");

    try {
      byte[] claimBytes = Base64.decode(payload, 0);
      String claimString = new String(claimBytes, "UTF-8");
      JSONObject claim = new JSONObject(claimString);
      // A missing claim yields an empty string from optString rather than null; null comes only
      // from a token without two periods or from a decode or parse error.
      return claim.optString(claimName);
    } catch(Exception ee) {
      Log.e("ERSDK", "parse failed:", ee);
    }

    return null;
  }
}
