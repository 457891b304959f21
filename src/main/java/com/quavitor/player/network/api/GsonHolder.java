package com.quavitor.player.network.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.TimeZone;

/**
 * Shared Gson instances; Gson is thread safe. Both write dates as epoch milliseconds; the UTC one
 * reads day strings as UTC days.
 */
public class GsonHolder {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateTypeAdapter())
            .create();

    private static final Gson UTC_GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateTypeAdapter(TimeZone.getTimeZone("UTC")))
            .create();

    public static Gson getGSONInstance() {
        return GSON;
    }

    public static Gson getUtcGson() {
        return UTC_GSON;
    }
}
