/*
 * Declares string get/set pairs for a text value and a jid.
 */
package net.rim.protocol.jabber;

public interface GoogleRosterboostMcType {


    String getValue();

    void setValue( String value );

    String getJid();

    void setJid( String value );
}
