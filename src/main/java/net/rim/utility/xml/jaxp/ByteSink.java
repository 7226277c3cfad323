/*
 * Receives bytes as a slice of an array, given by offset and length.
 */
package net.rim.utility.xml.jaxp;

public interface ByteSink {

	void write(byte data[], int offset, int length);

}
