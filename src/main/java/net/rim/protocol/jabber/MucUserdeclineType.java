/*
 * Declares string get/set pairs for a decline's from, to and reason.
 */
package net.rim.protocol.jabber;

public interface MucUserdeclineType {


    String getFrom();

    void setFrom( String value );

    String getTo();

    void setTo( String value );

    String getReason();

    void setReason( String value );
}
