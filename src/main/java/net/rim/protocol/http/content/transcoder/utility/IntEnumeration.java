package net.rim.protocol.http.content.transcoder.utility;

/**
 * Primitive-int counterpart of java.util.Enumeration, so int keys and values are returned without
 * boxing.
 */
public interface IntEnumeration {

	/**
	 * Tests if this Enumeration contains any elements.
	 * 
	 * @return true if this Enumeration contains any elements; false otherwise.
	 */
	abstract boolean hasMoreElements();

	/**
	 * Returns the next element of this Enumeration.
	 * 
	 * @return The next element in the enumeration.
	 * @exception NoSuchElementException
	 *                - if there is no next element.
	 */
	abstract int nextElement();

}
