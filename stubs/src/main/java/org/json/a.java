/*
 * Stand-in for the JSON object class of the obfuscated JSON library the UCMA service was built
 * against (its members carry short generated names). It hands on to the served org.json library:
 * this is its JSONObject with the short-named members the service calls.
 */
package org.json;

public class a extends JSONObject {

    public a(String source) throws JSONException {
        super(source);
    }

    /** Whether the key is present. */
    public boolean ay(String key) {
        return has(key);
    }

    /** Puts the value under the key. */
    public a d(String key, Object value) throws JSONException {
        put(key, value);
        return this;
    }

    /** The int under the key, 0 when there is none. */
    public int aD(String key) {
        return optInt(key);
    }

    /** The string under the key, null when there is none. */
    public String aH(String key) {
        return optString(key, null);
    }
}
