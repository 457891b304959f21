/*
 * JSONObject subclass that forwards its constructors and adds a getString overload returning a
 * default instead of throwing.
 */
package com.quavitor.player.utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SilentJSONObject extends JSONObject {

    public SilentJSONObject(Map copyFrom) {
        super(copyFrom);
    }

    public SilentJSONObject(JSONTokener readFrom) throws JSONException {
        super(readFrom);
    }

    public SilentJSONObject(String json) throws JSONException {
        super(json);
    }

    public SilentJSONObject(JSONObject copyFrom, String[] names) throws JSONException {
        super(copyFrom, names);
    }

    /**
     * When getString(name) throws JSONException, for example because name is absent, defaultValue
     * is returned.
     */
    public String getString(String name, String defaultValue) {
        try {
            return this.getString(name);
        } catch (JSONException ex) {
            return defaultValue;
        }
    }

}
