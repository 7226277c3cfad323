/*
 * Live Location view over an XmlStreamReaderImpl: offset, line and column are read from the
 * reader's current position at call time and need a readable reader, while the public and system
 * ids are read with no check.
 */
package net.rim.utility.xml.reader.state;

import javax.xml.stream.Location;

class StreamLocation implements Location {
	StreamLocation(final XmlStreamReaderImpl reader) {
		this.reader = reader;
	}

	@Override
	public int getCharacterOffset() {
		reader.checkReadable();
		return reader.position.getTracker().getCharacterOffset();
	}

	@Override
	public int getColumnNumber() {
		reader.checkReadable();
		return reader.position.getTracker().getColumnNumber();
	}

	@Override
	public int getLineNumber() {
		reader.checkReadable();
		return reader.position.getTracker().getLineNumber();
	}

	@Override
	public String getPublicId() {
		return reader.publicId;
	}

	@Override
	public String getSystemId() {
		return reader._systemId;
	}

	final XmlStreamReaderImpl reader;
}
