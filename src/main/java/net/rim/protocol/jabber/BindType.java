/*
 * Declares string get/set pairs for a resource and a jid.
 */
package net.rim.protocol.jabber;

public interface BindType {


    String getResource();

    void setResource( String value );

    String getJid();

    void setJid( String value );
}
