/*
 * Attachment whose onConnectable SelectorLoop calls when its key becomes connectable.
 */
package net.rim.ippp.ssl.nio;

public interface ConnectListener extends Attachment {
	
	public void onConnectable();
	
}
