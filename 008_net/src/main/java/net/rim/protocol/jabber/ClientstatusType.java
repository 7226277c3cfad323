/*
 * Declares get and set accessors for a status text and its language string.
 */
package net.rim.protocol.jabber;

public interface ClientstatusType {
    public String getValue();

    public void setValue(String value);

    public String getLang();

    public void setLang(String lang);

}
