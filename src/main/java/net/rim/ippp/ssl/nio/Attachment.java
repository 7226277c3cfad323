/*
 * Marker type for objects attached to SelectorLoop selection keys.
 */
package net.rim.ippp.ssl.nio;

public interface Attachment {
	
}
