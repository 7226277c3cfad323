/*
 * Carries a status code as a primitive int, so the code can never be null.
 */
package net.rim.protocol.jabber;

public interface MucUserstatusType {


    int getCode();

    void setCode( int value );
}
