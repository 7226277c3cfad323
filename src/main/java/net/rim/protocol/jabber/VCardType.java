/*
 * Java interface for a content type that exposes its children as a raw list.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface VCardType {

  List getAny();

}
