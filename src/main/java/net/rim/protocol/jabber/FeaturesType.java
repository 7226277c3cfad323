/*
 * Exposes feature content only through the untyped List returned by getAny.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface FeaturesType {


    List getAny();
}
