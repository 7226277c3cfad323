/*
 * Describes a request/response stanza through type, from, to, id and lang strings, a single Object
 * payload and a ClienterrorType error.
 */
package net.rim.protocol.jabber;

public interface ClientiqType {


    String getType();

    void setType( String value );

    /**
     * The payload is one untyped Object settable as a whole, unlike message and presence, which
     * expose a List.
     */
    Object getAny();

    void setAny( Object value );

    String getFrom();

    void setFrom( String value );

    String getLang();

    void setLang( String value );

    /**
     * The error reuses ClienterrorType, the same shape declared for the standalone error element.
     */
    ClienterrorType getError();

    void setError( ClienterrorType value );

    String getTo();

    void setTo( String value );

    String getId();

    void setId( String value );
}
