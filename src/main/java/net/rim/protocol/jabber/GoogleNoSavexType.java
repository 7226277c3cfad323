/*
 * Declares a single string get/set pair for the element value.
 */
package net.rim.protocol.jabber;

public interface GoogleNoSavexType {


    String getValue();

    void setValue( String value );
}
