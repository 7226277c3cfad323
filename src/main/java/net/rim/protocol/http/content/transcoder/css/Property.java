package net.rim.protocol.http.content.transcoder.css;

/**
 *   Class used to hold the name and value of a CSS property.
 */
class Property
{
	/**
	 * These fields have the same types as the name and expr arguments of DocumentHandler.property.
	 */
	int   _name;
	int[] _value;
}
