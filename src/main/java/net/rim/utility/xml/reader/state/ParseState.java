/*
 * One step of a state-machine parser: advance consumes Scanner2 input and returns the state to run
 * next.
 */
package net.rim.utility.xml.reader.state;

import javax.xml.stream.XMLStreamException;

import net.rim.utility.text.scan.Scanner2;

public interface ParseState {
	boolean isDone();
	boolean isUnderflow();
	ParseState advance(Scanner2 input) throws XMLStreamException;
	XmlStreamReaderImpl getReader();
}
