/*
 * Declares string get/set pairs for an identity's type, value, category and name, with no other
 * members.
 */
package net.rim.protocol.jabber;

public interface DiscoinfoidentityType {


    String getType();

    void setType( String value );

    String getValue();

    void setValue( String value );

    String getCategory();

    void setCategory( String value );

    String getName();

    void setName( String value );
}
