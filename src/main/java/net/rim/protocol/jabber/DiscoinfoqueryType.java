/*
 * Holds a node string and one List that mixes identities and features.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface DiscoinfoqueryType {


    String getNode();

    void setNode( String value );

    List getIdentityOrFeature();
}
