package com.youdao.sdk.app;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads from JSON objects: a missing object or key gives the default (or null).
 */
public class JsonHelper {

    /** The value of key as text (an object or array as its JSON), or defaultValue. */
    public static String parseValue(JSONObject object, String key, String defaultValue) {
        // isNull is true for a missing key and for a JSON null alike, so both give the default
        // rather than "null".
        if (object == null || key == null || object.isNull(key)) {
            return defaultValue;
        }
        Object value = object.opt(key);
        // Numbers and booleans come back as text, e.g. 3 gives "3".
        return value == null ? defaultValue : value.toString();
    }

    public static JSONObject parseJSONObject(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }

    public static JSONArray parseJSONArray(JSONObject object, String key) {
        return object == null ? null : object.optJSONArray(key);
    }
}
