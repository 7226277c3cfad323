/*
 * Exposes query content only through the untyped List returned by getAny, with no setter.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface AuthqueryType {


    List getAny();
}
