/*
 * Exposes the query as nothing more than a List of items, with no setter.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface GoogleNoSavequeryType {


    List getItem();
}
