/*
 * Declares get and set accessors for a text value and its language string.
 */
package net.rim.protocol.jabber;

public interface StanzastextType {
    public String getValue();

    public void setValue(String value);

    public String getLang();

    public void setLang(String lang);

}
