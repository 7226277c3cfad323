/*
 * Attachment that SelectorLoop calls when its key is readable or writable.
 */
package net.rim.ippp.ssl.nio;

public interface IoHandler2 extends Attachment{
	
	public void onReadable();
	public void onWritable();

}
