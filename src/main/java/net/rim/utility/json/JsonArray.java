/*
 * Wraps an org.json JSONArray in a package-private field, so JsonObject can wrap and unwrap arrays
 * without copying.
 */
package net.rim.utility.json;

import org.json.JSONArray;

/**
 * A JSON array of the IM services' web requests and events, handing on to the org.json library;
 * see JsonObject.
 */
public class JsonArray {

    final JSONArray json;

    public JsonArray() {
        this(new JSONArray());
    }

    JsonArray(JSONArray json) {
        this.json = json;
    }

    /** Appends a value; a JsonObject or JsonArray is stored as its content. */
    public JsonArray add(Object value) {
        json.put(JsonObject.unwrap(value));
        return this;
    }

    public int length() {
        return json.length();
    }

    public JsonObject getJsonObject(int index) {
        // The returned wrapper shares the element with this array; an index out of range, or one
        // not holding an object, throws JSONException.
        return new JsonObject(json.getJSONObject(index));
    }

    public String toString() {
        return json.toString();
    }
}
