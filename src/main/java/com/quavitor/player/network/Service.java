/*
 * Supplies what HttpRequest needs from its host: the base URL, app headers, a Volley queue and
 * token operations. authorize stamps each request, refreshToken renews a rejected token before the
 * requeued requests are re-stamped, and logout ends the session on invalid_grant.
 */
package com.quavitor.player.network;

import com.android.volley.RequestQueue;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;

import java.io.IOException;
import java.util.Map;

public interface Service {

    String getServer();

    void logout();

    void authorize(HttpRequest request) throws UserNotAuthorizedException;

    void refreshToken(HttpRequest request) throws ServerResponseParseException, IOException, UserNotAuthorizedException, MissingPreviousAuthorizationException;

    RequestQueue queue();

    Map<String, String> getAppHeaders();
}
