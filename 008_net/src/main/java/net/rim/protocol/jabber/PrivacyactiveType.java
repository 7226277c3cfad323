/*
 * Declares get and set accessors for two string properties, name and value.
 */
package net.rim.protocol.jabber;

public interface PrivacyactiveType {
    public String getName();

    public void setName(String name);

    public String getValue();

    public void setValue(String value);

}
