/*
 * Keys for the per-event property map in XmlStreamReaderImpl; byName looks up exact names.
 */
package net.rim.utility.xml.reader.state;

enum XmlProperty {
	ENCODING,
	VERSION,
	IS_STANDALONE,
	CHAR_ENCODING_SCHEME,
	NAME,
	;
	public static XmlProperty byName(final String name) {
		return XmlProperty.valueOf(XmlProperty.class, name);
	}
}
