/*
 * Declares string get/set pairs for a feature's value and var.
 */
package net.rim.protocol.jabber;

public interface DiscoinfofeatureType {


    String getValue();

    void setValue( String value );

    String getVar();

    void setVar( String value );
}
