package net.rim.protocol.jabber;

import javax.xml.bind.Element;

/**
 * Java content interface for the password element.
 */
public interface MucUserxType$Password
    extends Element
{


    /**
     * Getter for value.
     * @return java.lang.String
     */
    public java.lang.String getValue();

    /**
     * Setter for value.
     * @param newValue java.lang.String
     */
    public void setValue(java.lang.String newValue);

}
