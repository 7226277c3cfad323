/*
 * Exposes reported content as nothing more than a List of fields, with no setter.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface DatareportedType {


    List getField();
}
