/*
 * Holds a node string and a List of items that has no setter.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface DiscoitemsqueryType {


    String getNode();

    void setNode( String value );

    List getItem();
}
