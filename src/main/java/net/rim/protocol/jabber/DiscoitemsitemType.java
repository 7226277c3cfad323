/*
 * Declares string get/set pairs for an item's value, action, node, jid and name; every property is
 * a plain String.
 */
package net.rim.protocol.jabber;

public interface DiscoitemsitemType {


    String getValue();

    void setValue( String value );

    String getAction();

    void setAction( String value );

    String getNode();

    void setNode( String value );

    String getJid();

    void setJid( String value );

    String getName();

    void setName( String value );
}
