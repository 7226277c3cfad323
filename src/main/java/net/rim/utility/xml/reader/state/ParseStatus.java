/*
 * Outcome of one XmlParser.parse call; byName looks a constant up by its exact name.
 */
package net.rim.utility.xml.reader.state;

public enum ParseStatus {
UNDERFLOW,
HAS_NEXT,
ERROR,
DONE,
;

public static ParseStatus byName(final String name) {
	return ParseStatus.valueOf(ParseStatus.class, name);
}
}
