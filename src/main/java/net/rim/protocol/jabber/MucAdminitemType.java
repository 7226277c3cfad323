/*
 * Describes an admin item through jid, affiliation, nick, role and reason strings, plus a nested
 * actor object.
 */
package net.rim.protocol.jabber;

public interface MucAdminitemType {


    String getJid();

    void setJid( String value );

    String getAffiliation();

    void setAffiliation( String value );

    String getNick();

    void setNick( String value );

    String getRole();

    void setRole( String value );

    String getReason();

    void setReason( String value );

    /**
     * The actor is a MucAdminactorType carrying its own value and jid, not a plain String like the
     * other properties.
     */
    MucAdminactorType getActor();

    void setActor( MucAdminactorType value );
}
