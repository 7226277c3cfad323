/*
 * Forwards each call to one wrapped org.json JSONObject. put and JsonArray.add pass values through
 * unwrap, so nested wrappers are stored as org.json values. The setters return this so calls can
 * be chained.
 */
package net.rim.utility.json;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object of the IM services' web requests and events, handing on to the org.json library.
 * Objects and arrays read from it share their content with it, so a change made through one shows
 * in the other. A missing member or a member of another type throws org.json's JSONException.
 */
public class JsonObject {

    final JSONObject json;

    public JsonObject() {
        this(new JSONObject());
    }

    /** Parses the text of a JSON object; text that is none is refused with its position. */
    public JsonObject(String text) throws ParseException {
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            // The offset is always 0, so any position appears only in the copied message;
            // initCause keeps the JSONException as the cause.
            throw (ParseException) new ParseException(e.getMessage(), 0).initCause(e);
        }
    }

    JsonObject(JSONObject json) {
        this.json = json;
    }

    /** Sets a member; a JsonObject or JsonArray value is stored as its content. */
    public JsonObject put(String name, Object value) {
        // An existing member of that name is replaced, and org.json removes the member when the
        // value is null.
        json.put(name, unwrap(value));
        return this;
    }

    public JsonObject putLong(String name, long value) {
        json.put(name, value);
        return this;
    }

    public boolean has(String name) {
        return json.has(name);
    }

    public JsonObject getJsonObject(String name) {
        return new JsonObject(json.getJSONObject(name));
    }

    public JsonArray getJsonArray(String name) {
        return new JsonArray(json.getJSONArray(name));
    }

    public String getString(String name) {
        return json.getString(name);
    }

    public int getInt(String name) {
        return json.getInt(name);
    }

    /** The text indented by the given number of spaces a level. */
    public String toString(int indent) {
        return json.toString(indent);
    }

    public String toString() {
        return json.toString();
    }

    /**
     * Swaps a wrapper for the org.json value it holds, so nested objects and arrays are stored as
     * org.json types; any other value, including null, is returned unchanged.
     */
    static Object unwrap(Object value) {
        if (value instanceof JsonObject) {
            return ((JsonObject) value).json;
        }
        if (value instanceof JsonArray) {
            return ((JsonArray) value).json;
        }
        return value;
    }
}
