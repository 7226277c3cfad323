/*
 * Declares get and set accessors for a subject text and its language string.
 */
package net.rim.protocol.jabber;

public interface ClientsubjectType {
    public String getValue();

    public void setValue(String value);

    public String getLang();

    public void setLang(String lang);

}
