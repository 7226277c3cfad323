/*
 * Declares string get/set pairs for an actor's value and jid.
 */
package net.rim.protocol.jabber;

public interface MucUseractorType {


    String getValue();

    void setValue( String value );

    String getJid();

    void setJid( String value );
}
