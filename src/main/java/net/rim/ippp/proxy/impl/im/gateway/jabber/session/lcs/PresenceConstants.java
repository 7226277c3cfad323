/*
 * Shared constants for translating between session values and the connector's text formats. The
 * ':' separator joins and splits compound ids and headers, and "~" and "All Contacts" map group
 * names in both directions. The encoded sequences are decoded by LcsMessageParser. The PRESENCE_
 * numbers are show values: LcsConnection.buildStatus turns 2 into "Busy", and
 * LcsMessageParser.onContactUpdate turns "Busy" back into available with show 2.
 */
package net.rim.ippp.proxy.impl.im.gateway.jabber.session.lcs;

import net.rim.ippp.jabber.session.ConnectionCodes;

/**
 * Interface fields are implicitly public, static and final, so the written modifiers change
 * nothing. Extending ConnectionCodes makes its names reachable through PresenceConstants as well.
 */
public interface PresenceConstants extends ConnectionCodes {
    /** The separator character between the parts of a compound identifier is ':'. */
    static final String SEPARATOR = ":";
    
    /** When describing a group, if the group value is "All Contacts", use this specific '~' character to describe it. */
    static final String NO_CONTACT_PLACEHOLDER = "~";
    
    /** Name of the group holding all contacts. */
    static final String ALL_CONTACTS = "All Contacts";

    /** The character sequence with which to escape occurrences of '@'. */
    static final String ENCODED_AT = "_x0040_";
    
    /** The character sequence with which to escape occurrences of ','. */
    static final String ENCODED_COMMA = "_x002C_";

    /** The Offline presence constant. */
    static final int PRESENCE_OFFLINE   = 0;
    
    /** The Online presence constant. */
    static final int PRESENCE_ONLINE    = 1;

    /** The Busy presence constant. */
    static final int PRESENCE_BUSY    = 2;
    
    /** The Be Right Back presence constant. */
    static final int PRESENCE_BE_RIGHT_BACK    = 3;
    
    /** The Away presence constant. */
    static final int PRESENCE_AWAY    = 4;
    
    /** The On The Phone presence constant. */
    static final int PRESENCE_ON_THE_PHONE    = 5;
    
    /** The Out To Lunch presence constant. */
    static final int PRESENCE_OUT_TO_LUNCH    = 6;
    
    /** The Appear Offline presence constant. */
    static final int PRESENCE_APPEAR_OFFLINE    = 7;

    /** The Idle presence constant. */
    static final int PRESENCE_IDLE    = 8;


    /** The Offline presence text. */
    static final String TEXT_OFFLINE   = "Offline";

    /** The Online presence text. */
    static final String TEXT_ONLINE    = "Online";

    /** The Busy presence text. */
    static final String TEXT_BUSY = "Busy";

    /** The Be Right Back presence text. */
    static final String TEXT_BE_RIGHT_BACK = "Be Right Back";

    /** The Away presence text. */
    static final String TEXT_AWAY = "Away";

    /** The On The Phone presence text. */
    static final String TEXT_ON_THE_PHONE = "On The Phone";
    static final String TEXT_IN_A_CALL = "In a call";

    /** The Out To Lunch presence text. */
    static final String TEXT_OUT_TO_LUNCH = "Out To Lunch";
    
    /** The Appear Offline presence text. */
    static final String TEXT_APPEAR_OFFLINE = "Appear Offline";

    /** The Idle presence text. */
    static final String TEXT_IDLE    = "Idle";

    /** The Do Not Disturb presence text. */
    static final String TEXT_DO_NOT_DISTURB    = "Do Not Disturb";

}
