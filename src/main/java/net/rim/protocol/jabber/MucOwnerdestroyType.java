/*
 * Declares string get/set pairs for the password, jid and reason of a destroy request.
 */
package net.rim.protocol.jabber;

public interface MucOwnerdestroyType {


    String getPassword();

    void setPassword( String value );

    String getJid();

    void setJid( String value );

    String getReason();

    void setReason( String value );
}
