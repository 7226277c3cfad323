/*
 * Constants for the LCS IM service: separator and tilde strings, a group label, escaped hex forms
 * of the @ and comma characters, numeric status codes 0 through 8, and English status labels.
 * Because the interface extends PresenceStatus, any implementing class also sees that interface's
 * constants.
 */
package net.rim.protocol.im.service.xmpp.lcs;

import net.rim.ippp.proxy.components.protocols.im.jabber.session.xmppproxy.PresenceStatus;

public interface ImConstants extends PresenceStatus
{    
    public static final String separator = ":";
    public static final String tilde = "~";
    /**
     * Label text for a group that covers every contact.
     */
    public static final String allContacts = "All Contacts";
    // Escaped hex form of the @ character in an address
    public static final String escapedAt = "_x0040_";
    // Escaped hex form of the , character in an address
    public static final String escapedComma = "_x002C_";

    // numeric status codes
    public static final int statusCodeZero = 0;
    /**
     * Sequential codes from zero to eight; which label each code pairs with is not set here.
     */
    public static final int statusCodeOne = 1;
    public static final int statusCodeTwo = 2;
    public static final int statusCodeThree = 3;
    public static final int statusCodeFour = 4;
    public static final int statusCodeFive = 5;
    public static final int statusCodeSix = 6;
    public static final int statusCodeSeven = 7;
    public static final int statusCodeEight = 8;

    // English status labels
    public static final String offlineText = "Offline";
    public static final String onlineText = "Online";
    public static final String busyText = "Busy";
    public static final String beRightBackText = "Be Right Back";
    public static final String awayText = "Away";
    public static final String onThePhoneText = "On The Phone";
    public static final String outToLunchText = "Out To Lunch";
    public static final String appearOfflineText = "Appear Offline";
    public static final String idleText = "Idle";
    public static final String doNotDisturbText = "Do Not Disturb";

    /**
     * Its capitalisation differs from the other labels, so exact string comparisons must use this
     * spelling.
     */
    public static final String inACallText = "In a call";
}
