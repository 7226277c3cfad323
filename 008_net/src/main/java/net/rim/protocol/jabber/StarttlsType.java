/*
 * Declares get and set accessors for one string value, as a plain interface rather than a JAXB
 * element.
 */
package net.rim.protocol.jabber;

public interface StarttlsType {
    public String getValue();

    public void setValue(String value);

}
