/*
 * Declares get/set pairs for a string value and a mechanism string, without the JAXB Element
 * marker.
 */
package net.rim.protocol.jabber;

public interface AuthType {


    String getValue();

    void setValue( String value );

    String getMechanism();

    void setMechanism( String value );
}
