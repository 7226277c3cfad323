/*
 * Pairs a string's bytes with an offset, and keeps a reference to the WBXMLBuilder that created
 * it.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

/**
 * This class defines a string/offset pair used inside a string table.
 */
public class StringEntry
{
	final WBXMLBuilder owner;  // Outer instance.
	
    public int    offset;
    public byte[] data;
    
    public StringEntry( final WBXMLBuilder owner ) {
        this.owner = owner;
    }
}
