/*
 * Key and value pair implementing Attribute2, with settings supplied by subclasses through
 * getItems; MessageCodec.writeAttribute sends all three.
 */
package net.rim.ippp.a.b.t.aT.aU.aV.codec;

import net.rim.ippp.a.b.g.w.messaging.Attribute2;

public abstract class ValueGroup implements Attribute2 {
    public String key;
    public String value;

    public ValueGroup() {
        // Both fields start as "undefined" rather than null, so writeString sends them instead of
        // omitting them.
        this.key = "undefined";
        this.value = "undefined";
    }

    public ValueGroup(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public abstract BaseSetting[] getItems();

    public abstract boolean accepts(BaseSetting setting);

    public abstract boolean rejects(BaseSetting setting);

    /**
     * Returns the getItems array typed as Setting[]; it must be non-null, since writeSettings
     * loops over it without a check.
     */
    public Setting[] asSettings() {
        return getItems();
    }

    public String getValue() {
        return this.value;
    }

    public String getKey() {
        return this.key;
    }
}
