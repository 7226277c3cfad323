/*
 * Stand-in for the JSON text builder of the obfuscated JSON library the UCMA service was built
 * against (its members carry short generated names). It hands on to the served org.json library's
 * JSONStringer; each call returns the builder, so calls chain.
 */
package org.json;

public class l extends JSONStringer {

    /** Begins an object. */
    public l kg() throws JSONException {
        object();
        return this;
    }

    /** Ends an object. */
    public l kf() throws JSONException {
        endObject();
        return this;
    }

    /** The key of the next value. */
    public l bR(String key) throws JSONException {
        key(key);
        return this;
    }

    /** A string or number value. */
    public l r(Object value) throws JSONException {
        value(value);
        return this;
    }

    /** A boolean value. */
    public l J(boolean value) throws JSONException {
        value(value);
        return this;
    }
}
