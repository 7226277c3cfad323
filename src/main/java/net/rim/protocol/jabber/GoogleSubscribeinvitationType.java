/*
 * Holds body and name strings alongside an untyped List of extra content with no setter.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface GoogleSubscribeinvitationType {


    List getAny();

    String getBody();

    void setBody( String value );

    String getName();

    void setName( String value );
}
