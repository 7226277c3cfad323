/*
 * Describes a message through type, from, to, id and lang strings, plus a List of untyped child
 * content.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface ClientmessageType {


    String getType();

    void setType( String value );

    /**
     * No setter is declared, so the returned List is the one way this interface offers to change
     * the children.
     */
    List getAny();

    String getFrom();

    void setFrom( String value );

    String getLang();

    void setLang( String value );

    String getTo();

    void setTo( String value );

    String getId();

    void setId( String value );
}
