/*
 * Network sources for the two message feeds, sharing one request path. Each MessagesSource builds
 * its request parameters and hands them to get, which sends the JSON request through Backend and
 * extracts the "userMessage" array from the response object. The history feed also appends the
 * current user's ID to every request. getNew appends fetched items to a caller-supplied array and
 * returns a flag derived from the response's "limit" field.
 */
package com.quavitor.player.model;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavitor.player.R;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;

import java.io.IOException;

/**
 * Manages backend messages
 */
class BackendMessages {
    /**
     * Exposed to the rest of the package so BackendMessageType.getSource can pick a feed.
     */
    final MessagesSource allQuavitorMessages;
    final MessagesSource historyMessages;

    private final Backend backend;

    BackendMessages(Backend backend, UserModel userModel) {
        this.backend = backend;
        allQuavitorMessages = new AllQuavitorMessages();
        historyMessages = new HistoryMessages(userModel);
    }

    /**
     * Inner, non-static class, so its requests go through the enclosing instance's backend.
     */
    private class AllQuavitorMessages implements MessagesSource {
        private static final String MESSAGES_ARRAY_KEY = "userMessage";

        /**
         * The request parameters are count, a literal 0 and beforeID, in the order the request
         * resource's format expects.
         */
        public JsonArray getBefore(Context context, long beforeID, int count) throws Backend.ErrorFromServer, ServerResponseParseException, UserNotAuthorizedException, MissingPreviousAuthorizationException, IOException {
            return get(
                    R.string.request_homecourt_activity_next, MESSAGES_ARRAY_KEY,
                    count, 0, beforeID
            );
        }

        /**
         * Appends the new items to the caller's array instead of returning a new one; the return
         * value comes from the "limit" check in get.
         */
        public boolean getNew(Context context, long afterID, JsonArray into) throws Backend.ErrorFromServer, ServerResponseParseException, UserNotAuthorizedException, MissingPreviousAuthorizationException, IOException {
            return get(
                    R.string.request_homecourt_activity_new, MESSAGES_ARRAY_KEY,
                    into, afterID
            );
        }

        public JsonArray getRecent(Context context, int count) throws Backend.ErrorFromServer, ServerResponseParseException, UserNotAuthorizedException, MissingPreviousAuthorizationException, IOException {
            return get(
                    R.string.request_homecourt_activity, MESSAGES_ARRAY_KEY,
                    count
            );
        }
    }

    /**
     * Same three requests as the all-feed but on the history resources, with the user ID appended
     * last to every parameter list.
     */
    private class HistoryMessages implements MessagesSource {
        private final UserModel userModel;

        private HistoryMessages(UserModel userModel) {
            this.userModel = userModel;
        }

        public JsonArray getBefore(Context context, long beforeID, int count) throws Backend.ErrorFromServer, ServerResponseParseException, UserNotAuthorizedException, MissingPreviousAuthorizationException, IOException {
            return get(
                    R.string.request_homecourt_history_next, "userMessage",
                    count, 0, beforeID,
                    userModel.getUserID(context)
            );
        }

        public boolean getNew(Context context, long afterID, JsonArray into) throws Backend.ErrorFromServer, ServerResponseParseException, UserNotAuthorizedException, MissingPreviousAuthorizationException, IOException {
            return get(
                    R.string.request_homecourt_history_new, "userMessage",
                    into,
                    afterID, userModel.getUserID(context)
            );
        }

        public JsonArray getRecent(Context context, int count) throws Backend.ErrorFromServer, ServerResponseParseException, UserNotAuthorizedException, MissingPreviousAuthorizationException, IOException {
            return get(
                    R.string.request_homecourt_history, "userMessage",
                    count, userModel.getUserID(context)
            );
        }
    }

    /**
     * The parameters are forwarded to Backend as varargs to fill the request resource's format
     * string; the response must be a JSON object, or getAsJsonObject throws.
     */
    private JsonObject getMessagesSet(int resource, Object... params) throws Backend.ErrorFromServer, ServerResponseParseException, UserNotAuthorizedException, MissingPreviousAuthorizationException, IOException {
        return backend.getJSON(this, resource, params).getAsJsonObject();
    }

    private static JsonArray getMessagesArray(JsonObject messagesSet, String messagesArrayKey) {
        return messagesSet.getAsJsonArray(messagesArrayKey);
    }

    /**
     * Used by the "before" and "recent" requests, which return the message array itself.
     */
    private JsonArray get(int resource, String messagesArrayKey, Object... params) throws Backend.ErrorFromServer, ServerResponseParseException, UserNotAuthorizedException, MissingPreviousAuthorizationException, IOException {
        return getMessagesArray(getMessagesSet(resource, params), messagesArrayKey);
    }

    /**
     * Overload chosen when a JsonArray follows the key, so the target array cannot be passed as a
     * format parameter.
     */
    private boolean get(int resource, String messagesArrayKey, JsonArray into, Object... params) throws UserNotAuthorizedException, ServerResponseParseException, MissingPreviousAuthorizationException, Backend.ErrorFromServer, IOException {
        JsonObject set = getMessagesSet(resource, params);
        into.addAll(getMessagesArray(set, messagesArrayKey));
        // A response with "limit" 200 returns false; any other value, for example 50, returns
        // true.
        return set.get("limit").getAsInt() != 200;
    }
}
