/*
 * Declares string get/set pairs for an item's value, jid and source.
 */
package net.rim.protocol.jabber;

public interface GoogleNoSaveitemType {


    String getValue();

    void setValue( String value );

    String getJid();

    void setJid( String value );

    String getSource();

    void setSource( String value );
}
