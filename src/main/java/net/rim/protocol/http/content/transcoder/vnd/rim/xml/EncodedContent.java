/*
 * Holds a byte array and a length, bound to one fixed data source.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

class EncodedContent {
	public byte[] bytes;
	public int length;

	private final DataSource source;

	private EncodedContent(DataSource source) {
		this.source = source;
	}

	/**
	 * The marker is ignored; it only selects this overload.
	 */
	EncodedContent(DataSource source, ConstructorMarker marker) {
		this(source);
	}
}
