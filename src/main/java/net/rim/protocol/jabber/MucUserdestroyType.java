/*
 * Declares string get/set pairs for a destroy notice's jid and reason.
 */
package net.rim.protocol.jabber;

public interface MucUserdestroyType {


    String getJid();

    void setJid( String value );

    String getReason();

    void setReason( String value );
}
