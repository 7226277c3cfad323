/*
 * Describes a user item through jid, affiliation, nick and role strings.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface MucUseritemType {


    String getJid();

    void setJid( String value );

    String getAffiliation();

    void setAffiliation( String value );

    String getNick();

    void setNick( String value );

    String getRole();

    void setRole( String value );

    /**
     * Actor, reason and continue entries share one untyped List with no setter, so readers must
     * check each element's type.
     */
    List getActorOrReasonOrContinue();
}
