/*
 * Holds string value, node and ver pairs, plus an ext List that has no setter.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface CapscType {


    String getValue();

    void setValue( String value );

    String getNode();

    void setNode( String value );

    String getVer();

    void setVer( String value );

    List getExt();
}
