/*
 * Returns true only when a non-null error object has an error field equal to the string
 * invalid_token.
 */
package com.quavitor.player.utils;

import com.google.gson.JsonObject;

public class NetworkUtils {

  public static boolean isTokenInvalid(JsonObject errorResponse) {
    return errorResponse != null
        && errorResponse.has("error")
        && "invalid_token".equals(errorResponse.get("error").getAsString());
  }
}
