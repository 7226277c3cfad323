/*
 * Drives a chain of ParseState objects over a Scanner2: parse advances the current state
 * repeatedly and returns as soon as the shared reader holds an event or an error, or the state
 * underflows or finishes. The state returned by each advance is kept for the next call.
 */
package net.rim.utility.xml.reader.state;

import javax.xml.stream.XMLStreamException;

import net.rim.utility.text.scan.Scanner2;
import net.rim.utility.xml.location.LocationFactory;
import net.rim.utility.xml.event.DocumentParser;

public class XmlParser {
	public XmlParser() {
		this(new DocumentParser());
	}

	public XmlParser(final ParseState parseState) {
		this.state = parseState;
	}

	public ParseStatus parse(final Scanner2 input) throws XMLStreamException {
		try {
			for (;;) {
				if (state.getReader().isClosed()) {
					return ParseStatus.DONE;
				}
				state = state.advance(input);
				if (state.getReader().hasNext()) {
					return ParseStatus.HAS_NEXT;
				}
				if (state.getReader().getPendingError() != null) {
					return ParseStatus.ERROR;
				}
				if (state.isUnderflow()) {
					return ParseStatus.UNDERFLOW;
				}
				if (state.isDone()) {
					return ParseStatus.DONE;
				}
			}
		} catch (final RuntimeException e) {
			getReader().recordError(new XMLStreamException("Uncaught exception", LocationFactory.atSource(input), e));
			return ParseStatus.ERROR;
		}
	}

	public XmlStreamReaderImpl getReader() {
		return state.getReader();
	}

	private ParseState state;
}
