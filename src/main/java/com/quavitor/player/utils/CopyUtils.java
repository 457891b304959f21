/*
 * Deep-copies an object by serialising it to a Gson tree and reading it back as the object's
 * runtime class.
 */
package com.quavitor.player.utils;

import com.google.gson.JsonElement;
import com.quavitor.player.network.api.GsonHolder;

public class CopyUtils {
    public static <T> T deepCopy(T original) {
        //noinspection unchecked
        JsonElement element = GsonHolder.getGSONInstance().toJsonTree(original);
        return (T) GsonHolder.getGSONInstance().fromJson(element, original.getClass());
    }
}
