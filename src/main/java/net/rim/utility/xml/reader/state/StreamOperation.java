/*
 * Names the reader operations that are checked per event type; each index is the bit that
 * XmlEventType sets and tests, so the indexes must stay distinct.
 */
package net.rim.utility.xml.reader.state;

enum StreamOperation {
	NEXT(1),
	NEXT_TAG(2),
	GET_TEXT_XXX(3),
	GET_NAMESPACE_XXX(4),
	GET_ATTRIBUTE_XXX(5),
	IS_ATTRIBUTE_SPECIFIED(6),
	GET_NAME(7),
	GET_LOCAL_NAME(8),
	GET_PREFIX(9),
	GET_ELEMENT_TEXT(10),
	GET_ENCODING(11),
	GET_CHARACTER_ENCODING(12),
	GET_VERSION(13),
	IS_STANDALONE(14),
	STANDALONE_SET(15),
	GET_PI_TARGET(16),
	GET_PI_DATA(17),
	;
	public static StreamOperation byName(final String name) {
		return StreamOperation.valueOf(StreamOperation.class, name);
	}
	StreamOperation(final int index) {
		this.index = index;
	}
	final int index;
}
